/*
 * Writes a services cache file by hand, points a fresh CommonServicesListFragment at it and adds
 * the fragment to a bare FragmentActivity. It then reads the slugs from the list adapter in order.
 */
package com.cyrotia.audioguide.ui.activities;

import static org.junit.Assert.assertEquals;

import androidx.fragment.app.FragmentActivity;

import com.cyrotia.audioguide.data.hotels.ServiceData;

import app.hotels.adapters.ServiceListAdapter;
import app.monitor.AppState;
import app.prefs.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * The services side panel lists, from the services cache, only the services the app offers and,
 * of those, only the ones meant for the current destination.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonServicesListFragmentTest {

    @Test
    public void panelListsOfferedServicesOfTheCurrentDestination() throws Exception {
        PreferenceStore.instance.setDestinationId("city1");
        // Cleared so the fragment reads the file written below rather than a cache kept from
        // earlier.
        CommonServicesListFragment.cachedServices = null;
        CommonServicesListFragment.cachedDestinationId = PreferenceStore.instance.getCurrentLanguage();
        File cache = new File(AppState.getStoragePath(), "servicesCache.json");
        cache.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(cache)) {
            // Traced against destination city1: weather lists city1 and stays, neartoilets lists
            // only city9 and is dropped, lottery is dropped although it has no destination data,
            // and translator has no data and stays, giving weather then translator.
            writer.write("[{\"slug\":\"weather\",\"position\":1,\"data\":{\"destinationIds\":\"city2;city1\"}},"
                    + "{\"slug\":\"neartoilets\",\"position\":2,\"data\":{\"destinationIds\":\"city9\"}},"
                    + "{\"slug\":\"lottery\",\"position\":3},"
                    + "{\"slug\":\"translator\",\"position\":4}]");
        }

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CommonServicesListFragment fragment = new CommonServicesListFragment();
        // Set before the commit, because commitNow runs the fragment's view creation at once and
        // reads the file then.
        fragment.cacheFile = cache;
        // commitNow runs synchronously, so servicesList and its adapter exist when the next line
        // runs.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        ServiceListAdapter adapter = (ServiceListAdapter) fragment.servicesList.getAdapter();
        List<String> slugs = new ArrayList<>();
        for (Object service : adapter.items) {
            slugs.add(((ServiceData) service).getSlug());
        }
        assertEquals(List.of("weather", "translator"), slugs);
    }
}
