// Stand-in for com.google.firebase:firebase-messaging's FirebaseMessagingService (not served by any registry).
// Only the members the app overrides. Push messages come from Google's servers, which are not rebuilt here:
// nothing delivers a message, so onMessageReceived and onNewToken run only when called.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }
}
