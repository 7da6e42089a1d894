/*
 * Mutable holder for one journal's trackers on one device, with a sync flag and a map of trackers.
 */
package com.cyrotia.audioguide.data.couch.data;

import java.util.HashMap;
import com.cyrotia.mtg.model.mobile.Tracker;

/** The trackers of a journal on a device, by key. */
public class TrackersContainer {

    private String id;
    private String journalId;
    private String deviceId;
    private boolean sync;
    /**
     * Unlike ObjectEstimation's map, this one starts null, so getTrack returns null until setTrack
     * is called.
     */
    private HashMap<String, Tracker> track;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getJournalId() {
        return journalId;
    }

    public void setJournalId(String journalId) {
        this.journalId = journalId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public boolean isSync() {
        return sync;
    }

    public void setSync(boolean sync) {
        this.sync = sync;
    }

    /**
     * Returns the stored map itself, so callers' changes alter this container.
     */
    public HashMap<String, Tracker> getTrack() {
        return track;
    }

    public void setTrack(HashMap<String, Tracker> track) {
        this.track = track;
    }
}
