package com.cyrotia.audioguide.data.crowds;

/**
 * Whether the crowd clusters of the destination are shown on the route map.
 */
public final class CrowdsHelper {

    private static final CrowdsHelper instance = new CrowdsHelper();

    private boolean crowdsActive;

    public static CrowdsHelper getInstance() {
        return instance;
    }

    public boolean isCrowdsActive() {
        return crowdsActive;
    }

    public void setCrowdsAcive(boolean active) {
        this.crowdsActive = active;
    }
}
