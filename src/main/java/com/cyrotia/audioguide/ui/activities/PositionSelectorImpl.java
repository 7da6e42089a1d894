/*
 * Completes a pending pick-a-position action on the map. An instance stored as AppData's position
 * selector receives the next map or marker tap from the map listeners. Its mode picks a handler,
 * which takes the activity, POI or route point from the listener it was built with. The two add
 * handlers create a favourite POI or append a route point, depending on whether a route is being
 * edited. The four move handlers relocate an existing POI or route point to the tap and save it.
 */
package com.cyrotia.audioguide.ui.activities;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.favorites.FavoritesHelper;
import com.cyrotia.audioguide.data.map.Marker;
import com.cyrotia.audioguide.ui.components.VtmMapViewAdapter;
import com.cyrotia.mtg.model.mobile.LatLng;

import androidx.core.content.res.ResourcesCompat;
import app.guide.model.PoiMapItem;
import app.listeners.MapView2;

import java.util.HashMap;
import java.util.Objects;

/**
 * A one-shot selector: every handler first removes itself from AppData, so the next tap gets
 * normal handling. The listener must match the mode: 0 FastMapClickListener, 1
 * FastMapPoiClickListener, 2 RouteEditClickListener, 3 RouteButtonClickListener, 4
 * RoutePointSelector, any other RouteToolbarClickListener. A mismatch throws
 * ClassCastException.
 */
public final class PositionSelectorImpl implements MarkerClickListener {
    public final View.OnClickListener listener;

    public final int mode;

    public PositionSelectorImpl(final int mode, final View.OnClickListener listener) {
        this.mode = mode;
        this.listener = listener;
    }

    /**
     * The add handlers, mode 0 and the default, return true; the move handlers return false.
     */
    @Override
    public boolean onMarkerSelected(final LatLng point, final Marker marker) {
        switch (mode) {
            case 0:
                return addPoiOrPointOnFastMap(point, marker);
            case 1:
                return moveFastMapPoi(point, marker);
            case 2:
                return moveFastMapRoutePoint(point, marker);
            case 3:
                return moveRouteMapPoi(point, marker);
            case 4:
                return moveRouteEditorPoint(point, marker);
            default:
                return addPoiOrPointOnRouteMap(point, marker);
        }
    }

    private boolean addPoiOrPointOnFastMap(final LatLng point, final Marker marker) {
        AppData.getInstance().setPositionSelector(null);
        final View.OnClickListener listener = this.listener;
        // On leaving add mode, the create-route button is deactivated and its icon reset, and the
        // edited route view is updated, before anything is added.
        final FastMapClickListener listener2 = (FastMapClickListener) listener;
        listener2.activity.createRouteButton.setActivated(false);
        final Drawable createYourRoute = ResourcesCompat.getDrawable(listener2.activity.getResources(), R.drawable.createroutelogo, null);
        listener2.activity.createRouteButton.setIconDrawable(Objects.requireNonNull(createYourRoute));
        listener2.activity.updateEditedRoute();
        // With no route being edited, a favourite POI is created at the tapped position even when
        // a marker was tapped. While a route is being edited, a route point is added instead.
        if (AppData.getInstance().getEditedUserRoute() == null) {
            final PoiMapItem poiMapItem = FavoritesHelper.createAGPoi(point.getLat(), point.getLng());
            FavoritesHelper.saveFavoritePoi(poiMapItem);
            AppData.getInstance().setEditedUserPoi(poiMapItem);
            listener2.activity.showFavoritePoi(poiMapItem);

            listener2.activity.editPanel.setEditMode(true);
            final String message = listener2.activity.getString(R.string.editFavLabel);

            // A toast still on screen is cancelled, so the edit hint replaces it instead of
            // queueing behind it.
            if (listener2.activity.toast != null) {
                listener2.activity.toast.cancel();
            }
            listener2.activity.toast = Toast.makeText(listener2.activity, message, Toast.LENGTH_LONG);
            listener2.activity.toast.setGravity(Gravity.TOP, 0, 0);
            final Context toastContext = listener2.activity.getApplicationContext();
            // The toast shows the toast_layout view at the top of the screen, with the message in
            // its text view.
            final LayoutInflater createYourRouteInflater = (LayoutInflater) listener2.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View layout = createYourRouteInflater.inflate(R.layout.toast_layout,
                    null);
            final TextView text = layout.findViewById(R.id.text);
            text.setText(message);

            listener2.activity.toast.setView(layout);
            listener2.activity.toast.show();

            // editedPoiId is set before reloadMarkers(true) runs, so the reload already has the
            // new POI's id.
            listener2.activity.editedPoiId = poiMapItem.poi.getId();
            listener2.activity.reloadMarkers(true);
        } else {
            // A marker tap adds a point only for POI markers, placed at the POI's stored location
            // and carrying its id; other markers add nothing. A tap on the empty map adds a point
            // at the tap with no id.
            if (null != marker) {
                if (marker.getRelatedObject() instanceof PoiMapItem) {
                    final PoiMapItem mapItem = (PoiMapItem) marker.getRelatedObject();
                    listener2.activity.routeEditor.addPoint(mapItem.location.getLat(),
                            mapItem.location.getLng(), mapItem.poi.getId());
                }
            } else {
                listener2.activity.routeEditor.addPoint(point.getLat(), point.getLng(), null);
            }
        }

        return true;
    }

