/*
 * Lists contacts in a RecyclerView for WifiActivity and builds each row's views at bind time. A
 * row shows the title of the point of interest matched by the contact's parent id. It is followed
 * by one line per Wi-Fi network, saying whether the network is one step or two steps to the
 * internet. activity, contacts and poiByParentId must be set before binding, and viewData is read
 * by WifiItemClickListener.
 */
package com.cyrotia.audioguide.ui.activities;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.R;
import com.cyrotia.model.SPoi;
import com.cyrotia.mtg.model.misc.Language;
import com.cyrotia.mtg.model.mobile.contact.Contact;
import com.cyrotia.mtg.model.mobile.contact.Wifi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public final class WifiListAdapter extends RecyclerView.Adapter {
    /**
     * Used as the Context for every view created in a bind.
     */
    public WifiActivity activity;
    public ArrayList contacts;
    /**
     * Maps a contact's parent id to its SPoi; a missing entry shows "???" as the title.
     */
    public HashMap poiByParentId;
    /**
     * Keyed by row view; WifiItemClickListener reads each row's data map from here.
     */
    public HashMap viewData;
    /** The rows the user checked, by id. */
    public HashMap checkedById;

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final int getItemCount() {
        ArrayList arrayList = this.contacts;
        // A null list counts as empty rather than failing.
        if (arrayList == null) {
            return 0;
        }
        return arrayList.size();
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        WifiViewHolder wifiViewHolder = (WifiViewHolder) viewHolder;
        // Holders are reused across positions, so the old row's children are removed before
        // rebuilding; without this, lines from earlier rows would pile up.
        wifiViewHolder.container.removeAllViews();
        Contact contact = (Contact) this.contacts.get(position);
        SPoi sPoi = (SPoi) this.poiByParentId.get(contact.getParentId());
        WifiActivity wifiActivity = this.activity;
        TextView textView = new TextView(wifiActivity);
        textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        textView.setTextColor(Color.BLACK);
        // Titles are always taken in English.
        textView.setText(sPoi == null ? "???" : SPoi.getTitle(sPoi, Language.en));
        wifiViewHolder.container.addView(textView);
        LinearLayout linearLayout = new LinearLayout(wifiActivity);
        // Network lines stack vertically.
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        if (contact.getWifis() != null) {
            Iterator it = contact.getWifis().iterator();
            while (it.hasNext()) {
                Wifi wifi = (Wifi) it.next();
                // Null or empty inet connections count as one step, and any connection makes it
                // two steps.
                boolean oneStep = wifi.getInetConns() == null || wifi.getInetConns().size() == 0;
                TextView textView2 = new TextView(wifiActivity);
                textView2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                textView2.setTextColor(Color.BLACK);
                // For example, a network named Lobby with two connections shows "Network : Lobby
                // WAN: two steps".
                textView2.setText("Network : " + wifi.getName() + " WAN: " + (oneStep ? "one step" : "two steps"));
                linearLayout.addView(textView2);
                if (!oneStep) {
                    Iterator it2 = wifi.getInetConns().iterator();
                    if (it2.hasNext()) {
                        it2.next();
                    }
                }
            }
        }
        wifiViewHolder.container.addView(linearLayout);
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // The wi_container child is looked up once here and kept in the holder, so each bind skips
        // the lookup.
        View e = androidx.recyclerview.widget.ViewHelpers.inflate(viewGroup, R.layout.wi_contact, viewGroup, false);
        WifiViewHolder wifiViewHolder = new WifiViewHolder(e);
        wifiViewHolder.container = (LinearLayout) e.findViewById(R.id.wi_container);
        return wifiViewHolder;
    }
}
