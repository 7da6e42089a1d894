package com.cyrotia.audioguide.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;

import androidx.work.Data;
import androidx.work.WorkerParameters;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.data.sqllite.PushHistoryDB;
import com.cyrotia.audioguide.ui.activities.NotificationActivity;
import com.cyrotia.audioguide.ui.activities.StartupActivity;
import com.cyrotia.audioguide.workers.SubscribeWorker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.UUID;

import app.prefs.PreferenceStore;
import stubserver.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class FirebaseServiceTest {

    @After
    public void leaveTheStartForTheNextTest() {
        AGApplication.initialized = false;
    }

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

        // the running service listens for the connection: the connectivity broadcast starts the sync
        AGApplication.initialized = false;
        StartupActivity.initializeApp();
        // the start keeps notices from before the first start away; these came after it
        PreferenceStore.instance.setLastNotificationTimeStamp(1600000000000L);
        ServiceController<FirebaseService> service = Robolectric.buildService(FirebaseService.class).create();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        for (int i = 0; i < 400 && PushHistoryDB.getInstance().getHistoryHotelNotificationItem("n-1002") == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }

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

        // the viewer marks its notice read; when it returns, the other notice follows, as the last one
        Robolectric.buildActivity((Class<? extends Activity>) Class.forName(viewer.getComponent().getClassName()), viewer).setup();
        for (int i = 0; i < 400 && PreferenceStore.instance.getNotificationsSet().contains(pushId); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        shadowOf(activity).receiveResult(viewer, Activity.RESULT_OK, null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("n-1002".equals(pushId) ? "n-1001" : "n-1002", next.getStringExtra("push_id"));
        assertEquals(2, next.getIntExtra("button_code", 0));
        service.destroy();
    }
}
