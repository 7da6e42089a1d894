/*
 * Reacts to taps on route tags in a RouteListFragment2, branching on both the tapped id and the
 * type of activity hosting the fragment. The id "plusRoute" starts a new route. A RouteActivity
 * handles that itself. A FastMapActivity has its route overlay cleared and its route form filled
 * with a fresh UserRoute in edit mode. Any other id is looked up through FavoritesHelper and
 * either loaded read-only into the RouteActivity editor panel or passed to
 * FastMapActivity.showRoute. Hosts of any other type are ignored.
 */
package com.cyrotia.audioguide.ui.activities;

import android.view.View;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.favorites.FavoritesHelper;
import com.cyrotia.audioguide.ui.components.VtmMapViewAdapter;
import com.cyrotia.audioguide.ui.activities.hotels.TagClickListener;
import com.cyrotia.mtg.model.mobile.favorites.UserRoute;

import java.util.UUID;

public final class RouteSelectionListener2 implements TagClickListener {
    public final RouteListFragment2 owner;

    public RouteSelectionListener2(RouteListFragment2 owner) {
        this.owner = owner;
    }

    @Override
    public final void onTagClick(View view, String routeId) {
        if ("plusRoute".equals(routeId)) {
            if (this.owner.getActivity() instanceof RouteActivity) {
                ((RouteActivity) this.owner.getActivity()).hideRoutesList();
                ((RouteActivity) this.owner.getActivity()).startNewRoute();
            } else if (this.owner.getActivity() instanceof FastMapActivity) {
                ((FastMapActivity) this.owner.getActivity()).closeRouteList();
                FastMapActivity activity = (FastMapActivity) this.owner.getActivity();
                activity.routeOverlay.clear();
                activity.routeOverlay.refresh();
                activity.routeForm.setCloseListener(activity.routeFormCloseListener);
                activity.showHint(5000L, activity.getString(R.string.routes_form_you_can_move_points_on_map));
                // A random UUID serves as the id of the new route, while only its display name is
                // numbered.
                UserRoute route = new UserRoute();
                String uuid = UUID.randomUUID().toString();
                route.setId(uuid);
                // The number is the count of saved favorite routes plus one; with 2 saved routes
                // the new name ends in 3.
                int routeNumber = FavoritesHelper.getFavoriteRoutes().size() + 1;
                // The number is appended directly after the resource string, with no separator
                // added here.
                String routeName = activity.getResources().getString(R.string.route_form_new_route_numered) + routeNumber;
                route.setName(routeName);
                activity.routeForm.setRoute(route);
                activity.routeForm.setEditMode(true);
                activity.routeForm.setVisibility(View.VISIBLE);
                activity.routeFormContainer.setVisibility(View.VISIBLE);
                // Buttons left from an earlier use of the form are removed first, so delete and
                // edit are not added a second time.
                activity.routeForm.menuContainer.removeAllViews();
                int editIconResId = R.drawable.route_menu_delete;
                // The int passed to FastMapClickListener selects its action: 11 goes with the
                // delete entry and 12 with the edit entry.
                activity.routeForm.addMenuButton(editIconResId, R.string.route_menu_delete, new FastMapClickListener(activity, 11));
                int successMessageId = R.string.route_menu_edit;
                activity.routeForm.addMenuButton(
                        R.drawable.route_menu_edit,
                        successMessageId,
                        new FastMapClickListener(activity, 12)
                );
            }
        } else if (this.owner.getActivity() instanceof RouteActivity) {
            ((RouteActivity) this.owner.getActivity()).hideRoutesList();
            RouteActivity activity = (RouteActivity) this.owner.getActivity();
            UserRoute route = FavoritesHelper.getFavoriteRoute(routeId);
            ((VtmMapViewAdapter) activity.mapFragment.mapView).clearRoutes();
            activity.mapFragment.mapView.invalidate();
            int number = 3;
            // Runs the activity's own tag handler with a null view and the id "0" before the
            // editor panel is filled.
            activity.onTagClick(null, "0");
            activity.routeEditorPanel.loadRoute(route);
            // Unlike the new-route path, a saved route opens read-only with its menu shown.
            activity.routeEditorPanel.setEditMode(false);
            activity.routeEditorPanel.setShowMenu(true);
            // Waypoint views from a previously shown route are removed before the menu items are
            // added.
            activity.routeEditorPanel.waypointContainer.removeAllViews();

            // The int passed to RouteToolbarClickListener selects its action: 3 goes with delete
            // and 4 with edit.
            activity.routeEditorPanel.addMenuItem(R.drawable.route_menu_delete, R.string.route_menu_delete, new RouteToolbarClickListener(activity, number));
            int number2 = 4;
            activity.routeEditorPanel.addMenuItem(R.drawable.route_menu_edit, R.string.route_menu_edit, new RouteToolbarClickListener(activity, number2));
            activity.routeEditorPanel.setVisibility(View.VISIBLE);
            activity.routeFormContainer.setVisibility(View.VISIBLE);
        } else if (this.owner.getActivity() instanceof FastMapActivity) {
            ((FastMapActivity) this.owner.getActivity()).closeRouteList();
            ((FastMapActivity) this.owner.getActivity()).showRoute(FavoritesHelper.getFavoriteRoute(routeId));
        }
    }
}
