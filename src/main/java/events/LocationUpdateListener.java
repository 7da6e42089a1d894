package events;

import android.location.Location;

/**
 * The navigator took a new position.
 */
public final class LocationUpdateListener extends Event2 {

    public final Location location;

    public LocationUpdateListener(Location location) {
        this.location = location;
    }
}
