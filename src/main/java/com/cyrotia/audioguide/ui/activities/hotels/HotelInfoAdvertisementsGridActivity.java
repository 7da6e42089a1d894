/*
 * Shows advertisements in a grid, with a search bar and a filter popup. The ads come from
 * AdvertisementManager, narrowed by the campaign ids in the intent and by the current special
 * type. onCreate reads the intent extras and sets up the views. onStart picks the ads, works out
 * distance labels, builds a new adapter and calls updateResults. updateResults combines the stored
 * search word and the selected filter rows into a result list, and TaskHandleFilterList puts that
 * list into the adapter items. The word and the selections are kept in the AppData singleton:
 * globally when there is no lastNodeId, otherwise in a FilterWrapper stored under that node id.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import app.monitor.AppState;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.hotels.adapters.AdvertisementsAdapter;
import advertisements.AdvertisementItem;
import advertisements.AdvertisementManager;
import core.FilterPopupListener;
import eventbus.Subscribe;
import app.listeners.EditorActionListener;
import app.listeners.FilterTextWatcher;
import app.listeners.SearchTextWatcher;
import app.guide.model.PoiMapItem;
import app.hotels.listeners.GuidePopup;
import app.hotels.listeners.ListItem;
import app.hotels.listeners.MenuPopup;
import app.tasks2.DispatchRunnable;
import app.task.ResultEvent;
import tasks.TaskHandleFilterList;
import app.trust.ClickGuard;
import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.FilterWrapper;
import com.cyrotia.audioguide.data.ResourceProvider;
import com.cyrotia.audioguide.data.couch.UserCacheDb;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.Callback;
import com.cyrotia.audioguide.ui.activities.CommonServicesListFragment;
import com.cyrotia.audioguide.ui.activities.FastMapActivity;
import com.cyrotia.audioguide.ui.activities.IconProvider;
import com.cyrotia.audioguide.ui.activities.Tuning;
import com.cyrotia.audioguide.ui.components.DistancePoiNotificationView;
import com.cyrotia.mtg.model.hotel.Node;
import com.cyrotia.mtg.model.misc.AdsNodeTagIndex;
import com.cyrotia.mtg.model.mobile.ActionLog;
import com.cyrotia.mtg.model.mobile.LatLng;
import com.cyrotia.utils.hotels.HotelCallbackAdapter;
import com.cyrotia.utils.hotels.MultiModeAsyncTask;

import java.io.File;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Filter rows and search words are read from and written to AppData, keyed by lastNodeId, so any
 * instance opened for the same node sees the same selections and word.
 */
public class HotelInfoAdvertisementsGridActivity extends AGActionBarActivity implements TagClickListener, Callback, IconProvider {
    public RecyclerView recyclerView;
    public AdvertisementsAdapter poiAdapter;
    public DistancePoiNotificationView distanceView;
    /**
     * A new popup is created on each call to showFilterPopup and the field is null until then, so
     * updateResults checks it for null before each use.
     */
    public GuidePopup filterView;
    /** The content panel; the filter popup is shown over its window. */
    public View leftPanelLayout;
    /**
     * Number of grid columns, chosen in onCreate: the ads_grid_col_count resource for round lists,
     * the computed column layout when the filter bar is used, and grid_list_col_count otherwise.
     */
    public int spanCount;
    public GridLayoutManager gridLayoutManager;

    public boolean useFilterBar = true;
    /**
     * Packed ARGB defaults. getIcon replaces each one whenever a node or gallery colour string
     * parses; onStart hands fontColor and gradientColor to the adapter.
     */
    public int gradientColor = -10395039;
    public int fontColor = Color.WHITE;
    public int backgroundColor = -2039584;
    /**
     * The word applied by updateResults, which reloads it from AppData before filtering.
     */
    public String searchWord = "";
    /**
     * When true, clearAds goes back instead of running a new search.
     */
    public boolean startedBySearch = false;

    /**
     * True when the intent's listViewType is ROND.
     */
    public boolean isRoundList = false;
    public String activityTitle = null;
    /**
     * Saved in onStop from the layout manager.
     */
    public int firstVisiblePosition;

    /**
     * Campaign ids from the advList extra. When not null, onStart keeps only the ads whose
     * campaignId is in this list; showOnMap also passes it on as poiList.
     */
    public ArrayList advIds;
    /**
     * Set by clearFilter so that the next search-word task result does not call updateResults a
     * second time; onAsyncTaskResult clears it once it has been used.
     */
    public boolean skipNextRefresh;
    /**
     * onStart keeps only the ads whose speType equals this value, unless it is null or ALL.
     */
    public String speType = null;

    public List allAds;
    /**
     * allAds narrowed by speType. This is the base list when no filter row is selected.
     */
    public List filteredAds;
    /**
     * One list shared by the adapter and TaskHandleFilterList, which fills it from the results.
     */
    public final ArrayList items = new ArrayList();
    private static final ArrayList instructionsHolder = new ArrayList();
    public ClickGuard clickGuard;
    public static final SecureRandom random = new SecureRandom();
    /**
     * A single shared builder used for every distance label. It is emptied before each use, and
     * toString makes a separate String for each label.
     */
    public static final StringBuilder distanceBuilder = new StringBuilder();
    public static final String kilometersUnit;
    public static final String metersUnit;
    public final HashMap filterCache = new HashMap();
    /**
     * Integer ids of filteredAds, rebuilt in onStart. getFilterItems reads this list, so it can
     * only be called after onStart has set it.
     */
    public ArrayList campaignIds;
    /**
     * Rebuilt by each updateResults call and passed to the filter task as the filtered items.
     */
    public ArrayList searchResults;
    public ArrayList pendingResults;
    public ArrayList<Boolean> cachedAds;

