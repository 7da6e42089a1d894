/*
 * Saves two track points and checks that they stay in the local database until a logged-in user
 * sends them, after which the table is empty.
 */
package com.cyrotia.audioguide.data;

import static org.junit.Assert.assertEquals;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class GeneralTrackerDBTest {

    /**
     * Counts the rows of the "track" table through a separate read-only connection to the same
     * database file; try-with-resources closes it each time.
     */
    private static long storedTracks() {
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("gtdb.db").getPath(),
                null, SQLiteDatabase.OPEN_READONLY)) {
            return DatabaseUtils.queryNumEntries(db, "track");
        }
    }

    @Test
    public void tracksAreKeptUntilALoggedInUserUploadsThem() {
        ReplacementServer.start();
        GeneralTrackerDB.saveTracker(1_700_000_000_000L, 48.2, 16.37, "stop-1");
        GeneralTrackerDB.saveTracker(1_700_000_060_000L, 48.21, 16.38, "stop-2");

        // without a login nothing is sent
        GeneralTrackerDB.sendLocalDBToServer();
        assertEquals(2, storedTracks());

        // With a login and token stored, sending succeeds and removes the points it sent.
        HotelInfoPreferences.storeLogin("guest@example.org");
        HotelInfoPreferences.storeToken("token-7");
        GeneralTrackerDB.sendLocalDBToServer();
        assertEquals(0, storedTracks());
    }
}
