/*
 * Robolectric tests drive the POI page and the static POI grid with content that HotelFixture
 * loads into the destination. Each test loads POI JSON, and for the grid a node document too. It
 * then builds the activity from the intent of HotelFixture.linkToPoi, or from the intent a
 * LinkNavigationActivity starts for the node, clicks views, and checks the started intents and
 * widget state. FavoritesHelper, PoiPlayer.instance, AppData's node filters and EventBus.bus hold
 * state across tests, so tests clear what they rely on before checking it.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import app.task.EventBus;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.FilterWrapper;
import com.cyrotia.audioguide.data.favorites.FavoritesHelper;
import com.cyrotia.audioguide.ui.activities.FastMapActivity;
import com.cyrotia.audioguide.ui.activities.GoToUrlActivity;
import com.cyrotia.audioguide.ui.activities.LinkNavigationActivity;

import app.prefs.PreferenceStore;
import guide.player.PoiPlayer;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** A POI page, opened by a link node to it, shows its POI, keeps it as a favourite and opens the map at it; the static POI grid, a link node's map offline, lists the node's POIs and narrows them by a word. */
@RunWith(RobolectricTestRunner.class)
public class HotelInfoPOIActivityTest {

    /** The destination's content as the city database's POI documents give it. */
    private static void loadCity() {
        // The second argument, the node document, is null because the page tests open POIs
        // directly and need no node.
        HotelFixture.destination("{"
                + "\"p1\":{\"id\":\"p1\",\"title\":\"Old Tower\",\"body\":\"A tower of 1420.\"},"
                + "\"p2\":{\"id\":\"p2\",\"title\":\"Harbour\",\"body\":\"Boats.\"}}", null);
    }

