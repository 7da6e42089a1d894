/*
 * Records an ATTACH notice with one PDF as if it came in by push, opens the notice page for it,
 * and waits until that page's background download has put the PDF in the image cache and noted its
 * time. The result is compared in size with the file ReplacementServer sends.
 */
package app.tasks4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.sqllite.PushHistoryDB;
import com.cyrotia.audioguide.services.FirebaseService;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoHotelNotificationViewActivity;
import com.cyrotia.model.Notification;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import app.monitor.AppState;
import app.prefs.PreferenceStore;
import stubserver.ReplacementServer;

/** BackgroundTask kind 2: the notice page downloads its attached PDF into the image cache. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTaskTest {

    @Test
    public void aNoticesAttachedPdfIsDownloaded() throws Exception {
        ReplacementServer.start();
        AppData.getInstance().setNormalStart();
        // Sets PushHistoryDB's static instance to null, so the next use builds it again instead of
        // reusing one left by an earlier test.
        java.lang.reflect.Field db = PushHistoryDB.class.getDeclaredField("instance");
        db.setAccessible(true);
        db.set(null, null);
        // A notice with view type ATTACH and one attachment URL, as a push would deliver it.
        FirebaseService.showNotification(new Gson().fromJson("{\"id\": \"n-4001\", \"ownerId\": \"demo-hotel\","
                + " \"title\": \"House rules\", \"description\": \"Read\", \"updated\": 1700000600000, \"viewType\": \"ATTACH\","
                + " \"attachmentUrls\": [\"https://media.example/pub/docs/house-rules.pdf\"]}", Notification.class));

        // The intent a tap on notice "n-4001" would send.
        Intent intent = app.core.ActionCallbackTest.tapNotice("n-4001");
        // the image cache folder, made by the start's image downloads
        File pdf = new File(AppState.getStoragePath() + "/RESTImageCache/house-rules.pdf");
        // The folder is made here in case the start's downloads have not made it yet.
        pdf.getParentFile().mkdirs();
        Robolectric.buildActivity(HotelInfoHotelNotificationViewActivity.class, intent).setup();
        // the download's thread renames the finished file, then notes its time
        for (int i = 0; i < 400 && !(pdf.exists() && PreferenceStore.instance.getStringMap("pdfCreateTime").containsKey("house-rules.pdf")); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }

        // The expected size is that of the file under the stubserver.dir property, at data/ plus
        // the URL's host and path.
        assertEquals(new File(System.getProperty("stubserver.dir"), "data/media.example/pub/docs/house-rules.pdf").length(), pdf.length());
        assertTrue(PreferenceStore.instance.getStringMap("pdfCreateTime").containsKey("house-rules.pdf"));
    }
}
