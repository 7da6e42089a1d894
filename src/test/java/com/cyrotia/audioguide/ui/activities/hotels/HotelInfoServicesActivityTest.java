/*
 * Opens the services screen for a node built from JSON fixtures and checks what it lists and what
 * it opens. The screen fills its page from a context task, so the tests poll until the expected
 * text or field appears, sleeping and idling the main looper between checks. Node data comes from
 * the destination set by HotelFixture and from the AppDataContainer placed in the process-wide
 * AppData. Each test sets or clears that container before building the screen, and clears it again
 * where it filled it. Opened screens are checked through the shadow's started intents, and some
 * are then built from those intents to be checked in turn.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import app.prefs.PreferenceStore;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.ui.activities.FastMapActivity;
import com.cyrotia.audioguide.ui.activities.rss.RssActivity;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.sqllite.HotelDAO;
import com.cyrotia.audioguide.json.AppDataContainer;
import com.cyrotia.audioguide.json.JsonDoc;
import com.cyrotia.mtg.model.json.HotelInfoDoc;
import com.cyrotia.mtg.model.json.NodeIndexDoc;
import com.google.gson.Gson;

import guide.player.PoiPlayer;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The services screen, the default screen of a node, lists the node's children and opens them. */
@RunWith(RobolectricTestRunner.class)
public class HotelInfoServicesActivityTest {

