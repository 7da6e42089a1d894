/*
 * Starts a silent UPDATEALL sync when clicked, and picks the command from the button id: btClone
 * maps to clone, btCreate to push, and any other id to pull. The user, destination and hotel ids
 * are passed to SyncHelper.buildSyncTask, with the destination id supplied twice. Results are
 * delivered to the owning ManageData's syncHandler.
 */
package com.cyrotia.audioguide.ui.activities;

import android.view.View;

import app.prefs.PreferenceStore;
import app.sync.datatools.HttpJob;
import app.sync.datatools.SyncHelper;
import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.model.ObjRq;

public final class ButtonHandler implements View.OnClickListener {
    public final ManageData manageData;

    public ButtonHandler(ManageData manageData) {
        this.manageData = manageData;
    }

    @Override
    public void onClick(View view) {

        ManageData.logDebug("dmj_bt_updateall");

        String userId = HotelInfoPreferences.getUserId();
        String destinationId = PreferenceStore.instance.getDestinationIdOrEmpty();
        String hotelId = PreferenceStore.instance.getHotelId();

        ObjRq.CMD cmd = ObjRq.CMD.pull;

        if (view.getId() == R.id.btClone) {
            cmd = ObjRq.CMD.clone;
        } else if (view.getId() == R.id.btCreate) {
            cmd = ObjRq.CMD.push;
        }

        final HttpJob httpJob = SyncHelper.buildSyncTask(manageData.syncHandler, cmd,
                ManageData.SyncMode.UPDATEALL.id,
                userId,
                destinationId,
                hotelId,
                destinationId,
                true);

        // The job is marked silent before it is handed to SyncHelper for execution.
        httpJob.silent = true;
        SyncHelper.execute(httpJob);
    }
}
