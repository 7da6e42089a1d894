/*
 * Handles the route editor's point actions on the map screen, with action choosing them: 0 picks a
 * new position, 1 and 2 move the point down or up, 3 opens it for editing, and any other value
 * deletes it. Moving up and deleting change the route from AppData.getEditedUserRoute directly and
 * then call refreshRoute on the editor panel.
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

/**
 * Listeners for route editor
 */
public final class RouteEditClickListener implements View.OnClickListener {

  public final int action;
  public final FastMapActivity activity;
  public final Point point;

  public RouteEditClickListener(FastMapActivity activity, Point point, int action) {
    this.action = action;
    this.activity = activity;
    this.point = point;
  }

  @Override
  public final void onClick(View view) {
    switch (action) {
      case 0: {
        //center the map and let the user pick a position

        UserRoute route = AppData.getInstance().getEditedUserRoute();

        FastMapActivity activity = this.activity;

        // The map centres on the route's first point, or stays on its current centre when the
        // route is missing or empty. A PositionSelectorImpl with code 2 then takes the next
        // position the user picks.
        if (route != null && !route.getPoints().isEmpty()) {

          Point firstPoint = (Point) route.getPoints().get(0);

          LatLng center = new LatLng(firstPoint.getLat(), firstPoint.getLng());

          boolean active = FastMapActivity.active;
          activity.centerMap(center);

        } else {

          activity.centerMap(activity.mapView.getMapCenter());

        }

        activity.popupPanel.hide();

        activity.showMessage(3000L, activity.getString(R.string.select_point_on_map));

        AppData.getInstance().setPositionSelector(new PositionSelectorImpl(2, this));

        return ;
      }
      case 1: {
        //edit route point move down
        activity.popupPanel.hide();
        activity.popupPanel.clearSelection();
        activity.routeEditorPanel.movePointDown(point);
        return ;
      }
      case 2: {
        //edit route point move up
        activity.popupPanel.hide();
        activity.popupPanel.clearSelection();

        RouteEditorPanel routeEditorPanel = activity.routeEditorPanel;
        Point point = this.point;

        int index1 = AppData.getInstance().getEditedUserRoute().getPoints().indexOf(point);

        // Index 0 (the first point) or -1 (not in the route) leaves the route as it is. For points
        // A, B, C, moving C up swaps indices 2 and 1, giving A, C, B.
        if (index1 >= 1) {

          int index2 = index1 - 1;

          if (index1 >= 0 && index2 >= 0) {
            Collections.swap(AppData.getInstance().getEditedUserRoute().getPoints(), index1, index2);
          }

          routeEditorPanel.refreshRoute();
        }

        return ;
      }
      case 3: {
        //edit route point
        activity.popupPanel.hide();
        activity.popupPanel.setEditMode(true);
        activity.popupPanel.showPoint(point);
        return ;
      }
    }
    
    //delete point

    activity.popupPanel.hide();
    activity.popupPanel.clearSelection();
    RouteEditorPanel routeEditorPanel = activity.routeEditorPanel;
    // Actions 4 and above, and negative ones, end here: the point is removed from the edited route
    // and the route is redrawn.
    AppData.getInstance().getEditedUserRoute().getPoints().remove(point);

    routeEditorPanel.refreshRoute();
    
  }
}
