package com.cyrotia.audioguide.ui.activities;

import android.view.View;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.mtg.model.mobile.LatLng;
import com.cyrotia.mtg.model.mobile.favorites.Point;
import com.cyrotia.mtg.model.mobile.favorites.UserRoute;

import java.util.Collections;
import java.util.List;

/**
 * An action on a point of the route being edited on the route screen. Action 0 lets the user
 * pick the point's new position on the map, 1 moves it down, 2 moves it up, 3 edits it; any
 * other value deletes it.
 */
public final class RouteEditorClickListener implements View.OnClickListener {

    public final int action;
    public final RouteActivity activity;
    public final Point point;

    public RouteEditorClickListener(RouteActivity activity, Point point, int action) {
        this.action = action;
        this.activity = activity;
        this.point = point;
    }

    @Override
    public void onClick(View view) {
        UserRoute route = AppData.getInstance().getEditedUserRoute();
        switch (action) {
            case 0:
                if (route != null && !route.getPoints().isEmpty()) {
                    Point first = route.getPoints().get(0);
                    activity.centerMapOn(new LatLng(first.getLat(), first.getLng()));
                }
                activity.editPanel.hideContent();
                activity.showHint(3000L, activity.getString(2131887145));
                AppData.getInstance().setPositionSelector(new PositionSelectorImpl(4, this));
                return;
            case 1:
                activity.editPanel.clearEdited();
                activity.routeEditorPanel.movePointDown(point);
                return;
            case 2: {
                activity.editPanel.clearEdited();
                List<Point> points = route.getPoints();
                int index = points.indexOf(point);
                if (index >= 1) {
                    Collections.swap(points, index, index - 1);
                    activity.routeEditorPanel.refreshRoute();
                }
                return;
            }
            case 3:
                activity.editPanel.setEditMode(true);
                activity.editPanel.showRoutePoint(point);
                return;
            default:
                activity.editPanel.clearEdited();
                route.getPoints().remove(point);
                activity.routeEditorPanel.refreshRoute();
        }
    }
}
