/*
 * Base navigator that, on construction, loads the POI list, sorts two copies of it (byX and byY)
 * into a spatial index over a whole-world extent, and sets up the route state and a RouteEngine.
 * Location fixes go to engine, which createEngine supplies; subclasses override createEngine to
 * choose another engine.
 */
package app.dispatch3;

import core.NavigationBuffer;
import app.dispatch3.engine.RouteEngine;
import app.layout.SpanSizeProvider;
import app.trust.CompatHelper;
import app.trust.DialogClickListener2;

import android.location.Location;

import com.cyrotia.audioguide.data.AppData;

import geo.index.SpatialIndex;
import geo.shape.BoundedShape;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class RouteNavigator {
    public final RouteController controller;
    public final RouteEngine listener;
    public final RouteState state;
    /**
     * Set from createEngine at the end of the constructor and possibly replaced later; onLocation
     * needs it to be non-null.
     */
    public SpanSizeProvider engine;
    public final NavigationBuffer buffer;
    public final double thresholdMeters = 150.0;
    public final double offRouteMeters = 1000.0;

    public RouteNavigator(RouteController routeController) {
        this.controller = routeController;
        new HashMap();
        new ArrayList();
        this.buffer = new NavigationBuffer(2);
        final RouteState routeState = new RouteState();
        routeState.poiIndex = null;
        routeState.previous = new Point3();
        routeState.marked = 50.0;
        routeState.primary = new CompatHelper(4);
        // whole world: min longitude, min latitude, max longitude, max latitude
        final BoundedShape shape = new BoundedShape(Double.valueOf(-180.0), Double.valueOf(-90.0), Double.valueOf(180.0), Double.valueOf(90.0));
        final CompatHelper primary = routeState.primary;
        // A fresh RouteState has no list yet, so the POIs are loaded from AppData with the true
        // flag.
        if (routeState.pois == null) {
            routeState.pois = AppData.getInstance().getPOIs(true);
        }
        final List list = routeState.pois;
        primary.getClass();
        final SpatialIndex spatialIndex = new SpatialIndex();
        spatialIndex.root = new CompatHelper(3);
        // Each sort works on its own ArrayList copy, so the order of pois is not changed.
        Collections.sort(spatialIndex.byX = new ArrayList(list), new DialogClickListener2(1));
        Collections.sort(spatialIndex.byY = new ArrayList(list), new DialogClickListener2(2));
        spatialIndex.extent = shape;
        // Runs only after root, byX, byY and extent are set on the index it receives.
        CompatHelper.splitTree(spatialIndex, true);
        routeState.poiIndex = spatialIndex;
        this.state = routeState;
        // listener is created before createEngine runs, so the base createEngine can return it.
        this.listener = new RouteEngine(this);
        // In AdvancedRouteNavigator this returns phaseEngine, which is still null during construction.
        // startEngine assigns engine afterwards.
        this.engine = this.createEngine();
    }

    public void onLocation(final Location location) {
        location.toString();
        this.engine.onLocation(location);
    }

    public SpanSizeProvider createEngine() {
        return this.listener;
    }
}
