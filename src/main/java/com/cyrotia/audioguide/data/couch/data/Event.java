/*
 * Mutable holder for one timeline entry, with a type, nullable boxed date and time, a place and an
 * object id. compareTo gives the natural order used when events are sorted.
 */
package com.cyrotia.audioguide.data.couch.data;

import com.cyrotia.mtg.model.mobile.LatLng;

/**
 * One entry of the user's day: a visited poi, a comment or a tracked position, with its date,
 * time and place. Events order by date.
 */
public class Event implements Comparable<Event> {

    public enum EventType {
        POI, COMMENT, TRACKER, TRACKER_START
    }

    private EventType type;
    private Long date;
    /**
     * Kept apart from date and, like it, nullable; compareTo ignores it.
     */
    private Long time;
    private LatLng location;
    private String objectId;

    @Override
    public int compareTo(Event other) {
        // A null date counts as 0, so an undated event sorts before any event with a positive
        // date. No NullPointerException comes from unboxing.
        long a = date == null ? 0L : date;
        long b = other.date == null ? 0L : other.date;
        return Long.compare(a, b);
    }

    public Long getDate() {
        return date;
    }

    public LatLng getLocation() {
        return location;
    }

    public String getObjectId() {
        return objectId;
    }

    public Long getTime() {
        return time;
    }

    public EventType getType() {
        return type;
    }

    public void setDate(Long date) {
        this.date = date;
    }

    public void setLocation(LatLng location) {
        this.location = location;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public void setType(EventType type) {
        this.type = type;
    }
}
