package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.view.View;

import com.cyrotia.audioguide.data.AppData;

import app.monitor.AppState;
import app.prefs.PreferenceStore;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * A hotel's PDF document that did not come with its content is downloaded into the PDF cache and
 * shown page by page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HotelInfoPdfViewActivityTest.ShadowPdfRenderer.class, HotelInfoPdfViewActivityTest.ShadowPage.class})
public class HotelInfoPdfViewActivityTest {

    /** The device's PDF renderer (Robolectric has none): the file's pages and their sizes, drawn as nothing. */
    @Implements(PdfRenderer.class)
    public static class ShadowPdfRenderer {
        @RealObject PdfRenderer renderer;
        final List<int[]> sizes = new ArrayList<>();

        @Implementation
        protected void __constructor__(ParcelFileDescriptor input) throws Exception {
            String pdf = new String(new FileInputStream(input.getFileDescriptor()).readAllBytes(), StandardCharsets.ISO_8859_1);
            Matcher page = Pattern.compile("/Type\\s*/Page\\b[^>]*?/MediaBox\\s*\\[\\s*\\S+\\s+\\S+\\s+(\\d+)\\s+(\\d+)").matcher(pdf);
            while (page.find()) {
                sizes.add(new int[] {Integer.parseInt(page.group(1)), Integer.parseInt(page.group(2))});
            }
        }

        @Implementation
        protected int getPageCount() {
            return sizes.size();
        }

        @Implementation
        protected PdfRenderer.Page openPage(int index) {
            return ReflectionHelpers.callConstructor(PdfRenderer.Page.class,
                    ClassParameter.from(PdfRenderer.class, renderer), ClassParameter.from(int.class, index));
        }
    }

    @Implements(PdfRenderer.Page.class)
    public static class ShadowPage {
        int[] size;

        @Implementation
        protected void __constructor__(PdfRenderer renderer, int index) {
            size = ((ShadowPdfRenderer) Shadow.extract(renderer)).sizes.get(index);
        }

        @Implementation
        protected int getWidth() {
            return size[0];
        }

        @Implementation
        protected int getHeight() {
            return size[1];
        }

        @Implementation
        protected void render(Bitmap destination, Rect destClip, Matrix transform, int renderMode) {
        }

        @Implementation
        protected void close() {
        }
    }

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
        for (int i = 0; i < 400 && activity.pageIndicator.getText().length() == 0; i++) {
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
