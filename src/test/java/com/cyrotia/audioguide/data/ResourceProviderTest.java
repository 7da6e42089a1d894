/*
 * Starts the replacement server, runs app start-up, then reads three resources through the chain
 * ResourceProvider returns: a one-byte file written into the app storage path, a bundled asset,
 * and a media URL that neither of them holds. The remote stream's bytes must equal the stub
 * server's own copy of that file.
 */
package com.cyrotia.audioguide.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.monitor.AppState;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.providers.AbstractAccessProviderChain;
import com.cyrotia.audioguide.ui.activities.StartupActivity;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The provider chain answers from the app's storage, the APK's assets, and what they lack from the media server. */
@RunWith(RobolectricTestRunner.class)
public class ResourceProviderTest {

    @After
    public void leaveTheStartForTheNextTest() {
        // The flag is static, so it outlives this test; resetting it lets the next test in the
        // same JVM start from an app that is not yet initialized.
        AGApplication.initialized = false;
    }

    @Test
    public void chainAnswersFromStorageThenAssetsThenTheServer() throws Exception {
        // Started first because the third read below is served by this server.
        stubserver.ReplacementServer.start();
        StartupActivity.initializeApp();
        AbstractAccessProviderChain chain = ResourceProvider.getInstance().getAccesProvider();

        // a file the app keeps in its storage is read from there, before the assets are asked
        File kept = new File(AppState.getStoragePath(), "kept.txt");
        // mkdirs covers a storage folder that may not exist yet in a fresh test run; the single
        // byte 7 is what the first read must return.
        kept.getParentFile().mkdirs();
        Files.write(kept.toPath(), new byte[] {7});
        try (InputStream local = chain.getInputStream(ResourceType.Media, kept.getPath())) {
            assertEquals(7, local.read());
        }
        try (InputStream own = chain.getInputStream(ResourceType.Root, "terms_en.html")) {
            assertTrue(own.read() >= 0);
        }
        try (InputStream remote = chain.getInputStream(ResourceType.Media, "https://media.example/pub/city/paris/mobile_bridge.png")) {
            // stubserver.dir names the stub server's root, and its data folder mirrors the URL's
            // host and path, so this file holds the exact bytes the server sent.
            assertArrayEquals(Files.readAllBytes(new File(System.getProperty("stubserver.dir"),
                    "data/media.example/pub/city/paris/mobile_bridge.png").toPath()), remote.readAllBytes());
        }
    }
}
