/*
 * Holds one saved place as an id and a latitude and longitude, in public fields that callers may
 * read or change directly.
 */
package com.cyrotia.audioguide.data.favorites;

/**
 * A saved place: its id and position.
 */
public class FavoriteLocation {

    public String id;
    public double lat;
    public double lng;

    public FavoriteLocation(String id, double lat, double lng) {
        this.id = id;
        this.lat = lat;
        this.lng = lng;
    }

    public String getId() {
        return id;
    }
}
