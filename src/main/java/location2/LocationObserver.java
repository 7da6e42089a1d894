/*
 * Receives location fixes; the tracker always passes true for updated.
 */
package location2;

import android.location.Location;

public interface LocationObserver {
    void onLocation(Location location, boolean updated);
}
