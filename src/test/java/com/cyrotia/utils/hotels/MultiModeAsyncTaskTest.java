/*
 * Stores a journal on ReplacementServer's data host, then runs MultiModeAsyncTask in mode 0 with
 * that journal's id. A HotelInfoPOIGridActivity, built without setup, is the task's payload. The
 * test polls the grid for a started activity and checks the page URL passed in its key_url extra.
 */
package com.cyrotia.utils.hotels;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.cyrotia.audioguide.data.couch.UserDb;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoPOIGridActivity;
import com.cyrotia.model.Journal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stubserver.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class MultiModeAsyncTaskTest {

    @Test
    public void anUploadedJournalOpensAsAWebPage() throws Exception {
        ReplacementServer.start();
        Journal journal = new Journal();
        journal.setId("j-web-1");
        journal.setTitle("Montmartre morning");
        HttpRequestHelper.sendPostRequest("https://data-host.example/rest/ds/putdata", UserDb.getDataBox(journal));
        // Only get() is called, so the activity is never taken through its lifecycle; it serves as
        // the target that starts the next screen.
        HotelInfoPOIGridActivity grid = Robolectric.buildActivity(HotelInfoPOIGridActivity.class).get();

        // as the grid's "link to web" starts it with the journal's id on the server
        MultiModeAsyncTask task = new MultiModeAsyncTask(0);
        task.payload = grid;
        task.execute(new String[]{"j-web-1"});
        Intent page = null;
        // getNextStartedActivity consumes each intent, so the loop keeps the first non-null one;
        // after 20 s without one, page stays null and the final line throws.
        for (int i = 0; i < 400 && page == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            page = shadowOf(grid).getNextStartedActivity();
        }
        // The expected URL ends in "journal-" followed by the id the task was given.
        assertEquals("https://service.example/rest/auth/gopage/journal-j-web-1", page.getStringExtra("key_url"));
    }
}
