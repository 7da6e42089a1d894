package com.cyrotia.audioguide.json;

import com.cyrotia.mtg.model.mobile.Route;

/**
 * A route from the content database that keeps its total walking time and length once they were
 * computed.
 */
public class RouteDocWrapper extends Route {

    private long durationMin = -1;
    private long distanceMeters = -1;

    public long getDurationMin() {
        return durationMin;
    }

    public long getDistanceMeters() {
        return distanceMeters;
    }

    public void setDurationMin(Long durationMin) {
        this.durationMin = durationMin;
    }

    public void setDistanceMeters(Long distanceMeters) {
        this.distanceMeters = distanceMeters;
    }
}
