/*
 * Holds a subset of a Poi's fields (id, location, title, device id and photo URL arrays), plus
 * areas, a date and a view type that only the setters fill. Equality and hashing use the id alone,
 * and AGPoiReduced builds its own equality on this.
 */
package com.cyrotia.audioguide.model;

import com.cyrotia.mtg.model.misc.PoiViewType;
import com.cyrotia.mtg.model.mobile.LatLng;
import com.cyrotia.mtg.model.mobile.Poi;
import com.cyrotia.mtg.model.mobile.geometry.IArea;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Copy of Poi class with only essential fields for better memory consumption and traffic minimization
 *
 */

public class PoiReduced {
    private List<IArea> areas;
    private Long date;
    private String deviceId;
    private String[] mainPhotos;
    private List<String[]> photos;
    /**
     * Every instance starts as picture. The Poi constructor does not set a view type, so copies
     * stay picture until setViewType is called.
     */
    private PoiViewType viewType = PoiViewType.picture;
    private String id;
    private LatLng location;
    private String title;
    
    public PoiReduced() {
    }
    
    /**
     * Areas and date are not taken from the Poi, so they stay null in instances built here.
     */
    public PoiReduced(Poi poi) {
        this.id = poi.getId();
        this.location = poi.getLocation();
        this.photos = poi.getPhotos();
        this.mainPhotos = poi.getMainPhotos();
        this.deviceId = poi.getDeviceId();
        this.title = poi.getTitle();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        PoiReduced other = (PoiReduced) obj;
        // Two instances with null ids are equal, and every field other than id is ignored.
        if (id == null) {
            if (other.id != null)
                return false;
        } else if (!id.equals(other.id))
            return false;
        return true;
    }

    public List<IArea> getAreas() {
        return areas;
    }

    public Long getDate() {
        return date;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getId() {
        return id;
    }

    public LatLng getLocation() {
        return location;
    }

    public String[] getMainPhotos() {
        return mainPhotos;
    }

    public List<String[]> getPhotos() {
        // When no list was set, an empty list is created and stored, so callers such as
        // AGPoiReduced.getPhotosList can iterate without a null check. This happens again after
        // setPhotos(null).
        if (photos == null) photos = new ArrayList<>();
        return photos;
    }

    public String getTitle() {
        return title;
    }

    public PoiViewType getViewType() {
        return viewType;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Matches equals by hashing only the id. A null id gives 31.
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        return result;
    }

    public void setAreas(List<IArea> areas) {
        this.areas = areas;
    }

    public void setDate(Long date) {
        this.date = date;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLocation(LatLng location) {
        this.location = location;
    }

    public void setMainPhotos(String[] mainPhotos) {
        this.mainPhotos = mainPhotos;
    }

    public void setPhotos(List<String[]> photos) {
        this.photos = photos;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setViewType(PoiViewType viewType) {
        this.viewType = viewType;
    }
    
}
