/*
 * Handles the Wi-Fi tool radio buttons. It sets the activity's toolMode to REGEXP or WITEST based
 * on the clicked id, stores the mode's name in the ObjWatchDatabase cache under "TMP_WIFI_TOOL",
 * and then refreshes the view.
 */
package com.cyrotia.audioguide.ui.activities;

import android.view.View;

import app.sync.datatools.ObjWatchDatabase;
import com.cyrotia.audioguide.R;

public final class WifiToolClickListener implements View.OnClickListener {
    public final WifiActivity activity;

    public WifiToolClickListener(WifiActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

        WifiActivity.logDebug("SWT : " + v.getId());

        if (v.getId() == R.id.radioButtonWifiRegexpTool) {
            activity.toolMode = WifiActivity.ToolMode.REGEXP;
        } else if (v.getId() == R.id.radioButtonWifiWitestTool) {
            activity.toolMode = WifiActivity.ToolMode.WITEST;
        }

        // Any other id leaves toolMode unchanged. If toolMode is still null, nothing is stored,
        // but refreshView runs anyway.
        if (activity.toolMode != null) {
            ObjWatchDatabase.instance.putCacheJson("TMP_WIFI_TOOL",
                    activity.toolMode.name());
        }

        activity.refreshView();
    }
}