    /**
     * Turns the top two levels of a tag tree into ListItem rows. Each child tag becomes a row and
     * each grandchild becomes an entry in that row's comments list; children holds the tag's
     * campaign ids. Rows go to the global map filter when nodeId is null, otherwise to the
     * FilterWrapper stored under nodeId, which getFilterItems creates first. Tags below the second
     * level are not read.
     */
    public static void addFilterNodes(String nodeId, AdsNodeTagIndex adsNodeTagIndex){
        // An index with no child tags adds nothing.
        if(!adsNodeTagIndex.getChildTags().isEmpty()){

            Iterator it = adsNodeTagIndex.getChildTags().keySet().iterator();
            while (it.hasNext()){
                String key = (String) it.next();
                AdsNodeTagIndex el = (AdsNodeTagIndex) adsNodeTagIndex.getChildTags().get(key);
                ListItem node = new ListItem(0);
                node.nodeId = el.getDictionaryNodeId();
                //node name
                String id = el.getDictionaryNodeId();
                // A dictionary id split into exactly two parts by a dash is reduced to the second
                // part, so an id like x-42 gives 42; ids with no dash, or with more than one dash,
                // are used whole.
                String res[] = id.split("-");
                if(res.length == 2){
                    id = res[1];
                }
                // Expects the destination to hold a node for every tag id, because getName is
                // called on the result with no null check.
                node.label = AppData.getInstance().getDestination().getNodeById(id).getName();
                // The row remembers the tag's key in the parent tag map.
                node.commentKey = key;
                // A separate list copied from the tag's campaign ids; updateResults adds these ids
                // to its set when the row is selected.
                node.children = new ArrayList(el.getCampaignIds());

                Iterator it2 = el.getChildTags().keySet().iterator();
                while (it2.hasNext()){
                    String key2 = (String) it2.next();
                    AdsNodeTagIndex el2 = (AdsNodeTagIndex) el.getChildTags().get(key2);
                    ListItem node2 = new ListItem(0);
                    node2.nodeId = el2.getDictionaryNodeId();
                    //node name
                    String id2 = el2.getDictionaryNodeId();
                    String res2[] = id2.split("-");
                    if(res2.length == 2){
                        id2 = res2[1];
                    }
                    node2.label = AppData.getInstance().getDestination().getNodeById(id2).getName();
                    node2.commentKey = key2;
                    node2.children = new ArrayList(el2.getCampaignIds());

                    // Grandchild tags become nested entries under their parent row, not rows of
                    // their own.
                    node.getComments().add(node2);
                }

                if(nodeId == null) {
                    AppData.getInstance().getMapFilter().add(node);
                }else {
                    ((FilterWrapper) AppData.getInstance().getMapOfNodeFilters().get(nodeId)).getListOfItems().add(node);
                }
            }

        }

        if(nodeId == null){
            AppData.getInstance().getMapFilter();
        }else {
            ((FilterWrapper) AppData.getInstance().getMapOfNodeFilters().get(nodeId)).getListOfItems();
        }
    }

