/*
 * Base for screens that pair a POI list, a sliding POI detail panel and a horizontally scrolling
 * filter bar; subclasses supply showHint. The filter menu is built once from the cached POI tag
 * index and kept in AppData. setPoiList feeds the list adapter and selectedCount, and back
 * handling steps through the list and panel states. Panel, list and arrow state survive recreation
 * through saved-instance keys, the lifecycle methods toggle AppState's active flag, and getIcon
 * picks a toolbar drawable.
 */
package com.cyrotia.audioguide.ui.activities;

import android.animation.ObjectAnimator;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.couch.UserCacheDb;
import com.cyrotia.audioguide.ui.components.ArrowPanel;
import com.cyrotia.audioguide.ui.components.ArrowStateHolder;
import com.cyrotia.mtg.model.misc.PoiTagIndex;
import adapters.PoiListAdapter;
import app.audio.StateListener;
import app.guide.model.PoiMapItem;
import app.hotels.listeners.ListItem;
import app.listeners.EventDispatcher;
import app.monitor.AppState;
import app.prefs.PreferenceStore;
import advertisements.AdvertisementManager;
import location2.LocationTracker;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class SlidingPanelActivity extends AGActionBarActivity implements View.OnTouchListener, IconProvider {

    public PoiListAdapter poiAdapter;
    public ListView poiListView;
    public RoutePoiPanel panelController;
    public ArrowStateHolder arrowPanel;
    public LinearLayout filterLayout;

    /**
     * True between a press on a filter arrow and its release; it stops a second press from
     * starting another animation.
     */
    public boolean touchScrolling;
    public ObjectAnimator scrollAnimator;
    public boolean filtersApplied;
    /**
     * Size of the last list passed to setPoiList; back presses hide the POI list only while this
     * is above zero.
     */
    public int selectedCount = 0;

    public SlidingUpPanelLayout.PanelState initialPanelState = null;

    public final EventDispatcher cacheHelper = new EventDispatcher(1);
    public final StateListener refreshTask = new StateListener(this, 2);
    public final RouteInstructionListener activityRefresher = new RouteInstructionListener(this);

    /**
     * Adds one ListItem per child tag to parent's comments, depth first. Each item gets the
     * child's node id, that node's name as label, the map key and a copy of the child's POI ids,
     * and its own children are built before it is attached. Recursion stops at tags with no
     * children; if getNodeById returns null, getName throws.
     */
    public static void buildFilterItems(ListItem parent, PoiTagIndex parentTag) {
        Map<String, PoiTagIndex> childTags = parentTag.getChildTags();
        for (String k : childTags.keySet()) {
            PoiTagIndex childTag = childTags.get(k);
            ListItem li = new ListItem(0);
            li.nodeId = childTag.getDictionaryNodeId();
            li.label = AppData.getInstance().getDestination().getNodeById(childTag.getDictionaryNodeId()).getName();
            li.commentKey = k;
            li.items = new ArrayList<>(childTag.getPoiIds());
            buildFilterItems(li, childTag);
            parent.getComments().add(li);
        }
    }

    /**
     * Builds the top menu level on the first call and keeps it in AppData, and later calls return
     * the stored list. The empty list is stored before filling, so a root with no children yields
     * an empty menu, and a failure partway leaves a partly filled list that is never rebuilt.
     */
    public static List getFilterMenuItems() {
        if (null == AppData.getInstance().getListOfAllPossibleFilterMenuItems()) {
            AppData.getInstance().setListOfAllPossibleFilterMenuItems(new ArrayList());
            PoiTagIndex rootTag = AppData.getInstance().getFilterPoiCache();
            if (!rootTag.getChildTags().isEmpty()) {
                Map<String, PoiTagIndex> childTags = rootTag.getChildTags();
                for (String k : childTags.keySet()) {
                    PoiTagIndex childTag = childTags.get(k);
                    ListItem li = new ListItem(0);
                    li.nodeId = childTag.getDictionaryNodeId();
                    li.label = AppData.getInstance().getDestination().getNodeById(childTag.getDictionaryNodeId()).getName();
                    li.commentKey = k;
                    li.items = new ArrayList<>(childTag.getPoiIds());
                    buildFilterItems(li, childTag);
                    AppData.getInstance().getListOfAllPossibleFilterMenuItems().add(li);
                }
            }
        }
        return AppData.getInstance().getListOfAllPossibleFilterMenuItems();
    }

    /**
     * Unlike onBackPressed, this always leaves the screen. It hides the POI list when it is shown
     * with a selection and moves a visible panel to HIDDEN, taking an anchored or expanded one
     * through COLLAPSED first. It then runs the default back action.
     */
    public void handleBackNavigation() {
        UserCacheDb myDb = UserCacheDb.getInstance(this);
        // Tracker data is moved to the user database before any navigation, on both back paths.
        myDb.moveTrackerDataToUserDb();

        if (poiListView.getVisibility() == View.VISIBLE && selectedCount > 0) {
            poiListView.setVisibility(View.GONE);
        }

        switch (panelController.slidingPanel.getPanelState()) {

            case HIDDEN:
                break;
            case COLLAPSED:
                panelController.slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
                break;
            default:
                panelController.slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                panelController.slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
        }

        super.onBackPressed();
        AppState.instance.ready = true;
    }

    /**
     * Undoes one layer per press. A shown POI list with a selection is hidden first; then an
     * anchored or expanded panel collapses and a collapsed one hides. Only a hidden panel lets the
     * default back action run and set the ready flag.
     */
    @Override
    public void onBackPressed() {
        UserCacheDb myDb = UserCacheDb.getInstance(this);
        myDb.moveTrackerDataToUserDb();

        if (poiListView.getVisibility() == View.VISIBLE && selectedCount > 0) {
            poiListView.setVisibility(View.GONE);
            ArrowPanel.Direction state = arrowPanel.getState();

            return;
        }

        switch (panelController.slidingPanel.getPanelState()) {
            case HIDDEN:
                super.onBackPressed();
                AppState.instance.ready = true;
                break;
            case COLLAPSED:
                panelController.slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
                break;
            default:
                panelController.slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
    }

    @Override
    public void onPause() {
        AppState.instance.active = false;
        AppData.getInstance().isRecordingJournal();

        super.onPause();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // The selectedPoi key holds the id of the POI shown in the panel; when present, that POI
        // is reopened ANCHORED, whatever state the panel had before.
        String routeId = savedInstanceState.getString("selectedPoi");

        if (null != routeId) {
            PoiMapItem selectedPoi = AppData.getInstance().getPoiById(routeId);
            boolean prevVisible = savedInstanceState.getBoolean("prevVisible");
            boolean nextVisible = savedInstanceState.getBoolean("nextVisible");
            panelController.showPoi(selectedPoi, SlidingUpPanelLayout.PanelState.ANCHORED, prevVisible, nextVisible);
        }

        int poiListVisibility = savedInstanceState.getInt("poiListVisibility", View.GONE);

        // Only the three View visibility constants are applied; any other stored int leaves the
        // list's visibility as it is.
        if (poiListVisibility == View.GONE) {
            poiListView.setVisibility(View.GONE);
        } else if (poiListVisibility == View.VISIBLE) {
            poiListView.setVisibility(View.VISIBLE);
        } else if (poiListVisibility == View.INVISIBLE) {
            poiListView.setVisibility(View.INVISIBLE);
        }

        String arrowPanelStateString = savedInstanceState.getString("arrowState");
        // valueOf throws if arrowState is missing or is not a Direction name; onSaveInstanceState
        // always writes one.
        ArrowPanel.Direction arrowPanelState = ArrowPanel.Direction.valueOf(arrowPanelStateString);
        arrowPanel.setState(arrowPanelState);
    }

    @Override
    public void onResume() {
        AppState.instance.active = true;
        // While a journal is being recorded, location updates are restarted on each resume.
        if (AppData.getInstance().isRecordingJournal()) {
            LocationTracker.instance.restartLocationUpdates(5000L);
        }

        super.onResume();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("selectedPoi", panelController.currentPoiId);
        outState.putBoolean("prevVisible", panelController.prevButton.getVisibility() == View.VISIBLE);
        outState.putBoolean("nextVisible", panelController.nextButton.getVisibility() == View.VISIBLE);
        outState.putInt("poiListVisibility", poiListView.getVisibility());
        if (AppData.getInstance().getSelectedRoute() != null) {
            outState.putString("routeName", AppData.getInstance().getSelectedRoute().name);
        }
        outState.putString("arrowState", arrowPanel.getState().name());
    }

    /**
     * Returns an icon only when the logo view exists and the system bar is in use, otherwise null.
     * The city logo comes first. Next is the first destination background, taken from the loaded
     * destination or else the stored preference, with "mobile" replaced by "tablet". Last is a
     * plain ColorDrawable of a fixed colour.
     */
    @Override
    public final Drawable getIcon() {
        ImageView ll = findViewById(R.id.agLogo);

        if (ll != null && useSystemBar) {

            // Side effect: the logo view is made fully opaque whenever this branch runs.
            ll.setAlpha(1f);

            Drawable logo = loadCityLogoDrawable();
            if (logo != null) {
                return logo;
            }

            Drawable icon = null;

            String destinationImages = null;

            if (AppData.getInstance().getDestination() != null && androidx.recyclerview.widget.ViewHelpers.destinationImages() != null) {
                String[] backgrounds = androidx.recyclerview.widget.ViewHelpers.destinationImages();
                if (null != backgrounds && backgrounds.length > 0) {
                    destinationImages = backgrounds[0];
                }
            } else {
                destinationImages = PreferenceStore.instance.getDestinationImage();
            }

            // A literal "null" string is treated like no image.
            if (null != destinationImages && !destinationImages.isEmpty() && !destinationImages.equals("null")) {
                destinationImages = destinationImages.replace("mobile", "tablet");
                icon = AppData.getInstance().getBackgroundImageByName(destinationImages, null, null, true, true, true, false);
            }

            if (icon == null) {
                return new ColorDrawable(-1151311776);
            }

            return icon;
        }

        return null;
    }

    /**
     * selectedCount is updated from the new list before the adapter is refilled, and the options
     * menu is invalidated so it is rebuilt with the new count.
     */
    public final void setPoiList(ArrayList<PoiMapItem> pois) {
        AdvertisementManager.getInstance().collectMarketingAds(pois);
        selectedCount = pois.size();
        supportInvalidateOptionsMenu();

        poiAdapter.clear();
        poiAdapter.addAll(pois);
        poiAdapter.notifyDataSetChanged();
    }

    // scrolls the filter bar while one of its arrows is held down
    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        HorizontalScrollView hizcroll = findViewById(R.id.filterScroll);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A repeated down press while an animation runs is consumed without starting
                // another.
                if (!touchScrolling) {
                    if (v.getTag().equals("ipla")) {
                        scrollAnimator = ObjectAnimator.ofInt(hizcroll, "scrollX", -3000);
                        scrollAnimator.setDuration(3000);
                        scrollAnimator.start();
                    } else if (v.getTag().equals("ipra")) {
                        scrollAnimator = ObjectAnimator.ofInt(hizcroll, "scrollX", 3000);
                        scrollAnimator.setDuration(3000);
                        scrollAnimator.start();
                    }
                    touchScrolling = true;
                    return true;
                } else {
                    return true;
                }


            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (scrollAnimator != null) {
                    scrollAnimator.cancel();
                    scrollAnimator = null;
                }
                v.invalidate();
                touchScrolling = false;
                return true;
        }
        return true;
    }

    /** Shows a short message at the top of the screen for about the given time (the route editor's hints). */
    public abstract void showHint(long millis, String message);
}
