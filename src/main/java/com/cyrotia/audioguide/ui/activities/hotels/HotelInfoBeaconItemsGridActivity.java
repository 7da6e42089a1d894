/*
 * Shows a grid of the guide items linked to the beacons currently in range. onCreate registers a
 * listener with BeaconRegistry and loads every beacon item record from the search databases into
 * the static beaconItemsById map. onStart builds the grid and an adapter that shares the items
 * list, then calls refreshBeaconItems. That method diffs the active beacons' items against the
 * previous snapshot and applies inserts, removals and changes to the shared list with matching
 * adapter notifications. openItemsOnMap hands the Poi ids on to FastMapActivity. AppData flags are
 * switched on and off across the lifecycle.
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
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.hotels.adapters.HotelBeaconItemsAdapter;
import app.beacon.BeaconRegistry;
import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.sqllite.GlobalSearchHelper;
import com.cyrotia.audioguide.json.GlobalSearchHeader;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.FastMapActivity;
import com.cyrotia.audioguide.ui.activities.IconProvider;
import com.cyrotia.audioguide.ui.activities.MainThreadDispatcher;
import com.cyrotia.audioguide.ui.activities.Tuning;
import com.cyrotia.audioguide.ui.components.hotels.BeaconNodeView;
import com.cyrotia.mtg.model.mobile.ILabelledImage;
import com.cyrotia.mtg.model.mobile.Poi;
import app.dispatch3.RouteController;
import events.MapRouteEvent;
import guide.player.PlaybackQueue;
import guide.player.PlaybackScheduler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HotelInfoBeaconItemsGridActivity extends AGActionBarActivity implements IconProvider{
    public RecyclerView recyclerView;
    public GridLayoutManager gridLayoutManager;
    public HotelBeaconItemsAdapter gridAdapter;
    public DisplayMetrics displayMetrics2;
    public TextView emptyTextView;
    public ImageView emptyImageView;
    public int spanCount = 1;
    /**
     * Static, so it outlives this activity and is shared by every instance; keyed by item id and
     * only ever added to here, so a repeated id overwrites its earlier record.
     */
    public static final HashMap<String, ILabelledImage> beaconItemsById = new HashMap<>();
    /**
     * The adapter holds this same list object (see onStart), so every change to it must be
     * followed by the matching notify call or the grid falls out of step.
     */
    public final ArrayList<ILabelledImage> items = new ArrayList<>();
    /**
     * Snapshot of the items shown after the last refresh, used as the baseline for the next diff.
     */
    public ArrayList<ILabelledImage> previousItems = new ArrayList<>();

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The listener is a field initializer, so it already exists here; it is removed again in
        // onDestroy.
        BeaconRegistry.listeners.add(beaconListener2);
        AppData.getInstance().setBeaconsChildActive(false);
        this.wasLoaded = false;

        setContentView(R.layout.activity_configured_grid);

        displayMetrics2 = getResources().getDisplayMetrics();
        

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            extras.getString("activityTitle");
        }



        BeaconNodeView beaconOrientation = findViewById(R.id.beaconsInfo);
        beaconOrientation.setNode("informationassistant");

        emptyTextView = findViewById(R.id.noBeaconsText);
        emptyImageView = findViewById(R.id.emptyImage);

        // This local shadows the items field and holds ids only; the loop below fills the id map
        // from the records these ids resolve to.
        List<String> items = AppData.getInstance().getAllBeaconItemIds();
        ArrayList<ILabelledImage> gItems = GlobalSearchHelper.getFromDbsByIds(items);

        for (ILabelledImage gitem : gItems) {
            beaconItemsById.put(gitem.getId(), gitem);
        }
        AppData.getInstance().setCurrentSearchDbPath(null);


        updateToolbarTitle("");
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        BeaconRegistry.listeners.remove(beaconListener2);
        AppData.getInstance().setBeaconsGridActivityRunning(false);
        AppData.getInstance().setBeaconMaintenanceEnabled(false);
    }

    @Override
    public final void onResume() {
        super.onResume();
        AppData.getInstance().setBeaconsGridActivityRunning(true);
        AppData.getInstance().setBeaconsChildActive(false);
    }

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public final void onStart() {
        super.onStart();
        Tuning tuning = computeColumnLayout();
        spanCount = tuning.count;
        recyclerView = findViewById(R.id.recycleBeaconItems);
        recyclerView.setNestedScrollingEnabled(false);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        // Left and right padding is 2dp plus half the item spacing; for example, density 2 and
        // spacingPx 16 give 4 + 8 = 12 px on each side.
        recyclerView.setPadding((int) ((2 * displayMetrics2.density) + (spacingPx / 2)), 0,
                (int) ((2 * displayMetrics2.density) + (spacingPx / 2)), 0);

        gridLayoutManager = new GridLayoutManager(this, spanCount);
        gridLayoutManager.setSpanSizeLookup(new HotelInfoSpanLookup(this, 2));
        recyclerView.setLayoutManager(gridLayoutManager);

        // A new adapter is built on each onStart, but it is given the same items list, so rows
        // from an earlier start stay in place.
        HotelBeaconItemsAdapter adapter = new HotelBeaconItemsAdapter();
        adapter.valuesById = new HashMap<>();
        adapter.activity = this;
        adapter.items = items;
        adapter.layoutResId = R.layout.crd_beacon_item_layout;
        adapter.displayConfig = tuning;
        adapter.hostActivity = this;
        gridAdapter = adapter;
        recyclerView.setAdapter(gridAdapter);

        // This must run after the adapter is set, because refreshBeaconItems writes
        // gridAdapter.valuesById and sends notifications to it.
        refreshBeaconItems();

        // If only a header is available, expand it by default
        if (items.size() == 1 && items.get(0) instanceof GlobalSearchHeader) {
            expandHeader((GlobalSearchHeader) items.get(0));
        }
    }


    /**
     * Inserts the header's children directly after it. For example, a header at 0 with 3 children
     * puts them at 1 to 3, notifies the header row as changed and inserts the range (1, 3). If the
     * header is not in the list, indexOf gives -1 and the children go in at 0.
     */
    public final void expandHeader(GlobalSearchHeader header) {
        header.setExpanded(true);
        int headerPos = items.indexOf(header);
        int insertPos = headerPos + 1;
        items.addAll(insertPos, header.getChildItems());
        gridAdapter.notifyItemChanged(headerPos);
        gridAdapter.notifyItemRangeInserted(insertPos, header.getChildItems().size());
    }



    // Listener registered with the beacon registry while the activity exists
    public final MainThreadDispatcher beaconListener2 = new MainThreadDispatcher(this, 1);

    @Override
    public final void onStop() {
        super.onStop();
        AppData.getInstance().setBeaconsGridActivityRunning(false);
        AppData.getInstance().setBeaconMaintenanceEnabled(false);
    }

    @Override
    public final Drawable getIcon() {
        // The logged-out icon is only loaded when loggedOut is set. Running out of memory while
        // loading it gives null, the same result as having no icon.
        if (this.loggedOut) {
            try {
                return getResources().getDrawable(R.mipmap.logged_out);
            } catch (OutOfMemoryError e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Stops audio playback, then opens the map. A null argument means all items now in the grid
     * are used. Only Poi items contribute ids, and poiList is left out entirely when none qualify.
     */
    public final void openItemsOnMap(List<ILabelledImage> items){
        PlaybackQueue.getInstance().clearQueue();
        PlaybackScheduler.getInstance().skip();
        Intent intent = new Intent(this, FastMapActivity.class);
        Bundle bundle = new Bundle();

        ArrayList<String> poiIds = new ArrayList<String>();
        if (items == null) {
            items = this.items;
        }
        for (ILabelledImage item : items) {
            if (item instanceof Poi) {
                poiIds.add(item.getId());
            }
        }

        if (!poiIds.isEmpty()) {
            bundle.putStringArrayList("poiList", poiIds);
        }

        // Switches on the forced online map only when it is off and the network is up; nothing
        // here switches it back off.
        if(!AppData.getInstance().isForceOnlineMap() && AppState.isNetworkAvailable()){
            AppData.getInstance().setForceOnlineMap(true);
        }

        bundle.putBoolean("search_item", true);
        bundle.putBoolean("zoomToPoi", true);
        bundle.putInt("key_route_id", 0);
        intent.putExtras(bundle);

        startActivity(intent);

        // Dispatched after startActivity, so the route event follows the map launch request.
        RouteController.getInstance().dispatch(new MapRouteEvent());
    }

    public void showOnMapOrAnimation(final View view) {
        view.startAnimation(clickAnimation);
        showOnMap(view);
    }

    /**
     * The button is ignored; the map always receives the full current item list.
     */
    public void showOnMap(final View button) {
        openItemsOnMap(null);
    }

    /**
     * An item linked to more than one beacon is collected only once. Its distance is the one
     * from the last beacon iterated, because put overwrites.
     */
    public final void refreshBeaconItems() {
        // Maps each item id to the distance of its beacon. This is null when BeaconRegistry has no
        // distance for that beacon.
        HashMap<String, Double> travelDiff = new HashMap<String, Double>();
        ArrayList<String> allItemIds = new ArrayList<>();
        for (String beaconId : BeaconRegistry.activeBeaconIds) {
            List<String> beaconItemIds = AppData.getInstance().getItemIdsFromBeacon(beaconId);
            if (beaconItemIds != null) {
                for (String id : beaconItemIds) {
                    // The contains check keeps each id once and in first-seen order, which sets
                    // the order of gItems below.
                    if (!allItemIds.contains(id)) {
                        allItemIds.add(id);
                    }
                    travelDiff.put(id, (Double) BeaconRegistry.beaconDistances.get(beaconId));
                }
            }
        }
        // The new distances are installed before the notifications below, so rebound rows read the
        // fresh values.
        gridAdapter.valuesById = travelDiff;

        ArrayList<ILabelledImage> gItems = new ArrayList<>();
        for (String item : allItemIds) {
            // Ids with no loaded record are skipped silently.
            if (beaconItemsById.containsKey(item)) {
                gItems.add(beaconItemsById.get(item));
            }
        }

        // The diff compares items with equals. For example, previous [A, B] and current [B, C]
        // give insert [C], remove [A] and update [B].
        ArrayList<ILabelledImage> toInsert = new ArrayList<ILabelledImage>(gItems);
        toInsert.removeAll(previousItems);

        ArrayList<ILabelledImage> toRemove = new ArrayList<ILabelledImage>(previousItems);
        toRemove.removeAll(gItems);

        ArrayList<ILabelledImage> toUpdate = new ArrayList<ILabelledImage>(gItems);
        toUpdate.retainAll(previousItems);

        for (ILabelledImage insItem : toInsert ) {
            // Each new item goes in at position 0, so a batch ends up in reverse order: inserting
            // [C, D] leaves D above C.
            items.add(0, insItem);
            gridAdapter.notifyItemInserted(0);
        }

        for (ILabelledImage item : toRemove ) {
            int pos = items.indexOf(item);
            // The bounds check skips items that are no longer in the list, for which indexOf
            // returns -1.
            if (pos >= 0 && pos < items.size()) {
                items.remove(pos);
                gridAdapter.notifyItemRemoved(pos);
            }
        }

        for (ILabelledImage item : toUpdate ) {
            int pos = items.indexOf(item);
            if (pos >= 0 && pos < items.size()) {
                // Items that stay are still notified, so their distance text is rebound from the
                // new valuesById.
                gridAdapter.notifyItemChanged(pos);
            }
        }

        emptyTextView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        emptyImageView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);

        // A copy is stored, so later edits to gItems cannot alter the baseline.
        previousItems = new ArrayList<>(gItems);
    }

}
