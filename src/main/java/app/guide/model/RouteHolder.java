/*
 * Pairs an int index with a RouteDocWrapper, both public and mutable.
 */
package app.guide.model;

import com.cyrotia.audioguide.json.RouteDocWrapper;

public final class RouteHolder {

	public int index;
	public RouteDocWrapper routeDoc;

}
