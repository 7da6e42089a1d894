/*
 * Holds one Wi-Fi setup offered at an object: its id, name, provider id and key string, how the
 * connection is configured (CONFTYPE), which CONNWIFI kind it is, and a list of further connection
 * entries. It is a plain bean with getters and setters and no checks on any value.
 */
package com.cyrotia.mtg.model.mobile.contact;

import java.util.List;

/**
 * Настройки Wi-Fi подключения, доступного в объекте.
 */
public class Wifi {
    private String          id;
    private String          name;
    private CONNWIFI        confwifi;
    private CONFTYPE        conftype;
    private String          providerId;
    private String          wkey;
    /**
     * Typed as Object, so entries carry no type checks here. Unlike the lists in Contact, the
     * getter returns null until setInetConns is called.
     */
    private List<Object> inetConns;

    public CONFTYPE getConftype() {
        return conftype;
    }

    public CONNWIFI getConfwifi() {
        return confwifi;
    }

    public String getId() {
        return id;
    }

    public List<Object> getInetConns() {
        return inetConns;
    }

    public String getName() {
        return name;
    }

    public String getProviderId() {
        return providerId;
    }

    public String getWkey() {
        return wkey;
    }

    public void setConftype(CONFTYPE conftype) {
        this.conftype = conftype;
    }

    public void setConfwifi(CONNWIFI confwifi) {
        this.confwifi = confwifi;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setInetConns(List<Object> inetConns) {
        this.inetConns = inetConns;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProviderId(String providerId) {
        this.providerId = providerId;
    }

    public void setWkey(String wkey) {
        this.wkey = wkey;
    }

    public static enum CONFTYPE {
        NONE, CUSTOM, SELECT
    }

    public static enum CONNINET {
        TICKET, PASSWD, SMS
    }

    /**
     * Тип соединения
     */
    public static enum CONNWIFI {
        FREE, PASSWD
    }
}
