/*
 * Receives device fixes from the fused location client, stores position and bearing in the shared
 * AppState, and passes each fix to every registered observer. It then decides whether the current
 * stay should be queued for sending. restartLocationUpdates must run before any fixes arrive; the
 * callback object forwards the first location of each batch to onLocationChanged. The stay check
 * reads the stay id and two string sets from PreferenceStore. It tests distance to the hotel when
 * a hotel DAO exists and to the container's map area otherwise.
 */
package location2;

import app.monitor.AppState;
import app.prefs.PreferenceStore;
import debug.DebugFlags;
import crashlog.FileLogger;
import model.loader.Alert;
import geo.shape.BoundedShape;

import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.mtg.model.mobile.LatLng;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

public final class LocationTracker implements LocationListener {

    public static volatile LocationTracker instance;
    public ArrayList listeners;
    /**
     * Holds the time in milliseconds of the last stay check that passed the throttle. It starts at
     * 0, so the first eligible fix is always checked.
     */
    public long lastStayCheck = 0;
    public final LocationUpdateCallback locationCallback = new LocationUpdateCallback(this);
    /**
     * This is built when the tracker is constructed, so AGApplication.instance must already be set
     * by then.
     */
    public final FusedLocationProviderClient locationClient = LocationServices.getFusedLocationProviderClient(AGApplication.instance);

    /**
     * Creates the list lazily and skips an observer that is already present by equals, so
     * registering twice still gives one notification per fix.
     */
    public final void addListener(LocationObserver observer) {
        if (this.listeners == null) {
            this.listeners = new ArrayList();
        }
        if (!this.listeners.contains(observer)) {
            this.listeners.add(observer);
        }
    }

    public final void restartLocationUpdates(long updateInterval) {
        LocationUpdateCallback callback = this.locationCallback;
        try {
            // Removing first makes repeated calls replace the request instead of stacking a second
            // one. Failures are ignored because there may be no active request yet.
            this.locationClient.removeLocationUpdates(callback);
        } catch (Exception unused) {
        }
        // A 5000 or 10000 ms interval gets priority 100, which is high accuracy. Any other
        // interval, for example 60000, gets 102, which is balanced power. Setting the fastest
        // interval equal to the interval keeps updates from arriving faster than requested.
        int priority = (updateInterval == 5000 || updateInterval == 10000) ? 100 : 102;
        try {
            LocationRequest request = LocationRequest.create();
            request.setInterval(updateInterval);
            request.setFastestInterval(updateInterval);
            request.setPriority(priority);
            // A null looper makes the client deliver callbacks on the calling thread's looper.
            this.locationClient.requestLocationUpdates(request, callback, null);
        } catch (IllegalArgumentException e) {
            FileLogger.logErrorWithThrowable("LocationAproximator", "No provider to obtain device location", e);
        } catch (Exception e2) {
            FileLogger.logErrorWithThrowable("LocationAproximator", "Could not request location updates", e2);
        }
    }

    @Override // android.location.LocationListener
    public final void onLocationChanged(Location location) {
        // A null fix is ignored completely, so neither AppState nor any observer is touched.
        if (location != null) {
            AppState appState = AppState.instance;
            appState.getClass();
            // AppState is updated before observers run, so an observer that reads AppState sees
            // this fix.
            appState.position = new LatLng(location.getLatitude(), location.getLongitude());
            appState.azimuth = location.getBearing();
            Iterator it = this.listeners.iterator();
            while (it.hasNext()) {
                ((LocationObserver) it.next()).onLocation(location, true);
            }
            new LatLng(location.getLatitude(), location.getLongitude());
            boolean debugEnabled = DebugFlags.enabled;
            String stayId = PreferenceStore.instance.getStayId();
            // A null, empty or "-1" stay id means there is no stay to confirm.
            if (stayId == null || stayId.isEmpty() || stayId.equals("-1")) {
                return;
            }
            // At most every 30 s: once the device is near the hotel or map area, the stay is queued for sending.
            if (!((SharedPreferences) PreferenceStore.instance.preferences).getStringSet("confirmed_stay_sent_ids", new HashSet<>()).contains(stayId)) {
                long currentTimeMillis = System.currentTimeMillis();
                // A fix that comes 12 s after the last check returns at once. lastStayCheck moves
                // forward only when a check gets past this point, even if nothing is then queued.
                if (currentTimeMillis - this.lastStayCheck < 30000) {
                    return;
                }
                this.lastStayCheck = currentTimeMillis;
                // A stay that is already queued needs only the network test, so the distance tests
                // are skipped.
                if (((SharedPreferences) PreferenceStore.instance.preferences).getStringSet("stays_need_to_send", new HashSet<>()).contains(PreferenceStore.instance.getStayId())) {
                    if (AppState.isNetworkAvailable()) {
                        new Alert(1);
                        return;
                    }
                    return;
                } else if (AppData.getInstance().getHotelDAO() != null) {
                    LatLng position = AppData.getInstance().getHotelDAO().getHotelLocation();
                    // The metre distance is divided by 1000 and accepted up to 1 km. For example,
                    // 850 m gives 0.85 and queues the stay, while 1200 m gives 1.2 and does not.
                    if (BoundedShape.distanceMeters(location.getLatitude(), location.getLongitude(), position.getLat(), position.getLng()) / 1000.0d <= 1.0d) {
                        PreferenceStore.instance.addStayNeedToSend(PreferenceStore.instance.getStayId());
                        if (AppState.isNetworkAvailable()) {
                            new Alert(1);
                            return;
                        }
                        return;
                    }
                    return;
                } else if (AppData.getInstance().getContainer() == null || AppData.getInstance().getContainer().mapArea == null) {
                    return;
                } else {
                    // The map-area radius is multiplied by 1000 before it is compared with the
                    // metre distance. A radius of 3 allows 3000 m, and a radius of 0 or less falls
                    // back to 50, which allows 50000 m.
                    if (BoundedShape.distanceMeters(location.getLatitude(), location.getLongitude(), AppData.getInstance().getContainer().mapArea.getCenterLat(), AppData.getInstance().getContainer().mapArea.getCenterLng()) <= (AppData.getInstance().getContainer().mapArea.getRadius() > 0 ? AppData.getInstance().getContainer().mapArea.getRadius() : 50) * 1000) {
                        PreferenceStore.instance.addStayNeedToSend(PreferenceStore.instance.getStayId());
                        if (AppState.isNetworkAvailable()) {
                            new Alert(1);
                        }
                    }
                }
            }
        }
    }

    @Override // android.location.LocationListener
    public final void onProviderDisabled(String provider) {
    }

    @Override // android.location.LocationListener
    public final void onProviderEnabled(String provider) {
    }

    @Override // android.location.LocationListener
    public final void onStatusChanged(String provider, int status, Bundle extras) {
    }
}
