package app.listeners;

import java.util.ArrayList;

/**
 * Told when the routes to draw on the fast map are ready.
 */
public interface RouteDataCallback {

    void onRoutesLoaded(ArrayList wayPoints);
}
