/*
 * Starts the replacement server and has ImageDownloader fetch a media image given by a relative
 * path. It then checks that the result is decoded, 4 pixels wide, and written under its file name
 * to the RESTImageCache folder in app storage.
 */
package com.cyrotia.audioguide.data.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.Drawable;

import app.monitor.AppState;

import image.ImageLoadRequest;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A media image is fetched from the media server, kept in the image cache and decoded. */
@RunWith(RobolectricTestRunner.class)
public class ImageDownloaderTest {

    @Test
    public void fetchesCachesAndDecodesAnImage() {
        stubserver.ReplacementServer.start();
        ImageLoadRequest request = new ImageLoadRequest();
        request.url = "city/paris/mobile_bridge.png";
        request.imagePath = "city/paris/mobile_bridge.png";

        // downloadImage is called directly and returns the drawable, so the test reads the result
        // without any view.
        Drawable image = new ImageDownloader(null, request, null, true).downloadImage(request);

        assertNotNull(image);
        // A width of 4 shows that the fetched bytes were decoded into an image.
        assertEquals(4, image.getIntrinsicWidth());
        // The cache keeps only the last path segment as the file name.
        assertTrue(new File(AppState.getStoragePath() + "/RESTImageCache", "mobile_bridge.png").exists());
    }
}
