/*
 * Describes a map marker as plain state: a position, a drawable, an optional anchor point, a
 * hotspot placement, an arbitrary related object and a clustering flag. Nothing here draws; a map
 * view reads these values back through the getters.
 */
package com.cyrotia.audioguide.data.map;

import android.graphics.PointF;
import android.graphics.drawable.Drawable;

import com.cyrotia.mtg.model.mobile.LatLng;

/**
 * A marker to put on a map view: position, image, anchor and the object it stands for.
 * The hotspot names match VTM's MarkerSymbol.HotspotPlace.
 */
public class Marker {

    /**
     * Ten placements, starting with NONE; note that the hotspot field below defaults to CENTER,
     * not NONE.
     */
    public enum HotspotPlace {
        NONE, CENTER, BOTTOM_CENTER, TOP_CENTER, RIGHT_CENTER, LEFT_CENTER,
        UPPER_RIGHT_CORNER, LOWER_RIGHT_CORNER, UPPER_LEFT_CORNER, LOWER_LEFT_CORNER
    }

    private LatLng point;
    private Drawable drawable;
    /**
     * Null until setAnchor is called; nothing here derives it from the hotspot.
     */
    private PointF anchor;
    private HotspotPlace hotspot = HotspotPlace.CENTER;
    private Object relatedObject;
    private boolean clusterable;

    public Marker(LatLng point) {
        this.point = point;
    }

    public PointF getAnchor() {
        return anchor;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public HotspotPlace getHotspot() {
        return hotspot;
    }

    public LatLng getPoint() {
        return point;
    }

    public Object getRelatedObject() {
        return relatedObject;
    }

    public boolean isClusterable() {
        return clusterable;
    }

    public void setAnchor(PointF anchor) {
        this.anchor = anchor;
    }

    public void setClusterable(boolean clusterable) {
        this.clusterable = clusterable;
    }

    public void setHotspot(HotspotPlace hotspot) {
        this.hotspot = hotspot;
    }

    /**
     * Sets the drawable that getDrawable returns, even though the setter's name differs from the
     * getter's.
     */
    public void setMarker(Drawable drawable) {
        this.drawable = drawable;
    }

    public void setPoint(LatLng point) {
        this.point = point;
    }

    public void setRelatedObject(Object relatedObject) {
        this.relatedObject = relatedObject;
    }
}
