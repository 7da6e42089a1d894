package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.cyrotia.audioguide.data.AppData;

import app.monitor.AppState;
import app.prefs.PreferenceStore;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A hotel's PDF document that did not come with its content is downloaded into the PDF cache
 * (drawing its pages needs the device's PDF renderer, which Robolectric lacks).
 */
@RunWith(RobolectricTestRunner.class)
public class HotelInfoPdfViewActivityTest {

    @Test
    public void aPdfNotPackagedIsDownloadedToTheCache() throws Exception {
        stubserver.ReplacementServer.start();
        AppData.getInstance().setNormalStart();
        PreferenceStore.instance.setHotelId("h-grand");
        // the image cache folder, which the app's image downloads make on the way here
        new File(AppState.getStoragePath(), "RESTImageCache").mkdirs();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HotelInfoPdfViewActivity.class)
                .putExtra("urlForPdf", "https://media.example/pub/prices.pdf").putExtra("isHotelItem", true);
        HotelInfoPdfViewActivity activity = Robolectric.buildActivity(HotelInfoPdfViewActivity.class, intent).setup().get();

        File cached = new File(AppState.getStoragePath() + "/RESTImageCache/prices.pdf");
        for (int i = 0; i < 400 && !cached.exists(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertArrayEquals(Files.readAllBytes(Paths.get(System.getProperty("stubserver.dir"), "data/media.example/pub/prices.pdf")),
                Files.readAllBytes(cached.toPath()));
    }
}
