/*
 * A plain bean for one leg: its mode and route text, distance, times, the two stop ends (From, To)
 * and its geometry. Each setter stores its value unchecked, and each getter returns it as stored.
 * The object fields from, to and legGeometry stay null until they are set, so readers must check
 * them first.
 */
package com.cyrotia.audioguide.data.transport;

/**
 * One leg of an itinerary: walking or a public transport ride.
 */
public class Leg {

    /**
     * A free string. Nothing here limits which modes may appear.
     */
    private String mode;
    private String route;
    private String headsign;
    private double distance;
    /**
     * Stored apart from startTime and endTime. Nothing checks that it equals their difference.
     */
    private long duration;
    private long startTime;
    private long endTime;
    /**
     * From and To are separate classes with the same fields, so code that handles both ends cannot
     * treat them as one type.
     */
    private From from;
    private To to;
    private LegGeometry legGeometry;

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getRoute() {
        return route;
    }

    public void setRoute(String route) {
        this.route = route;
    }

    public String getHeadsign() {
        return headsign;
    }

    public void setHeadsign(String headsign) {
        this.headsign = headsign;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public From getFrom() {
        return from;
    }

    public void setFrom(From from) {
        this.from = from;
    }

    public To getTo() {
        return to;
    }

    public void setTo(To to) {
        this.to = to;
    }

    public LegGeometry getLegGeometry() {
        return legGeometry;
    }

    public void setLegGeometry(LegGeometry legGeometry) {
        this.legGeometry = legGeometry;
    }
}
