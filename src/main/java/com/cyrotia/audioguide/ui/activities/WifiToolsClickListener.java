/*
 * Handles the tools button on WifiActivity by logging the current tool mode and clearing
 * toolError. In WITEST mode it also reads the content and regexp inputs and the provider and chat
 * ids that WifiToolbarClickListener cached, then sets an error. In any other mode toolError is
 * left null.
 */
package com.cyrotia.audioguide.ui.activities;

import android.view.View;

import app.sync.datatools.ObjWatchDatabase;

public final class WifiToolsClickListener implements View.OnClickListener {
    public final WifiActivity activity;

    public WifiToolsClickListener(WifiActivity wifiActivity) {
        this.activity = wifiActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        WifiActivity wifiActivity = this.activity;
        WifiActivity.logDebug("wi_tools: " + wifiActivity.toolMode);
        wifiActivity.toolError = null;
        if (wifiActivity.toolMode == WifiActivity.ToolMode.WITEST) {
            wifiActivity.fileContentInput.getText().toString();
            wifiActivity.regexpInput.getText().toString();
            ObjWatchDatabase.instance.getCacheObject("OPTIONS_WIFI_CHTID", String.class);
            ObjWatchDatabase.instance.getCacheObject("OPTIONS_WIFI_PRVID", String.class);
            // the test is reported as lacking parameters in every case
            WifiActivity.logDebug("ERR : NO params");
            wifiActivity.toolError = "ERR : NO params";
        }
    }
}
