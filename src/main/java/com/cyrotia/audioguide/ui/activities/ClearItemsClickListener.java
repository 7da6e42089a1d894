/*
 * Click handler that hides the clicked view, stores the held item list through ObjWatchDatabase,
 * refreshes the activity's Wi-Fi agreements and then switches to the providers screen.
 */
package com.cyrotia.audioguide.ui.activities;

import android.view.View;

import app.sync.datatools.ObjWatchDatabase;

import java.util.ArrayList;

public final class ClearItemsClickListener implements View.OnClickListener {
    public final WifiActivity activity;
    public final ArrayList items;

    public ClearItemsClickListener(WifiActivity activityRef, ArrayList itemsList) {
        this.activity = activityRef;
        this.items = itemsList;
    }

    @Override
    public final void onClick(View view) {
        // INVISIBLE hides the button but keeps its layout space, so the rest of the screen does
        // not shift.
        view.setVisibility(View.INVISIBLE);

        ObjWatchDatabase.instance.putUserObjects(this.items);
        WifiActivity.refreshWifiAgreements(this.activity);
        this.activity.switchScreen(WifiActivity.Screen.PROVIDERS);
    }
}
