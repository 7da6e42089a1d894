/*
 * Drives the search screen the way the app opens it: a GoToUrlActivity opens it as an activity
 * node, and the intent it starts builds the screen under test. Typing a word and sending the
 * search editor action starts the results grid, which is in turn built from that intent. Taps in
 * the grid then start the POI page. The city tests first download a fixture city and make it the
 * destination, so the search scope and the results come from its data.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.prefs.PreferenceStore;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.places.CitiesContainer;
import com.cyrotia.audioguide.ui.activities.GoToUrlActivity;
import com.cyrotia.audioguide.ui.activities.LinkNavigationActivity;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Search, opened as an ACTIVITY node: a word shorter than three letters is refused; a word searched in the city lists its POI, whose tap opens its page; the results grid of an empty word is empty. */
@RunWith(RobolectricTestRunner.class)
public class HotelInfoSearchTypeSelectActivityTest {

    /** The search screen as a node of type ACTIVITY opens it, for this node (null: none). */
    private static HotelInfoSearchTypeSelectActivity openSearch(String nodeId) {
        // Any LinkNavigationActivity can open a node; GoToUrlActivity serves only as the launcher
        // and is never inspected.
        LinkNavigationActivity from = Robolectric.buildActivity(GoToUrlActivity.class).setup().get();
        HashMap<String, Object> params = new HashMap<>();
        // With a null node id the params map stays empty, which the first test shows leaves only
        // the any-scope radio.
        if (nodeId != null) {
            params.put("nodeId", nodeId);
        }
        from.openActivityNode(".hotels.HotelInfoSearchTypeSelectActivity", params);
        // The started intent, not the launcher, builds the screen the tests act on.
        return Robolectric.buildActivity(HotelInfoSearchTypeSelectActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    @Test
    public void aShortSearchWordIsRefusedWithoutANodeOnlyAnyScopeIsOffered() {
        AppData.getInstance().setNormalStart();
        HotelInfoSearchTypeSelectActivity activity = openSearch(null);
        assertTrue(activity.anyRadio.isChecked());
        assertEquals(View.GONE, activity.nodeRadio.getVisibility());

        // The padding spaces leave two letters either way, one short of the three the refusal
        // message asks for.
        activity.searchText.setText(" ab ");
        activity.searchText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        assertEquals(activity.getString(R.string.message_3_chars), ShadowToast.getTextOfLatestToast());
        // A refused word starts no results grid.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    /** The search screen of the downloaded city's root node. */
    private static HotelInfoSearchTypeSelectActivity openCitySearch() {
        HotelFixture.downloadCity();
        HotelFixture.destination(null, "{\"paris\":{\"id\":\"paris\",\"name\":\"Paris\",\"type\":\"INFO\"}}");
        PreferenceStore.instance.setDestinationId("paris");
        // The cities info is needed only while the search screen is built. It is set back to null
        // as soon as the screen exists, because the single AppData instance is shared by every
        // test.
        AppData.getInstance().setCitiesInfo(new Gson().fromJson("{\"list\":[{\"id\":\"paris\",\"name\":\"Paris\"}]}", CitiesContainer.class));
        HotelInfoSearchTypeSelectActivity search = openSearch("paris");
        AppData.getInstance().setCitiesInfo(null);
        return search;
    }

    /** The results grid the search screen opens for this word. */
    private static HotelInfoSearchItemsGridActivity results(HotelInfoSearchTypeSelectActivity search, String word) {
        search.searchText.setText(word);
        search.searchText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return Robolectric.buildActivity(HotelInfoSearchItemsGridActivity.class, shadowOf(search).getNextStartedActivity()).setup().get();
    }

    @Test
    public void aWordSearchedInTheCityListsItsPoiWhichOpensItsPage() {
        HotelInfoSearchTypeSelectActivity search = openCitySearch();
        // the city's root node: the city scope, named after the city
        assertEquals(View.GONE, search.nodeRadio.getVisibility());
        assertTrue(search.cityRadio.isChecked());

        HotelInfoSearchItemsGridActivity grid = results(search, "bridge");
        // the destinations' title and the city's group; the group, tapped, shows the POI found
        RecyclerView list = grid.findViewById(R.id.poiList);
        assertEquals(2, list.getAdapter().getItemCount());
        list.getChildAt(1).performClick();
        // a tap within a second of the last is ignored
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The expanded group's rows are created only by a measure and layout pass, here at 1080 ×
        // 1920, so it must run before the loop looks for them.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        // Clicks each row whose view tree contains the POI's title; only that row opens a page.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (HotelFixture.find(list.getChildAt(i), "Pont Neuf") != null) {
                list.getChildAt(i).performClick();
            }
        }

        Intent page = shadowOf(grid).getNextStartedActivity();
        assertEquals(HotelInfoPOIActivity.class.getName(), page.getComponent().getClassName());
        HotelInfoPOIActivity poi = Robolectric.buildActivity(HotelInfoPOIActivity.class, page).setup().get();
        // The POI page, built from the started intent, must show the title somewhere in its
        // window.
        assertTrue(HotelFixture.texts(poi.getWindow().getDecorView()).contains("Pont Neuf"));
    }

    @Test
    public void aWordWithNoMatchInTheCityShowsTheEmptyText() {
        HotelInfoSearchItemsGridActivity grid = results(openCitySearch(), "zeppelin");
        TextView empty = grid.findViewById(R.id.emptyText);
        // isShown also requires every parent to be visible, not only the text view.
        assertTrue(empty.isShown());
        assertEquals(grid.getString(R.string.txt_nothing_found), empty.getText().toString());
        assertTrue(grid.findViewById(R.id.emptyImage).isShown());
        // A drawable must actually be set on the empty image, beyond it being visible.
        assertNotNull(((ImageView) grid.findViewById(R.id.emptyImage)).getDrawable());
    }

    @Test
    public void theResultsGridOfAnEmptyWordShowsItsEmptyState() {
        AppData.getInstance().setNormalStart();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HotelInfoSearchItemsGridActivity.class)
                .putExtra("search_word", "");
        HotelInfoSearchItemsGridActivity activity =
                Robolectric.buildActivity(HotelInfoSearchItemsGridActivity.class, intent).setup().get();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyText).getVisibility());
        // The title is the search header, a colon and a space, followed by the word, which is
        // empty here.
        assertEquals(activity.getString(R.string.software_header_search) + ": ", activity.titleView.getText().toString());
        // its Map button opens the map under the search's title
        HotelFixture.find(activity.getWindow().getDecorView(), activity.getString(R.string.map)).performClick();
        // The map's activityTitle extra is the grid's title exactly as shown.
        assertEquals(activity.titleView.getText().toString(), shadowOf(activity).getNextStartedActivity().getStringExtra("activityTitle"));
        // Puts AppData's online-map flag back to false for the tests that follow.
        AppData.getInstance().setForceOnlineMap(false);
    }
}
