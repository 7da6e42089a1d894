package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.couch.UserDb;
import com.cyrotia.audioguide.ui.activities.MapFixture;
import com.cyrotia.mtg.model.mobile.Tracker;

import java.util.concurrent.TimeUnit;

import app.prefs.PreferenceStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** A journal day's recorded walk, its play button tapped, is replayed on the map, the position marker following it to its end. */
@RunWith(RobolectricTestRunner.class)
public class JournalPlaybackActivityTest {

    private JournalPlaybackActivity playback;

    @After
    public void leaveTheStartForTheNextTest() {
        app.task.EventBus.bus.unregister(playback);
        MapFixture.clear();
        AppData.getInstance().setIsJournalPlaybackMode(false);
    }

    @Test
    public void aRecordedDayIsReplayedToItsLastPoint() {
        MapFixture.destination(false);
        PreferenceStore.instance.setDestinationId("c1");
        // the walk as the journal records it: a start, then a point every 100 m (one less than 2 m from the last is no event)
        long start = 1780308000000L;
        UserDb journal = UserDb.getInstance(RuntimeEnvironment.getApplication());
        UserDb.resetTracker();
        double[] lats = {48.8500, 48.8509, 48.85091, 48.8518};
        for (int i = 0; i < lats.length; i++) {
            journal.saveTracker(start + i * 60000L, lats[i], 2.35, null, "dev-1", "c1", null, false);
        }

        // the journal's day of this device, whose play button opens the playback
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HotelInfoPOICommentsGridActivity.class)
                .putExtra("userPoiDate", start).putExtra("destinationId", "c1").putExtra("deviceId", "dev-1");
        HotelInfoPOICommentsGridActivity day = Robolectric.buildActivity(HotelInfoPOICommentsGridActivity.class, intent).setup().get();
        day.findViewById(R.id.action_mode_button).performClick();
        playback = Robolectric.buildActivity(JournalPlaybackActivity.class, shadowOf(day).getNextStartedActivity()).setup().get();
        assertEquals(3, playback.playlist.size());
        assertEquals(2, playback.seekBar.getMax());
        assertEquals(JournalPlaybackActivity.formatTime(start), playback.startTimeView.getText().toString());

        for (int i = 0; i < 20 && !playback.paused; i++) {
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        }
        assertTrue(playback.paused);
        assertEquals(48.8518, playback.positionMarker.getPoint().getLat(), 1e-6);
        assertEquals(JournalPlaybackActivity.formatTime(start + 180000L), playback.currentTimeView.getText().toString());
    }

    @Test
    public void aPoiHeardWithoutAFixDoesNotStopTheReplay() {
        MapFixture.destination(false);
        PreferenceStore.instance.setDestinationId("c1");
        // the next day, not the day the other test replays
        long start = 1780308000000L + 86400000L;
        UserDb journal = UserDb.getInstance(RuntimeEnvironment.getApplication());
        UserDb.resetTracker();
        journal.saveTracker(start, 48.8500, 2.35, null, "dev-2", "c1", null, false);
        // a POI heard while the phone had no fix: an event with no position and no photo to show
        journal.saveTracker(start + 60000L, 0, 0, Tracker.TYPE.poi, "dev-2", "c1", "no-such-poi", false);
        journal.saveTracker(start + 120000L, 48.8518, 2.35, null, "dev-2", "c1", null, false);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HotelInfoPOICommentsGridActivity.class)
                .putExtra("userPoiDate", start).putExtra("destinationId", "c1").putExtra("deviceId", "dev-2");
        HotelInfoPOICommentsGridActivity day = Robolectric.buildActivity(HotelInfoPOICommentsGridActivity.class, intent).setup().get();
        day.findViewById(R.id.action_mode_button).performClick();
        playback = Robolectric.buildActivity(JournalPlaybackActivity.class, shadowOf(day).getNextStartedActivity()).setup().get();
        assertEquals(3, playback.playlist.size());

        for (int i = 0; i < 20 && !playback.paused; i++) {
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        }
        assertTrue(playback.paused);
        assertEquals(48.8518, playback.positionMarker.getPoint().getLat(), 1e-6);
    }
}
