/*
 * Feeds device location fixes to the map adapter's location layer and, in the follow tracking
 * modes, animates the map to each fix. Nothing happens until the adapter has a location layer.
 */
package app.listeners;

import android.location.Location;

import com.cyrotia.audioguide.data.map.TrackingMode;
import com.cyrotia.audioguide.ui.components.VtmMapViewAdapter;
import com.cyrotia.mtg.model.mobile.LatLng;

import java.util.Objects;

import location2.LocationObserver;

import org.oscim.layers.LocationLayer;

/** Location updates for the map's location layer. */
public final class LocationUpdateListener implements LocationObserver {
    public final VtmMapViewAdapter mapViewAdapter;

    public LocationUpdateListener(final VtmMapViewAdapter mapViewAdapter) {
        this.mapViewAdapter = mapViewAdapter;
    }

    @Override
    public void onLocation(final Location _location, final boolean hasLocation) {
        Objects.toString(_location);

        LocationLayer locationLayer = mapViewAdapter.locationLayer;
        if (locationLayer != null) {
            // Once a layer exists the location argument must be non-null, because its coordinates
            // are read directly.
            locationLayer.setEnabled(true);
            // The accuracy radius is passed only when drawAccuracyEnabled is set; otherwise 0 is
            // passed.
            final Location location = _location;
            // Move the location marker to the new position
            mapViewAdapter.locationLayer.setPosition(location.getLatitude(), location.getLongitude(), mapViewAdapter.drawAccuracyEnabled ? location.getAccuracy() : 0.0f);

            final TrackingMode trackingMode = mapViewAdapter.getUserLocationTrackingMode();
            // FOLLOW recentres the map with a null bearing. FOLLOW_BEARING also passes the negated
            // device bearing, so a heading of 90 becomes -90.
            if (trackingMode == TrackingMode.FOLLOW || trackingMode == TrackingMode.FOLLOW_BEARING) {
                Float bearing = null;
                if (trackingMode == TrackingMode.FOLLOW_BEARING) {
                    bearing = -location.getBearing();
                }
                mapViewAdapter.animateMapTo(new LatLng(location.getLatitude(), location.getLongitude()), bearing, 1000);
            }
        }
    }
}
