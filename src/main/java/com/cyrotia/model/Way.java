package com.cyrotia.model;

/**
 * One leg of a planned route between two points: how it is travelled, its duration in minutes
 * and its distance in metres. The id is "pointId1|pointId2".
 */
public class Way {

    public enum WTYPE { foot, bike, car, bus, train, ship, cableway }

    private String id;
    private WTYPE wtype;
    private Integer duration;
    private Integer distanceRoute;

    public String getId() { return id; }

    public void setId(String id) { this.id = id; }

    public WTYPE getWtype() { return wtype; }

    public void setWtype(WTYPE wtype) { this.wtype = wtype; }

    public Integer getDuration() { return duration; }

    public void setDuration(Integer duration) { this.duration = duration; }

    public Integer getDistanceRoute() { return distanceRoute; }

    public void setDistanceRoute(Integer distanceRoute) { this.distanceRoute = distanceRoute; }
}
