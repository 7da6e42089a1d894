/*
 * Mutable holder for one help page: a title, a description and two image URLs.
 */
package com.cyrotia.audioguide.data.hotels;

/** One page of the intro and help texts. */
public class HelpData {
    private String title;
    private String description;
    private String imageUrl;
    /**
     * A second image URL next to imageUrl; both are plain strings that may stay null.
     */
    private String shortcutImageUrl;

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
}