    /**
     * Returns the filter rows for the current scope: the global map filter when there is no
     * lastNodeId, otherwise the list inside that node's FilterWrapper. To build the rows it clones
     * the cached ad tag index, so the shared cache is not changed. It keeps only tags of campaigns
     * in campaignIds, reduces the tree levels and converts the result with addFilterNodes.
     */
    public final List getFilterItems() {

        if (lastNodeId == null || lastNodeId.isEmpty()) {
            // The global list is built only when it is null. Once set, even to an empty list, it
            // is returned as it is on later calls.
            if (AppData.getInstance().getMapFilter() == null) {
                AppData.getInstance().setMapFilter(new ArrayList<ListItem>());
                // With no campaigns the new list stays empty.
                if (!campaignIds.isEmpty()) {
                    try {
                        AdsNodeTagIndex adsNodeTagIndex = (AdsNodeTagIndex) AppData.getInstance().getFilterAdsCache().clone();

                        adsNodeTagIndex.filterByCampaignIds(new HashSet(campaignIds));

                        adsNodeTagIndex.reduceTreeLevels();

                        addFilterNodes(null, adsNodeTagIndex);

                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                    }
                }
            }
            return AppData.getInstance().getMapFilter();
        }

        // The node map, the node's wrapper and its list are each created when first needed, so the
        // later lookups under lastNodeId cannot return null.
        if (AppData.getInstance().getMapOfNodeFilters() == null) {
            AppData.getInstance().setMapOfNodeFilters(new HashMap<>());
        }

        if(AppData.getInstance().getMapOfNodeFilters().get(lastNodeId) == null){
            AppData.getInstance().getMapOfNodeFilters().put(lastNodeId, new FilterWrapper());
        }

        if(((FilterWrapper) AppData.getInstance().getMapOfNodeFilters().get(lastNodeId)).getListOfItems() == null){
            ((FilterWrapper) AppData.getInstance().getMapOfNodeFilters().get(lastNodeId)).setListOfItems(new ArrayList<ListItem>());
        }

        // Unlike the global list, a node's list is rebuilt whenever it is empty. A tree that gives
        // no rows is therefore built again on every call.
        if (((FilterWrapper) AppData.getInstance().getMapOfNodeFilters().get(lastNodeId)).getListOfItems().isEmpty() && !campaignIds.isEmpty()) {
            try {
                AdsNodeTagIndex adsNodeTagIndex = (AdsNodeTagIndex) AppData.getInstance().getFilterAdsCache().clone();

                adsNodeTagIndex.filterByCampaignIds(new HashSet(campaignIds));

                adsNodeTagIndex.reduceTreeLevels();

                addFilterNodes(lastNodeId, adsNodeTagIndex);

            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }

        return ((FilterWrapper) AppData.getInstance().getMapOfNodeFilters().get(lastNodeId)).getListOfItems();
    }

    /**
     * Returns the stored word for the current scope. Where no word is stored yet it first stores
     * an empty string, so callers can call isEmpty without a null check.
     */
    public final String getSearchWord2() {
        if (lastNodeId == null || lastNodeId.isEmpty()) {
            if (AppData.getInstance().getMapSearchWordFilter() == null) {
                AppData.getInstance().setMapSearchWordFilter("");
            }
            return AppData.getInstance().getMapSearchWordFilter();
        }

        if (AppData.getInstance().getMapOfNodeFilters() == null) {
            AppData.getInstance().setMapOfNodeFilters(new HashMap<>());
        }

        if(AppData.getInstance().getMapOfNodeFilters().get(lastNodeId) == null){
            AppData.getInstance().getMapOfNodeFilters().put(lastNodeId, new FilterWrapper());
        }

        if (((FilterWrapper) AppData.getInstance().getMapOfNodeFilters().get(lastNodeId)).getSearchWord() == null) {
            ((FilterWrapper) AppData.getInstance().getMapOfNodeFilters().get(lastNodeId)).setSearchWord("");
        }

        return ((FilterWrapper) AppData.getInstance().getMapOfNodeFilters().get(lastNodeId)).getSearchWord();
    }

    /**
     * True when the stored word is not empty or when any row is selected. A row with nested
     * entries counts only through them, and its own selected flag is ignored; a row without nested
     * entries counts by its own flag.
     */
    public final boolean hasActiveFilter() {
        String currentSearchWord = getSearchWord2();
        if (currentSearchWord != null && !currentSearchWord.isEmpty()) {
            return true;
        } else {
            boolean filterActive = false;
            for (ListItem node : (List<ListItem>) getFilterItems()) {
                if (filterActive) {
                    break;
                }

                if (node.getComments().size() > 0) {
                    boolean subFilterActive = false;
                    for (ListItem child : (ArrayList<ListItem>) node.getComments()) {
                        if (subFilterActive) {
                            break;
                        }

                        if (child.selected) {
                            filterActive = true;
                            subFilterActive = true;
                            break;
                        }
                    }
                } else if (node.selected) {
                    filterActive = true;
                    break;
                }
            }
            return filterActive;
        }
    }

    /**
     * Works out which ads to show from the stored word and the selected rows. Selected rows and
     * nested entries add their campaign ids to one set, so an ad reached from several rows appears
     * once. If any ids were collected, the results are those ads, filtered by the word. If none
     * were, the results are the ads in filteredAds that match the word, or no list at all when the
     * word is empty.
     */
    public final void updateResults() {
        {
            boolean isFilterActive = false;

            // Reads the word without creating any AppData entries; when nothing is stored, the
            // previous value of searchWord is kept.
            if (lastNodeId == null || lastNodeId.isEmpty()) {
                if (AppData.getInstance().getMapSearchWordFilter() != null) {
                    searchWord = AppData.getInstance().getMapSearchWordFilter();
                }
            } else {
                if (AppData.getInstance().getMapOfNodeFilters() != null && AppData.getInstance().getMapOfNodeFilters().get(lastNodeId) != null) {
                    if (((FilterWrapper) AppData.getInstance().getMapOfNodeFilters().get(lastNodeId)).getSearchWord() != null) {
                        searchWord = ((FilterWrapper) AppData.getInstance().getMapOfNodeFilters().get(lastNodeId)).getSearchWord();
                    }
                }
            }

            HashSet newFilterIds = new HashSet();
            for (ListItem node : (List<ListItem>) getFilterItems()) {

                // A selected parent row adds its own ids here even when it has nested entries,
                // unlike in hasActiveFilter.
                if (node.selected) {
                    newFilterIds.addAll(node.children);
                    isFilterActive = true;
                }

                for (ListItem child : (ArrayList<ListItem>) node.getComments()) {
                    if (child.selected) {
                        newFilterIds.addAll(child.children);
                        isFilterActive = true;
                    }
                }
            }

            int numResults = 0;
            // Both lists are created once and emptied on every call, so the task gets the same
            // searchResults object each time.
            if (searchResults == null) {
                searchResults = new ArrayList();
            }
            searchResults.clear();
            if (pendingResults == null) {
                pendingResults = new ArrayList();
            }
            pendingResults.clear();

            if (newFilterIds.size() > 0) {
                for (Iterator<Integer> it = (Iterator<Integer>) newFilterIds.iterator(); it.hasNext(); ) {
                    Integer campaignId = it.next();
                    // Ids are looked up as strings, and an id with no advertisement is skipped.
                    AdvertisementItem advItem = AdvertisementManager.getInstance().findAdvertisement(campaignId.toString());
                    if (advItem != null) {
                        if (searchWord.isEmpty()) {
                            numResults++;
                            searchResults.add(advItem);
                        } else {
                            if (advItem.title != null) {
                                // The title is lower-cased with the configured locale and the word
                                // with the default locale, and any substring matches: for example,
                                // the word Spa matches the title Day spa.
                                if (advItem.title.toLowerCase(getResources().getConfiguration().locale).contains(searchWord.toLowerCase())) {
                                    numResults++;
                                    searchResults.add(advItem);
                                }
                            } else {
                                // When the ad has no title, its name is looked up and, if it
                                // matches, saved as the title, so later searches use the title.
                                String advName = AdvertisementManager.getInstance().getAdvertisementName(campaignId.toString());
                                if (advName != null && advName.toLowerCase(getResources().getConfiguration().locale).contains(searchWord.toLowerCase())) {
                                    numResults++;
                                    advItem.title = advName;
                                    searchResults.add(advItem);
                                }
                            }
                        }
                    }
                }
                // The label shows how many ads matched.
                if(filterView != null && filterView.cancelLabel != null) {
                    filterView.cancelLabel.setText("" + numResults);
                }
            } else {
                if (searchWord.isEmpty()) {
                    // No selection and an empty word: the count is the size of filteredAds,
                    // searchResults stays empty and isFilterActive stays false.
                    numResults = filteredAds.size();
                }else{
                    for (Iterator it = filteredAds.iterator(); it.hasNext(); ) {
                        AdvertisementItem advItem = (AdvertisementItem) it.next();

                        if (advItem.title != null) {
                            if (advItem.title.toLowerCase(getResources().getConfiguration().locale).contains(searchWord.toLowerCase())) {
                                numResults++;
                                searchResults.add(advItem);
                            }
                        } else {
                            String advName2 = AdvertisementManager.getInstance().getAdvertisementName(advItem.campaignId);
                            if (advName2 != null && advName2.toLowerCase(getResources().getConfiguration().locale).contains(searchWord.toLowerCase())) {
                                numResults++;
                                advItem.title = advName2;
                                searchResults.add(advItem);
                            }
                        }
                    }
                    // A non-empty word counts as an active filter even when nothing matches.
                    isFilterActive = true;
                }
                if(filterView != null && filterView.cancelLabel != null) {
                    filterView.cancelLabel.setText("" + numResults);
                }
            }

            // The three labels for the task: advertisements, filter and result, in that order.
            String[] labels = {getResources().getString(R.string.hotel_info_ads_advertisements),
                    getResources().getString(R.string.hotel_info_ads_filter),
                    getResources().getString(R.string.hotel_info_ads_result)};
            // The task gets the shared items list, the adapter, the node key, the full list, the
            // matches and whether a filter is active.
            TaskHandleFilterList task2 = new TaskHandleFilterList();
            task2.filterActive = isFilterActive;
            task2.adapterItems = items;
            task2.adapter = poiAdapter;
            task2.filterKey = lastNodeId;
            task2.allItems = filteredAds;
            task2.filteredItems = searchResults;
            task2.labels = labels;
            task2.execute(new Void[0]);


            if (isFilterActive) {
                if(filterView != null && filterView.iconView != null) {
                    filterView.iconView.setVisibility(View.VISIBLE);
                }
            } else {
                if(filterView != null && filterView.iconView != null) {
                    filterView.iconView.setVisibility(View.GONE);
                }
            }

            if(filterView != null && filterView.cancelLabel != null) {
                if (isFilterActive) {
                    filterView.cancelLabel.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE rather than GONE, so the label keeps its place in the layout.
                    filterView.cancelLabel.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Builds a new popup in the stored grid or list style, sized for the current number of rows.
     * The two branches differ only in the last argument, which equals useFilterBar.
     */
    public final void showFilterPopup(View view) {
        if (useFilterBar) {
            this.filterView = new GuidePopup(this, 0, getFilterItems().size(), AppData.getInstance().getFilterViewPresentation(), true);
        } else {
            this.filterView = new GuidePopup(this, 0, getFilterItems().size(), AppData.getInstance().getFilterViewPresentation(), false);
        }
        boolean hasFilter = false;
        for (ListItem node : (List<ListItem>) getFilterItems()) {

            // Row width in pixels is itemWidthDp times density, cut to a whole number; for
            // example, 100 dp at density 2.0 gives 200. index gets the same value.
            node.count = (int) (this.filterView.itemWidthDp * this.filterView.density);
            node.index = node.count;
            // The popup's list holds the same ListItem objects that AppData stores.
            this.filterView.roomList.add(node);

            // Uses the same rule as hasActiveFilter: a row with nested entries is active only
            // through a selected entry.
            if (node.getComments().size() > 0) {
                boolean subFilter = false;
                for (ListItem child : (ArrayList<ListItem>) node.getComments()) {
                    if (subFilter) {
                        break;
                    }

                    if (child.selected) {
                        hasFilter = true;
                        subFilter = true;
                    }
                }
            } else if (node.selected) {
                hasFilter = true;
            }
        }

        this.filterView.searchField.setText(getSearchWord2());

        if (!this.getSearchWord2().isEmpty()) {
            hasFilter = true;
        }

        // The label shows the saved count of filtered results only when a filter or word is active
        // and a count has been stored for the current scope.
        this.filterView.cancelLabel.setVisibility(View.INVISIBLE);

        String poiNbr;

        if (lastNodeId == null || lastNodeId.isEmpty()) {
            poiNbr = AppData.getInstance().getMapPOIFiltered();
        } else {
            poiNbr = null;
            if (AppData.getInstance().getMapOfNodeFilters() != null && AppData.getInstance().getMapOfNodeFilters().get(lastNodeId) != null) {
                poiNbr = ((FilterWrapper) AppData.getInstance().getMapOfNodeFilters().get(lastNodeId)).getNbrPOIFiltered();
            }
        }

        if (hasFilter && poiNbr != null) {
            this.filterView.cancelLabel.setVisibility(View.VISIBLE);
            this.filterView.cancelLabel.setText(poiNbr);
        }

        this.filterView.listener = new FilterPopupListener(this, view);

        // Resetting the guard means the first click in the new popup is not held back by an
        // earlier one.
        clickGuard.lastClickTime = 0L;

        // The watcher is created with mode 3, while the toolbar search field in onCreate uses mode
        // 1.
        this.filterView.searchField.addTextChangedListener(new FilterTextWatcher(this, 3));

        int orientation = getResources().getConfiguration().orientation;
        this.filterView.show(0, view);

        // The dismiss listener is attached after show has been called.
        this.filterView.popupWindow.setOnDismissListener(
                new androidx.appcompat.view.menu.PopupDismissListener(this, 1));
        if(this.filterView.iconView != null) {
            if (hasFilter) {
                this.filterView.iconView.setVisibility(View.VISIBLE);
            } else {
                this.filterView.iconView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public final Drawable getIcon() {
        Drawable drawable = null;
        if (useFilterBar) {
            Node node = AppData.getInstance().getNodeById(lastNodeId);
            String backgroundColor = (node != null && node.getGalleryBGColor() != null) ? node.getGalleryBGColor() : getGalleryBgColor();
            String fontColor = (node != null && node.getGalleryFontColor() != null) ? node.getGalleryFontColor() : getGalleryFontColor();
            String gradientColor = (node != null && node.getGalleryGradientBGColor() != null) ? node.getGalleryGradientBGColor() : getGalleryGradientColor();
            try {
                // These fields are also read in onStart, so the parsed colours reach the adapter
                // only if getIcon ran before it.
                this.backgroundColor = Color.parseColor(backgroundColor);
            } catch (Exception ignored) {
            }
            try {
                this.fontColor = Color.parseColor(fontColor);
            } catch (Exception ignored) {
            }
            try {
                this.gradientColor = Color.parseColor(gradientColor);
            } catch (Exception ignored) {
            }
            drawable = new ColorDrawable(this.backgroundColor);
        }
        return drawable;
    }

    /**
     * Empties the search field, then either goes back when the screen was opened by a search, or
     * runs searchAds, which stores the empty word and refreshes.
     */
    public void clearAds(View view) {
        ((EditText)this.findViewById(R.id.search_field_3_ads)).setText("");
        if (this.startedBySearch) {
            this.onBackPressed();
            return;
        }
        this.searchAds(view);
    }
    /**
     * Clears every selection, including nested entries, and the stored word for the current scope,
     * then redraws the popup grid and refreshes the results.
     */
    public void clearFilter(View view) {
        Iterator<ListItem> iterator = getFilterItems().iterator();
        while (iterator.hasNext()) {
            ListItem roomType = iterator.next();
            if (roomType.getComments().size() > 0) {
                Iterator<ListItem> iterator2 = roomType.getComments().iterator();
                while (iterator2.hasNext()) {
                    iterator2.next().selected = false;
                }
            }
            roomType.selected = false;
        }
        // Set before the popup's search field is emptied, so the next
        // TaskHandleQuickClickOnSearchWord result skips its refresh; this method refreshes itself
        // at the end.
        this.skipNextRefresh = true;
        this.filterView.searchField.setText("");

        if (lastNodeId == null || lastNodeId.isEmpty()) {
            AppData.getInstance().setMapSearchWordFilter("");
        } else {
            if (AppData.getInstance().getMapOfNodeFilters() != null && AppData.getInstance().getMapOfNodeFilters().get(lastNodeId) != null) {
                if (((FilterWrapper) AppData.getInstance().getMapOfNodeFilters().get(lastNodeId)).getSearchWord() != null) {
                    ((FilterWrapper) AppData.getInstance().getMapOfNodeFilters().get(lastNodeId)).setSearchWord("");
                }
            }
        }

        // Notifies the adapter and then sets it on the grid again, so the cleared checkboxes are
        // drawn.
        this.filterView.roomAdapter.notifyDataSetChanged();
        this.filterView.gridView.setAdapter(this.filterView.roomAdapter);
        this.updateResults();
    }

    public void clearSearch(View view) {
        this.clearAds(view);
    }

    // Only records the time of the last accepted click (at most one per second).
    @Override
    public final void onTagClick(View view, String id) {
        long newTime = SystemClock.elapsedRealtime();
        // startedAt moves forward only when more than 1000 ms of elapsedRealtime have passed;
        // clicks at 5000 and 5600 leave it at 5000.
        if (newTime - this.startedAt > 1000) {
            this.startedAt = newTime;
        }
    }

    @Override
    public final void invoke() {
        this.showFilterPopup(this.menuLayout);
        new MultiModeAsyncTask(this.menuPopup).execute(new MenuPopup[0]);
    }

    public void hideFilter(View view) {
        if (this.filterView != null) {
            this.filterView.popupWindow.dismiss();
        }
    }

    @Override
    @Subscribe
    public void onAsyncTaskResult(ResultEvent event) {
        super.onAsyncTaskResult(event);

        if (event.message.equals("Executed TaskHandleQuickClickOnSearchWord")) {
            if (!this.skipNextRefresh) {
                this.updateResults();
            } else {
                this.skipNextRefresh = false;
            }
            this.clickGuard.lastClickTime = 0L;
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        displayMetrics = getResources().getDisplayMetrics();
        setContentView(R.layout.activity_vertical_list);
        leftPanelLayout = findViewById(R.id.activity_content);
        displayMetrics = getResources().getDisplayMetrics();
        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            this.activityTitle = extras.getString("activityTitle");
            this.lastNodeId = extras.getString("nodeId");
            this.startedBySearch = extras.getBoolean("startedBySearch");
            // Round list layout is used only when listViewType equals ROND; a missing extra gives
            // false.
            this.isRoundList = "ROND".equals(extras.getString("listViewType"));
            useFilterBar = true;

            // A known node replaces the title from the extras with its own name. Each opening with
            // a node id saves an Open action log, stamped with the current time, to UserCacheDb.
            if (lastNodeId != null) {
                Node node = AppData.getInstance().getNodeById(this.lastNodeId);
                if (node != null) {
                    this.activityTitle = node.getName();
                    if (node.getLink() != null && node.getLink().getParams() != null) {
                        "SPE".equals(node.getLink().getParams().get("type"));
                    }
                }
                ActionLog actionLog = new ActionLog();
                actionLog.setDate(new Date().getTime());
                actionLog.setObjecttype(ActionLog.ObjectType.Node);
                actionLog.setObjectAction(ActionLog.ObjectAction.Open);
                actionLog.setObjectId(this.lastNodeId);
                UserCacheDb.getInstance(this).saveActionLog(actionLog);
            }
            // May be null, in which case onStart shows all advertisements.
            advIds = extras.getStringArrayList("advList");
            speType = AppData.getInstance().getCurrentSpeType();
        }

        if (useFilterBar) {
            findViewById(R.id.search_bar_container_ads).setVisibility(View.VISIBLE);
            EditText searchText = this.findViewById(R.id.search_field_3_ads);
            // The watcher gets the field itself and mode 1.
            searchText.addTextChangedListener(new SearchTextWatcher(this, searchText, 1));

            // The clear-search flag is used once: the word is emptied and the flag is reset.
            if (AppData.getInstance().isClearSearch()) {
                this.searchWord = "";
                AppData.getInstance().setClearSearch(false);
            }
            searchText.setText(this.searchWord);
            searchText.setOnFocusChangeListener(new FocusClearListener(searchText, 0));
            searchText.setOnEditorActionListener(new EditorActionListener(this, 1));
        }

        // The services fragment is added only on a fresh creation. After recreation the fragment
        // manager restores it under the tag 777, so it is looked up instead of being added twice.
        if (bundle == null) {
            File cacheFile = new File(AppState.getStoragePath() + File.separator + "servicesCache.json");
            // The services panel needs a non-empty cache file or a network connection; otherwise
            // services are turned off.
            if ((cacheFile.exists() && cacheFile.length() != 0) || AppState.isNetworkAvailable()) {

                CommonServicesListFragment servicesFragment = new CommonServicesListFragment();
                this.sideFragment = servicesFragment;
                servicesFragment.parentActivity = this;
                servicesFragment.cacheFile = cacheFile;

                FragmentManager fragmentManager = this.getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.add(R.id.activity_content, this.sideFragment, "777");
                transaction.commit();
            } else {
                this.servicesEnabled = false;
            }
        } else {
            try {
                // If no fragment was restored, findFragmentByTag returns null and the assignment
                // throws; the catch ignores this.
                this.sideFragment = (CommonServicesListFragment) this.getSupportFragmentManager().findFragmentByTag("777");
                this.sideFragment.parentActivity = this;
            } catch (Exception ignored) {
            }
        }

        splashShown = true;
        wasLoaded = false;

        String toolbarText = (this.activityTitle != null) ? this.activityTitle : this.getResources().getString(R.string.hotel_info_ads_title);

        this.updateToolbarTitle(toolbarText);

        this.adjustCardLayout();

        this.findViewById(R.id.logo).setVisibility(View.GONE);

        StringBuffer buffer = new StringBuffer();
        for (int index = 0; index < 5; index++) {
            buffer.append("0123456789abcdefghiklmnopqrstuvwxyz".charAt(HotelInfoAdvertisementsGridActivity.random.nextInt(35)));
        }

        int screenWidth = AGActionBarActivity.displayMetrics.widthPixels;

        // Round lists take priority over the filter bar when choosing the column count.
        this.spanCount = 1;
        if (this.isRoundList) {
            this.spanCount = this.getResources().getInteger(R.integer.ads_grid_col_count);
        } else if (useFilterBar) {
            this.spanCount = this.computeColumnLayout().count;
        } else {
            this.spanCount = this.getResources().getInteger(R.integer.grid_list_col_count);
        }

        this.distanceView = this.findViewById(R.id.distance_poi_notification);
        this.distanceView.setDistancePoiChangeListener(new HotelCallbackAdapter(this));
        this.distanceView.refresh();

        this.recyclerView = this.findViewById(R.id.poiList);
        this.recyclerView.setNestedScrollingEnabled(false);
        this.gridLayoutManager = new GridLayoutManager(this, this.spanCount);
        this.gridLayoutManager.setSmoothScrollbarEnabled(true);

        for (AdvertisementItem advertisementItem : (ArrayList<AdvertisementItem>) this.items) {
            advertisementItem.priority = 4;
        }
        // The span lookup lets some positions take a different number of columns.
        this.gridLayoutManager.setSpanSizeLookup(new HotelInfoSpanLookup(this, 0));

        this.recyclerView.setLayoutManager(this.gridLayoutManager);

        // showFilterPopup and onAsyncTaskResult both use this guard, so they expect onCreate to
        // have run.
        this.clickGuard = new ClickGuard();
        this.clickGuard.lastClickTime = 0L;
    }


    @Override
    public final void onStart() {
        super.onStart();

        ArrayList advIds = this.advIds;
        if (advIds != null) {
            List allAdvertisements = AdvertisementManager.getInstance().advertisements;
            ArrayList selectedAds = new ArrayList();
            for (AdvertisementItem advItem : (List<AdvertisementItem>) allAdvertisements) {
                // Campaign ids are compared as strings against the advList extra.
                if (advIds.contains(advItem.campaignId)) {
                    selectedAds.add(advItem);
                }
            }
            this.allAds = selectedAds;
        } else {
            // Refers to the manager's own list rather than a copy.
            this.allAds = AdvertisementManager.getInstance().advertisements;
        }

        // Half the spacing on each side, so the outer gap plus each item's own spacing matches the
        // gaps between items.
        int paddingLeft = AGActionBarActivity.spacingPx / 2;
        int paddingRight = paddingLeft;

        this.recyclerView.setPadding(paddingLeft, 0, paddingRight, 0);
        // Layout mode 0 fixes the search bar at 40 dp; at density 3.0 that is 120 px.
        if (layoutSizeMode == 0) {
            ((RelativeLayout) this.findViewById(R.id.search_bar_container_ads)).getLayoutParams().height = (int) (AGActionBarActivity.displayMetrics.density * 40);
        }
        int resourceId = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            int statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }

        Tuning layoutTuning = this.computeColumnLayout();
        layoutTuning.count = this.spanCount;

        // Needed width is columns times item width (ratio) plus (spanCount + 1) gaps. For example,
        // 3 columns of 300 px with 16 px spacing need 964 px; on a 900 px screen, ratio shrinks to
        // (900 - 64) / 3, which is 278 after integer division.
        float totalWidth = ((float) this.spanCount) * layoutTuning.ratio + (float) ((this.spanCount + 1) * AGActionBarActivity.spacingPx);
        int availableWidth = AGActionBarActivity.displayMetrics.widthPixels;
        if (totalWidth > (float) availableWidth) {
            layoutTuning.ratio = (availableWidth - (this.spanCount + 1) * AGActionBarActivity.spacingPx) / this.spanCount;
        }

        List<AdvertisementItem> source = this.allAds;
        String speType = this.speType;
        if (speType != null && !speType.equals("ALL")) {
            ArrayList filtered = new ArrayList();
            for (AdvertisementItem adv : source) {
                if (speType.equals(adv.speType)) {
                    filtered.add(adv);
                }
            }
            source = filtered;
        }
        this.filteredAds = source;

        float density = AGActionBarActivity.displayMetrics.density;
        int textColor = this.fontColor;
        int backgroundColor = this.gradientColor;

        HashMap titleMap = new HashMap();
        // Each campaignId must be a decimal integer string, because parseInt throws
        // NumberFormatException otherwise.
        this.campaignIds = new ArrayList();
        for (AdvertisementItem advItem : (List<AdvertisementItem>) this.filteredAds) {
            this.campaignIds.add(Integer.parseInt(advItem.campaignId));
            String location = advItem.landing;
            String metersLabel = HotelInfoAdvertisementsGridActivity.metersUnit;
            String kmLabel = HotelInfoAdvertisementsGridActivity.kilometersUnit;
            StringBuilder distBuilder = HotelInfoAdvertisementsGridActivity.distanceBuilder;
            String distanceLabel = null;

            // An ad that lands on a POI is measured to that one POI. User-defined POIs, or a
            // missing distance location, give no label.
            if (location != null && !location.equals("node")) {
                PoiMapItem poiItem = AppData.getInstance().getDestinationPoiById(location);
                if (poiItem != null) {
                    LatLng distanceLocation = AppData.getInstance().getDistanceLocation();
                    if (distanceLocation != null && !poiItem.poi.isUserDefined()) {
                        double distance = android.support.v4.media.session.MapHelpers.distanceMetres(poiItem.location.getLat(), poiItem.location.getLng(), distanceLocation.getLat(), distanceLocation.getLng());
                        distBuilder.delete(0, distBuilder.length());
                        distBuilder.append("");
                        // The distance is split into whole kilometres and leftover metres, both
                        // truncated. 2345.6 m shows as 2 plus the km unit, a space, then 345 plus
                        // the m unit; exactly 2000 m shows only the km part, and under 1 m gives
                        // an empty label.
                        int km = (int) (distance / 1000.0);
                        int meters = (int) (distance % 1000.0);
                        if (km > 0) {
                            distBuilder.append(km);
                            distBuilder.append(kmLabel);
                            distBuilder.append(" ");
                        }
                        if (meters > 0) {
                            distBuilder.append(meters);
                            distBuilder.append(metersLabel);
                        }
                        distanceLabel = distBuilder.toString();
                    }
                }
            } else {
                // Other ads are measured to the nearest of their target POIs that the destination
                // knows.
                ArrayList poiList = new ArrayList();
                Iterator it = advItem.getTargetIds().iterator();
                while (it.hasNext()) {
                    PoiMapItem item = AppData.getInstance().getDestinationPoiById((String)it.next());
                    if (item != null) {
                        poiList.add(item);
                    }
                }
                if (!poiList.isEmpty()) {
                    LatLng distanceLocation = AppData.getInstance().getDistanceLocation();
                    if (distanceLocation != null) {
                        // Starting value for the nearest distance; only a POI closer than it
                        // produces a label.
                        double closestDistance = (double) 100000000;
                        for (PoiMapItem item : (ArrayList<PoiMapItem>) poiList) {
                            double distance = android.support.v4.media.session.MapHelpers.distanceMetres(item.location.getLat(), item.location.getLng(), distanceLocation.getLat(), distanceLocation.getLng());
                            if (distance < closestDistance) {
                                closestDistance = distance;
                            }
                        }
                        if (closestDistance < 100000000) {
                            distBuilder.delete(0, distBuilder.length());
                            distBuilder.append("");
                            int km = (int) (closestDistance / 1000.0);
                            int meters = (int) (closestDistance % 1000.0);
                            if (km > 0) {
                                distBuilder.append(km);
                                distBuilder.append(kmLabel);
                                distBuilder.append(" ");
                            }
                            if (meters > 0) {
                                distBuilder.append(meters);
                                distBuilder.append(metersLabel);
                            }
                            distanceLabel = distBuilder.toString();
                        }
                    }
                }
            }

            // Labels are keyed by the campaignId string, and ads without a label get no entry.
            if (distanceLabel != null) {
                titleMap.put(advItem.campaignId, distanceLabel);
            }
        }

        AdvertisementsAdapter adapter = new AdvertisementsAdapter();
        adapter.items = this.items;
        adapter.activity = this;
        adapter.scale = density;
        adapter.showFooter = true;
        adapter.backgroundColor = backgroundColor;
        adapter.textColor = textColor;
        // titleOverrides is static, so it is shared by every adapter and replaced on each onStart.
        AdvertisementsAdapter.titleOverrides = titleMap;
        adapter.customLayoutRes = R.layout.grid_list_small_item_small_image_order_mobile;
        adapter.compact = false;
        adapter.displayConfig = layoutTuning;
        this.poiAdapter = adapter;
        this.recyclerView.setAdapter(this.poiAdapter);

        // Fills items through the filter task so the new adapter has rows to show.
        this.updateResults();
        // Posted to the view's message queue, so it runs after onStart has returned.
        this.recyclerView.post(new DispatchRunnable(this, 20));

        // The menu's filter icon shows whether a filter or word is active for the current scope.
        if (this.menuPopup != null) {
            if (this.hasActiveFilter()) {
                this.menuPopup.setItemIcon(1, R.drawable.ic_filter_on);
            } else {
                this.menuPopup.setItemIcon(1, R.drawable.ic_filter);
            }
            this.menuPopup.adapter.notifyDataSetChanged();
            this.menuPopup.gridView.setAdapter(this.menuPopup.adapter);
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        if (this.gridLayoutManager != null) {
            // Saves the scroll position while the activity is not visible.
            this.firstVisiblePosition = this.gridLayoutManager.findFirstVisibleItemPosition();
        }
    }

    public void onclickAds(View view) {

    }

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
        // Slides the screen out to the right when leaving.
        this.overridePendingTransition(R.anim.noeffect_animation, R.anim.slide_out_right);
    }

    /**
     * Trims the entered text and hides the keyboard. Without a lastNodeId the word is stored as the
     * global map word; otherwise it is stored in the node filter map under lastNodeId, creating
     * the entry if needed. Results are then refreshed.
     */
    public void searchAds(View view) {

        EditText searchText = this.findViewById(R.id.search_field_3_ads);
        String enteredText = searchText.getText().toString().trim();

        ((InputMethodManager)this.getSystemService(
                Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
        searchText.clearFocus();

        if (lastNodeId == null || lastNodeId.isEmpty()) {
            AppData.getInstance().setMapSearchWordFilter(enteredText);
            this.updateResults();
            return;
        }

        if (AppData.getInstance().getMapOfNodeFilters() == null) {
            AppData.getInstance().setMapOfNodeFilters(new HashMap<>());
        }

        if(AppData.getInstance().getMapOfNodeFilters().get(lastNodeId) == null){
            AppData.getInstance().getMapOfNodeFilters().put(lastNodeId, new FilterWrapper());
        }

        if(((FilterWrapper) AppData.getInstance().getMapOfNodeFilters().get(lastNodeId)).getSearchWord() == null){
            ((FilterWrapper) AppData.getInstance().getMapOfNodeFilters().get(lastNodeId)).setSearchWord("");
        }

        ((FilterWrapper) AppData.getInstance().getMapOfNodeFilters().get(lastNodeId)).setSearchWord(enteredText);

        this.updateResults();
    }

    /**
     * Searching POIs here does the same as searching ads.
     */
    public void searchPois(View view) {
        this.searchAds(view);
    }

    public void setType(View view) {
    }

    public void showOnMap(View view) {
        Intent intent = new Intent(this, FastMapActivity.class);
        Bundle bundle = new Bundle();
        // The map is always opened with route id 0 and the current node id.
        bundle.putInt("key_route_id", 0);
        bundle.putString("nodeId", this.lastNodeId);

        // Passes the advList ids on unchanged, which may be null.
        bundle.putStringArrayList("poiList", advIds);

        // The flag is put only when a filter is active; otherwise the extra is left out.
        if (this.hasActiveFilter()) {
            bundle.putBoolean("isFilterAppliedForNode", true);
        }

        intent.putExtras(bundle);
        this.startActivity(intent);
    }

    public void showOnMapOrAnimation(View view) {
        // Plays the shared click animation and opens the map at the same time.
        view.startAnimation(AGActionBarActivity.clickAnimation);
        this.showOnMap(view);
    }

    /**
     * Closes the popup and switches the stored style between grid and list; any value other than
     * grid becomes grid. The popup is then reopened at the menu layout, not at its earlier anchor.
     */
    public void switchFilterView(View view) {
        if (this.filterView != null) {
            this.filterView.popupWindow.dismiss();
            if (AppData.getInstance().getFilterViewPresentation().equals("grid")) {
                AppData.getInstance().setFilterViewPresentation("list");
            } else {
                AppData.getInstance().setFilterViewPresentation("grid");
            }
            this.showFilterPopup(this.menuLayout);
        }
    }

    static {

        // The unit strings are read once, when the class loads, in the locale that is current at
        // that time.
        kilometersUnit = ResourceProvider.getStringForCurrentLocale(R.string.local_distance_kilometers_unit);
        metersUnit = ResourceProvider.getStringForCurrentLocale(R.string.local_distance_meters_unit);
    }
}
