/*
 * Mutable holder with a partner's id, title and image URL from a search result, each kept as
 * given.
 */
package com.cyrotia.audioguide.data.hotels;

/** One partner found by a partner search. */
public class PartnerDataHolder {
    private String id;
    private String title;
    private String imageUrl;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