    private boolean moveFastMapPoi(final LatLng point, final Marker marker) {
        AppData.getInstance().setPositionSelector(null);
        final View.OnClickListener listener = this.listener;
        final FastMapPoiClickListener listener2 = (FastMapPoiClickListener) listener;
        final PoiMapItem mapItem = listener2.poi;
        // Both the Poi's location and the map item's own location take the tap before the item is
        // saved and the routes are redrawn.
        mapItem.poi.setLocation(point);
        mapItem.location.setLat(point.getLat());
        mapItem.location.setLng(point.getLng());
        FavoritesHelper.saveFavoritePoi(mapItem);
        listener2.activity.showRoutes(listener2.activity.routes);

        final double mapZoom = listener2.activity.mapView.getZoomLevel();
        return false;
    }

    private boolean moveRouteEditorPoint(final LatLng point, final Marker marker) {
        AppData.getInstance().setPositionSelector(null);
        // The selector's point is changed in place. Then the editor panel reloads and redraws the
        // edited route, the route is saved as a favourite, and the fragment's zoom handler runs at
        // the current level.
        final View.OnClickListener listener = this.listener;
        ((RoutePointSelector) listener).point.setLat(point.getLat());
        ((RoutePointSelector) listener).point.setLng(point.getLng());
        ((RoutePointSelector) listener).activity.routeEditorPanel.loadRoute(AppData.getInstance().getEditedUserRoute());
        ((RoutePointSelector) listener).activity.routeEditorPanel.refreshRoute();
        FavoritesHelper.addFavoriteRoute(AppData.getInstance().getEditedUserRoute());

        final RouteMapFragment fragment = ((RoutePointSelector) listener).activity.mapFragment;
        fragment.onZoomChanged(fragment.mapView.getZoomLevel());
        return false;
    }

    private boolean moveFastMapRoutePoint(final LatLng point, final Marker marker) {
        AppData.getInstance().setPositionSelector(null);
        // Same sequence as mode 4, but on FastMapActivity. The point moves in place, then the
        // route editor and the edited route view are updated and the route is saved.
        final View.OnClickListener listener = this.listener;
        ((RouteEditClickListener) listener).point.setLat(point.getLat());
        ((RouteEditClickListener) listener).point.setLng(point.getLng());
        ((RouteEditClickListener) listener).activity.routeEditor.updateRoute(AppData.getInstance().getEditedUserRoute());
        ((RouteEditClickListener) listener).activity.updateEditedRoute();
        FavoritesHelper.addFavoriteRoute(AppData.getInstance().getEditedUserRoute());

        final FastMapActivity activity = ((RouteEditClickListener) listener).activity;
        final double mapZoom = activity.mapView.getZoomLevel();
        activity.getClass();
        return false;
    }

