/*
 * Mutable holder for one estimation. The answers live in a map from question id to chosen value,
 * next to ids, a date and a status string.
 */
package com.cyrotia.audioguide.data.couch.data;

import java.util.HashMap;

/** A user's estimation (votes by question id) of an object during a stay, as kept on the device. */
public class ObjectEstimation {

    private String stayId;
    private String userId;
    private String objectId;
    private long date;
    private String status;
    /**
     * Starts as an empty map, so getEstimations returns a usable map unless setEstimations(null)
     * was called.
     */
    private HashMap<String, String> estimations = new HashMap<>();

    public String getStayId() {
        return stayId;
    }

    public void setStayId(String stayId) {
        this.stayId = stayId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Returns the live map, so a caller's put changes this object directly.
     */
    public HashMap<String, String> getEstimations() {
        return estimations;
    }

    /**
     * Stores the given map itself without a copy, so later changes by the caller show here.
     */
    public void setEstimations(HashMap<String, String> estimations) {
        this.estimations = estimations;
    }
}
