/*
 * Android service that, on a start command, fetches the AppData singleton and logs an error when
 * its destination or container is missing. A command with the action "stop_foreground_appd" stops
 * the service, and any other action that is not a start is logged. The service returns
 * START_STICKY, so Android recreates it after it is killed, and the null intent delivered on that
 * restart counts as a start. Binding is not supported.
 */
package com.cyrotia.audioguide.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.cyrotia.audioguide.data.AppData;

import crashlog.FileLogger;

public class AppDataService extends Service {

    public AppData appData = null;

    @Override
    public final IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public final void onDestroy() {
        stopForeground(true);
        stopSelf();
        super.onDestroy();
    }


    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        String action = (intent == null ? "start_foreground_appd" : intent.getAction());

        if ("start_foreground_appd".equals(action)) {
            // Only the first start fetches AppData. Later starts keep the held reference until
            // stopService clears it.
            if (appData == null) {
                appData = AppData.getInstance();
                if (appData != null) {
                    if (appData.getDestination() == null) {
                        FileLogger.logError("AppDataService", "APPDATA DESTINATION IS NULL !!!!!!!!!!!");
                    }
                    if (appData.getContainer() == null) {
                        FileLogger.logError("AppDataService", "APPDATA CONTAINER IS NULL !!!!!!!!!!!");
                    }
                }
            }
        } else {
            FileLogger.logError("AppDataService", "NOT A START !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
            if ("stop_foreground_appd".equals(action)) {
                stopForeground(true);
                stopSelf();
            }
        }
        // If we get killed, after returning from here, restart
        return Service.START_STICKY;
    }

    @Override
    public final void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        stopForeground(true);
        stopSelf();
    }

    @Override
    public final boolean stopService(Intent name) {
        // Drops the held AppData before delegating, so the next start command fetches the
        // singleton again.
        appData = null;
        return super.stopService(name);
    }
}
