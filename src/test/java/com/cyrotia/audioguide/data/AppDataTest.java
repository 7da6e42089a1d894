/*
 * Checks AppData's destination lookup by id, which links open in the embedded browser, and which
 * hotels count as available offline based on a load map in the preferences.
 */
package com.cyrotia.audioguide.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cyrotia.audioguide.data.places.CitiesContainer;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import app.prefs.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppDataTest {

    @Test
    public void destinationsListAnswersLookupsById() {
        CitiesContainer cities = new Gson().fromJson(
                "{\"language\":\"en\",\"list\":[{\"id\":\"c1\",\"name\":\"Lisbon\"},{\"id\":\"c2\",\"name\":\"Porto\"}]}",
                CitiesContainer.class);
        // Lookups search the list set here: a known id gives its city and an unknown one gives
        // null.
        AppData.getInstance().setCitiesInfo(cities);
        assertEquals("Porto", AppData.getInstance().getCityInfoById("c2").getName());
        assertNull(AppData.getInstance().getCityInfoById("c3"));
        // With no list set, every lookup gives null instead of throwing.
        AppData.getInstance().setCitiesInfo(null);
        assertNull(AppData.getInstance().getCityInfoById("c2"));
    }

    @Test
    public void linksAndOfflineContentFollowTheirRules() {
        // A web address opens in the embedded browser; a mailto link and null do not.
        assertTrue(AppData.useEmbededBrowser("https://portal.example/page"));
        assertFalse(AppData.useEmbededBrowser("mailto:info@example.org"));
        assertFalse(AppData.useEmbededBrowser(null));

        Map<String, String> loads = new HashMap<>();
        loads.put("h1", "100");
        loads.put("h2", "broken");
        // Stored under "hotelsLoad" as a JSON map from hotel id to a load value.
        PreferenceStore.instance.putJsonMap(loads, "hotelsLoad");
        // "100" counts as available; a value that is not a number and a hotel missing from the map
        // both do not.
        assertTrue(AppData.isHotelAvaliableOffline("h1"));
        assertFalse(AppData.isHotelAvaliableOffline("h2"));
        assertFalse(AppData.isHotelAvaliableOffline("h3"));
    }
}
