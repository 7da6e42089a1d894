/*
 * Saves a user-made point and marks a POI id as a favourite, then checks that favorites.json
 * exists in app storage. It reloads the container from that file and finds both entries, then
 * shares the point from a live Activity and reads the text of the intent that was started.
 */
package com.cyrotia.audioguide.data.favorites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import app.guide.model.PoiMapItem;
import app.monitor.AppState;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A user's own point and a favourite POI are kept in favorites.json, read back and shared as a link. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesHelperTest {

    @Test
    public void favouritesAreKeptReadBackAndShared() {
        // The call takes latitude first; the share link checked below puts longitude 2.3413 before
        // latitude 48.8572.
        PoiMapItem mine = FavoritesHelper.createAGPoi(48.8572, 2.3413, "Meeting point");
        FavoritesHelper.saveFavoritePoi(mine);
        FavoritesHelper.addFavorite("p-bridge");
        assertTrue(new File(AppState.getStoragePath(), "favorites.json").exists());

        // Reloading from the file shows that both favourites were written to it, not only held in
        // memory.
        FavoritesHelper.loadFavoritesContainer();
        assertTrue(FavoritesHelper.isFavorite("p-bridge"));
        assertEquals("Meeting point", FavoritesHelper.getUserFavorite(mine.poi.getId()).poi.getTitle());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FavoritesHelper.shareFavoritePoi(mine, activity);
        // The started intent carries the actual share intent in its EXTRA_INTENT, as a chooser
        // intent does.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Only the end of the text is checked: a fixed token, then longitude and latitude joined
        // by underscores.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("mobileapp?point__TWVldGluZyBwb2ludA==_2.3413_48.8572"));
    }
}
