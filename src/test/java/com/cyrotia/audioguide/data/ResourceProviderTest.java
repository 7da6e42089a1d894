package com.cyrotia.audioguide.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import com.cyrotia.audioguide.data.providers.AbstractAccessProviderChain;
import com.cyrotia.audioguide.ui.activities.StartupActivity;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The provider chain answers from the APK's assets, and what they lack from the media server. */
@RunWith(RobolectricTestRunner.class)
public class ResourceProviderTest {

    @Test
    public void chainAnswersFromAssetsThenFromTheServer() throws Exception {
        stubserver.ReplacementServer.start();
        StartupActivity.initializeApp();
        AbstractAccessProviderChain chain = ResourceProvider.getInstance().getAccesProvider();

        try (InputStream own = chain.getInputStream(ResourceType.Root, "terms_en.html")) {
            assertTrue(own.read() >= 0);
        }
        try (InputStream remote = chain.getInputStream(ResourceType.Media, "https://media.example/pub/city/paris/mobile_bridge.png")) {
            assertArrayEquals(Files.readAllBytes(new File(System.getProperty("stubserver.dir"),
                    "data/media.example/pub/city/paris/mobile_bridge.png").toPath()), remote.readAllBytes());
        }
    }
}
