/*
 * Holds the activity and a fixed maxVisibleItems; Math.min(4, 25) always yields 4, so every
 * instance gets 4.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

public final class HotelListConfig {
    public final HotelInfoStartPageActivity activity;
    public final int maxVisibleItems;

    public HotelListConfig(HotelInfoStartPageActivity activity) {
        this.activity = activity;
        int minItems = Math.min(4, 25);
        this.maxVisibleItems = minItems;
    }
}
