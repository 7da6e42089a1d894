package com.cyrotia.audioguide.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.HandlerThread;

import androidx.work.Data;
import androidx.work.WorkerParameters;

import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.data.sqllite.PushHistoryDB;
import com.cyrotia.audioguide.ui.activities.NotificationActivity;
import com.cyrotia.audioguide.workers.SubscribeWorker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.UUID;

import app.prefs.PreferenceStore;
import app.tasks5.FirebaseSyncTask;
import stubserver.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class FirebaseServiceTest {

    @Test
    public void newNoticesAreStoredShownAndQueuedForTheViewer() throws Exception {
        ReplacementServer.start();
        // the notice database is a process-wide singleton: open it on this test's app, not an earlier test's
        java.lang.reflect.Field db = PushHistoryDB.class.getDeclaredField("instance");
        db.setAccessible(true);
        db.set(null, null);
        // its file is fixed when its class loads, so notices that earlier test classes stored are still there
        db = PushHistoryDB.class.getDeclaredField("_db");
        db.setAccessible(true);
        ((SQLiteDatabase) db.get(PushHistoryDB.getInstance())).delete("hotel_notification", "id IN (?, ?)", new String[] {"n-1001", "n-1002"});
        HotelInfoPreferences.storeToken("token-7");
        PreferenceStore.instance.addMustBePushOwner("demo-hotel");
        new SubscribeWorker(RuntimeEnvironment.getApplication(), new WorkerParameters(UUID.randomUUID(), Data.EMPTY,
                Collections.emptyList(), new WorkerParameters.RuntimeExtras(), 0, 0, Runnable::run, null, null, null, null)).doWork();

        HandlerThread thread = new HandlerThread("notices");
        thread.start();
        new FirebaseSyncTask(true, thread, 0).run();

        // the hotel's two notices are stored and shown, the city's (not subscribed) is not
        assertEquals("Breakfast hours", PushHistoryDB.getInstance().getHistoryHotelNotificationItem("n-1001").notification.getTitle());
        assertNull(PushHistoryDB.getInstance().getHistoryHotelNotificationItem("n-2001"));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(2, shadowOf(manager).size());
        assertEquals(2, PreferenceStore.instance.getNotificationsSet().size());

        // the notice screen opens the viewer of the first queued notice
        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        String pushId = viewer.getStringExtra("push_id");
        assertEquals(PreferenceStore.instance.getNotificationsSet().toArray()[0], pushId);
        assertEquals("n-1002".equals(pushId) ? "HotelInfoHotelNotificationView2Activity" : "HotelInfoHotelNotificationViewActivity",
                viewer.getComponent().getShortClassName().replaceAll(".*\\.", ""));
        assertEquals(1, viewer.getIntExtra("button_code", 0));
    }
}