    @Test
    public void aPoiPageShowsItsTitleAndText() {
        loadCity();
        // setup() takes the activity through create, start and resume, so its views exist before
        // any lookup or click.
        HotelInfoPOIActivity activity = Robolectric.buildActivity(HotelInfoPOIActivity.class, HotelFixture.linkToPoi("p1")).setup().get();

        // laid out on a phone's screen, the title and the text lie within it
        View page = activity.getWindow().getDecorView();
        // Exact specs give every view real bounds on a 1080 by 1920 screen, so
        // getGlobalVisibleRect can report whether each text falls inside it.
        page.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        page.layout(0, 0, 1080, 1920);
        for (String text : new String[] {"Old Tower", "A tower of 1420."}) {
            // The text doubles as the assertion message, so a failure names the string that lay
            // off screen.
            assertTrue(text, HotelFixture.find(page, text).getGlobalVisibleRect(new android.graphics.Rect()));
        }
        // holding the tag row's left arrow scrolls the row until it is let go
        HotelFixture.holdAndRelease(activity.findViewById(R.id.lefty), () -> activity.scrollAnimator);
        // a hold that the page takes over for its own scroll ends the row's scroll too, so the next hold scrolls again
        activity.findViewById(R.id.lefty).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // ACTION_CANCEL is what a view gets when a parent intercepts the gesture; the row must
        // treat it like a release, or scrollAnimator and scrolling stay set and the next hold
        // would not start a new scroll.
        activity.findViewById(R.id.lefty).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0));
        assertNull(activity.scrollAnimator);
        assertFalse(activity.scrolling);
    }

    /** A tap on a POI's picture, or on one of its attachments, opens it on the information screen. */
    @Test
    public void aPoisPictureAndAttachmentOpenOnTheInformationScreen() {
        // One photo list and one attachment whose fileMain is a PDF, with its own image list.
        HotelFixture.destination("{\"p4\":{\"id\":\"p4\",\"title\":\"Chapel\",\"photos\":[[\"chapel.jpg\"]],"
                + "\"attachments\":[{\"name\":\"Hours\",\"fileMain\":\"hours.pdf\",\"list\":[\"hours.jpg\"]}]}}", null);
        HotelInfoPOIActivity activity = Robolectric.buildActivity(HotelInfoPOIActivity.class, HotelFixture.linkToPoi("p4")).setup().get();

        // The started intent is replayed into a real information activity to check what it shows,
        // since clicking only records the intent.
        activity.findViewById(R.id.poi_image).performClick();
        HotelInfoInformationActivity picture =
                Robolectric.buildActivity(HotelInfoInformationActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertFalse(picture.isFinishing());
        assertEquals("Chapel", ((android.widget.TextView) picture.findViewById(R.id.information_title)).getText().toString());

        androidx.recyclerview.widget.RecyclerView attachments = activity.findViewById(R.id.attachments_list);
        // A RecyclerView only creates row views during layout, so without these calls
        // getChildAt(0) would be null.
        attachments.measure(1080, 400);
        attachments.layout(0, 0, 1080, 400);
        attachments.getChildAt(0).findViewById(2131362617).performClick();
        HotelInfoInformationActivity attachment =
                Robolectric.buildActivity(HotelInfoInformationActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // No click is made here: building the information screen for a PDF attachment is enough
        // for it to start the PDF viewer, with urlForPdf ending in fileMain.
        Intent pdf = shadowOf(attachment).getNextStartedActivity();
        assertEquals(HotelInfoPdfViewActivity.class.getName(), pdf.getComponent().getClassName());
        assertTrue(pdf.getStringExtra("urlForPdf").endsWith("hours.pdf"));
    }

    @Test
    public void theFavouriteButtonTogglesThePoiAndItsMapCardOpensTheMapAtIt() {
        loadCity();
        // Removing first makes the first click an add, whatever state earlier tests left in the
        // favourites.
        FavoritesHelper.removeFavorite("p1");
        HotelInfoPOIActivity activity = Robolectric.buildActivity(HotelInfoPOIActivity.class, HotelFixture.linkToPoi("p1")).setup().get();

        activity.findViewById(R.id.fav_imageButton).performClick();
        assertTrue(FavoritesHelper.isFavorite("p1"));
        // The toast is the POI's title, a space, then the favorite_added string; a second click
        // removes the favourite again.
        assertEquals("Old Tower " + activity.getString(R.string.favorite_added), ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.fav_imageButton).performClick();
        assertFalse(FavoritesHelper.isFavorite("p1"));

        activity.findViewById(R.id.poi_map_card).performClick();
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(FastMapActivity.class.getName(), map.getComponent().getClassName());
        // The map is told which POI to centre on through the poiId extra.
        assertEquals("p1", map.getStringExtra("poiId"));
    }

    @Test
    public void anAudioPoisPlayButtonPlaysItsAudio() {
        String url = "https://audioguide.example/pub/bell.mp3";
        // ShadowMediaPlayer only prepares sources it has media info for; this registers a 60000 ms
        // duration with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
        HotelFixture.destination("{\"p3\":{\"id\":\"p3\",\"title\":\"Bell\",\"viewType\":\"audio\",\"audioFiles\":[{\"url\":\"" + url + "\"}]}}", null);
        // PoiPlayer.instance is shared, so it is reset before the test and again after it, so no
        // playback leaks between tests.
        PoiPlayer.instance.reset();
        HotelInfoPOIActivity activity = Robolectric.buildActivity(HotelInfoPOIActivity.class, HotelFixture.linkToPoi("p3")).setup().get();

        activity.findViewById(R.id.button_play).performClick();
        // Idling the main looper runs the posted prepare and start callbacks before isPlaying is
        // checked.
        ShadowLooper.idleMainLooper();
        assertTrue(PoiPlayer.instance.isPlaying());
        assertEquals("p3", PoiPlayer.instance.currentPoi.poi.getId());
        PoiPlayer.instance.reset();
    }

    @Test
    public void theGridListsTheGivenPoisSearchNarrowsThemAndATileOpensItsPoi() throws InterruptedException {
        // The node lists p1, p2 and "gone", which has no POI, and links to POI_GRID with the
        // MAPONLY display.
        HotelFixture.destination("{"
                + "\"p1\":{\"id\":\"p1\",\"title\":\"Old Tower\",\"body\":\"A tower of 1420.\"},"
                + "\"p2\":{\"id\":\"p2\",\"title\":\"Harbour\",\"body\":\"Boats.\"}}",
                "{\"sights\":{\"id\":\"sights\",\"name\":\"Sights\",\"type\":\"LINK\",\"poiIds\":[\"p1\",\"p2\",\"gone\"],"
                + "\"link\":{\"activity\":\"POI_GRID\",\"params\":{\"poiGridDisplay\":\"MAPONLY\"}}}}");
        // offline, the node's map of POIs falls back to the static grid for a destination not kept whole
        PreferenceStore.instance.setDestinationId("1");
        // With every network cleared, ConnectivityManager reports the device offline.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).clearAllNetworks();
        LinkNavigationActivity from = Robolectric.buildActivity(GoToUrlActivity.class).setup().get();
        // Clearing any filter an earlier test left for the node stops the poll below from passing
        // at once on a stale "tower".
        if (AppData.getInstance().getMapOfNodeFilters() != null) {
            AppData.getInstance().getMapOfNodeFilters().remove("sights");
        }
        // startNodeActivity returns true when it started an activity; that intent then builds the
        // grid.
        assertTrue(from.startNodeActivity(AppData.getInstance().getNodeById("sights")));
        HotelInfoPOIStaticGridActivity activity =
                Robolectric.buildActivity(HotelInfoPOIStaticGridActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        // Two items, not three: "gone" is dropped because no POI carries that id.
        assertEquals(2, activity.adapter.getItemCount());
        assertEquals("Sights", activity.titleView.getText().toString());

        activity.searchInput.setText("tower");
        // The DONE action applies the typed word to the list.
        activity.searchInput.onEditorAction(EditorInfo.IME_ACTION_DONE);

        // Only p1's text contains "tower", so one item is left and the empty message stays hidden.
        assertEquals(1, activity.items.size());
        assertEquals(View.GONE, activity.findViewById(R.id.emptyText).getVisibility());
        // once typing has stopped for 1.5 s the word becomes the node's map filter too
        for (int i = 0; i < 400 && !"tower".equals(nodeSearchWord()); i++) {
            // The filter is written on a real-time delay, so this polls every 50 ms for up to 400
            // rounds (20 s) of wall-clock time.
            Thread.sleep(50);
        }
        // The extra 100 ms and the idle let any main-looper work posted with the filter update
        // finish before the check.
        Thread.sleep(100);
        ShadowLooper.idleMainLooper();
        assertEquals("tower", nodeSearchWord());
        // Unregistering keeps this activity from receiving events posted by later tests.
        EventBus.bus.unregister(activity);

        // a tap on the tile left opens its POI's page
        activity.recyclerView.measure(1080, 1920);
        activity.recyclerView.layout(0, 0, 1080, 1920);
        // After the search the first tile is p1's, so its click should open p1's page.
        activity.recyclerView.getChildAt(0).findViewById(R.id.card_view).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(HotelInfoPOIActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("p1", page.getStringExtra("poiId"));
    }

    /**
     * Returns null when AppData has no filter map or no filter for the "sights" node.
     */
    private static String nodeSearchWord() {
        FilterWrapper filter = AppData.getInstance().getMapOfNodeFilters() == null ? null
                : (FilterWrapper) AppData.getInstance().getMapOfNodeFilters().get("sights");
        return filter == null ? null : filter.getSearchWord();
    }
}
