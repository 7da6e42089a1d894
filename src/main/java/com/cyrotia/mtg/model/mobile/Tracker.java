package com.cyrotia.mtg.model.mobile;

/** A point of a journal's track: its kind, time span, place, the object it refers to and a title. */
public class Tracker {

    private TYPE type;
    private long time;
    private long end;
    private double lat;
    private double lng;
    private String objectId;
    private String title;

    public TYPE getType() {
        return type;
    }

    public void setType(TYPE type) {
        this.type = type;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getEnd() {
        return end;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public static enum TYPE {
        start, general, poi, route, faw, comment, note
    }

}
