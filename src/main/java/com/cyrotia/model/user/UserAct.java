/*
 * Bean of one user action: a type, a name and a string value, with getters and setters only.
 */
package com.cyrotia.model.user;

/** A user action (e.g. a Wi-Fi agreement accepted), stored by name. */
public class UserAct {

    private String id;
    /**
     * UATYPE has the single constant WIFI, so this is WIFI or null.
     */
    private UATYPE uatype;
    private String name;
    /**
     * Kept as a String whatever the action; nothing here parses it.
     */
    private String value;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public UATYPE getUatype() {
        return uatype;
    }

    public void setUatype(UATYPE uatype) {
        this.uatype = uatype;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public static enum UATYPE {
        WIFI
    }

}
