package app.tasks5;

import com.cyrotia.audioguide.services.FirebaseService;

import h2.ConnectionEvent;
import h2.ConnectionState;
import h2.Event2;
import h2.EventListener;

public final class ConnectionStateListener implements EventListener {

    @Override
    public final void onEvent(Event2 event) {
        ConnectionEvent connectionEvent = (ConnectionEvent) event;
        Object lock = FirebaseService.lock;
        // Only a change to CONNECTED starts a forced notification sync. Other states are ignored.
        if (connectionEvent.state.equals(ConnectionState.CONNECTED)) {
            FirebaseService.synchronizeNotifications(true);
        }
    }

}
