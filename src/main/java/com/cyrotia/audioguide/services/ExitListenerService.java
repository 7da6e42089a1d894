package com.cyrotia.audioguide.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import crashlog.FileLogger;

/**
 * Started by StartupActivity.initializeApp so the app learns when its task is swiped away.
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
        FileLogger.d("ExitListenerService", "task removed");
        stopSelf();
    }
}
