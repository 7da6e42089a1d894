/*
 * A plain mutable bean for one itinerary. The setters store values without checks, so nothing
 * keeps legs, startTime, endTime and duration consistent with each other.
 */
package com.cyrotia.audioguide.data.transport;

import java.util.ArrayList;

/**
 * One way from start to destination: its legs and times.
 */
public class Itinerary {

    /**
     * Stays null until setLegs is called. The getter returns this same list, not a copy, so a
     * caller's changes to it show here.
     */
    private ArrayList<Leg> legs;
    private long startTime;
    private long endTime;
    private long duration;

    public ArrayList<Leg> getLegs() {
        return legs;
    }

    public void setLegs(ArrayList<Leg> legs) {
        this.legs = legs;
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

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
