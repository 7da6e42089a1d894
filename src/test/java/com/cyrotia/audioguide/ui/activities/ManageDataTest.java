package com.cyrotia.audioguide.ui.activities;

import static org.junit.Assert.assertEquals;


import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.model.user.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.zip.ZipInputStream;

import app.sync.datatools.ObjWatchDatabase;
import app.sync.datatools.SyncHelper;
import app.trust.CompatHelper;
import stubserver.P07Routes;
import stubserver.ReplacementServer;
import wifi.WiTicket;

@RunWith(RobolectricTestRunner.class)
public class ManageDataTest {

    private ManageData activity;

    @Before
    public void setUp() {
        ReplacementServer.start();
        // as StartupActivity.initializeApp sets up the app (its FirebaseApp step needs firebase-components)
        SyncHelper.config = ObjWatchDatabase.config = new CompatHelper(2);
        ObjWatchDatabase.instance = new ObjWatchDatabase(RuntimeEnvironment.getApplication(), "TGDB_test.db", null, 1);
        ObjWatchDatabase.instance.getWritableDatabase();
        AppData.getInstance().setNormalStart();
        activity = Robolectric.buildActivity(ManageData.class).setup().get();
    }

    @Test
    public void updateAllKeepsThePulledObjects() throws Exception {
        HotelInfoPreferences.storeUserId("user-7");
        activity.findViewById(R.id.btn_manage_update).performClick();
        User user = null;
        // the answer's objects are stored in batches, the first (the user) alone: the job is over when its worker is
        for (int i = 0; i < 400 && (user == null || SyncHelper.executor.getCompletedTaskCount() != SyncHelper.executor.getTaskCount()); i++) {
            Thread.sleep(50);
            user = (User) ObjWatchDatabase.instance.getObject2("user-7", User.class);
        }
        // the server's copy of the user (stubs/server/data/sync.example/ds-objects.json)
        assertEquals("Ann", user.getFirstName());
        // and the user's guest Wi-Fi tickets of the destination, each under its id
        HashMap tickets = new HashMap();
        ObjWatchDatabase.instance.loadDestinationParams("d-rome", null, null, tickets, null);
        assertEquals(2, tickets.size());
        assertEquals("conn-rome-1", ((WiTicket) tickets.get("ticket-7")).getWifiConnId());
    }

    @Test
    public void theLocalDatabaseIsUploadedToTheServer() throws Exception {

        activity.findViewById(R.id.btn_manage_update_test).performClick();
        for (int i = 0; i < 400 && P07Routes.uploads.isEmpty(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // the zipped body holds the request's data, then the database file under its own name
        byte[] body = P07Routes.uploads.get("/rest/ds/putbindata/skip/keep");
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(body))) {
            assertEquals("postData", zip.getNextEntry().getName());
            assertEquals("TGDB_test.db", zip.getNextEntry().getName());
            byte[] header = new byte[15];
            new DataInputStream(zip).readFully(header);
            assertEquals("SQLite format 3", new String(header, StandardCharsets.US_ASCII));
        }
    }
}
