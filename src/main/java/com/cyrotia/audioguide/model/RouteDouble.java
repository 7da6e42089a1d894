/*
 * Holds a pair of RouteInfo objects, and either one may be null. The two-argument constructor
 * builds a new RouteInfo for each non-null argument from its id, name, summary, photos, distance
 * and duration, so this pair does not hold the argument objects themselves. The setters store
 * exactly what they are given.
 */
package com.cyrotia.audioguide.model;

import app.guide.model.RouteInfo;

public class RouteDouble {
    
    private RouteInfo route1 =null;
    private RouteInfo route2 =null;
    
    public RouteDouble() {
    }
    
    public RouteDouble(RouteInfo route1copy, RouteInfo route2copy) {
        if (route1copy != null) setRoute1(new RouteInfo (route1copy.routeId, route1copy.name, route1copy.summary, route1copy.photos, route1copy.getDistanceMeters(), route1copy.getDurationMin()));
        if (route2copy != null) setRoute2(new RouteInfo (route2copy.routeId, route2copy.name, route2copy.summary, route2copy.photos, route2copy.getDistanceMeters(), route2copy.getDurationMin()));
    }

    /**
     * @return the route1
     */
    public RouteInfo getRoute1() {
        return route1;
    }

    /**
     * @param route1 the route1 to set
     */
    public void setRoute1(RouteInfo route1) {
        this.route1 = route1;
    }

    /**
     * @return the route2
     */
    public RouteInfo getRoute2() {
        return route2;
    }

    /**
     * @param route2 the route2 to set
     */
    public void setRoute2(RouteInfo route2) {
        this.route2 = route2;
    }
    

}
