/*
 * Sets and reads place ratings through RatingHelper. It also writes a value that is not a number
 * straight into the stored map under RATINGS_KEY, to check how reading treats it.
 */
package com.cyrotia.audioguide.data.rating;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

import app.prefs.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class RatingHelperTest {

    @Test
    public void aPlaceKeepsItsRatingAndOthersHaveNone() {
        RatingHelper.setRating("poi-1", 4);
        RatingHelper.setRating("poi-2", 2);
        // The second rating for poi-1 replaces the first one, 4.
        RatingHelper.setRating("poi-1", 5);

        assertEquals(5, RatingHelper.getRating("poi-1"));
        assertEquals(2, RatingHelper.getRating("poi-2"));
        // -1 stands for no rating, as for a place that was never rated.
        assertEquals(-1, RatingHelper.getRating("poi-3"));
    }

    @Test
    public void aStoredValueThatIsNoNumberCountsAsNoRating() {
        HashMap<String, String> ratings = new HashMap<>();
        ratings.put("poi-9", "good");
        // Stored as JSON under the same key RatingHelper reads, without going through setRating.
        PreferenceStore.instance.putJsonMap(ratings, RatingHelper.RATINGS_KEY);

        assertEquals(-1, RatingHelper.getRating("poi-9"));
    }
}
