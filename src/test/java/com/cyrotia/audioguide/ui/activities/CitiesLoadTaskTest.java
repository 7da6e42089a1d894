/*
 * Runs CitiesLoadTask against the stub server and reads the places cache file it writes to
 * storage. It checks that active destinations and a destination listed only as scanned are both
 * written there.
 */
package com.cyrotia.audioguide.ui.activities;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import app.monitor.AppState;
import app.prefs.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class CitiesLoadTaskTest {

    @Test
    public void activeAndScannedDestinationsAreKeptInThePlacesCache() throws Exception {
        stubserver.ReplacementServer.start();
        // Marks the destination "d-lake" as scanned, which is how its inactive city gets into the
        // cache.
        PreferenceStore.instance.putJsonMap(Collections.singletonMap("d-lake", "scanned"), "scannedCities");

        // Only buildActivity is called and setup is not run, so the activity is created without
        // going through its lifecycle.
        new CitiesLoadTask(Robolectric.buildActivity(KtTest.class).get(), 1).invoke();

        String cache = new String(Files.readAllBytes(new File(AppState.getStoragePath().toString(), "placesCache2.json").toPath()),
                StandardCharsets.UTF_8);
        assertTrue(cache, cache.contains("Rome") && cache.contains("Vienna"));
        // an inactive destination is listed only because its code was scanned
        assertTrue(cache.contains("Lake Resort"));
    }
}
