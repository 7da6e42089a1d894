/*
 * Gesture layer that turns VTM map gestures into calls on the adapter's MapViewListener. For the
 * destination chooser, it swaps city and country markers when the zoom crosses level 7. Every
 * press-down first checks whether the map centre changed and reports a move. Long press and tap
 * are converted from screen pixels to latitude and longitude and consumed; every other gesture
 * returns false, so other layers still see it.
 */
package app.listeners;

import com.cyrotia.audioguide.data.map.MapViewListener;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoStartPageActivity;
import com.cyrotia.audioguide.ui.components.VtmMapViewAdapter;
import com.cyrotia.audioguide.ui.components.hotels.ChooseDestinationMapView;
import com.cyrotia.mtg.model.mobile.LatLng;

import crashlog.FileLogger;

import org.oscim.core.GeoPoint;
import org.oscim.event.Gesture;
import org.oscim.event.GestureListener;
import org.oscim.event.MotionEvent;
import org.oscim.layers.Layer;
import org.oscim.map.Map;

/** Map events. */
public final class MapGestureLayer extends Layer implements GestureListener {
    public final VtmMapViewAdapter mapViewAdapter;

    public MapGestureLayer(final VtmMapViewAdapter mapViewAdapter, final Map map) {
        super(map);
        this.mapViewAdapter = mapViewAdapter;
    }

    @Override
    public boolean onGesture(final Gesture g, final MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            // Any exception here, including a missing mapViewListener, is logged, and gesture
            // handling continues below.
            try {
                // Notify the listener when the map center has changed
                final LatLng currentCenter = mapViewAdapter.getMapCenter();
                if (currentCenter != mapViewAdapter.lastCenter) {
                    mapViewAdapter.mapViewListener.onMapMove(mapViewAdapter);
                    mapViewAdapter.lastCenter = currentCenter;
                }
            } catch (final Exception ex) {
                FileLogger.logErrorWithThrowable("VtmMapViewAdapter", "Exception!!!", ex);
            }
        }
        if (g instanceof Gesture.LongPress) {

            // The viewport maps the event's pixel position to a geographic point for the current
            // map view.
            final GeoPoint geoPoint = mMap.viewport().fromScreenPoint(e.getX(), e.getY());
            // Send event
            if (mapViewAdapter.mapViewListener != null) {
                mapViewAdapter.mapViewListener.onLongPressMap(mapViewAdapter, new LatLng(geoPoint.getLatitude(), geoPoint.getLongitude()));
            }
            // Returning true consumes the long press even when no listener is set.
            return true;

        } else if (g instanceof Gesture.Tap) {
            final GeoPoint geoPoint = mMap.viewport().fromScreenPoint(e.getX(), e.getY());
            // Send event
            if (mapViewAdapter.mapViewListener != null) {
                mapViewAdapter.mapViewListener.onTapMap(mapViewAdapter, new LatLng(geoPoint.getLatitude(), geoPoint.getLongitude()));
            }
            return true;
        } else if (g instanceof Gesture.Press) {
            if (mapViewAdapter.chooseDestinationMapView != null) {
                // Locking the chooser makes reading, comparing and storing its zoom a single step
                // for any other code that locks the same object.
                synchronized (mapViewAdapter.chooseDestinationMapView) {
                    final int zoom = mapViewAdapter.chooseDestinationMapView.getZoom();
                    if (mapViewAdapter.chooseDestinationMapView.zoom != zoom) {

                        // Level 7 counts as big. For example, going from a stored 6 to 7 is a
                        // crossing, while 3 to 6 or 8 to 12 only stores the new zoom.
                        if (mapViewAdapter.chooseDestinationMapView.zoom < 7 && zoom < 7) {
                            // Both small - nothing to do; remember new value.
                            mapViewAdapter.chooseDestinationMapView.zoom = zoom;
                        } else if (mapViewAdapter.chooseDestinationMapView.zoom >= 7 && zoom >= 7) {
                            // Both big - nothing to do.
                            mapViewAdapter.chooseDestinationMapView.zoom = zoom;
                        } else {
                            // Zoom level 7 crossed
                            if (zoom < 7) {
                                // City markers can be removed.
                                mapViewAdapter.chooseDestinationMapView.clearCityMarkers();
                                // Zooming out below 7 (for example from 9 to 5) clears the city
                                // markers and asks the activity, if there is one, to update the
                                // country markers.
                                if (mapViewAdapter.chooseDestinationMapView.activity != null) {
                                    mapViewAdapter.chooseDestinationMapView.activity.updateCountryMarkers();
                                }
                            } else {
                                // From small to big
                                mapViewAdapter.chooseDestinationMapView.clearCountryMarkers();
                                // Zooming in to 7 or more clears the country markers and asks the
                                // activity, if there is one, to add city markers.
                                if (mapViewAdapter.chooseDestinationMapView.activity != null) {
                                    mapViewAdapter.chooseDestinationMapView.activity.addCityMarkers();
                                }
                            }
                            // Storing the new zoom after the swap keeps the next press from
                            // treating the same change as a new crossing.
                            mapViewAdapter.chooseDestinationMapView.zoom = zoom;
                        }
                    }

                }
            }
        }

        // Not consumed: other layers receive the event too
        return false;
    }
}
