package com.cyrotia.audioguide.ui.components.hotels;

/**
 * One intro or help page: its index, title, HTML description and image, and its kind (0 a page,
 * 1 the menu header).
 */
public class ScreenItem {
    public int idx;
    public String title;
    public String description;
    public String imageUrl;
    public int type;

    public ScreenItem() {
    }

    public ScreenItem(String title, int idx, String description, String imageUrl) {
        this.title = title;
        this.idx = idx;
        this.description = description;
        this.imageUrl = imageUrl;
    }
}
