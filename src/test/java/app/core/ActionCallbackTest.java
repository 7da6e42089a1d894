/*
 * Robolectric test that follows a notice from arrival to display: the stub server is started, a
 * CUSTOM notice parsed from JSON is shown as a push notification, its tap intent opens the notice
 * viewer, and the test waits for the viewer's web view to load the page served for the notice's
 * node. The notice's id is expected in the stored notifications set after showing and gone once
 * the page is shown.
 */
package app.core;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.sqllite.PushHistoryDB;
import com.cyrotia.audioguide.services.FirebaseService;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoHotelNotificationView2Activity;
import com.cyrotia.model.Notification;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.prefs.PreferenceStore;
import stubserver.ReplacementServer;

/** ActionCallback as the RxJava observer (io.reactivex.Observer) of a notice's page request. */
@RunWith(RobolectricTestRunner.class)
public class ActionCallbackTest {

    /** Taps the push notification shown for a notice: the intent it opens. */
    public static Intent tapNotice(String pushId) {
        // The notification is looked up by pushId.hashCode(), so this finds it only if it was
        // posted under that id; the saved intent is the one its content PendingIntent wraps.
        android.app.NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(android.app.NotificationManager.class);
        return shadowOf(shadowOf(manager).getNotification(pushId.hashCode()).contentIntent).getSavedIntent();
    }

    @Test
    public void aCustomNoticeShowsItsNodesPageFromTheServer() throws Exception {
        ReplacementServer.start();
        AppData.getInstance().setNormalStart();
        // the notice database is process-wide: open it on this test's app
        java.lang.reflect.Field db = PushHistoryDB.class.getDeclaredField("instance");
        db.setAccessible(true);
        db.set(null, null);
        // updated is in epoch milliseconds, and viewType CUSTOM is the kind of notice under test.
        Notification notice = new Gson().fromJson("{\"id\": \"n-3001\", \"ownerId\": \"demo-hotel\", \"title\": \"Pool\", \"description\": \"Closed\","
                + " \"nodeId\": \"node-pool\", \"updated\": 1700000600000, \"viewType\": \"CUSTOM\"}", Notification.class);
        FirebaseService.showNotification(notice);
        assertTrue(PreferenceStore.instance.getNotificationsSet().contains("n-3001"));

        HotelInfoHotelNotificationView2Activity viewer =
                Robolectric.buildActivity(HotelInfoHotelNotificationView2Activity.class, tapNotice("n-3001")).setup().get();
        // Waits at most 400 rounds of 50 ms, about 20 seconds; each round idles the main looper so
        // callbacks posted there by the request can run.
        for (int i = 0; i < 400 && shadowOf(viewer.webView).getLastLoadDataWithBaseURL() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }

        // the page is shown and the notice leaves the queue
        assertTrue(shadowOf(viewer.webView).getLastLoadDataWithBaseURL().data.contains("Pool closed on Monday"));
        assertFalse(PreferenceStore.instance.getNotificationsSet().contains("n-3001"));
    }
}
