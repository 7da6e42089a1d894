/*
 * Holds a point of interest's fields for sync: its id, an optional parent id, its destination id,
 * a position as lat and lng doubles, tag keys, and title and body maps per language. The static
 * getTitle and getBody read those maps through MlText. They fall back to English when the wanted
 * language is absent and give null when the map itself is null.
 */
package com.cyrotia.model;

import java.util.List;
import java.util.Map;
import com.cyrotia.mtg.model.misc.Language;

/** A point of interest as the sync server keeps it (e.g. a guest Wi-Fi net under its parent place). */
public class SPoi {

    private String id;
    private String parentId;
    private String destinationId;
    /**
     * Neither coordinate is range-checked; each is stored as given.
     */
    private double lat;
    private double lng;
    private List<String> tagKeys;
    private Map<Language, String> title;
    private Map<Language, String> body;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getDestinationId() {
        return destinationId;
    }

    public void setDestinationId(String destinationId) {
        this.destinationId = destinationId;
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

    public List<String> getTagKeys() {
        return tagKeys;
    }

    public void setTagKeys(List<String> tagKeys) {
        this.tagKeys = tagKeys;
    }

    public Map<Language, String> getTitle() {
        return title;
    }

    public void setTitle(Map<Language, String> title) {
        this.title = title;
    }

    public Map<Language, String> getBody() {
        return body;
    }

    public void setBody(Map<Language, String> body) {
        this.body = body;
    }

    /** The title in lang, else the English one. */
    public static String getTitle(SPoi poi, Language lang) {
        // Example: a title map holding only en gives the English title for any lang asked.
        return MlText.get(poi.getTitle(), lang);
    }

    /** The body in lang, else the English one. */
    public static String getBody(SPoi poi, Language lang) {
        return MlText.get(poi.getBody(), lang);
    }

}
