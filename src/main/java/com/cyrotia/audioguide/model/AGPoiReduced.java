/*
 * Wraps a PoiReduced with list-display state (a view-type code and a distance) and lazily turns
 * the POI's raw photo URL arrays into PhotoSet objects. Identity comes only from the wrapped
 * PoiReduced: equals and hashCode delegate to it, so two wrappers of POIs with the same id are
 * equal whatever their distance or view type. The thumbnail and full-size URL lists are both
 * derived from one cached photo list, which is built on the first request.
 */
package com.cyrotia.audioguide.model;

import app.guide.model.PhotoSet;
import app.guide.model.PoiMapItem;

import com.cyrotia.mtg.model.misc.PoiViewType;
import com.cyrotia.mtg.model.mobile.LatLng;
import com.cyrotia.mtg.model.mobile.Poi;

import java.util.ArrayList;
import java.util.List;

/**
 * Container for reduced POI classes merged with additional operational data
 *
 */
public class AGPoiReduced {

    public static final int VIEW_TYPE_ITEM = 0;
    public static final int VIEW_TYPE_HEADER = 1;
    public static final int VIEW_TYPE_JOURNAL_HEADER = 2;
    public static final int VIEW_TYPE_JOURNAL_AFTER_LOGIN_INFO = 3;
    public static final int VIEW_TYPE_WIDE_ITEM = 4;
    /**
     * Cache filled by getPhotosList and null until then. It is volatile so that the double-checked
     * build hands the finished list to other threads.
     */
    public volatile List<PhotoSet> images;
    
    private int         guiViewType = 0;    // list recycler view 
    private PoiReduced  poi;                // reduced information from main Poi
    private int         distance = -1;      // distance from poi, -1 if unknown
    
    public AGPoiReduced (PoiReduced poiReduced) {
        this.poi = poiReduced;
    }
    
    public AGPoiReduced (Poi poi) {
        this.poi = new PoiReduced (poi);
    }
    
    /**
     * Reuses the same PoiReduced instance. View type, distance and the photo cache are not carried
     * over, so they start at 0, -1 and null.
     */
    public AGPoiReduced (AGPoiReduced agpoiReduced) {
        this.poi = agpoiReduced.poi;
    }
    
    public AGPoiReduced(PoiMapItem mapItem) {
        poi = new PoiReduced (mapItem.poi);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        AGPoiReduced other = (AGPoiReduced) obj;
        // Null-safe comparison of the wrapped POIs. PoiReduced.equals compares ids only.
        if (poi == null) {
            if (other.poi != null)
                return false;
        } else if (!poi.equals(other.poi))
            return false;
        return true;
    }
    
    public LatLng getCoordinates() {
        return poi.getLocation();
    }

    public int getDistance() {
        return distance;
    }

    /**
     * Builds a new list on each call, keeping the order of the photos: three PhotoSets give three
     * mobileUrl strings.
     */
    public List<String> getFullSizeImagesList() {
        List<String> ret = new ArrayList<>();
        for (PhotoSet img : getPhotosList()) {
            ret.add(img.mobileUrl);
        }
        return ret;
    }
    
    public int getGuiViewType() {
        return guiViewType;
    }
    
    public String getId() {
        return poi.getId();
    }
    
    public List<PhotoSet> getPhotosList() {
        if (images == null) {
            // Locks on the wrapped PoiReduced, so wrappers that share one instance through the
            // copy constructor also take turns building.
            synchronized (poi) {
                if (images == null) { // double check for race condition
                    List<PhotoSet> ret = new ArrayList<>();
                    PhotoSet photo = null;
                    for (String[] url : poi.getPhotos()) {
                        // Null or empty arrays are skipped. Arrays of length 2 and 3 go to the
                        // matching PhotoSet constructors; any other length uses only the first
                        // entry, so a four-entry array keeps just url[0].
                        if (url != null && url.length>0) {
                            if (url.length==2) photo = new PhotoSet(url[0], url[1]);
                            else if (url.length==3) photo = new PhotoSet(url[0], url[1], url[2]);
                            else photo = new PhotoSet(url[0]);
                            if (photo != null) ret.add(photo);
                        }
                    }
                    // The list is published only once it is complete, so other readers never see
                    // it half filled.
                    images = ret;
                }
            }
        }
        return images;
    }
    
    public PoiReduced getPoi() {
        return poi;
    }
    
    public PoiViewType getPoiViewType() {
        return poi.getViewType();
    }
    
    public List<String> getThumbnailsList() {
        List<String> ret = new ArrayList<>();
        for (PhotoSet img : getPhotosList()) {
            ret.add(img.thumbUrl);
        }
        return ret;
    }

    public String getTitle() {
        return poi.getTitle();
    }
    
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Depends only on poi, which keeps it consistent with equals. A null poi gives 31 * 1 + 0
        // = 31.
        result = prime * result + ((poi == null) ? 0 : poi.hashCode());
        return result;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public void setGuiViewType(int guiViewType) {
        this.guiViewType = guiViewType;
    }
    
    @Override
    public String toString() {
        return getId() + " " + getCoordinates() + " " + getTitle();
    }


}
