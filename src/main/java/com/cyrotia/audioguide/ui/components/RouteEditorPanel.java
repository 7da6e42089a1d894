/*
 * Builds and edits a user route drawn on the host screen's map. Points are appended with addPoint
 * or loaded with loadRoute. Each consecutive pair gets a Way from getOrCreateWay. A foot way's
 * path is requested from the GraphHopper helper, and any other way gets a straight line. updateWay
 * draws the way's polyline, stores the path on the pair's end point and re-saves the route as a
 * favorite. The ways, polylines and markers collections mirror AppData's edited route, so
 * clearRoute and refreshRoute empty all three before anything is rebuilt. Clicks on the panel's
 * buttons and name field go to listener objects that receive this panel.
 */
package com.cyrotia.audioguide.ui.components;

import app.core.TaskHolder;

import app.guide.model.RouteInfo;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.listeners.RoutePolyline;
import app.listeners.RouteEditorClickListener;
import app.listeners.EditorActionListener;

import app.haptics.MultiTypeListener;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.favorites.FavoritesHelper;
import com.cyrotia.audioguide.data.graphhopper.GraphHopperHelper;
import com.cyrotia.audioguide.data.map.Marker;
import com.cyrotia.audioguide.ui.activities.FastMapActivity;
import com.cyrotia.audioguide.ui.activities.RouteActivity;
import com.cyrotia.audioguide.ui.activities.SlidingPanelActivity;
import app.listeners.MapView2;
import com.cyrotia.model.Way;
import com.cyrotia.mtg.model.mobile.LatLng;
import com.cyrotia.mtg.model.mobile.favorites.Point;
import com.cyrotia.mtg.model.mobile.favorites.RouteWayPoint;
import com.cyrotia.mtg.model.mobile.favorites.UserRoute;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Map panel for building a user route. The route itself is AppData's edited route. Each
 * consecutive point pair has a Way keyed "id1|id2", and each Way has one polyline. Markers are
 * kept in point order. The host is the POI map (FastMapActivity) or the route screen (RouteActivity).
 */
public class RouteEditorPanel extends LinearLayout {

    /** The host screen's map: the POI map's own, or the route screen's map fragment's. */
    private MapView2 hostMap() {
        // Any context that is not a FastMapActivity is cast to RouteActivity, so the panel only
        // works inside one of these two screens.
        return getContext() instanceof FastMapActivity ? ((FastMapActivity) getContext()).mapView
                : ((RouteActivity) getContext()).mapFragment.mapView;
    }

    /** A marker of a route point, added to the host's map. */
    private Marker addMarker(double lat, double lng) {
        Marker marker = new Marker(new LatLng(lat, lng));
        marker.setMarker(getResources().getDrawable(R.drawable.ic_pin_location_red_36dp));
        ((VtmMapViewAdapter) hostMap()).addMarker(marker);
        // Redraws the map so the new pin shows at once.
        hostMap().invalidate();
        return marker;
    }

    public ImageButton menuButton;
    public ImageButton saveButton;
    public LinearLayout actionsLayout;
    public LinearLayout waypointContainer;

    /**
     * The point made by the latest addPoint call, which is the end of the newest segment.
     */
    public Point lastPoint;

    /**
     * Ways keyed by the first point id, a bar, then the second point id, as in "a|b". updateWay
     * splits this key to find the segment's end point.
     */
    public final HashMap<String, Way> ways = new HashMap<String, Way>();
    public EditText nameEdit;
    public TextView nameView;
    public TextView distanceView;


    /**
     * The drawn polyline for each Way. updateWay reuses an existing entry after removing it from
     * the map.
     */
    public final HashMap<Way, RoutePolyline> polylines = new HashMap<Way, RoutePolyline>();
    public View.OnClickListener closeListener;
    /**
     * Appended alongside the route's points, so markers follow the same order as the points.
     */
    public final ArrayList<Marker> markers = new ArrayList<>();
    /**
     * Ways set aside by calcSegment while the routing graph loads. graphPending records that a
     * load was started.
     */
    public final ArrayList<Way> pendingWays = new ArrayList<>();

