/*
 * Click handler that applies one edit, chosen by an action code, to a point of the user route
 * being edited in AppData, working through RouteActivity's edit panel and route editor panel. Code
 * 0 centers the map and starts picking a position on the map. Codes 1 and 2 move the given point,
 * 3 opens it for editing, and any other code removes it. Every action first hides the edit panel's
 * content.
 */
package com.cyrotia.audioguide.ui.activities;

import android.view.View;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.ui.components.RouteEditorPanel;
import com.cyrotia.mtg.model.mobile.LatLng;
import com.cyrotia.mtg.model.mobile.favorites.Point;
import com.cyrotia.mtg.model.mobile.favorites.UserRoute;

import java.util.Collections;

public final class RoutePointSelector implements View.OnClickListener {
    /**
     * 0 starts picking on the map, 1 and 2 move the point, 3 edits it, and any other value removes
     * it.
     */
    public final int action;
    public final RouteActivity activity;
    public final Point point;

    public RoutePointSelector(RouteActivity routeActivity, Point point, int action) {
        this.action = action;
        this.activity = routeActivity;
        this.point = point;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        Point point = this.point;
        RouteActivity routeActivity = this.activity;
        switch (this.action) {
            case 0:
                UserRoute editedUserRoute = AppData.getInstance().getEditedUserRoute();
                // With no edited route or no points, the map re-centers on its current center
                // instead of the first point.
                if (editedUserRoute != null && !editedUserRoute.getPoints().isEmpty()) {
                    Point point2 = (Point) editedUserRoute.getPoints().get(0);
                    LatLng latLng = new LatLng(point2.getLat(), point2.getLng());
                    routeActivity.centerMapOn(latLng);
                } else {
                    routeActivity.centerMapOn(routeActivity.mapFragment.mapView.getMapCenter());
                }
                routeActivity.editPanel.hideContent();
                routeActivity.showHint(1000L, routeActivity.getString(R.string.select_point_on_map));
                // The selector is registered with AppData, which keeps it for the next position
                // picked on the map.
                AppData.getInstance().setPositionSelector(new PositionSelectorImpl(4, this));
                return;
            case 1:
                routeActivity.editPanel.hideContent();
                routeActivity.editPanel.clearEdited();
                // Moving is delegated to the route editor panel, unlike case 2, which swaps
                // inline.
                routeActivity.routeEditorPanel.movePointDown(point);
                return;
            case 2:
                routeActivity.editPanel.hideContent();
                routeActivity.editPanel.clearEdited();
                RouteEditorPanel routeEditorPanel = routeActivity.routeEditorPanel;
                routeEditorPanel.getClass();
                // Index -1 for a point not in the route, or 0 for the first point, does nothing
                // and skips the refresh. For example, index 3 swaps with 2 and then redraws.
                int indexOf = AppData.getInstance().getEditedUserRoute().getPoints().indexOf(point);
                if (indexOf >= 1) {
                    // moves the point one position towards the start of the route
                    int previousIndex = indexOf - 1;
                    if (indexOf >= 0 && previousIndex >= 0) {
                        Collections.swap(AppData.getInstance().getEditedUserRoute().getPoints(), indexOf, previousIndex);
                    }
                    routeEditorPanel.refreshRoute();
                    return;
                }
                return;
            case 3:
                routeActivity.editPanel.hideContent();
                routeActivity.editPanel.setEditMode(true);
                // Edit mode is switched on before the point is shown, so the panel opens it for
                // editing.
                routeActivity.editPanel.showRoutePoint(point);
                return;
            default:
                routeActivity.editPanel.hideContent();
                routeActivity.editPanel.clearEdited();
                RouteEditorPanel routeEditorPanel2 = routeActivity.routeEditorPanel;
                routeEditorPanel2.getClass();
                // Removal matches the point with equals. The route is then redrawn through the
                // editor panel.
                AppData.getInstance().getEditedUserRoute().getPoints().remove(point);
                routeEditorPanel2.refreshRoute();
                return;
        }
    }
}
