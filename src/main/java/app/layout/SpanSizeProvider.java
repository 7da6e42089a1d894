package app.layout;

import android.location.Location;

import app.dispatch3.RouteStatus;

/**
 * The navigator's current handler of location updates.
 */
public interface SpanSizeProvider {

    void onLocation(Location location);

    RouteStatus getState();
}
