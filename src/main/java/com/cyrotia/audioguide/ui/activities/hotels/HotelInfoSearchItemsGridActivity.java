/*
 * Shows the results of a text search as a grid and can send the point-of-interest results to the
 * map screen. onCreate reads the search word and an optional node id from the intent extras and
 * fills `items` only when the word is non-empty. onStart builds the grid and adapter over that
 * same list. expandHeader splices a header's children into the shared list, so it needs the
 * adapter that onStart creates. openMapWithPois gathers the ids of Poi entries, stops playback and
 * starts the map screen.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import app.monitor.AppState;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.hotels.adapters.SearchItemsAdapter;
import app.dispatch3.RouteController;
import events.MapRouteEvent;
import guide.player.PlaybackQueue;
import guide.player.PlaybackScheduler;
import app.prefs.PreferenceStore;
import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.sqllite.GlobalSearchHelper;
import com.cyrotia.audioguide.json.GlobalSearchHeader;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.FastMapActivity;
import com.cyrotia.audioguide.ui.activities.IconProvider;
import com.cyrotia.audioguide.ui.activities.Tuning;
import com.cyrotia.mtg.model.mobile.ILabelledImage;
import com.cyrotia.mtg.model.mobile.Poi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class HotelInfoSearchItemsGridActivity extends AGActionBarActivity implements IconProvider {

    /**
     * Search scope passed to searchHotelsFirst; null when the extras or the "nodeId" key are
     * absent.
     */
    public String nodeId;
    public String searchWord;
    public DisplayMetrics displayMetrics3;
    public int spanCount = 1;
    /**
     * Raw list shared by reference with the adapter; expandHeader inserts into it in place, so the
     * adapter shows the new rows without being given a new list.
     */
    public ArrayList items = new ArrayList<>();
    public SearchItemsAdapter adapter;



    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wasLoaded = false;
        setContentView(R.layout.activity_hotel_info_search_items);
        displayMetrics3 = getResources().getDisplayMetrics();
        Bundle extras = getIntent().getExtras();
        if (extras != null){
            nodeId = extras.getString("nodeId");
            searchWord = extras.getString("search_word");
        }
        TextView emptyText = (TextView)findViewById(R.id.emptyText);
        ImageView emptyImage = (ImageView)findViewById(R.id.emptyImage);
        // A null or empty word skips the search, so `items` stays the initial empty list and the
        // empty-state text and image are shown.
        if (searchWord != null && !searchWord.isEmpty()) {
            items = GlobalSearchHelper.searchHotelsFirst(searchWord, nodeId);
        }
        emptyText.setVisibility(items.isEmpty()?View.VISIBLE:View.GONE);
        emptyImage.setVisibility(items.isEmpty()?View.VISIBLE:View.GONE);
        AppData.getInstance().setCurrentSearchDbPath(null);
        String title = getResources().getString(R.string.software_header_search) + ": " + searchWord;
        updateToolbarTitle(title);

    }


    @Override
    public final void onStart() {
        super.onStart();
        // The same Tuning supplies the span count here and is handed to the adapter below, so the
        // grid's column count and the cell sizing come from one computation.
        Tuning good = computeColumnLayout();
        spanCount = good.count;
        RecyclerView poiList = (RecyclerView)findViewById(R.id.poiList);
        poiList.setNestedScrollingEnabled(false);
        // Side padding is 2dp in pixels plus half the shared spacing; for example, density 3 and
        // spacingPx 12 give 6 + 6 = 12 px on each side.
        int pad = (int)(2f* displayMetrics3.density);
        pad += AGActionBarActivity.spacingPx / 2;
        poiList.setPadding(pad,0,pad,0);
        GridLayoutManager mLayoutManager;
        mLayoutManager=new GridLayoutManager(this, spanCount);
        mLayoutManager.setSpanSizeLookup(new HotelInfoSpanLookup(this, 6));
        poiList.setLayoutManager(mLayoutManager);
        // A new adapter is built on every start, but it wraps the same `items` list, so headers
        // expanded earlier stay expanded.
        adapter = new SearchItemsAdapter(this, items, good, this);
        poiList.setAdapter(adapter);
        // A result of exactly one header is opened at once so its children are visible. After that
        // expansion the list holds more than one entry, so a later onStart does not expand it
        // again.
        if (items.size() == 1 && items.get(0) instanceof GlobalSearchHeader) {
            expandHeader((GlobalSearchHeader)items.get(0));
        }

    }

    /**
     * Offline, the map opens only when a destination is set and its entry in "citiesViewMode" is
     * "100"; a missing or different entry shows a toast and stops. Online, or with no destination
     * id, the map opens directly.
     */
    public void showOnMap(View view) {
        if (!AppState.isNetworkAvailable()) {
            String destinationId = PreferenceStore.instance.getDestinationId();
            HashMap<String, String> downloadedCities = PreferenceStore.instance.getStringMap("citiesViewMode");
            if (destinationId != null) {
                if (downloadedCities.get(destinationId) == null) {
                    AGActionBarActivity.showToast(getResources().getString(R.string.message_authorization_required));
                    return;
                }
                String wholeCityViewMode = downloadedCities.get(destinationId);
                // The value cannot be null here because the null case has already returned above.
                switch (Objects.requireNonNull(wholeCityViewMode)) {
                    case ("100"):
                        break;
                    default:
                        AGActionBarActivity.showToast(getResources().getString(R.string.message_authorization_required));
                        return;
                }
            }
        }
        // Passing null makes openMapWithPois use the whole result list.
        openMapWithPois(null);
    }


    /**
     * Precondition: `header` is in `items` and onStart has created `adapter`. The children are
     * inserted directly after the header. For example, a header at index 2 with 4 children puts
     * them at 3–6, and the adapter is told that row 2 changed and that 4 rows were inserted at 3.
     */
    public final void expandHeader(GlobalSearchHeader header) {
        header.setExpanded(true);
        int ind = items.indexOf(header);
        items.addAll(ind + 1, header.getChildItems());
        adapter.notifyItemChanged(ind);
        adapter.notifyItemRangeInserted(ind + 1, header.getChildItems().size());
    }

    /**
     * With a null argument every current result, headers included, is scanned, and only Poi
     * entries add their ids. When none are Poi the "poiList" extra is left out entirely.
     */
    public final void openMapWithPois(List<ILabelledImage> items2Map) {
        // The playback queue is emptied and the current item skipped before leaving for the map.
        PlaybackQueue.getInstance().clearQueue();
        PlaybackScheduler.getInstance().skip();
        Intent intent2Map = new Intent(this, FastMapActivity.class);

        Bundle bundle = new Bundle();
        ArrayList<String> pois = new ArrayList<>();
        List<ILabelledImage> items2 = items2Map == null? items : items2Map;
        for (ILabelledImage item : items2) {
            if (item instanceof Poi) {
                pois.add(item.getId());
            }
        }
        if (!pois.isEmpty()) {
            bundle.putStringArrayList("poiList", pois);
        }
        // This only switches the online-map flag on, when the network is available; it never
        // switches it off.
        if (!AppData.getInstance().isForceOnlineMap() && AppState.isNetworkAvailable()) {
            AppData.getInstance().setForceOnlineMap(true);
        }
        bundle.putBoolean("search_item", true);
        bundle.putBoolean("zoomToPoi", true);
        bundle.putInt("key_route_id", 0);
        if (searchWord != null) {
            bundle.putString("activityTitle", getResources().getString(R.string.software_header_search) + ": " + searchWord);
        }
        intent2Map.putExtras(bundle);

        startActivity(intent2Map);

        // The route event is dispatched after the map activity has been started.
        RouteController.getInstance().dispatch(new MapRouteEvent());
    }

    /**
     * Plays the shared click animation on the tapped view, then follows the same rules as
     * showOnMap.
     */
    public void showOnMapOrAnimation(View view) {
        view.startAnimation(AGActionBarActivity.clickAnimation);
        showOnMap(view);
    }

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.in_left, R.anim.out_right);
    }

    /**
     * Returns the warning drawable only while logged out; it returns null otherwise or when
     * loading the drawable runs out of memory.
     */
    @Override
    public final Drawable getIcon() {
        if (loggedOut) {
            try {
                return getResources().getDrawable(R.drawable.ic_warning_purple_24dp);
            } catch (OutOfMemoryError error) {
                return null;
            }
        }
        return null;
    }

}
