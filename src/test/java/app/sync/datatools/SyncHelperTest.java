/*
 * Runs sync jobs to completion on the test thread and checks their results against
 * ReplacementServer, a local database and a small HTTP server started inside one test. Each test
 * first stores the user id and token, gives the sync helper and the database the same config, and
 * opens a fresh database. Jobs come from SyncHelper, are run by one JobWorker, and leave their
 * state, request data, answer and headers on the job for the assertions.
 */
package app.sync.datatools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.model.DataBox;
import com.cyrotia.model.Journal;
import com.cyrotia.model.ObjBox;
import com.cyrotia.model.ObjGr;
import com.cyrotia.model.ObjRq;
import com.cyrotia.model.data.Rcond;
import com.cyrotia.model.data.Rlist;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

import app.trust.CompatHelper;
import stubserver.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class SyncHelperTest {
    /**
     * Jobs are given a handler on the main looper.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Before
    public void setUp() {
        ReplacementServer.start();
        HotelInfoPreferences.storeUserId("user-7");
        HotelInfoPreferences.storeToken("token-7");
        // The database gets the same config object as the sync helper, so both work with one
        // setting.
        SyncHelper.config = new CompatHelper(2);
        ObjWatchDatabase.config = SyncHelper.config;
        // A new database instance is made for each test, so objects stored by one test are not
        // carried into the next through the static field.
        ObjWatchDatabase.instance = new ObjWatchDatabase(RuntimeEnvironment.getApplication(), "TGDB_test.db", null, 1);
    }

    /**
     * Each journal belongs to "user-7", the same user id stored in setUp, and is a plan.
     */
    private static Journal journal(String id, String title) {
        Journal journal = new Journal();
        journal.setId(id);
        journal.setTitle(title);
        journal.setUserId("user-7");
        journal.setJtype(Journal.JTYPE.plan);
        return journal;
    }

    /**
     * Runs the worker's run() directly instead of on a thread, so the job is finished when this
     * returns; the job is changed in place and returned for chaining.
     */
    private static HttpJob run(HttpJob job, int mode) {
        JobWorker worker = new JobWorker(mode);
        worker.job = job;
        worker.run();
        return job;
    }

    @Test
    public void userObjectsArePushedAndClonedBack() {
        ObjWatchDatabase.instance.putUserObjects(new ArrayList<>(Arrays.asList(journal("j-1", "Old town walk"))));

        HttpJob push = run(SyncHelper.buildSyncTask(handler, ObjRq.CMD.push, 1, "user-7", null, null, null, false), 1);
        assertEquals(TaskState.OKPART, push.state);
        HttpRequest pushed = push.getRequests().get(0);
        assertEquals(0, pushed.response.getErrCount());
        assertEquals("Journal", pushed.data.getObjects().get(0).getType());
        // the answer's stamp marks the journal as on the server: the next push sends nothing
        DataBox next = (DataBox) SyncHelper.buildSyncTask(handler, ObjRq.CMD.push, 1, "user-7", null, null, null, false).getRequests().get(0).body;
        assertEquals(0, next.getObjects().size());

        // another device of the user clones the user's objects from the server
        HttpJob clone = run(SyncHelper.buildSyncTask(handler, ObjRq.CMD.clone, 2, "user-7", null, null, null, false), 1);
        assertEquals(TaskState.OKPART, clone.state);
        Journal back = null;
        // Looks for journal "j-1" among the cloned objects; if it is not there, back stays null
        // and the next assertion throws a NullPointerException.
        for (ObjBox box : clone.getRequests().get(0).data.getObjects()) {
            if (box.getJournal() != null && "j-1".equals(box.getJournal().getId())) {
                back = box.getJournal();
            }
        }
        assertEquals("Old town walk", back.getTitle());
        assertEquals(Journal.JTYPE.plan, back.getJtype());
    }

    @Test
    public void answerHeadersAreKeptOnTheRequest() {
        ObjWatchDatabase.instance.putUserObjects(new ArrayList<>(Arrays.asList(journal("j-4", "Harbour"))));

        HttpJob push = run(SyncHelper.buildSyncTask(handler, ObjRq.CMD.push, 5, "user-7", null, null, null, false), 1);
        assertEquals(TaskState.OKPART, push.state);
        // the answer came straight back, without a redirect: its headers are on the request
        assertTrue(push.getRequests().get(0).responseHeaders.values().contains(Arrays.asList("application/json; charset=utf-8")));
    }

    @Test
    public void localRequestAnswersOnlyMatchingObjects() {
        // Two journals are stored, and the filter asks for a title equal to "Beaches".
        ObjWatchDatabase.instance.putUserObjects(new ArrayList<>(Arrays.asList(journal("j-2", "Museums"), journal("j-3", "Beaches"))));

        Rcond cond = new Rcond();
        cond.setName("title");
        cond.setType(Rcond.OPERATIONS.eq);
        cond.setValues(new ArrayList<>(Arrays.asList("Beaches")));
        Rlist rlist = new Rlist();
        rlist.setFilter(cond);
        ObjGr group = new ObjGr();
        group.setGroup(ObjGr.GROUP.USR);
        group.setRlist(rlist);
        ObjRq rq = new ObjRq();
        rq.getGroups().add(group);
        // The request is addressed to "local" and run with mode 0; its answer is written back into
        // the request's data.
        HttpJob job = SyncHelper.createTask(handler, "local", HttpMethod.GET, null, 3);
        job.getRequests().get(0).data = new DataBox();
        job.getRequests().get(0).data.setObjRequest(rq);

        run(job, 0);
        DataBox data = job.getRequests().get(0).data;
        assertEquals(1, data.getObjects().size());
        assertEquals("Beaches", ((Journal) SyncHelper.findPayload(data, Journal.class)).getTitle());
    }

    @Test
    public void aRelativeRedirectIsFollowed() throws Exception {
        // a server that moves the request to another path of its own, named without scheme and host
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // Only the moved path redirects, and its Location has only a path; every other path
            // answers 200 with a two-byte body, "{}".
            boolean moved = ex.getRequestURI().getPath().equals("/rest/ds/moved");
            if (moved) {
                ex.getResponseHeaders().set("Location", "/rest/ds/upd");
            }
            ex.sendResponseHeaders(moved ? 302 : 200, 2);
            ex.getResponseBody().write("{}".getBytes(StandardCharsets.UTF_8));
            ex.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            HttpJob job = run(SyncHelper.createTask(handler, base + "/rest/ds/moved", HttpMethod.GET, null, 6), 1);
            assertEquals(TaskState.OKPART, job.state);
            // The relative Location is resolved against the first address, and the request's url
            // ends up as the full target.
            assertEquals(base + "/rest/ds/upd", job.getRequests().get(0).url);
        } finally {
            // Stopped in finally, so a failed assertion does not leave the port bound.
            server.stop(0);
        }
    }

    @Test
    public void failedRequestIsMarkedAndLeavesNoAnswer() {
        // ReplacementServer has nothing at this path: the job ends in ERRPART, with no answer but
        // with a token.
        HttpJob job = run(SyncHelper.createTask(handler, "https://sync.example/rest/ds/none", HttpMethod.POST, new ObjRq(), 4), 1);
        assertEquals(TaskState.ERRPART, job.state);
        assertNull(job.getRequests().get(0).response);
        assertNotNull(job.token);
    }
}
