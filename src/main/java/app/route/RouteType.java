package app.route;

import app.guide.model.Route2;

/**
 * free: walking without a route, pois are only announced; guided: a route with waypoints.
 */
public enum RouteType {
    free, guided;

    /**
     * The type of the selected route; no route is a free walk.
     */
    public static RouteType of(Route2 route) {
        return route == null ? free : route.getType();
    }
}
