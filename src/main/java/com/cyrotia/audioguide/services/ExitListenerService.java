package com.cyrotia.audioguide.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started with the app (StartupActivity.initializeApp) to learn when the user removes the app's task:
 * the beacon search then stops with it.
 */
public class ExitListenerService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        stopService(new Intent(this, BeaconSearchService.class));
        stopSelf();
    }
}
