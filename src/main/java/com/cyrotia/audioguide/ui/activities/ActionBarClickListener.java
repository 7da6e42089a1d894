/*
 * Handles clicks on action bar controls of an AGActionBarActivity, with the action code fixed at
 * construction choosing what happens. Code 0 closes the open audio recorder and code 1 shows the
 * clicked view's tag as a toast. Any other code navigates to beacon content, reading the shared
 * BeaconRegistry and AppData to choose between one item and the beacon grid.
 */
package com.cyrotia.audioguide.ui.activities;

import android.util.Log;
import android.view.View;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.services.BeaconSearchService;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoBeaconItemsGridActivity;

import java.util.ArrayList;
import java.util.List;

import app.beacon.BeaconRegistry;
import recording.AudioRecorder;

public final class ActionBarClickListener implements View.OnClickListener {
    /**
     * Fixed per instance; every code other than 0 and 1 takes the beacon path.
     */
    public final int action;
    public final AGActionBarActivity activity;

    public ActionBarClickListener(AGActionBarActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                AudioRecorder audioRecorder = this.activity.recordingController;
                // With no recorder open, the click does nothing.
                if (audioRecorder != null) {
                    audioRecorder.dismiss(true);
                    return;
                }
                return;
            case 1:
                // The clicked view must carry a tag, since a null tag would throw here.
                String tag = view.getTag().toString();
                this.activity.getClass();
                AGActionBarActivity.showToast(tag);
                return;
            default:
                try {
                    AGActionBarActivity activity = this.activity;
                    // On the beacon grid screen itself the button acts as Back instead of
                    // reopening the grid.
                    if (activity instanceof HotelInfoBeaconItemsGridActivity) {
                        activity.getOnBackPressedDispatcher().onBackPressed();
                        return;
                    }
                    List arrayList = BeaconRegistry.activeBeaconIds;
                    // Opens the item directly only when exactly one beacon is active and it maps
                    // to exactly one item; one beacon with two items, or two active beacons, both
                    // fall through to the grid.
                    if (arrayList != null && arrayList.size() == 1 && AppData.getInstance().getItemIdsFromBeacon((String) BeaconRegistry.activeBeaconIds.get(0)) != null && AppData.getInstance().getItemIdsFromBeacon((String) BeaconRegistry.activeBeaconIds.get(0)).size() == 1) {
                        BeaconSearchService.openBeaconItem((String) BeaconRegistry.activeBeaconIds.get(0));
                        return;
                    } else {
                        BeaconSearchService.openBeaconsGrid();
                        return;
                    }
                } catch (Exception e) {
                    // Any failure while navigating is logged and the click is dropped.
                    Log.e("ActionBarClickListener", "Failed to open beacon item or grid", e);
                }
                return;
        }
    }
}
