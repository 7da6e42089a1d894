package app.trust;

import app.tasks2.DispatchRunnable;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoHotelAndCityEnterActivity;
import com.cyrotia.audioguide.ui.components.VtmMapViewAdapter;
import com.cyrotia.mtg.model.mobile.LatLng;

import java.util.TimerTask;

/**
 * A repeating timer task for one screen or view, chosen by kind. Kind 2 watches a map view: when
 * its centre or zoom has changed since the last run, the map's listener hears onMapMove on the UI
 * thread. Kind 1 watches the content a hotel or city home waits for: once it is in, the home
 * shows it again on the UI thread (DispatchRunnable kind 23), and the watch ends.
 */
public final class ActivityHolder extends TimerTask {

    public final Object activity;
    public final int kind;

    public ActivityHolder(Object activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 1 && AppData.getInstance().getWasContainerUpdated()) {
            cancel();
            ((HotelInfoHotelAndCityEnterActivity) activity).runOnUiThread(new DispatchRunnable(this, 23));
        } else if (kind == 2) {
            final VtmMapViewAdapter mapView = (VtmMapViewAdapter) activity;
            LatLng center = mapView.getMapCenter();
            float zoom = mapView.getZoomLevel();
            if (center.equals(mapView.lastCenter) && zoom == mapView.savedZoom) {
                return;
            }
            mapView.lastCenter = center;
            mapView.savedZoom = zoom;
            // the listener is read on the UI thread: a screen may have taken it away meanwhile
            mapView.post(() -> {
                if (mapView.mapViewListener != null) {
                    mapView.mapViewListener.onMapMove(mapView);
                }
            });
        }
    }
}
