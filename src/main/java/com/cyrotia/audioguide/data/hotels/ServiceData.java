/*
 * Holds a service's display fields (slug, title, texts, two image urls and a gradient colour), a
 * free-form data map and an int position. compareTo sorts services by that position alone. Setters
 * store values as given.
 */
package com.cyrotia.audioguide.data.hotels;

import java.util.Map;

/** One common service offered in a destination (converter, translator, nearby places...); ordered by its position. */
public class ServiceData implements Comparable<ServiceData> {
    private String slug;
    private String title;
    private String description;
    private String imageUrl;
    private String shortcutImageUrl;
    private String galleryGradientBGColor;
    private int position;
    /**
     * A loosely typed map whose values are Objects, so readers must cast each entry themselves.
     */
    private Map<String, Object> data;

    public String getSlug() {
        return slug;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getShortcutImageUrl() {
        return shortcutImageUrl;
    }

    public void setShortcutImageUrl(String shortcutImageUrl) {
        this.shortcutImageUrl = shortcutImageUrl;
    }

    public String getGalleryGradientBGColor() {
        return galleryGradientBGColor;
    }

    public void setGalleryGradientBGColor(String galleryGradientBGColor) {
        this.galleryGradientBGColor = galleryGradientBGColor;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public Map<String, Object> getData() {
        return data;
    }

    public void setData(Map<String, Object> data) {
        this.data = data;
    }

    @Override
    public int compareTo(ServiceData other) {
        // Integer.compare avoids the overflow a subtraction could hit at extreme positions. For
        // example, positions 3 and 1 give 1, so the service at position 1 sorts first. Equal
        // positions give 0, so a sorted set would keep only one of them.
        return Integer.compare(position, other.position);
    }
}