    @Test
    public void aNodeOpensWithItsChildrenListed() throws InterruptedException {
        stubserver.ReplacementServer.start();
        // a destination's node, no partner's: other test classes leave theirs (with nodes of the same ids) in the process-wide AppData
        AppData.getInstance().setContainer(null);
        // n1 has three children: n2 with coordinates, n3 without, and n4, a link to an rss feed.
        // Only n2 is located.
        HotelFixture.destination(null, "{"
                + "\"n1\":{\"id\":\"n1\",\"name\":\"Services\",\"type\":\"NODE\",\"lat\":48.85,\"lng\":2.35,\"childNodeIds\":[\"n2\",\"n3\",\"n4\"]},"
                + "\"n4\":{\"id\":\"n4\",\"name\":\"News\",\"type\":\"LINK\",\"link\":{\"activity\":\"HREF\","
                + "\"params\":{\"href\":\"rss:api.example/rss/partner-news.xml\"}}},"
                + "\"n2\":{\"id\":\"n2\",\"name\":\"Spa\",\"type\":\"INFO\",\"lat\":48.86,\"lng\":2.34},"
                + "\"n3\":{\"id\":\"n3\",\"name\":\"Restaurant\",\"type\":\"INFO\"}}");
        PreferenceStore.instance.setDestinationId("c1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HotelInfoServicesActivity.class)
                .putExtra("nodeId", "n1");

        HotelInfoServicesActivity activity =
                Robolectric.buildActivity(HotelInfoServicesActivity.class, intent).setup().visible().get();

        // the children are listed by the screen's context task once it has run
        for (int i = 0; i < 600 && !HotelFixture.texts(activity.getWindow().getDecorView()).contains("Spa"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        String texts = HotelFixture.texts(activity.getWindow().getDecorView());
        // The window's texts are the assertion message, so a failure shows what was actually
        // listed.
        assertTrue(texts, texts.contains("Spa"));
        assertTrue(texts, texts.contains("Restaurant"));

        // a child's card opens its page
        View card = HotelFixture.find(activity.getWindow().getDecorView(), "Spa");
        // Climbs from the label to its enclosing top_card, which is the view the test clicks.
        while (card.getId() != R.id.top_card) {
            card = (View) card.getParent();
        }
        // (the screen drops a second open within a second of the last; the clock starts near 0 here)
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        card.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(HotelInfoInformationActivity.class.getName(), opened.getComponent().getClassName());
        // An INFO child opens the information screen with its own id as nodeId.
        assertEquals("n2", opened.getStringExtra("nodeId"));

        // the located node's map card shows its located children on the map
        activity.findViewById(R.id.expand_card).performClick();
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(FastMapActivity.class.getName(), map.getComponent().getClassName());
        // Only n2 has coordinates, so it is the one node passed to the map; n3 and n4 are left
        // out.
        assertEquals(Collections.singletonList("n2"), map.getStringArrayListExtra("nodeList"));
        app.monitor.AppState.instance = new app.monitor.AppState(); // what the start's initializeApp() sets up
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        // The map screen is built from the card's intent, with fine location granted and a fresh
        // AppState.
        FastMapActivity mapScreen = Robolectric.buildActivity(FastMapActivity.class, map).setup().get();
        // The map shows exactly the node it was passed.
        assertEquals(1, mapScreen.shownPois().size());
        assertEquals("n2", mapScreen.shownPois().get(0).poi.getId());

        // a child linking to a feed opens the feed screen under the child's name
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        card = HotelFixture.find(activity.getWindow().getDecorView(), "News");
        while (card.getId() != R.id.top_card) {
            card = (View) card.getParent();
        }
        card.performClick();
        RssActivity feed = Robolectric.buildActivity(RssActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // The feed screen's toolbar shows the child's name.
        assertEquals("News", ((android.widget.TextView) feed.findViewById(R.id.toolbar_title)).getText().toString());
    }

    @Test
    public void aWordOfThreeLettersOrMoreFindsTheNodesPoisByTitle() throws InterruptedException {
        stubserver.ReplacementServer.start();
        // Two POIs, p1 titled Pont Neuf and p2 titled Harbour, and a node n1 without children. The
        // container below passes the node index as its eighth argument, listing both POIs under n1
        // and marking n1 searchable.
        HotelFixture.destination("{\"p1\":{\"id\":\"p1\",\"title\":\"Pont Neuf\"},\"p2\":{\"id\":\"p2\",\"title\":\"Harbour\"}}",
                "{\"n1\":{\"id\":\"n1\",\"name\":\"Sights\",\"type\":\"NODE\"}}");
        // the city database's node index: the node's POIs, searchable
        AppData.getInstance().setContainer(new AppDataContainer(AppData.getInstance().getDestination(), null, null, null, null, null, null,
                new Gson().fromJson("{\"nodeIndex\":{\"n1\":{\"poiIds\":[\"p1\",\"p2\"],\"searchable\":true}}}", NodeIndexDoc.class),
                null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null));
        PreferenceStore.instance.setDestinationId("c1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HotelInfoServicesActivity.class).putExtra("nodeId", "n1");
        HotelInfoServicesActivity activity = Robolectric.buildActivity(HotelInfoServicesActivity.class, intent).setup().get();
        // the node's page, its search box with it, is built by the screen's context task
        for (int i = 0; i < 600 && activity.poiIds == null; i++) {
            // Waits up to 600 × 50 ms for the context task to set poiIds.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        activity.searchBox.setText("ne");
        // ne has two letters, below the three required, so no screen opens.
        activity.searchPois(activity.searchBox);
        assertNull(shadowOf(activity).getNextStartedActivity());
        activity.searchBox.setText("NEUF");
        // NEUF matches Pont Neuf despite the case, and Harbour does not contain it, so only p1 is
        // listed.
        activity.searchPois(activity.searchBox);
        Intent found = shadowOf(activity).getNextStartedActivity();
        assertEquals(HotelInfoPOIStaticGridActivity.class.getName(), found.getComponent().getClassName());
        assertEquals(Collections.singletonList("p1"), found.getStringArrayListExtra("poiList"));
        // The screen is unregistered and the container cleared, so nothing from this test reaches
        // the next.
        app.task.EventBus.bus.unregister(activity);
        AppData.getInstance().setContainer(null);
    }

    /** A partner whose own POI has audio shows the music button on its services; a tap plays that audio, a second stops it. */
    @Test
    public void thePartnersMusicButtonPlaysAndStopsItsAudio() {
        String url = "https://audioguide.example/pub/lobby.mp3";
        // The URL is registered with ShadowMediaPlayer as a clip of 60000 ms with no preparation
        // delay, so the player can prepare and start it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
        HotelFixture.destination("{\"poi\":{\"id\":\"poi\",\"title\":\"Lobby\",\"audioFiles\":[{\"url\":\"" + url + "\"}]}}", null);
        JsonDoc hotel = new JsonDoc("1");
        // The partner doc's root node id is root, and the node with that id has owner type HTL.
        hotel.hotelInfoDoc = new Gson().fromJson("{\"hotelInfo\":{\"rootNodeId\":\"root\"}}", HotelInfoDoc.class);
        hotel.nodes = Collections.singletonMap("root", new Gson().fromJson("{\"id\":\"root\",\"name\":\"Services\",\"type\":\"NODE\",\"ownerType\":\"HTL\"}",
                com.cyrotia.mtg.model.hotel.Node.class));
        // The partner's DAO is the container's second argument, and its info doc the sixth.
        AppData.getInstance().setContainer(new AppDataContainer(AppData.getInstance().getDestination(), new HotelDAO(hotel), null, null, null,
                hotel.hotelInfoDoc, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null,
                null, null, null, null, null));
        // The same id the JsonDoc was created with.
        PreferenceStore.instance.setDestinationId("1");
        AppData.getInstance().setBackgroundMusicPlaying(false);
        // The music flag and PoiPlayer are shared by every test, so both are reset first and again
        // in finally.
        PoiPlayer.instance.reset();
        try {
            HotelInfoHotelAndCityEnterActivity home = Robolectric.buildActivity(HotelInfoHotelAndCityEnterActivity.class).setup().get();
            // The home screen's own method starts the services screen, which is then built from
            // that intent.
            home.openHotelServices();
            HotelInfoServicesActivity services =
                    Robolectric.buildActivity(HotelInfoServicesActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();

            assertEquals(View.VISIBLE, services.findViewById(R.id.toolbar_mini_player).getVisibility());
            services.findViewById(R.id.toolbar_music_icon).performClick();
            // Lets playback start before the player is checked.
            ShadowLooper.idleMainLooper();
            assertTrue(PoiPlayer.instance.isPlaying());
            assertEquals("poi", PoiPlayer.instance.currentPoi.poi.getId());
            // The second tap stops playback: the player is free, and AppData records the stop as
            // made by finger.
            services.findViewById(R.id.toolbar_music_icon).performClick();
            assertTrue(PoiPlayer.instance.isFree());
            assertTrue(AppData.getInstance().isStoppedByFinger());
        } finally {
            AppData.getInstance().setBackgroundMusicPlaying(false);
            AppData.getInstance().setStoppedByFinger(false);
            PoiPlayer.instance.reset();
            AppData.getInstance().setContainer(null);
        }
    }

    /** A page whose node is gone shows nothing, and resumes without a search box to clear. */
    @Test
    public void aPageWhoseNodeIsGoneResumes() {
        // With no container, the node id gone resolves to no node.
        AppData.getInstance().setContainer(null);
        // as opening a search result leaves it
        AppData.getInstance().setClearSearch(true);
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), HotelInfoServicesActivity.class).putExtra("nodeId", "gone");
            HotelInfoServicesActivity activity = Robolectric.buildActivity(HotelInfoServicesActivity.class, intent).setup().get();
            // The screen builds with node left null.
            assertNull(activity.node);
            // Taken off the process-wide bus, like the other screens in these tests.
            app.task.EventBus.bus.unregister(activity);
        } finally {
            // The flag is put back in finally, whether or not the assertion passed.
            AppData.getInstance().setClearSearch(false);
        }
    }
}
