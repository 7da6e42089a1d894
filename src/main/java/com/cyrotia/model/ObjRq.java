package com.cyrotia.model;

import java.util.ArrayList;
import java.util.List;
import com.cyrotia.mtg.model.misc.Language;

/** A sync request: the command, the groups it covers, the language and the last stamp. */
public class ObjRq {

    private CMD cmd;
    private Language lang;
    private long stamp;
    private List<ObjGr> groups;

    public CMD getCmd() {
        return cmd;
    }

    public void setCmd(CMD cmd) {
        this.cmd = cmd;
    }

    public Language getLang() {
        return lang;
    }

    public void setLang(Language lang) {
        this.lang = lang;
    }

    public long getStamp() {
        return stamp;
    }

    public void setStamp(long stamp) {
        this.stamp = stamp;
    }

    public static enum CMD {
        push, pull, del, clone
    }

    /** Created on first read; callers add to the live list. */
    public List<ObjGr> getGroups() {
        if (groups == null) {
            groups = new ArrayList<>();
        }
        return groups;
    }

    public void setGroups(List<ObjGr> groups) {
        this.groups = groups;
    }

}
