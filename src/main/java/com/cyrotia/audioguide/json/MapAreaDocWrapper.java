/*
 * Presents a MapPropertyDoc as a MapArea by forwarding each getter and setter to a field of that
 * document, so the wrapper keeps no map state of its own. Because the document is held by
 * reference, a setter here is seen by every other holder of the same MapPropertyDoc, and the
 * reverse also holds.
 */
package com.cyrotia.audioguide.json;

import com.cyrotia.mtg.model.json.MapPropertyDoc;
import com.cyrotia.mtg.model.mobile.BoundingBox;
import com.cyrotia.mtg.model.mobile.MapArea;

import java.util.Map;

public class MapAreaDocWrapper extends MapArea {

    MapPropertyDoc mapDoc;

    public MapAreaDocWrapper(MapPropertyDoc mapDoc) {
        this.mapDoc = mapDoc;
    }

    @Override
    public BoundingBox getBoundingBox() {
        // Builds a new BoundingBox on every call, with each edge cast to float and passed as
        // north, south, east, west. Changing the returned box does not touch the document unless
        // it is passed back to setBoundingBox.
        return (new BoundingBox((float)mapDoc.north, (float)mapDoc.south, (float)mapDoc.east, (float)mapDoc.west));
    }

    @Override
    public double getCenterLat() {
        return mapDoc.centerLat;
    }

    @Override
    public double getCenterLng() {
        return mapDoc.centerLng;
    }


    @Override
    public int getDefaultOverzoom() {
        return mapDoc.defaultOverzoom;
    }


    @Override
    public String getFile() {
        // The map file name lives in the document's name field, and setFile writes that same
        // field.
        return mapDoc.name;
    }


    @Override
    public Integer getMaxZoom() {
        return mapDoc.maxzoom;
    }

    @Override
    public Integer getMinZoom() {
        return mapDoc.minzoom;
    }

    @Override
    public int getRadius() {
        return mapDoc.radius;
    }

    @Override
    public Map<String, BoundingBox> getRouteFindingAreas() {
        return mapDoc.routeFindingAreas;
    }

    @Override
    public boolean isGzip() {
        return mapDoc.gzip;
    }

    @Override
    public boolean isInverted() {
        return mapDoc.inverted;
    }

    @Override
    public boolean isOfflineTransport() {
        return mapDoc.offlineTransport;
    }

    @Override
    public boolean isOnlineTransport() {
        return mapDoc.onlineTransport;
    }

    @Override
    public void setBoundingBox(BoundingBox boundingBox) {
        // Copies the four edges into the document one by one; the box object itself is not kept.
        mapDoc.north = boundingBox.getNorth();
        mapDoc.south = boundingBox.getSouth();
        mapDoc.east =boundingBox.getEast();
        mapDoc.west = boundingBox.getWest();
    }

    @Override
    public void setCenterLat(double centerLat) {
        mapDoc.centerLat = centerLat;
    }

    @Override
    public void setCenterLng(double centerLng) {
        mapDoc.centerLng = centerLng;
    }

    @Override
    public void setDefaultOverzoom(int defaultOverzoom) {
        mapDoc.defaultOverzoom = defaultOverzoom;
    }

    @Override
    public void setFile(String file) {
        mapDoc.name = file;
    }

    @Override
    public void setGzip(boolean gzip) {
        mapDoc.gzip = gzip;
    }

    @Override
    public void setInverted(boolean inverted) {
        mapDoc.inverted = inverted;
    }

    @Override
    public void setMaxZoom(Integer maxZoom) {
        mapDoc.maxzoom = maxZoom;
    }

    @Override
    public void setMinZoom(Integer minZoom) {
        mapDoc.minzoom = minZoom;
    }

    @Override
    public void setOfflineTransport(boolean offlineTransport) {
        mapDoc.offlineTransport = offlineTransport;
    }

    @Override
    public void setOnlineTransport(boolean onlineTransport) {
        mapDoc.onlineTransport = onlineTransport;
    }

    @Override
    public void setRadius(int radius) {
        mapDoc.radius = radius;
    }

    @Override
    public void setRouteFindingAreas(Map<String, BoundingBox> routeFindingAreas) {
        mapDoc.routeFindingAreas = routeFindingAreas;
    }

}
