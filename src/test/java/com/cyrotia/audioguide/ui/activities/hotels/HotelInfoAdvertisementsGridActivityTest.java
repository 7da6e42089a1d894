package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.ui.activities.GoToUrlActivity;
import com.cyrotia.audioguide.ui.activities.LinkNavigationActivity;
import com.cyrotia.audioguide.ui.activities.MapFixture;
import com.cyrotia.audioguide.data.AppData;

import advertisements.AdvertisementItem;
import advertisements.AdvertisementManager;
import app.hotels.listeners.GuidePopup;
import app.hotels.listeners.ListItem;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The served city's offers node opens the grid, which lists its served ads under a title row, with the destination's ads filter; a search word narrows them and the clear icon brings them back; the filter popup searches as a word is typed, with the hotel map open behind, switches its view type and closes. */
@RunWith(RobolectricTestRunner.class)
public class HotelInfoAdvertisementsGridActivityTest {

    /** The list is refilled by an AsyncTask on a background thread. */
    static void awaitItems(HotelInfoAdvertisementsGridActivity activity, int count) throws InterruptedException {
        for (int i = 0; i < 400 && activity.recyclerView.getAdapter().getItemCount() != count; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(count, activity.recyclerView.getAdapter().getItemCount());
    }

    @Test
    public void searchNarrowsTheOffersAndClearingRestoresThem() throws InterruptedException {
        // the hotel map stays open behind the grid, registered on the same bus
        MapFixture.destination(true);
        HotelInfoRouteActivity map = Robolectric.buildActivity(HotelInfoRouteActivity.class).setup().get();
        AppData.getInstance().setNormalStart();
        AppData.getInstance().setMapOfNodeFilters(null);
        // the ads are read from the served city's bannerContent rows when the manager is next asked for them
        AdvertisementManager.reset();
        // the offers node is a link to the ads grid, opened as the app opens a node
        LinkNavigationActivity from = Robolectric.buildActivity(GoToUrlActivity.class).setup().get();
        from.startNodeActivity(AppData.getInstance().getNodeById("offers"));
        HotelInfoAdvertisementsGridActivity activity = Robolectric.buildActivity(HotelInfoAdvertisementsGridActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        // a title row and the two banners (the promotion, SPE, is listed elsewhere), with the ads filter's tags
        awaitItems(activity, 3);
        assertEquals("Food and drink", ((ListItem) activity.getFilterItems().get(0)).label);

        EditText search = activity.findViewById(R.id.search_field_3_ads);
        search.setText("boat");
        activity.searchAds(search);
        awaitItems(activity, 2);
        assertEquals(activity.getString(R.string.hotel_info_ads_result), ((AdvertisementItem) activity.items.get(0)).title);
        View clear = activity.findViewById(R.id.text_action);
        assertEquals(View.VISIBLE, clear.getVisibility());

        clear.performClick();
        awaitItems(activity, 3);
        assertEquals(View.GONE, clear.getVisibility());

        // the filter popup, opened as invoke() opens it (nothing calls that): its view-type icon switches grid and list, its close button closes it
        AppData.getInstance().setFilterViewPresentation("grid");
        activity.showFilterPopup(activity.menuLayout);
        GuidePopup grid = activity.filterView;
        // a word typed in the popup searches through the app's bus, past the map's answer, which throws
        grid.searchField.setText("boat");
        awaitItems(activity, 2);
        grid.searchField.setText("");
        awaitItems(activity, 3);
        grid.contentView.findViewById(R.id.ivViewType).performClick();
        assertEquals("list", AppData.getInstance().getFilterViewPresentation());
        assertFalse(grid.popupWindow.isShowing());
        assertTrue(activity.filterView.popupWindow.isShowing());
        ArrayList<View> close = new ArrayList<>();
        activity.filterView.contentView.findViewsWithText(close, activity.getString(R.string.close), View.FIND_VIEWS_WITH_TEXT);
        close.get(0).performClick();
        assertFalse(activity.filterView.popupWindow.isShowing());
        awaitItems(activity, 3);
        AppData.getInstance().setFilterViewPresentation("grid");
        // later tests' search results would reach the screen through the process-wide bus
        app.task.EventBus.bus.unregister(activity);
        app.task.EventBus.bus.unregister(map);
        MapFixture.clear();
    }
}
