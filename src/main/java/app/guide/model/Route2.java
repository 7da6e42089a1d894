package app.guide.model;

import app.route.RouteType;

/**
 * A route that can be selected: a guided route or a free walk.
 */
public interface Route2 {

	RouteType getType();
}
