/*
 * Covers the intro pages loaded from the stub server in three ways: the first-run intro paged
 * through to its target, the intro list in the menu opening one chosen page, and a page whose text
 * links a video loading that video on tap. Each test starts the stub server and resets the notice
 * database's static instance so it is built on this test's application. Pages arrive
 * asynchronously, so tests poll with HotelInfoLoginActivityTest.await until an adapter exists.
 * Each test unregisters its activities from the shared EventBus at its end.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.ui.components.hotels.ScreenItem;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.prefs.PreferenceStore;
import app.task.EventBus;
import stubserver.ReplacementServer;

/** The server's intro pages: the first-run intro is paged through to its target; the menu's intro opens a chosen page. */
@RunWith(RobolectricTestRunner.class)
public class HotelInfoIntroActivityTest {

    @Before
    public void setUp() throws Exception {
        // Starts the stub server the intro pages are fetched from.
        ReplacementServer.start();
        AppData.getInstance().setNormalStart();
        // the intro pages are kept in the notice database, a process-wide singleton: open it on this test's app
        java.lang.reflect.Field db = com.cyrotia.audioguide.data.sqllite.PushHistoryDB.class.getDeclaredField("instance");
        db.setAccessible(true);
        db.set(null, null);
    }

    @Test
    public void theFirstRunIntroIsPagedThroughToTheStartPage() throws Exception {
        // as the start page opens it on a first start
        Intent first = new Intent(RuntimeEnvironment.getApplication(), HotelInfoIntroActivity.class)
                .putExtra("activityClassName", ".hotels.HotelInfoStartPageActivity").putExtra("isFromMenu", false);
        HotelInfoIntroActivity intro = Robolectric.buildActivity(HotelInfoIntroActivity.class, first).setup().get();
        // The adapter is made only once the pages are loaded, so the test waits for it before
        // reading the pages.
        HotelInfoLoginActivityTest.await(() -> intro.pagerAdapter != null);
        // data/api.example/rest/site/howitworks/en: two pages
        assertEquals(2, intro.pagerAdapter.screens.size());
        // From page 0 the next button moves the pager to page 1.
        intro.findViewById(R.id.intro_next).performClick();
        assertEquals(1, intro.pager.getCurrentItem());
        // On the last of the two pages the same button starts the target activity and finishes the
        // intro instead of paging.
        intro.findViewById(R.id.intro_next).performClick();
        Intent target = shadowOf(intro).getNextStartedActivity();
        assertEquals(HotelInfoStartPageActivity.class.getName(), target.getComponent().getClassName());
        assertTrue(intro.isFinishing());
        // The intro records the target's class name in "intro_files_set"; the stored form matches
        // the "activityClassName" extra passed in.
        SharedPreferences prefs = (SharedPreferences) PreferenceStore.instance.primary;
        assertTrue(prefs.getStringSet("intro_files_set", null).contains(".hotels.HotelInfoStartPageActivity"));
        // EventBus.bus is process-wide; unregistering keeps this activity from receiving events in
        // later tests.
        EventBus.bus.unregister(intro);
    }

    @Test
    public void theMenuIntroOpensTheChosenPage() throws Exception {
        HotelInfoIntroFromMenuActivity menu = Robolectric.buildActivity(HotelInfoIntroFromMenuActivity.class).setup().get();
        RecyclerView list = menu.findViewById(R.id.recyclerView);
        // The list's adapter is set only after the pages arrive, so the test waits for it.
        HotelInfoLoginActivityTest.await(() -> list.getAdapter() != null);
        // the header (the first row's text), then a row for each further page
        assertEquals(2, list.getAdapter().getItemCount());
        // Clicks a view inside row 1, the first row after the header.
        HotelInfoStartPageLoadPartnerActivityTest.clickRow(list, 1, 2131362127);
        Intent page = shadowOf(menu).getNextStartedActivity();
        assertEquals(HotelInfoIntroActivity.class.getName(), page.getComponent().getClassName());
        // Row 1 follows the header row, so it maps to page number 0.
        assertEquals(0, page.getIntExtra("pageNbr", -1));

        // The intro is built from the exact intent the menu started, extras included.
        HotelInfoIntroActivity intro = Robolectric.buildActivity(HotelInfoIntroActivity.class, page).setup().get();
        assertEquals(0, intro.pager.getCurrentItem());
        // Opened from the menu, the pager holds a single page, shown at position 0.
        assertEquals(1, intro.pagerAdapter.getCount());
        EventBus.bus.unregister(menu);
        EventBus.bus.unregister(intro);
    }

    @Test
    public void aTapOnAPageWithAVideoLoadsTheVideo() {
        // the menu's intent for a page whose text links a video
        ArrayList pages = new ArrayList();
        // The page's text is HTML whose link targets an mp4 file; that href is the URL expected to
        // load.
        pages.add(new ScreenItem("Welcome", 0, "<a href=\"https://media.example/intro/welcome.mp4\">Watch</a>", "https://api.example/media/intro/1.png"));
        Bundle extras = new Bundle();
        extras.putParcelableArrayList("mListFromMenu", pages);
        extras.putInt("pageNbr", 0);
        extras.putBoolean("isFromMenu", true);
        Intent page = new Intent(RuntimeEnvironment.getApplication(), HotelInfoIntroActivity.class).putExtras(extras);
        HotelInfoIntroActivity intro = Robolectric.buildActivity(HotelInfoIntroActivity.class, page).setup().get();

        intro.pager.findViewById(R.id.intro_video_layout).performClick();
        // The shadow WebView records the last URL loaded, which must be the link's href.
        assertEquals("https://media.example/intro/welcome.mp4", shadowOf(intro.pagerAdapter.webView).getLastLoadedUrl());
        EventBus.bus.unregister(intro);
    }
}
