package com.cyrotia.audioguide.data;

import com.cyrotia.audioguide.data.map.Marker;
import com.cyrotia.mtg.model.mobile.LatLng;

/**
 * A single point to show on the route map, with the marker drawn for it once it is shown.
 * An entry with status STAT_DEL has its marker taken off the map and is then dropped.
 */
public class MarkerMapData {

    public static final int STAT_NEW = 0;
    public static final int STAT_DEL = 1;

    private final String id;
    private final LatLng point;
    private int status = STAT_NEW;
    private Marker marker;

    public MarkerMapData(String id, LatLng point) {
        this.id = id;
        this.point = point;
    }

    public String getId() {
        return id;
    }

    public Marker getMarker() {
        return marker;
    }

    public LatLng getPoint() {
        return point;
    }

    public int getStatus() {
        return status;
    }

    public void setMarker(Marker marker) {
        this.marker = marker;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