    public boolean graphPending = false;

    public RouteEditorPanel(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.panel_routeedit, this);

        // In the layout editor only the layout is drawn, with no lookups or listeners.
        if (isInEditMode()) {
            return;
        }

        // get edit text view
        nameEdit = (EditText) findViewById(R.id.name_edit);
        nameView = (TextView) findViewById(R.id.name_view);
        // get the button
        final ImageButton closeBtn = (ImageButton) findViewById(R.id.routeedit_close_button);
        // get distance view
        this.distanceView = (TextView) findViewById(R.id.route_distance_view);
        // get menu container
        waypointContainer = (LinearLayout) findViewById(R.id.routeedit_menu_container);
        // get actions layout
        actionsLayout = (LinearLayout) findViewById(R.id.routeedit_actions_view);
        // Each control gets its own listener instance, built with this panel and a distinct code.
        actionsLayout.setOnClickListener(new RouteEditorClickListener(this, 0));

        // get the menu button
        menuButton = (ImageButton) findViewById(R.id.routeedit_menu_button);
        menuButton.setOnClickListener(new RouteEditorClickListener(this, 1));
        // get the save button
        saveButton = (ImageButton) findViewById(R.id.save_route_button);
        saveButton.setOnClickListener(new RouteEditorClickListener(this, 2));

