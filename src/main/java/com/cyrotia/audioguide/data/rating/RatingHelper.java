/*
 * Stores one integer rating per place id as a string inside a single preference map saved under
 * "ratings"; setRating reads the whole map, changes one entry and writes the whole map back, and
 * getRating reads one entry.
 */
package com.cyrotia.audioguide.data.rating;

import app.prefs.PreferenceStore;

import java.util.HashMap;

public class RatingHelper {

    public static final String TAG = "RatingHelper";
    public static final String RATINGS_KEY = "ratings";

    public static int getRating(String placeId) {
        HashMap<String, String> ratings = PreferenceStore.instance.getStringMap(RATINGS_KEY);
        // -1 is returned when there is no entry, when the entry is empty, or when it is not an
        // integer. For example "abc" gives -1 and "4" gives 4.
        int rating = -1;
        String sRating =ratings.get(placeId);
        if (sRating != null && !sRating.isEmpty()) {
            try {
                rating = Integer.parseInt(sRating);
            } catch (NumberFormatException e) {
                rating = -1;
            }
        }

        return rating;
    }

    public static void setRating(String placeId, int rating) {
        HashMap<String, String> ratings = PreferenceStore.instance.getStringMap(RATINGS_KEY);
        ratings.put(placeId, rating + "");
        PreferenceStore.instance.putJsonMap(ratings, RATINGS_KEY);
    }
}
