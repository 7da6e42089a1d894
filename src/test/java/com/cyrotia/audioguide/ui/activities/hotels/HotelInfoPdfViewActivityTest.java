package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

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
import org.robolectric.annotation.Config;

/**
 * A hotel's PDF document that did not come with its content is downloaded into the PDF cache and
 * shown page by page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowPdfRenderer.class, ShadowPdfRenderer.ShadowPage.class})
public class HotelInfoPdfViewActivityTest {

    @Test
    public void aPdfNotPackagedIsDownloadedToTheCacheAndShownPageByPage() throws Exception {
        stubserver.ReplacementServer.start();
        AppData.getInstance().setNormalStart();
        AppData.getInstance().getLoadedPdfProgressMap().remove("prices.pdf");
        PreferenceStore.instance.setHotelId("h-grand");
        // the image cache folder, which the app's image downloads make on the way here
        new File(AppState.getStoragePath(), "RESTImageCache").mkdirs();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HotelInfoPdfViewActivity.class)
                .putExtra("urlForPdf", "https://media.example/pub/prices.pdf").putExtra("isHotelItem", true);
        HotelInfoPdfViewActivity activity = Robolectric.buildActivity(HotelInfoPdfViewActivity.class, intent).setup().get();

        // once downloaded, the first of its two pages shows, with the page buttons
        for (int i = 0; i < 1500 && activity.pageIndicator.getText().length() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        File cached = new File(AppState.getStoragePath() + "/RESTImageCache/prices.pdf");
        assertArrayEquals(Files.readAllBytes(Paths.get(System.getProperty("stubserver.dir"), "data/media.example/pub/prices.pdf")),
                Files.readAllBytes(cached.toPath()));
        assertEquals("1 / 2", activity.pageIndicator.getText().toString());
        assertEquals(View.VISIBLE, activity.nextButton.getVisibility());
        // a page 200 x 100 is drawn at three times its size
        assertEquals(600, activity.pdfImageView.getDrawable().getIntrinsicWidth());

        activity.nextButton.performClick();
        assertEquals("2 / 2", activity.pageIndicator.getText().toString());
        activity.nextButton.performClick();
        assertEquals("1 / 2", activity.pageIndicator.getText().toString());
        activity.prevButton.performClick();
        assertEquals("2 / 2", activity.pageIndicator.getText().toString());
    }
}
