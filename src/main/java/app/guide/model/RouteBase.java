package app.guide.model;

import app.route.RouteType;

import java.util.Iterator;
import java.util.List;

public class RouteBase implements Route2 {

	/**
	 * -1 means no id. The name and summary constructor uses 0 instead.
	 */
	public int routeId = -1;
	public PhotoSet photos;
	public String name;
	public String summary;


	public RouteBase() {
	}

	@Override
	public RouteType getType() {
		return RouteType.free;
	}

	public RouteBase(String name, String summary) {
		this.routeId = 0;
		this.name = name;
		this.summary = summary;
		this.photos = null;
	}

	/**
	 * Searches for route in the list by its id. First occurrence is returned.
	 * Returns null if nothing was found.
	 */
	public static Route2 findById(List routes, int id) {
		// Every element must be a RouteBase, or the cast throws ClassCastException. A null list
		// throws NullPointerException.
		Iterator iter = routes.iterator();
		Route2 route;
		while(iter.hasNext()) {
			route = (Route2)iter.next();
			if(((RouteBase)route).routeId == id) {
				return route;
			}
		}
		return null;
	}

}
