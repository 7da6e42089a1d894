/*
 * Holds a journal's fields for sync, plus static helpers over its trackers and ways. The trackers
 * list is created on first read, so getTrackersByObjectId and removeTracker work on a live list
 * that is never null. Ways are kept as a list and handed out only as a fresh map keyed by way id.
 */
package com.cyrotia.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import com.cyrotia.mtg.model.mobile.Tracker;

/** A user's journal (a day, a plan, a route or favourites) with its trackers, as synced with the server. */
public class Journal implements HasId {

    private String id;
    private JTYPE jtype;
    private JACCESS access;
    private String userId;
    private String destinationId;
    private String hotelId;
    private String deviceCode;
    private long date;
    private String title;
    private String subtitle;
    private List<Tracker> trackersList;
    /**
     * Read only through getWaysMap; null stands for no ways.
     */
    private List<Way> waysList;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public JTYPE getJtype() {
        return jtype;
    }

    public void setJtype(JTYPE jtype) {
        this.jtype = jtype;
    }

    public JACCESS getAccess() {
        return access;
    }

    public void setAccess(JACCESS access) {
        this.access = access;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getDestinationId() {
        return destinationId;
    }

    public void setDestinationId(String destinationId) {
        this.destinationId = destinationId;
    }

    public String getHotelId() {
        return hotelId;
    }

    public void setHotelId(String hotelId) {
        this.hotelId = hotelId;
    }

    public String getDeviceCode() {
        return deviceCode;
    }

    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    /**
     * The lower-case names make name() give day, plan, route and faw exactly.
     */
    public static enum JTYPE {
        day, plan, route, faw
    }

    public static enum JACCESS {
        prv, lnk, pub
    }

    /** Created on first read. */
    public List<Tracker> getTrackersList() {
        // Created once and then kept, so callers can add to or remove from the returned list and
        // the journal sees the change.
        if (trackersList == null) {
            trackersList = new ArrayList<>();
        }
        return trackersList;
    }

    public void setTrackersList(List<Tracker> trackersList) {
        this.trackersList = trackersList;
    }

    /** The legs between the journal's points keyed by way id ("pointId1|pointId2"), built anew on each call. */
    public Map<String, Way> getWaysMap() {
        // A fresh map on each call, so edits to it never reach waysList. If two ways share an id,
        // the later one in the list wins.
        Map<String, Way> ways = new HashMap<>();
        if (waysList != null) {
            for (Way way : waysList) {
                ways.put(way.getId(), way);
            }
        }
        return ways;
    }

    /** The trackers of the journal that refer to objectId; empty when none does. */
    public static List<Tracker> getTrackersByObjectId(Journal journal, String objectId) {
        // A null objectId matches nothing and gives an empty list; trackers whose object id is
        // null never match either.
        List<Tracker> result = new ArrayList<>();
        for (Tracker tracker : journal.getTrackersList()) {
            if (objectId != null && objectId.equals(tracker.getObjectId())) {
                result.add(tracker);
            }
        }
        return result;
    }

    /** Removes the trackers of the journal stamped with time. */
    public static void removeTracker(Journal journal, long time) {
        Iterator<Tracker> it = journal.getTrackersList().iterator();
        while (it.hasNext()) {
            // The stamp is compared exactly, and every tracker with it is removed. The iterator's
            // own remove keeps the loop valid while the list shrinks.
            if (it.next().getTime() == time) {
                it.remove();
            }
        }
    }

}
