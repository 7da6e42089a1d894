package com.cyrotia.audioguide.ui.activities.hotels;

/**
 * Plain holder for a service's title, subtitle, url and image name.
 */
public final class ServiceInfo {
    public String title;
    public String subtitle;
    public String url;
    public String imageName;
}
