/*
 * Drives three buttons of ManageData against the stub replacement server. The update button stores
 * the pulled user and that user's Wi-Fi tickets in ObjWatchDatabase. The create button pushes
 * stored user objects to the sync server, and the test button uploads the database as a zip. setUp
 * gives SyncHelper and ObjWatchDatabase one shared CompatHelper config and a fresh database before
 * the activity is built. Each test then polls every 50 ms, for at most 400 passes, until its
 * background result shows.
 */
package com.cyrotia.audioguide.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.model.user.User;
import com.cyrotia.model.Journal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import app.sync.datatools.ObjWatchDatabase;
import app.sync.datatools.SyncHelper;
import app.trust.CompatHelper;
import stubserver.NoticesAndWifiRoutes;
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
        // getWritableDatabase opens and creates TGDB_test.db at once, and the upload test expects
        // this same name as the second zip entry.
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
            // Stopping as soon as the user row appears would be too early, because later batches
            // hold the tickets. A completed count equal to the task count means the executor has
            // nothing queued or running.
            Thread.sleep(50);
            user = (User) ObjWatchDatabase.instance.getObject2("user-7", User.class);
        }
        // the server's copy of the user (stubs/server/data/sync.example/ds-objects.json)
        assertEquals("Ann", user.getFirstName());
        // and the user's guest Wi-Fi tickets of the destination, each under its id
        HashMap tickets = new HashMap();
        // Only the tickets map is supplied. It comes back keyed by ticket id and holds the two
        // tickets of d-rome.
        ObjWatchDatabase.instance.loadDestinationParams("d-rome", null, null, tickets, null);
        assertEquals(2, tickets.size());
        assertEquals("conn-rome-1", ((WiTicket) tickets.get("ticket-7")).getWifiConnId());
    }

    @Test
    public void pushSendsTheUsersObjectsToTheSyncServer() throws Exception {
        HotelInfoPreferences.storeUserId("user-7");
        Journal journal = new Journal();
        journal.setId("j-manage");
        journal.setUserId("user-7");
        journal.setJtype(Journal.JTYPE.plan);
        // The plan journal of user-7 is stored before the push, so its id j-manage is what the
        // pull answer is searched for.
        ObjWatchDatabase.instance.putUserObjects(new ArrayList<>(Arrays.asList(journal)));
        activity.findViewById(R.id.btCreate).performClick();
        // a pull from the sync server answers what was pushed
        String pulled = "";
        for (int i = 0; i < 400 && !pulled.contains("j-manage"); i++) {
            Thread.sleep(50);
            // Each pass opens a new connection, since an HttpURLConnection is used for one
            // request, and posts the pull command straight to the stub sync endpoint.
            HttpURLConnection pull = (HttpURLConnection) new URL("https://sync.example/rest/ds/upd").openConnection();
            pull.setDoOutput(true);
            pull.getOutputStream().write("{\"cmd\":\"pull\"}".getBytes(StandardCharsets.UTF_8));
            pulled = new String(pull.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        }
        assertTrue(pulled, pulled.contains("j-manage"));
    }

    @Test
    public void theLocalDatabaseIsUploadedToTheServer() throws Exception {

        activity.findViewById(R.id.btn_manage_update_test).performClick();
        for (int i = 0; i < 400 && NoticesAndWifiRoutes.uploads.isEmpty(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // the zipped body holds the request's data, then the database file under its own name
        byte[] body = NoticesAndWifiRoutes.uploads.get("/rest/ds/putbindata/skip/keep");
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(body))) {
            assertEquals("postData", zip.getNextEntry().getName());
            assertEquals("TGDB_test.db", zip.getNextEntry().getName());
            // A SQLite file starts with the 15 characters SQLite format 3, so reading them shows
            // the second entry holds the database bytes themselves.
            byte[] header = new byte[15];
            new DataInputStream(zip).readFully(header);
            assertEquals("SQLite format 3", new String(header, StandardCharsets.US_ASCII));
        }
        // a zip reader finds both entries through the directory that closes the archive
        File copy = File.createTempFile("upload", ".zip");
        // ZipFile reads only from a file on disk, hence the temporary copy of the body.
        java.nio.file.Files.write(copy.toPath(), body);
        try (ZipFile archive = new ZipFile(copy)) {
            assertEquals(2, archive.size());
        }
    }
}
