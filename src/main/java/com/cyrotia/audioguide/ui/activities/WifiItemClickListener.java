/*
 * Handles clicks on Wi-Fi list rows by fetching the data map WifiListAdapter keeps for the clicked
 * view and reading its wifi, provider, connection and contact entries.
 */
package com.cyrotia.audioguide.ui.activities;

import android.view.View;

import com.cyrotia.mtg.model.mobile.contact.Contact;
import com.cyrotia.mtg.model.mobile.contact.Wifi;

import java.util.Map;
import java.util.Objects;

public final class WifiItemClickListener implements View.OnClickListener {
    public final WifiListAdapter adapter;

    public WifiItemClickListener(WifiListAdapter wifiListAdapter, WifiActivity wifiActivity) {
        this.adapter = wifiListAdapter;
    }

    @Override
    public final void onClick(View v) {
        Objects.toString(v);
        Map map = (Map) this.adapter.viewData.get(v);
        // A view with no entry in viewData makes the click do nothing.
        if (map == null) {
            return;
        }
        Wifi wifi = (Wifi) map.get("wifi");
        map.get("wifiConnRel");
        if (map.get("provider") != null) {
            throw new ClassCastException();
        } else if (map.get("wifiConn") == null) {
            ((Contact) map.get("contact")).getParentId();
            wifi.getId();
            throw null;
        } else {
            throw new ClassCastException();
        }
    }
}