        closeBtn.setOnClickListener(new RouteEditorClickListener(this, 3));
        nameEdit.setOnEditorActionListener(new EditorActionListener(this, 0));

    }

    /**
     * Copies the typed name onto the edited route and both name views. It then re-saves the route
     * by removing and re-adding the favorite. It does nothing when no route is being edited.
     */
    public static void renameRoute(RouteEditorPanel panel) {
        UserRoute route = AppData.getInstance().getEditedUserRoute();
        if (route != null) {
            // Concatenating with "" turns the Editable into a String.
            route.setName("" + panel.nameEdit.getText());
            panel.nameView.setText(route.getName());
            FavoritesHelper.removeFavoriteRoute(route);
            FavoritesHelper.addFavoriteRoute(route);
        }
    }

    public final void addMenuItem(int icon, int text, OnClickListener listener) {
        LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent and then appended to the container, so menu items appear in
        // call order.
        View inner = li.inflate(R.layout.routeedit_menu_item, null);
        ImageView imageView = (ImageView) inner.findViewById(R.id.action_icon);
        TextView btnText = (TextView) inner.findViewById(R.id.action_label);
        btnText.setText(text);
        imageView.setImageResource(icon);
        inner.setOnClickListener(listener);
        waypointContainer.addView(inner);
    }

    /**
     * Appends a point to the edited route and routes it from the previous point. The edited route
     * must already be set, since it is used without a null check.
     */
    public final void addPoint(double lat, double lng, String poiId) {

        UserRoute route = AppData.getInstance().getEditedUserRoute();

        lastPoint = new Point();
        lastPoint.setId(UUID.randomUUID().toString());
        // The default name counts from 1: with 2 points already in the route, the new point's name
        // ends in 3.
        lastPoint.setName(getResources().getString(R.string.edit_route_new_pt)
                + " " + (route.getPoints().size() + 1));
        lastPoint.setLat(lat);
        lastPoint.setLng(lng);

        if (poiId != null) {
            lastPoint.setPoiId(poiId);
        }

        Marker m =
                addMarker(lastPoint.getLat(), lastPoint.getLng());
        m.setRelatedObject(lastPoint);
        markers.add(m);

        route.getPoints().add(lastPoint);

        // From the second point on there is a pair to route, running from the previous point to
        // this one.
        if (route.getPoints().size() > 1) {
            // calculate segment

            Point secondLastPoint = route.getPoints().get(route.getPoints().size() - 2);
            calcSegment(secondLastPoint, lastPoint);
        }
        FavoritesHelper.addFavoriteRoute(route);

        hostMap().invalidate();

    }


    /**
     * Returns the cached Way for this ordered pair, or creates one with defaults of 15 minutes, 0
     * m and foot. The key depends on order, so (p1, p2) and (p2, p1) are different ways. Returns
     * null if either point is null.
     */
    public final Way getOrCreateWay(Point p1, Point p2) {

        if (p1 == null || p2 == null) {
            return null;
        }

        String id = "" + p1.getId() + "|" + p2.getId();
        Way w = ways.get(id);
        if (w == null) {

            w = new Way();
            w.setId(id);
            // set default values
            w.setDuration(15);
            w.setDistanceRoute(0);
            w.setWtype(Way.WTYPE.foot);
            ways.put(id, w);
        }
        return w;
    }

    /**
     * Takes every marker and polyline off the map and empties the three caches. It then drops the
     * edited route from AppData and hides the panel.
     */
    public final void clearRoute() {
        for (Marker m : markers) {
            ((VtmMapViewAdapter) hostMap())
                    .removeMarker(m);
        }
        markers.clear();

        for (RoutePolyline rp : polylines.values()) {
            ((VtmMapViewAdapter) hostMap()).removeRoute(rp);
        }
        polylines.clear();
        ways.clear();

        AppData.getInstance().setEditedUserRoute(null);
        this.setVisibility(View.GONE);

        // Only the POI map host is redrawn here.
        if (getContext() instanceof FastMapActivity) {
            ((FastMapActivity) getContext()).mapView.invalidate();
        }
    }


    public final void hideControls() {
        actionsLayout.setVisibility(GONE);
        waypointContainer.setVisibility(GONE);
    }

    /**
     * Swaps a point with the next one and rebuilds the route. With 4 points, index 1 swaps with
     * index 2, while index 3 (the last) or a point not in the route returns early.
     */
    public final void movePointDown(Point point) {

        List<Point> points = AppData.getInstance().getEditedUserRoute().getPoints();
        int index = points.indexOf(point);
        if (index < 0 || index >= points.size() - 1) {
            return;
        }

        if (index >= 0 && index + 1 >= 0) {
            Collections.swap(AppData.getInstance().getEditedUserRoute().getPoints(), index, index + 1);
        }
        refreshRoute();
    }

    public ArrayList<Marker> getMarkers() {
        return markers;
    }

    /**
     * Applies a segment's path and figures. Time in milliseconds becomes whole minutes and
     * distance becomes rounded meters, and -1 keeps the old value. For example, 125000 ms gives 2
     * minutes and 412.6 m gives 413.
     */
    public final void updateWay(Way w, ArrayList<LatLng> wayPoints, double totalDistance, long totalTime) {

        if (totalTime != -1) {
            w.setDuration(Integer.valueOf("" + TimeUnit.MILLISECONDS.toMinutes(totalTime)));
        }

        if (totalDistance != -1) {
            // Math.round gives a long, and the string round trip turns it into an Integer.
            w.setDistanceRoute(Integer.valueOf("" + Math.round(totalDistance)));
        }

        RoutePolyline polyline;
        polyline = polylines.get(w);
        // An existing polyline is taken off the map and refilled with the new points. Otherwise a
        // new anti-aliased, round-capped stroke 5 wide is made in the dark primary color.
        if (polyline != null) {
            ((VtmMapViewAdapter) hostMap()).removeRoute(polyline);
        } else {
            polyline = new RoutePolyline();
            final Paint fillPaint = new Paint();
            fillPaint.setColor(getResources().getColor(R.color.colorPrimaryDark));
            fillPaint.setAntiAlias(true);
            fillPaint.setStyle(Paint.Style.STROKE);
            fillPaint.setStrokeCap(Paint.Cap.ROUND);
            fillPaint.setStrokeWidth(5);
            polyline.paint = fillPaint;
        }
        polyline.points = wayPoints;

        // The polyline label comes from the way's transport type and stays null when the type is
        // null or matches no case.
        String profile = null;
        if (w.getWtype() != null) {
            switch (w.getWtype()) {
                case foot:
                    profile = "WALK";
                    break;
                case bike:
                    profile = "BIKE";
                    break;
                case car:
                    profile = "CAR";
                    break;
                case bus:
                    profile = "BUS";
                    break;
                case train:
                    profile = "RAIL";
                    break;
                case ship:
                    profile = "FERRY";
                    break;
                case cableway:
                    profile = "FUNICULAR";
                    break;
                default:
                    break;
            }
        }
        polyline.label = profile;

        ((VtmMapViewAdapter) hostMap()).addRoute(polyline);
        polylines.put(w, polyline);

        // The key's second id names the segment's end point. Its stored path, distance and time
        // let loadRoute redraw the segment later.
        String[] ids = w.getId().split("\\|");
        Point pt = FavoritesHelper.getPointById(ids[1], AppData.getInstance().getEditedUserRoute());
        pt.setRouteWayPoints(new ArrayList<RouteWayPoint>());
        pt.setDistance(totalDistance);
        pt.setTime(totalTime);
        for (LatLng wp : wayPoints) {
            pt.getRouteWayPoints().add(new RouteWayPoint(wp.getLat(), wp.getLng()));
        }

        // Only distances go into the total, which is the sum of every way's rounded meters, shown
        // as for example "1250 m".
        this.totalDistance = 0;
        for (Way way : ways.values()) {
            TimeUnit.MINUTES.toMillis(way.getDuration());
            this.totalDistance += way.getDistanceRoute();
        }
        String r = this.totalDistance + " m";
        distanceView.setText(r);

        // Re-saves the route by removing and re-adding the favorite, so the stored copy carries
        // the new path.
        UserRoute route = AppData.getInstance().getEditedUserRoute();
        FavoritesHelper.removeFavoriteRoute(route);
        FavoritesHelper.addFavoriteRoute(route);

    }


    /**
     * Sum of distanceRoute over all ways in meters, as last computed by updateWay.
     */
    public int totalDistance;

    /**
     * Shows a route summary's name and distance without an editable route. The map and the edited
     * route are cleared first. A distance of 0 leaves the text empty; otherwise it is formatted
     * with the device locale.
     */
    public final void showRouteInfo(RouteInfo routeInfo) {
        if (routeInfo == null) {
            return;
        }

        clearRoute();
        AppData.getInstance().setEditedUserRoute(null);

        nameEdit.setText(routeInfo.name);
        nameView.setText(routeInfo.name);
        String r = routeInfo.getDistanceMeters() == 0 ? "" : routeInfo.formatDistance(getContext().getResources().getConfiguration().locale);
        distanceView.setText(r);
        this.setVisibility(VISIBLE);

    }

    /**
     * Makes route the edited route and draws a marker for each point. Each pair after the first
     * gets a Way. A path stored on the end point is drawn at once, and calcSegment then runs
     * anyway, so foot ways are requested again and other types are redrawn as straight lines.
     */
    public final void loadRoute(UserRoute route) {
        if (route == null) {
            return;
        }

        // clearRoute sets the edited route to null, so it has to be set again right after.
        clearRoute();
        AppData.getInstance().setEditedUserRoute(route);

        nameEdit.setText(route.getName());
        nameView.setText(route.getName());
        distanceView.setText("");
        this.setVisibility(VISIBLE);


        List<Point> points = route.getPoints();
        ways.clear();

        if (!points.isEmpty()) {
            // add 1st point - not yet in segments
            Point p = points.get(0);
            Marker m =
                    addMarker(p.getLat(), p.getLng());
            m.setRelatedObject(p);
            markers.add(m);
        }

        for (int i = 1; i < points.size(); i++) {
            Point p = points.get(i);
            Marker m =
                    addMarker(p.getLat(), p.getLng());
            m.setRelatedObject(p);
            markers.add(m);

            if (i > 0) {
                Point p1 = points.get(i - 1);
                Point p2 = points.get(i);
                Way way = getOrCreateWay(p1, p2);
                ArrayList<LatLng> wayPoints = new ArrayList<>();
                // Points saved without a path skip updateWay and rely on the calcSegment call
                // below.
                if (p.getRouteWayPoints() != null) {
                    for (RouteWayPoint rwp : p.getRouteWayPoints()) {
                        wayPoints.add(new LatLng(rwp.getLat(), rwp.getLng()));
                    }
                    updateWay(way, wayPoints, p.getDistance(), p.getTime());
                }
                calcSegment(points.get(i - 1), points.get(i));
            }
        }
    }

    /**
     * Removes every drawn object and rebuilds from the current edited route, then saves it. After
     * reordering, the old point pairs no longer match, so nothing is reused.
     */
    public final void refreshRoute() {

        for (Marker m : markers) {
            ((VtmMapViewAdapter) hostMap())
                    .removeMarker(m);
        }
        markers.clear();

        for (RoutePolyline routePolyline : polylines.values()) {
            ((VtmMapViewAdapter) hostMap())
                    .removeRoute(routePolyline);
        }
        polylines.clear();
        ways.clear();

        loadRoute(AppData.getInstance().getEditedUserRoute());

        FavoritesHelper.addFavoriteRoute(AppData.getInstance().getEditedUserRoute());

    }

    /**
     * Draws the segment from p1 to p2, either by a routed foot path or by a straight line.
     */
    public final void calcSegment(Point p1, Point p2) {

        Way w = getOrCreateWay(p1, p2);
        if (w == null) {
            return;
        }

        if (w.getWtype().equals(Way.WTYPE.foot)) {
            // WE CAN USE GRAPHHOPPER TO CALCULATE A ROUTE

            if (GraphHopperHelper.getInstance().isReady()) {
                ((SlidingPanelActivity) getContext()).showHint(5000L,
                        getResources().getString(R.string.routeedit_calculating_route));
                // The request carries a holder with this panel and the way.
                GraphHopperHelper.getInstance().calcPath(p1.getLat(), p1.getLng(), p2.getLat(), p2.getLng(),
                        new TaskHolder(this, w, 4));
            } else {
                // While the graph is not ready, the way is queued and the graph storage load is
                // started.
                graphPending = true;
                pendingWays.add(w);
                GraphHopperHelper.getInstance().loadGraphStorage(new MultiTypeListener(this, 13), null);
            }
        } else {
            // WE CANNOT USE GRAPHHOPPER => WILL DRAW LINE AND CALCULATE DISTANCE
            LatLng ll1 = new LatLng(p1.getLat(), p1.getLng());
            LatLng ll2 = new LatLng(p2.getLat(), p2.getLng());
            ArrayList<LatLng> l = new ArrayList<>();
            l.add(ll1);
            l.add(ll2);
            // Straight-line distance in meters between the two points. The time is the way's
            // duration in milliseconds, so the default 15 minutes gives 900000.
            double distance = android.support.v4.media.session.MapHelpers.distanceMetres(p1.getLat(), p1.getLng(), p2.getLat(), p2.getLng());
            long time = TimeUnit.MINUTES.toMillis(w.getDuration());
            updateWay(w, l, distance, time);
        }

    }

    /**
     * Only stores the listener; the close button uses the listener set in the constructor.
     */
    public void setCloseListener(OnClickListener closeListener) {
        this.closeListener = closeListener;
    }

    /**
     * Edit mode shows the name field and save button, while view mode shows the name text and menu
     * button.
     */
    public void setEditMode(boolean value) {
        nameEdit.setVisibility(value ? VISIBLE : GONE);
        nameView.setVisibility(value ? GONE : VISIBLE);
        menuButton.setVisibility(value ? GONE : VISIBLE);
        saveButton.setVisibility(value ? VISIBLE : GONE);
    }

    public void setShowMenu(boolean value) {
        menuButton.setVisibility(value ? VISIBLE : GONE);
    }

}
