package app.dispatch3.engine;

import app.dispatch3.AdvancedRouteNavigator;

/**
 * The phase for a stop on the route; it keeps the poi announcements of free walk.
 */
public final class OffRouteHandler extends RouteEngine {

    public OffRouteHandler(AdvancedRouteNavigator navigator) {
        super(navigator);
    }
}
