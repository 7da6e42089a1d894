package com.cyrotia.audioguide.data.transport;

/**
 * End of a leg: stop name, position and index of the stop on the trip.
 */
public class To {

    private String name;
    private double lat;
    private double lon;
    private long stopSequence;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public long getStopSequence() {
        return stopSequence;
    }

    public void setStopSequence(long stopSequence) {
        this.stopSequence = stopSequence;
    }
}
