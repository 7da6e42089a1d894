/*
 * Starts the stub replacement server and launches KtTest, then waits until the places cache file
 * in the app storage path has content. It expects both Rome and Vienna in that file's text.
 */
package com.cyrotia.audioguide.ui.activities;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.monitor.AppState;
import stubserver.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class KtTestTest {

    @Test
    public void loadsTheDestinationsIntoThePlacesCache() throws Exception {
        ReplacementServer.start();
        File cache = new File(AppState.getStoragePath(), "placesCache2.json");
        cache.delete(); // an earlier test's cache would pass without this load
        Robolectric.buildActivity(KtTest.class).setup();

        // the loader waits 5 s before it writes the file
        for (int i = 0; i < 400 && cache.length() == 0; i++) {
            // Polls at most 400 times 50 ms, about 20 s, and cache.length() stays 0 while the file
            // is absent. Idling the main looper on each pass runs work posted to the main thread.
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        String text = new String(Files.readAllBytes(cache.toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.contains("Rome") && text.contains("Vienna"));
    }
}
