/*
 * Receives sync results on the looper passed to it. Every message is logged, and its obj is cast
 * to HttpRequest. A DBTOSRV or UPDATEALL result produces an extra log line only when the request
 * carries data; other ids are only logged.
 */
package com.cyrotia.audioguide.ui.activities;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.sync.datatools.HttpRequest;

public final class UpdateHandler extends Handler {
    public UpdateHandler(Looper mainLooper) {
        super(mainLooper);
    }

    @Override
    public void handleMessage(Message msg) {

        ManageData.logDebug("handleMessage " + msg.what + " , " + msg.arg1);

        // A null obj passes the cast. Any non-HttpRequest object throws ClassCastException.
        HttpRequest httpRequest = (HttpRequest) msg.obj;

        if (msg.what == ManageData.SyncMode.DBTOSRV.id) {

            if (httpRequest != null && httpRequest.data != null) {

                ManageData.logDebug(" DBTOSRV ");
            }
        } else if (msg.what == ManageData.SyncMode.UPDATEALL.id) {

            if (httpRequest != null && httpRequest.data != null) {

                ManageData.logDebug(" UPDATEALL  ");
            }
        }
    }
}
