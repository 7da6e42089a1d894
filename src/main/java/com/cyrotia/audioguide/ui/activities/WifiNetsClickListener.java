/*
 * Click handler that hides the clicked view and switches the activity to the Wi-Fi networks
 * screen.
 */
package com.cyrotia.audioguide.ui.activities;

import android.view.View;

public final class WifiNetsClickListener implements View.OnClickListener {
    public final WifiActivity activity;

    public WifiNetsClickListener(WifiActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        view.setVisibility(View.INVISIBLE);
        this.activity.switchScreen(WifiActivity.Screen.WIFINETS);
    }
}
