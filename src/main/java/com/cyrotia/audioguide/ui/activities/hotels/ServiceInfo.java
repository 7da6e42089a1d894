package com.cyrotia.audioguide.ui.activities.hotels;

/**
 * Plain holder for a service's title, subtitle and url.
 */
public final class ServiceInfo {
    public String title;
    public String subtitle;
    public String url;
}
