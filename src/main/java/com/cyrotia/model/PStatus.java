package com.cyrotia.model;

/** An object with a publication status. */
public interface PStatus {

    public static enum STATUS {
        active, inactive, deleted
    }

    STATUS getPStatus();

    void setPStatus(STATUS pstatus);
}
