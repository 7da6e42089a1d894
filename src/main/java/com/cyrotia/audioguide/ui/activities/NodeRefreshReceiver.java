/*
 * Broadcast receiver that reloads a web activity showing a custom node when a refresh is
 * signalled. Mode 0 re-reads the node by id from the app data. If no root custom page id is
 * configured, mode 0 instead replaces the screen with the hotel services list. Other modes re-read
 * the node as a partner node by the same id.
 */
package com.cyrotia.audioguide.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoServicesActivity;

public final class NodeRefreshReceiver extends BroadcastReceiver {
    public final int mode;
    public final WebActivityForHtmlCustomNode activity;

    public NodeRefreshReceiver(WebActivityForHtmlCustomNode activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        switch (this.mode) {
            case 0:
                String rootPageCustomNodeId = AppData.getInstance().getHotelDAO().getRootPageCustomNodeId();
                WebActivityForHtmlCustomNode webActivityForHtmlCustomNode = this.activity;
                if (rootPageCustomNodeId == null) {
                    // finish() after startActivity removes this screen from the back stack, so
                    // pressing back on the services screen does not return here.
                    webActivityForHtmlCustomNode.startActivity(new Intent(webActivityForHtmlCustomNode, HotelInfoServicesActivity.class));
                    webActivityForHtmlCustomNode.finish();
                    return;
                } else {
                    // The current node's id is read before the field is overwritten, so
                    // partnerNode must be non-null here. loadContent then renders the fresh copy.
                    webActivityForHtmlCustomNode.partnerNode = AppData.getInstance().getNodeById(webActivityForHtmlCustomNode.partnerNode.getId());
                    webActivityForHtmlCustomNode.loadContent();
                    return;
                }
            default:
                WebActivityForHtmlCustomNode webActivityForHtmlCustomNode2 = this.activity;
                webActivityForHtmlCustomNode2.partnerNode = AppData.getInstance().getPartnerNodeById(webActivityForHtmlCustomNode2.partnerNode.getId());
                webActivityForHtmlCustomNode2.loadContent();
                return;
        }
    }
}
