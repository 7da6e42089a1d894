package com.cyrotia.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One registered visit: when, at which partner (table and event from the footprint QR) and with
 * which visitors. The id is the timestamp.
 */
public class VisitInfo {

    private String id;
    private long timestamp;
    private String partnerId;
    private String table;
    private String eventName;
    private List<Visitor> visitors = new ArrayList<Visitor>();

    public VisitInfo(long timestamp, String partnerId, ArrayList<Visitor> visitors) {
        this.id = String.valueOf(timestamp);
        this.timestamp = timestamp;
        this.partnerId = partnerId;
        if (visitors != null) this.visitors = visitors;
    }

    public String getId() { return id; }

    public long getTimestamp() { return timestamp; }

    public String getPartnerId() { return partnerId; }

    public String getTable() { return table; }

    public void setTable(String table) { this.table = table; }

    public String getEventName() { return eventName; }

    public void setEventName(String eventName) { this.eventName = eventName; }

    public List<Visitor> getVisitors() { return visitors; }
}
