/*
 * Listens for connection events and, when one reports the connected state, asks the Firebase
 * service to synchronize notifications with true; other states are ignored, and a non-connection
 * event fails the cast.
 */
package app.tasks5;

import com.cyrotia.audioguide.services.FirebaseService;

import events.ConnectionEvent;
import events.ConnectionState;
import events.Event2;
import events.EventListener;

public final class ConnectionStateListener implements EventListener {

    @Override
    public final void onEvent(Event2 event) {
        ConnectionEvent connectionEvent = (ConnectionEvent) event;
        Object lock = FirebaseService.lock;
        if (connectionEvent.state.equals(ConnectionState.CONNECTED)) {
            FirebaseService.synchronizeNotifications(true);
        }
    }

}
