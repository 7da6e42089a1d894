/*
 * Click handler shared by the tab buttons. It logs the clicked view id, picks a screen by matching
 * that id and then refreshes the activity.
 */
package com.cyrotia.audioguide.ui.activities;

import android.view.View;

import com.cyrotia.audioguide.R;

/**
 * Maps the tab buttons to screens. Note that the Wi-Fi button opens WIFINETS.
 */
public final class TabClickListener implements View.OnClickListener {
    public final WifiActivity activity;

    public TabClickListener(WifiActivity activityRef) {
        this.activity = activityRef;
    }

    @Override
    public final void onClick(View view) {
        WifiActivity.logDebug("SWT : " + view.getId());
        // Matching is by view id only. A view whose id matches none of the five buttons leaves the
        // screen unchanged.
        if (view.getId() == R.id.swt_tickets) {
            this.activity.switchScreen(WifiActivity.Screen.TICKETS);
        } else if (view.getId() == R.id.buttonWifiAgreemnetWifi) {
            this.activity.switchScreen(WifiActivity.Screen.WIFINETS);
        } else if (view.getId() == R.id.swt_user) {
            this.activity.switchScreen(WifiActivity.Screen.USER);
        } else if (view.getId() == R.id.buttonWifiAgreemnetTools) {
            this.activity.switchScreen(WifiActivity.Screen.TOOLS);
        } else if (view.getId() == R.id.swt_options) {
            this.activity.switchScreen(WifiActivity.Screen.OPTIONS);
        }

        // The refresh runs after every click, whether or not a screen was switched.
        this.activity.refreshView();
    }
}