    private boolean addPoiOrPointOnRouteMap(final LatLng point, final Marker marker) {
        AppData.getInstance().setPositionSelector(null);
        final View.OnClickListener listener = this.listener;
        final RouteActivity context = ((RouteToolbarClickListener) listener).activity;
        // The fab is reset the same way as mode 0's create-route button.
        context.fab.setActivated(false);
        final Drawable source = context.getResources().getDrawable(R.drawable.createroutelogo);
        context.fab.setIconDrawable(source);
        // Same split as mode 0, on RouteActivity; the edited route is redrawn and stored first. The
        // new POI's marker is drawn before the POI is saved.
        if (AppData.getInstance().getEditedUserRoute() == null) {
            final PoiMapItem poiMapItem = FavoritesHelper.createAGPoi(point.getLat(), point.getLng());
            final RouteMapFragment fragment = context.mapFragment;
            final MapView2 map = fragment.mapView;
            fragment.addPoiMarker(map, poiMapItem, false);
            map.invalidate();
            context.showPoiPanel(poiMapItem);
            FavoritesHelper.saveFavoritePoi(poiMapItem);
            context.showFavorites();
        } else {
            context.routeEditorPanel.refreshRoute();
            // selectedLat and selectedLng record the added position, taken from the POI for a POI
            // marker and from the tap otherwise. Other markers add nothing and leave them
            // unchanged.
            if (null != marker) {
                if (marker.getRelatedObject() instanceof PoiMapItem) {
                    final PoiMapItem mapItem = (PoiMapItem) marker.getRelatedObject();
                    context.selectedLat = mapItem.location.getLat();
                    context.selectedLng = mapItem.location.getLng();
                    context.routeEditorPanel.addPoint(context.selectedLat, context.selectedLng, mapItem.poi.getId());
                }
            } else {
                context.selectedLat = point.getLat();
                context.selectedLng = point.getLng();
                context.routeEditorPanel.addPoint(context.selectedLat, context.selectedLng, null);
            }
        }
        return true;
    }

    private boolean moveRouteMapPoi(final LatLng point, final Marker marker) {
        AppData.getInstance().setPositionSelector(null);
        final View.OnClickListener listener = this.listener;
        final RouteButtonClickListener listener2 = (RouteButtonClickListener) listener;
        final PoiMapItem mapItem = listener2.poi;
        mapItem.poi.setLocation(point);
        mapItem.location.setLat(point.getLat());
        mapItem.location.setLng(point.getLng());
        final RouteActivity context = listener2.activity;
        final RouteMapFragment fragment1 = context.mapFragment;
        final String id = mapItem.poi.getId();
        // The old marker is found by POI id, removed from the map and from the id map, and a new
        // one is drawn at the new location. This requires mapView to be a VtmMapViewAdapter.
        final HashMap markersByPoiId = fragment1.markersByPoiId;
        final Marker oldMarker = (Marker) markersByPoiId.get(id);
        ((VtmMapViewAdapter)fragment1.mapView).removeMarker(oldMarker);
        markersByPoiId.remove(id);
        fragment1.mapView.invalidate();
        FavoritesHelper.saveFavoritePoi(mapItem);
        final RouteMapFragment fragment = context.mapFragment;
        fragment.addPoiMarker(fragment.mapView, mapItem, false);
        fragment.mapView.invalidate();

        // Passing the current zoom level runs the fragment's zoom handling without the level
        // changing.
        context.mapFragment.onZoomChanged(context.mapFragment.mapView.getZoomLevel());
        return false;
    }
}
