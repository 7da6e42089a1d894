/*
 * Describes a guided route either from fixed summary values or from a Route, whose photo names
 * become a PhotoSet and whose waypoint legs yield distance and duration. Totals for a
 * RouteDocWrapper route are read from and written to the wrapper; for other routes they are
 * computed once into fields, with -1 meaning not yet computed.
 */
package app.guide.model;

import app.route.RouteType;

import com.cyrotia.audioguide.json.RouteDocWrapper;
import com.cyrotia.mtg.model.mobile.DirectionsLeg;
import com.cyrotia.mtg.model.mobile.DirectionsStep;
import com.cyrotia.mtg.model.mobile.Distance;
import com.cyrotia.mtg.model.mobile.Duration;
import com.cyrotia.mtg.model.mobile.LatLng;
import com.cyrotia.mtg.model.mobile.Route;
import com.cyrotia.mtg.model.mobile.RouteStop;
import com.cyrotia.mtg.model.mobile.Waypoint;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class RouteInfo extends RouteBase {

	public final Route route;

	@Override
	public RouteType getType() {
		return RouteType.guided;
	}

	public int durationMin = -1; // lazy
	public int distanceMeters = -1;

	/**
	 * Carries no Route, only the given id, texts, photos and totals.
	 */
	public RouteInfo(int id, String name, String summary, PhotoSet photoSet, int distance, int duration) {
		this.route = null;
		this.routeId = id;
		this.name = name;
		this.summary = summary;
		this.photos = photoSet;
		this.durationMin = duration;
		this.distanceMeters = distance;
	}

	public RouteInfo(Route route, int id) {
		this.route = route;
		this.routeId = id;

		String[] routePhotos = route.getPhoto();
		if(routePhotos != null && routePhotos.length > 0) {
			this.photos = new PhotoSet();
			// Two names set mobile and thumb and leave tablet null; three or more use the first
			// three; one derives all three through setFromUrl.
			if(routePhotos.length == 2) { // thumb & mobile photos
				this.photos.mobileUrl = routePhotos[0];
				this.photos.thumbUrl = routePhotos[1];
			}
			else if(routePhotos.length > 2) {
				this.photos.mobileUrl = routePhotos[0];
				this.photos.thumbUrl = routePhotos[1];
				this.photos.tabletUrl = routePhotos[2];
			}
			else {
				this.photos.setFromUrl(routePhotos[0]);
			}
		}
		else {
			// No photo names still give a PhotoSet, with every URL null.
			this.photos = new PhotoSet();
		}

		this.name = route.getName();
		this.summary = route.getSummary();
	}

	/**
	 * Returns null when the route has no waypoint list, otherwise each waypoint's location in list
	 * order.
	 */
	public final LatLng[] getWaypointLocations() {
		Route myRoute = this.route;
		LatLng[] locations;
		List<LatLng> res = new ArrayList<LatLng>();

		if(myRoute.getWaypoints() == null) {
			return null;
		}
		else {
			int size = myRoute.getWaypoints().size();
			for(Waypoint waypoint : myRoute.getWaypoints()) {
				res.add(waypoint.getLocation());
			}
			locations = new LatLng[res.size()];
			locations = res.toArray(locations);
		}
		return locations;
	}

	public final int getDurationMin() {
		Route myRoute = this.route;
		// Wrapper routes report their stored minutes, narrowed from long to int; other routes
		// compute totals on first use.
		if(myRoute instanceof RouteDocWrapper) {
			return new Long(((RouteDocWrapper)myRoute).getDurationMin()).intValue();
		}
		else {
			if(durationMin == -1) {
				computeTotals();
			}
			return durationMin;
		}
	}

	public final int getDistanceMeters() {
		Route myRoute = this.route;
		if(myRoute instanceof RouteDocWrapper) {
			return new Long(((RouteDocWrapper)myRoute).getDistanceMeters()).intValue();
		}
		else {
			if(distanceMeters == -1) {
				computeTotals();
			}
			return distanceMeters;
		}
	}

	/**
	 * Only Russian gets the Cyrillic unit, so 1200 meters prints as 1200 м there and 1200 m
	 * elsewhere.
	 */
	public final String formatDistance(Locale locale) {
		String localePostfix = "m";
		if (locale.getLanguage().equals("ru")) {
			localePostfix = "м";
		}
		
		return getDistanceMeters() + " " + localePostfix;
	}

	/**
	 * Computes total duration and distance for the route.
	 */
	public final void computeTotals() {
		Route myRoute = this.route;
		int dMin = 0;
		int dMeters = 0;
		if(myRoute.getWaypoints() != null)
		for(Waypoint waypoint : myRoute.getWaypoints()) {
			RouteStop routeStop = waypoint.getRouteStop();
			// Waypoints missing a stop, leg or steps add nothing.
			if(routeStop == null) {
				continue;
			}
			DirectionsLeg leg = routeStop.getLeg();
			if(leg == null) {
				continue;
			}
			DirectionsStep[] steps = leg.getSteps();
			if(steps == null) {
				continue;
			}
			for(int i = 0; i < steps.length; i++) {
				Duration duration = steps[i].getDuration();
				Distance distance = steps[i].getDistance();
				dMin += duration.getInSeconds();
				dMeters += distance.getInMeters();
			}
		}

		// Seconds are summed before the one division, so 150 seconds in total gives 2 minutes.
		dMin = dMin / 60;
		// Results go to the wrapper for RouteDocWrapper routes and to the fields otherwise,
		// matching where the getters read them.
		if(myRoute instanceof RouteDocWrapper) {
			((RouteDocWrapper)myRoute).setDurationMin(new Long(dMin));
		}
		else {
			durationMin = dMin;
		}

		if(myRoute instanceof RouteDocWrapper) {
			((RouteDocWrapper)myRoute).setDistanceMeters(new Long(dMeters));
		}
		else {
			distanceMeters = dMeters;
		}
	}

	@Override
	public final String toString() {
		return this.name + " [" + this.routeId + "]";
	}

}
