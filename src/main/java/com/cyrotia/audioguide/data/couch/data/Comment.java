/*
 * Plain mutable holder with a getter and setter per field, a nested enum that maps each media kind
 * to its MIME string, and a natural order by date alone. Nothing ties id to date here;
 * CommentHelper.readComment sets id to the decimal form of the time it reads into date.
 */
package com.cyrotia.audioguide.data.couch.data;

import com.cyrotia.mtg.model.mobile.LatLng;

/** A journal comment as kept on the device: a photo, audio or video file (or a POI visit when it has no media) at a place and time. */
public class Comment implements Comparable<Comment> {

    /**
     * Set to String.valueOf(date) by readComment, so a time of 1700000000000 gives the id
     * "1700000000000".
     */
    private String id;
    private String extId;
    private String journalId;
    private String objectId;
    private String deviceId;
    private String fileName;
    private String title;
    /**
     * Null until set; convertToPoi attaches no media for a null kind.
     */
    private CommentMimeType mimeType;
    private LatLng location;
    /**
     * Milliseconds since the epoch when set by saveMarker from new Date().getTime(); 0 until set.
     */
    private long date;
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

    public String getJournalId() {
        return journalId;
    }

    public void setJournalId(String journalId) {
        this.journalId = journalId;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public CommentMimeType getMimeType() {
        return mimeType;
    }

    public void setMimeType(CommentMimeType mimeType) {
        this.mimeType = mimeType;
    }

    public LatLng getLocation() {
        return location;
    }

    public void setLocation(LatLng location) {
        this.location = location;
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

    /** The kind of a comment's media, stored by its value. */
    public enum CommentMimeType {
        /**
         * These strings are what findByType matches, so a stored value must equal one of them
         * exactly, including case.
         */
        PHOTO("image/jpeg"), AUDIO("audio/mp4"), VIDEO("video/mp4");

        private final String value;

        CommentMimeType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        /** The kind stored as value; null for an unknown value. */
        public static CommentMimeType findByType(String value) {
            for (CommentMimeType type : values()) {
                // value.equals is called on the enum's string, so a null argument matches nothing
                // and yields null instead of throwing.
                if (type.value.equals(value)) {
                    return type;
                }
            }
            return null;
        }
    }

    /** Comments sort by date, oldest first. */
    @Override
    public int compareTo(Comment other) {
        // Long.compare avoids the overflow a subtraction of two long dates could cause; two
        // comments with the same date compare as 0.
        return Long.compare(date, other.date);
    }

}
