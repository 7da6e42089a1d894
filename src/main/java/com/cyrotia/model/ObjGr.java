package com.cyrotia.model;

import com.cyrotia.model.data.Rlist;

/** A group of objects in a sync request: the user's, a destination's, providers, a hotel's or common ones. */
public class ObjGr {

    private GROUP group;
    private String id;
    private Rlist rlist;
    private long stamp;

    public GROUP getGroup() {
        return group;
    }

    public void setGroup(GROUP group) {
        this.group = group;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Rlist getRlist() {
        return rlist;
    }

    public void setRlist(Rlist rlist) {
        this.rlist = rlist;
    }

    public long getStamp() {
        return stamp;
    }

    public void setStamp(long stamp) {
        this.stamp = stamp;
    }

    public static enum GROUP {
        USR, DST, PRV, HTL, CMN
    }

}
