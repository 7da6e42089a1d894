/*
 * Sends clicks from the route screen's toolbar and buttons to RouteActivity actions, one mode per
 * button. The modes add the edited POI as a route point, turn on edit mode, reset the map
 * rotation, confirm route deletion, open tag handling, step the tracking mode or toggle the
 * position-pick button. Several modes first hide the route editor's controls. The delete modes
 * pass this listener on to a DialogClickListener, and the default mode passes it to a
 * PositionSelectorImpl.
 */
package com.cyrotia.audioguide.ui.activities;

import android.view.View;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.ui.components.RouteEditorPanel;
import com.cyrotia.mtg.model.mobile.LatLng;
import com.cyrotia.mtg.model.mobile.favorites.Point;
import com.cyrotia.mtg.model.mobile.favorites.UserRoute;
import app.ui.dialog.DialogManagerHolder;
import app.listeners.DialogClickListener;
import app.listeners.MapView2;
import app.guide.model.PoiMapItem;

public final class RouteToolbarClickListener implements View.OnClickListener {
    public final RouteActivity activity;
    public final int mode;

    public RouteToolbarClickListener(RouteActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        RouteActivity routeActivity = this.activity;
        switch (this.mode) {
            case 0:
                // The edited POI is read after prepareEditedPoi; when it is null, no point is
                // added.
                routeActivity.prepareEditedPoi();
                PoiMapItem poiMapItem = AppData.getInstance().getEditedUserPoi();
                if (poiMapItem != null) {
                    RouteEditorPanel panel = routeActivity.routeEditorPanel;
                    LatLng location = poiMapItem.location;
                    String poiId = poiMapItem.poi.getId();
                    panel.addPoint(location.getLat(), location.getLng(), poiId);
                    return;
                }
                return;
            case 1:
                // Modes 1, 4 and 6 all end with edit mode on and the controls hidden; mode 1 hides
                // the controls first, while modes 4 and 6 hide them after.
                routeActivity.routeEditorPanel.hideControls();
                routeActivity.routeEditorPanel.setEditMode(true);
                return;
            case 2:
                RouteMapFragment routeMapFragment = routeActivity.mapFragment;
                // The map fragment and map view are null-checked, so a click before the map exists
                // does nothing; otherwise the rotation goes back to 0 degrees.
                if (routeMapFragment != null) {
                    MapView2 mapView = routeMapFragment.mapView;
                    if (mapView != null) {
                        mapView.setMapRotation(0.0f);
                        return;
                    }
                    return;
                }
                return;
            case 3:
                routeActivity.routeEditorPanel.hideControls();
                // The prompt joins the confirm text, a space and the edited route's name, so an
                // edited route must exist; OK is wired to a DialogClickListener with code 9.
                DialogManagerHolder.instance.createTwoButtonDialog(view.getContext(), "", routeActivity.getResources().getString(R.string.confirm_delete_item) + " " + AppData.getInstance().getEditedUserRoute().getName(), view.getContext().getString(R.string.dest_ok), view.getContext().getString(R.string.dest_cancel), new DialogClickListener(this, 9), null, R.layout.dialog_yes_no).show();
                return;
            case 4:
                routeActivity.routeEditorPanel.setEditMode(true);
                routeActivity.routeEditorPanel.hideControls();
                return;
            case 5:
                routeActivity.routeEditorPanel.hideControls();
                // This is the same dialog as mode 3, except that the DialogClickListener gets code
                // 10.
                DialogManagerHolder.instance.createTwoButtonDialog(view.getContext(), "", routeActivity.getResources().getString(R.string.confirm_delete_item) + " " + AppData.getInstance().getEditedUserRoute().getName(), view.getContext().getString(R.string.dest_ok), view.getContext().getString(R.string.dest_cancel), new DialogClickListener(this, 10), null, R.layout.dialog_yes_no).show();
                return;
            case 6:
                routeActivity.routeEditorPanel.setEditMode(true);
                routeActivity.routeEditorPanel.hideControls();
                return;
            case 7:
                int editRequest = RouteActivity.EDIT_REQUEST;
                routeActivity.onTagClick(null, "0");
                return;
            case 8:
                // The tracking button: the click animation plays before tracking moves on to the next mode.
                view.startAnimation(AGActionBarActivity.clickAnimation);
                routeActivity.updateTrackingMode(null);
                return;
            default:
                // The default branch toggles position picking through the floating button's
                // activated state: an active button is turned off, the selector is cleared, the
                // plain icon comes back and locationPermissions is called.
                if (routeActivity.fab.isActivated()) {
                    AppData.getInstance().setPositionSelector(null);
                    routeActivity.fab.setActivated(false);
                    routeActivity.fab.setIconDrawable(routeActivity.getResources().getDrawable(R.drawable.ic_bt_position));
                    routeActivity.locationPermissions();
                    return;
                }
                routeActivity.fab.setActivated(true);
                routeActivity.fab.setIconDrawable(routeActivity.getResources().getDrawable(R.drawable.ic_bt_position_active));
                UserRoute editedUserRoute = AppData.getInstance().getEditedUserRoute();
                // With no edited route, or one with no points, the map is moved to its own current
                // centre behind a timed wait dialog; otherwise it moves to the route's first
                // point.
                if (editedUserRoute == null || editedUserRoute.getPoints().isEmpty()) {
                    routeActivity.showTimedDialog(1000, routeActivity.getString(R.string.dest_please_wait_long));
                    routeActivity.moveMapTo(routeActivity.mapFragment.mapView.getMapCenter());
                } else {
                    Point point2 = (Point) editedUserRoute.getPoints().get(0);
                    routeActivity.moveMapTo(new LatLng(point2.getLat(), point2.getLng()));
                }
                // The selector is installed after the map move and holds this listener with code
                // 5.
                AppData.getInstance().setPositionSelector(new PositionSelectorImpl(5, this));
                return;
        }
    }
}
