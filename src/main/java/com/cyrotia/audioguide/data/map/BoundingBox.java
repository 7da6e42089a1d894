package com.cyrotia.audioguide.data.map;

import com.cyrotia.mtg.model.mobile.LatLng;

import java.util.List;

/**
 * A map rectangle as the map views use it: edges in degrees, given north, east, south, west.
 */
public class BoundingBox {

    public final double north;
    public final double east;
    public final double south;
    public final double west;

    public BoundingBox(double north, double east, double south, double west) {
        this.north = north;
        this.east = east;
        this.south = south;
        this.west = west;
    }

    /**
     * Copies the edges of a content document's box.
     */
    public BoundingBox(com.cyrotia.mtg.model.mobile.BoundingBox box) {
        this(box.getNorth(), box.getEast(), box.getSouth(), box.getWest());
    }

    /**
     * The smallest box holding all the points.
     */
    public static BoundingBox fromLatLngs(List points) {
        double n = -90, s = 90, e = -180, w = 180;
        for (Object o : points) {
            LatLng p = (LatLng) o;
            n = Math.max(n, p.getLat());
            s = Math.min(s, p.getLat());
            e = Math.max(e, p.getLng());
            w = Math.min(w, p.getLng());
        }
        return new BoundingBox(n, e, s, w);
    }

    public boolean contains(LatLng p) {
        return p != null && p.getLat() <= north && p.getLat() >= south && p.getLng() <= east && p.getLng() >= west;
    }

    /**
     * A box with the same centre whose spans are larger by the given percent.
     */
    public BoundingBox expand(int percent) {
        double dLat = getLatitudeSpan() * percent / 200.0;
        double dLng = getLongitudeSpan() * percent / 200.0;
        return new BoundingBox(north + dLat, east + dLng, south - dLat, west - dLng);
    }

    public LatLng getCenter() {
        return new LatLng((north + south) / 2, (east + west) / 2);
    }

    public double getNorth() {
        return north;
    }

    public double getEast() {
        return east;
    }

    public double getSouth() {
        return south;
    }

    public double getWest() {
        return west;
    }

    public double getLatitudeSpan() {
        return Math.abs(north - south);
    }

    public double getLongitudeSpan() {
        return Math.abs(east - west);
    }
}
