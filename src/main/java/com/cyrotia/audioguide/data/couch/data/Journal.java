/*
 * Plain mutable holder with no logic: each field has one getter and one setter that store and
 * return the value unchanged.
 */
package com.cyrotia.audioguide.data.couch.data;

/** A journal as kept on the device: its local and server ids, owner, device, destination, object (hotel), day and sync state. */
public class Journal {

    /**
     * Distinct from extId; both are free strings and nothing here links them.
     */
    private String id;
    private String extId;
    private String userId;
    private String deviceId;
    private String destinationId;
    private String objectId;
    /**
     * A primitive long, so a journal whose date was never set reads 0, not null.
     */
    private long date;
    /**
     * Both flags default to false, so a new Journal counts as not deleted and not synced until a
     * setter says otherwise.
     */
    private boolean deletedByUser;
    private boolean sync;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getExtId() {
        return extId;
    }

    public void setExtId(String extId) {
        this.extId = extId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDestinationId() {
        return destinationId;
    }

    public void setDestinationId(String destinationId) {
        this.destinationId = destinationId;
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

    public boolean isDeletedByUser() {
        return deletedByUser;
    }

    public void setDeletedByUser(boolean deletedByUser) {
        this.deletedByUser = deletedByUser;
    }

    public boolean isSync() {
        return sync;
    }

    public void setSync(boolean sync) {
        this.sync = sync;
    }
}
