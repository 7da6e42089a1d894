package com.cyrotia.audioguide.data;

import app.listeners.RoutePolyline;

import com.cyrotia.audioguide.data.map.Marker;
import com.cyrotia.model.Journal;
import com.cyrotia.mtg.model.mobile.LatLng;

import java.util.ArrayList;

/**
 * A journal's way to show on the route map: its points, and the path and numbered markers drawn
 * for it once it is shown. An entry with status STAT_DEL is taken off the map and then dropped.
 */
public class RouteMapData {

    public static final int STAT_NEW = 0;
    public static final int STAT_DEL = 1;

    private final Journal journal;
    private final ArrayList<LatLng> points;
    private int status = STAT_NEW;
    private ArrayList<RoutePolyline> paths = new ArrayList<RoutePolyline>();
    private ArrayList<Marker> markers = new ArrayList<Marker>();

    public RouteMapData(Journal journal, ArrayList<LatLng> points) {
        this.journal = journal;
        this.points = points;
    }

    public Journal getJournal() {
        return journal;
    }

    /**
     * Never null: after setMarkers(null) a new empty list is made, so the journal is drawn again.
     */
    public ArrayList<Marker> getMarkers() {
        if (markers == null) {
            markers = new ArrayList<Marker>();
        }
        return markers;
    }

    /**
     * Never null, like getMarkers.
     */
    public ArrayList<RoutePolyline> getPaths() {
        if (paths == null) {
            paths = new ArrayList<RoutePolyline>();
        }
        return paths;
    }

    public ArrayList<LatLng> getPoints() {
        return points;
    }

    public int getStatus() {
        return status;
    }

    public void setMarkers(ArrayList<Marker> markers) {
        this.markers = markers;
    }

    public void setPaths(ArrayList<RoutePolyline> paths) {
        this.paths = paths;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
