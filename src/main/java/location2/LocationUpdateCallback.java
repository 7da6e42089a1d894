/*
 * Adapts fused-location batches to the tracker by passing only the first location of each
 * non-empty result to onLocationChanged and dropping the rest of the batch.
 */
package location2;

import android.location.Location;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;

public final class LocationUpdateCallback extends LocationCallback {

    public final LocationTracker tracker;

    public LocationUpdateCallback(LocationTracker tracker) {
        this.tracker = tracker;
    }

    @Override // com.google.android.gms.location.LocationCallback
    public final void onLocationResult(LocationResult result) {
        // An empty batch is skipped, so get(0) never runs on an empty list.
        if (!result.getLocations().isEmpty()) {
            Location location = result.getLocations().get(0);
            this.tracker.onLocationChanged(location);
        }
    }
}
