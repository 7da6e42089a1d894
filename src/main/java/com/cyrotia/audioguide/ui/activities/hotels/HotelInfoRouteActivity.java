/*
 * Shows a set of POIs as map markers and builds the filter lists that narrow them. getFilterItems
 * clones the shared tag index, restricts it to the POI ids being shown, and turns its tags into
 * ListItem entries. It caches these in AppData, either as the map-wide list or under the current
 * nodeId in a FilterWrapper, so selections persist between calls. On each start, onStart combines
 * the selected items by union or intersection, narrows the result by the stored search word using
 * substring or edit-distance word matching, and hands the POIs to mapFragment. When the intent
 * carries no poiList, onStart first rebuilds poiIds and poiItems from all POIs. In that rebuild,
 * user-defined POIs are kept only when their id timestamp falls within 12 hours of today's UTC
 * noon.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import crashlog.FileLogger;
import app.monitor.AppState;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import app.adapters.ClickRouter;
import eventbus.Subscribe;
import app.hotels.listeners.ListItem;
import app.hotels.listeners.MenuPopup;
import recording.AudioRecorder;
import app.guide.model.PoiMapItem;
import app.prefs.PreferenceStore;
import app.task.PoiThumbnailTask;
import app.task.ResultEvent;
import util.StringUtils;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.FilterWrapper;
import com.cyrotia.audioguide.data.couch.UserDb;
import com.cyrotia.audioguide.data.favorites.FavoritesHelper;
import com.cyrotia.audioguide.data.map.Marker;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.RouteActivity;
import com.cyrotia.audioguide.ui.components.VtmMapViewAdapter;
import com.cyrotia.mtg.model.misc.PoiTagIndex;
import com.cyrotia.mtg.model.mobile.LatLng;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.text.similarity.LevenshteinDistance;

/**
 * Map screen that shows the POIs selected by the filters and the search word as markers.
 */
public class HotelInfoRouteActivity extends RouteActivity {

    public static final int DEFAULT_INDEX = 0;
    /**
     * Log tag passed to FileLogger when a help step fails in showHelpStep.
     */
    private static final String TAG = "HotelInfoRouteActivity";

    /**
     * Ids of the POIs this map may show, taken from the "poiList" intent extra or rebuilt in
     * onStart in user-POI mode. getFilterItems restricts the tag index to exactly these ids.
     * onStart declares a local set with the same name, so there the field is reached as
     * this.poiIds.
     */
    public ArrayList<String> poiIds;
    /**
     * Assigned only in user-POI mode, where it is filled in the same order as poiIds. Otherwise it
     * stays null and onStart falls back to looking up this.poiIds.
     */
    public ArrayList<PoiMapItem> poiItems;
    /**
     * Set from the "poiId" intent extra. When non-null, onStart skips the whole marker and filter
     * rebuild.
     */
    public String poiId;
    /**
     * Closed by hideSettings, which checks it for null first.
     */
    public MenuPopup filterPopup;
    /**
     * A null or empty value selects the map-wide filter list and search word. Any other value is
     * the key into AppData's mapOfNodeFilters. It also prefixes the price-category key: for nodeId
     * "n1", onStart compares against "n1_pricecategory", and for a null nodeId against
     * "null_pricecategory".
     */
    public String nodeId;
    public CardView cardView;
    public ImageView imageLeft;
    public ImageView imageRight;
    public Chronometer chronometer;
    public ImageButton actionButton;
    /**
     * Built in onCreate around the play and stop images and dismissed in onPause.
     */
    public AudioRecorder audioController;
    public ImageView imageMapScheme;
    /**
     * Raw list walked by showHelpStep. onStart replaces it with a new empty list when it is null
     * or empty.
     */
    public ArrayList helpItems;
    /**
     * Becomes true in onCreate only when the intent has no "poiList" extra.
     */
    public boolean userPoisMode = false;
    public boolean dataLoaded = false;
    public LatLng defaultLocation = null;
    /** While set, onStart leaves the markers and filters as they are. */
    public boolean completeActivityRecreating;
    /** The map's POI preview under the names the map callbacks use: RouteActivity's photo card, its image, title and icon rows. */
    public CardView previewCard;
    public ImageView previewImage;
    public TextView previewTitle;
    public LinearLayout inlineIconsLayout;
    public LinearLayout belowIconsLayout;
    /**
     * Copy of RouteActivity's layoutSize, taken right after super.onCreate.
     */
    public int screenSizeLevel;

    static {
        new AtomicInteger(1);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The thumbnail task starts only when the image cache is empty. Because && binds tighter
        // than ||, the test reads: network available, or this destination's citiesViewMode entry
        // exists and equals "100". Any exception from these lookups is swallowed, so creation
        // continues without the task.
        try {
            if (AppData.getInstance().getImagesFromCacheSize() == 0) {
                HashMap citiesViewMode = PreferenceStore.instance.getStringMap("citiesViewMode");
                if (AppState.isNetworkAvailable() ||
                        citiesViewMode.get(PreferenceStore.instance.getDestinationIdOrEmpty()) != null &&
                        ((String) citiesViewMode.get(PreferenceStore.instance.getDestinationIdOrEmpty())).equals("100")) {
                    new PoiThumbnailTask().execute();
                }
            }
        } catch (Exception e) {
            // ignored
        }
        // The preview aliases below copy inherited RouteActivity fields. They are read after
        // super.onCreate, so they get whatever values it assigned.
        super.onCreate(savedInstanceState);
        previewCard = photoCard;
        previewImage = photoView;
        previewTitle = titleView;
        inlineIconsLayout = infoLayout;
        belowIconsLayout = bodyLayout;
        screenSizeLevel = layoutSize;
        poiId = getIntent().getStringExtra("poiId");
        nodeId = getIntent().getStringExtra("nodeId");
        poiIds = getIntent().getStringArrayListExtra("poiList");
        new ArrayList<>();
        new HashSet<>();
        // User-POI mode: both lists start empty and are filled by onStart, not here.
        if (poiIds == null) {
            userPoisMode = true;
            poiIds = new ArrayList<>();
            poiItems = new ArrayList<>();
            if (poiId == null && savedInstanceState == null) {
                boolean isJournal = this instanceof JournalPlaybackActivity;
            }
        }

        // These ids must exist in the layout in use. actionButton and imageMapScheme are called on
        // immediately, so a missing view fails here.
        cardView = (CardView) findViewById(R.id.cv_player);
        imageLeft = (ImageView) findViewById(R.id.startPlay);
        imageRight = (ImageView) findViewById(R.id.stopPlay);
        chronometer = (Chronometer) findViewById(R.id.chronometer_time);
        actionButton = (ImageButton) findViewById(R.id.img_more_vert);
        actionButton.setEnabled(false);
        imageMapScheme = (ImageView) findViewById(R.id.imageView);
        imageMapScheme.setImageResource(R.drawable.ic_map_scheme_switch);

        // The recorder gets the start and stop images plus an AudioRecordListener bound to this
        // activity, and then prepare() is called.
        audioController = new AudioRecorder(this, imageLeft, imageRight, null);
        audioController.listener = new AudioRecordListener(this);
        audioController.prepare();

        imageMapScheme.setOnClickListener(new ClickRouter(this, 20));

    }

    @Override
    public final void onPause() {
        // dismiss(false) releases the recorder before the activity is paused.
        if (audioController != null) {
            audioController.dismiss(false);
        }
        super.onPause();
    }

    /**
     * Builds one price-level entry for level i. Fixed index 100 and count 200 are set, and items
     * is either a copy of that level's POI ids or null when the level has none.
     */
    public static ListItem createFilterItem(int i, String captionKey, ArrayList<String> items) {
        ListItem listItem = new ListItem(0);
        listItem.commentKey = captionKey;
        listItem.nodeId = StringUtils.concat(i, "coin_");
        listItem.index = 100;
        listItem.count = 200;
        listItem.items = items;
        return listItem;
    }

    /**
     * Returns the same UTC calendar day at 12:00:00.000, whatever the time of day. Example:
     * 100,000,000 ms lies in day 1 at 03:46:40 UTC, so the result is 86,400,000 + 43,200,000 =
     * 129,600,000. Callers use this as a day key, so every moment of one UTC day maps to one
     * value.
     */
    public static Long toNoonUtcMillis(long epochMs) {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        cal.setTimeInMillis(epochMs);
        cal.setTimeZone(TimeZone.getTimeZone("UTC"));
        cal.set(Calendar.HOUR_OF_DAY, 12);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    /**
     * Builds a single item holding exactly five price-level entries in images, expanded when the
     * node is a price category. With nodeId null it is appended to the map-wide list; otherwise it
     * goes to this node's FilterWrapper list. getFilterItems creates that wrapper before calling
     * here.
     */
    public final void addPriceCategoryFilters(PoiTagIndex currentNode) {
        ListItem priceCategoryItem = new ListItem(0);
        priceCategoryItem.nodeId = currentNode.getDictionaryNodeId();
        priceCategoryItem.expanded = currentNode.isPriceCategory();
        priceCategoryItem.images = new ArrayList<>();


        // Levels run from 1 to 5. A missing index or missing level still adds an entry, with null
        // items, so the count stays five.
        for (int i = 1; i < 6; i++) {
            if (currentNode.getPriceCategoryIndex() != null && currentNode.getPriceCategoryIndex().get(i) != null) {
                priceCategoryItem.images.add(createFilterItem(i, StringUtils.join(new StringBuilder(), nodeId, "_pricecategory"),
                        new ArrayList<>(currentNode.getPriceCategoryIndex().get(i))));
            } else {
                priceCategoryItem.images.add(createFilterItem(i, nodeId + "_pricecategory", null));
            }
        }

        // onStart leaves out a selected top-level item whose key equals nodeId + "_pricecategory"
        // when it collects POI ids.
        priceCategoryItem.commentKey = StringUtils.join(new StringBuilder(), nodeId, "_pricecategory");

        if (nodeId == null) {
            AppData.getInstance().getMapFilter().add(priceCategoryItem);
        } else {
            ((FilterWrapper) AppData.getInstance().getMapOfNodeFilters().get(nodeId)).getListOfItems().add(priceCategoryItem);
        }
    }
    
    /**
     * A null or empty iNodeId means map-wide. In that case the item for today's user comments is
     * added first, and all items go to AppData's map filter. Otherwise they go to the
     * FilterWrapper stored under iNodeId, which must already exist. One item is built per child
     * tag, with nested items for its own child tags.
     */
    public final void addChildTagFilters(String iNodeId, PoiTagIndex currentNode) {
        boolean needAddUserCommentFilters = false;
        if (iNodeId == null || iNodeId.isEmpty()) {
            needAddUserCommentFilters = true;
        }
        if (needAddUserCommentFilters) {
            // today's user comments are offered only in the map-wide filter
            long userNow = new Date().getTime();
            // Normalising to noon UTC gives the same lookup value for any time during the current
            // UTC day.
            userNow = toNoonUtcMillis(userNow);
            if (UserDb.getInstance(AGApplication.instance) != null) {
                List<String> yearCommentIds = UserDb.getInstance(AGApplication.instance).
                        getCommentIdsByDateAttachNotNull(userNow);
                // The comments item is added only when there is at least one id. Its nodeId stays
                // null.
                if (yearCommentIds != null && !yearCommentIds.isEmpty()){
                    ListItem yearItem = new ListItem(0);
                    yearItem.nodeId = null;
                    yearItem.label = getResources().getString(R.string.notes_this_year);
                    yearItem.commentKey = "userThisDayComments";
                    yearItem.items = yearCommentIds;
                    AppData.getInstance().getMapFilter().add(yearItem);
                }
            }
        }

        for (String key : currentNode.getChildTags().keySet()) {

            PoiTagIndex childNode = currentNode.getChildTags().get(key);
            ListItem catItem = new ListItem(0);
            catItem.nodeId = childNode.getDictionaryNodeId();
            // The five price sub-entries are built only for children that have a price index.
            if (childNode.getPriceCategoryIndex() != null) {
                catItem.images = new ArrayList<>();
                for (int i = 1; i < 6; i++) {
                    if (childNode.getPriceCategoryIndex() != null && childNode.getPriceCategoryIndex().get(i) != null) {
                        catItem.images.add(createFilterItem(i, key, 
                                new ArrayList<>(childNode.getPriceCategoryIndex().get(i))));
                    } else {
                        catItem.images.add(createFilterItem(i, key, null));
                    }
                }
            }
            // The label comes from the dictionary node with this id, so that node must be known to
            // AppData.
            catItem.label = AppData.getInstance().getNodeById(childNode.getDictionaryNodeId()).getName();
            catItem.commentKey = key;
            // The ArrayList constructor copies the ids, so the item's list is separate from the
            // index's collection.
            catItem.items = new ArrayList<>(childNode.getPoiIds());
            
            // Only one level below the child is nested, via getComments. Tags deeper than that are
            // not read here.
            for (String subKey: childNode.getChildTags().keySet()) {
                PoiTagIndex subNode = childNode.getChildTags().get(subKey);
                ListItem subItem = new ListItem(0);
                subItem.nodeId = subNode.getDictionaryNodeId();
                subItem.label = AppData.getInstance().getNodeById(subNode.getDictionaryNodeId()).getName();
                subItem.commentKey = subKey;
                subItem.items = new ArrayList<>(subNode.getPoiIds());
                catItem.getComments().add(subItem);
            }

            // Same map-wide test as at the top of the method, so the comments item and the tag
            // items land in the same list.
            if (iNodeId != null && !iNodeId.isEmpty()) {
                ((FilterWrapper) AppData.getInstance().getMapOfNodeFilters().get(iNodeId)).getListOfItems().add(catItem);
            } else {
                AppData.getInstance().getMapFilter().add(catItem);
            }
        }
    }


    /*
     Builds the filter items on first use: for the current node, or for the whole map when no node is set.
    */
    public final List getFilterItems() {
        // Each branch builds its list only while it is empty and poiIds is non-empty, then returns
        // the same cached list on later calls. The selected flags set on its items therefore
        // survive. If poiIds is empty, an empty list is returned and building is retried on the
        // next call.
        PoiTagIndex currentNode;
        if (nodeId == null || nodeId.isEmpty()) {
            if (AppData.getInstance().getMapFilter() == null || AppData.getInstance().getMapFilter().isEmpty()) {
                if (AppData.getInstance().getMapFilter() == null) {
                    AppData.getInstance().setMapFilter(new ArrayList<ListItem>());
                }
                if (!poiIds.isEmpty()) {
                    try {
                        // The shared cache is cloned, and filterByPoiIds and reduceTreeLevels work
                        // on the clone, not on AppData's index.
                        currentNode = (PoiTagIndex) AppData.getInstance().getFilterPoiCache().clone();
                        currentNode.filterByPoiIds(new HashSet<>(poiIds));
                        currentNode.reduceTreeLevels();
                        addChildTagFilters(null, currentNode);
                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                    }
                }

            }

            return AppData.getInstance().getMapFilter();
        } else {
            // The map, this node's wrapper and its item list are each created on demand, so the
            // code below can dereference them.
            Map<String, FilterWrapper> iNodeFilterMap =
                    AppData.getInstance().getMapOfNodeFilters();
            if (iNodeFilterMap == null) {
                AppData.getInstance().setMapOfNodeFilters(new HashMap<>());
                iNodeFilterMap = AppData.getInstance().getMapOfNodeFilters();
            }
            if (iNodeFilterMap.get(nodeId) == null) {
                iNodeFilterMap.put(nodeId, new FilterWrapper());
            }
            if (iNodeFilterMap.get(nodeId).getListOfItems() == null) {
                iNodeFilterMap.get(nodeId).setListOfItems(new ArrayList<ListItem>());
            }

            if (iNodeFilterMap.get(nodeId).getListOfItems().isEmpty() && !poiIds.isEmpty()) {

                try {
                    currentNode = (PoiTagIndex) AppData.getInstance().getFilterPoiCache().clone();
                    currentNode.filterByPoiIds(new HashSet<>(poiIds));
                    // The node's own subtree is found by its dictionary key before
                    // reduceTreeLevels runs. Its price item is appended before the child-tag
                    // items, so it comes first in the list.
                    PoiTagIndex filteredNode = currentNode.
                            getChildTagRecursive(AppData.getInstance().getNodeById(nodeId).getKey());
                    if (filteredNode != null && filteredNode.isPriceCategory()) {
                        addPriceCategoryFilters(filteredNode);
                    }
                    currentNode.reduceTreeLevels();
                    addChildTagFilters(nodeId, currentNode);
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
            }
            
            
            return iNodeFilterMap.get(nodeId).getListOfItems();
        }
    }

    /** In favourites mode a tapped favourite opens its POI page. */
    public final void showFavoritePoi(PoiMapItem item) {
        HashMap<String, String> params = new HashMap<>();
        params.put("poiId", item.poi.getId());
        openActivityNode(".hotels.HotelInfoPOIActivity", params);
    }

    public void hideFilter(View view) {
    }

    public void hideSettings(View view) {
        // A popup created elsewhere is closed through its window. With none, nothing happens.
        if (filterPopup != null) {
            filterPopup.window.dismiss();
        }
    }

    public void showNotebook(View view) {
    }

    public void cancelSubFilter(View view) {
        throw new NullPointerException();
    }

    /**
     * Counts pairs of (search word, title word) that match, and returns true once the count
     * reaches the smaller word count. Tolerance grows with the search word's length: under 5
     * letters needs equality, 5 to 7 allows distance 1, 8 to 10 distance 2, and over 10 distance
     * 3. Example: "hotell grand" against "grand hotel": "hotell" vs "hotel" is distance 1 (count
     * 1), then "grand" vs "grand" (count 2), which reaches min(2,2), so true. One search word
     * matching two title words counts twice.
     */
    public static boolean matchesTitleWords(String search, String title) {
        String[] a = search.split(" ");
        String[] b = title.split(" ");
        int threshold = Math.min(a.length, b.length);
        int counter = 0;
        for (String word : a) {
            int len = word.length();
            for (String word2 : b) {
                // the allowed edit distance grows with the word length
                counter = len < 5 ? word.equals(word2) ? ++counter : counter : len >= 5 && len <= 7 ? LevenshteinDistance.getDefaultInstance().apply(word, word2) < 2 ? ++counter : counter : len >= 8 && len <= 10 ? LevenshteinDistance.getDefaultInstance().apply(word, word2) < 3 ? ++counter : counter : len > 10 && LevenshteinDistance.getDefaultInstance().apply(word, word2) < 4 ? ++counter : counter;
                // Returns as soon as the threshold is met, so the remaining pairs are not
                // compared.
                if (counter >= threshold) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    @Subscribe
    public void onAsyncTaskResult(ResultEvent event) {
        // The base class handles the event first. Only the message "Executed
        // TaskHandleQuickClickOnSearchWord" is acted on here, so event.message must be non-null.
        super.onAsyncTaskResult(event);
        if (event.message.equals("Executed TaskHandleQuickClickOnSearchWord")) {
            if (nodeId != null && !nodeId.isEmpty()) {
                ((FilterWrapper) AppData.getInstance().getMapOfNodeFilters().get(nodeId)).getSearchWord();
            } else {
                AppData.getInstance().getMapSearchWordFilter();
            }
            // This branch is taken for every layout size mode except 0, and except mode 1 in
            // portrait orientation.
            int layoutSizeMode = AGActionBarActivity.layoutSizeMode;
            if (layoutSizeMode != 0 && (layoutSizeMode != 1 ||
                    getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT)) {
                loadFavoriteCounts();
                throw new NullPointerException();
            }
            new HashSet<>();
            throw new NullPointerException();
        }
    }

    public void searchWord(View view) {
        // Same layout test as in onAsyncTaskResult: every mode but 0, and mode 1 only when not in
        // portrait.
        int layoutSizeMode = AGActionBarActivity.layoutSizeMode;
        if (layoutSizeMode != 0 && (layoutSizeMode != 1 ||
                getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT)) {
            loadFavoriteCounts();
            throw new NullPointerException();
        }
        new HashSet<>();
        throw new NullPointerException();
    }

    public void clearSearch(View view) {
        throw new NullPointerException();
    }

    public void intersectOrUnionObjects(View view) {
        throw new NullPointerException();
    }

    public final int[] loadFavoriteCounts() {
        
        if (!AppData.getInstance().isFavoritesMode()) {
            new HashSet<>();
            throw new NullPointerException();
        }
        
        // In favourites mode the existing markers are removed first, so only favourites remain on
        // the map.
        mapFragment.clearMarkers(mapFragment.mapView);

        int[] result = new int[2];
        List<PoiMapItem> filteredPois = new ArrayList<>(
                FavoritesHelper.getFavoritePois().values());
        mapFragment.updateMarkers(mapFragment.mapView, filteredPois);
        mapFragment.addHotelMarker();

        // Element 0 holds the number of favourite POIs drawn, and element 1 is always 0.
        result[0] = filteredPois.size();
        result[1] = 0;
        return result;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onStart() {
        // Zoom and location button listeners and the help check run on every start. The marker
        // rebuild runs only when no single poiId was requested.
        super.onStart();

        if (poiId == null) {
            // Both lists are cleared and refilled on each start, so they follow changes to the POI
            // data.
            if (userPoisMode) {
                poiIds.clear();
                poiItems.clear();
                long userNow = new Date().getTime();
                userNow = toNoonUtcMillis(userNow);

                List<PoiMapItem> poiMapItems = AppData.getInstance().getPOIs(true);

                // user-defined POIs are kept only within 12 hours of today's noon (UTC)
                for (PoiMapItem poiMapItem: poiMapItems) {
                    if (poiMapItem == null) {
                        continue;
                    }
                    // Ids of user-defined POIs are parsed as epoch milliseconds, so they must be
                    // numeric. With noon N, an id of N − 43,199,999 is kept, but N − 43,200,000
                    // (the day's start) is not, because the test is strict. Any POI listed in
                    // getUserPOIsMinusTemporal is left out, whether user-defined or not.
                    if (poiMapItem.poi.isUserDefined()) {
                        if (Math.abs(userNow - Long.parseLong(poiMapItem.poi.getId())) <
                                43200000 &&
                                !AppData.getInstance().getUserPOIsMinusTemporal().contains(poiMapItem.poi.getId())) {
                            poiIds.add(poiMapItem.poi.getId());
                            poiItems.add(poiMapItem);
                        }
                    } else if (!AppData.getInstance().getUserPOIsMinusTemporal().contains(poiMapItem.poi.getId())) {
                        poiIds.add(poiMapItem.poi.getId());
                        poiItems.add(poiMapItem);
                    }
                }


                // Temporary additions are added when they fall within the same window, are not
                // excluded, and are not yet listed. Those whose id is already listed are collected
                // here and removed from the temporary list after the loop, not during the
                // iteration.
                List<PoiMapItem> temporalPoiMapItems = new ArrayList<>();
                for (PoiMapItem poiMapItem: AppData.getInstance().getUserPOIsPlusTemporal()) {
                    if (Math.abs(userNow - Long.parseLong(
                            poiMapItem.poi.getId())) <43200000 &&
                            !AppData.getInstance().getUserPOIsMinusTemporal().contains(poiMapItem.poi.getId()) &&
                            !poiIds.contains(poiMapItem.poi.getId())) {
                        poiIds.add(poiMapItem.poi.getId());
                        poiItems.add(poiMapItem);
                    } else if (poiIds.contains(poiMapItem.poi.getId())){
                        temporalPoiMapItems.add(poiMapItem);
                    }
                }

                if (!temporalPoiMapItems.isEmpty()) {
                    AppData.getInstance().getUserPOIsPlusTemporal().removeAll(temporalPoiMapItems);
                }
            }
            // While completeActivityRecreating is set, the previous markers stay as they are.
            if (!completeActivityRecreating) {
                boolean isIntersect = false;
                String searchWord = "";
                // The map-wide view always uses union. A node view takes its union or intersection
                // flag and its search word from its FilterWrapper, with defaults of union and ""
                // when there is none.
                if (nodeId == null || nodeId.isEmpty()) {
                    if (AppData.getInstance().getMapSearchWordFilter() != null) {
                        searchWord = AppData.getInstance().getMapSearchWordFilter();
                    }
                    isIntersect = false;
                } else {
                    if (AppData.getInstance().getMapOfNodeFilters() != null && AppData.getInstance().
                            getMapOfNodeFilters().get(nodeId) != null) {
                        isIntersect = ((FilterWrapper) AppData.getInstance().
                                getMapOfNodeFilters().get(nodeId)).isLatchIsIntersect();
                        if (((FilterWrapper) AppData.getInstance().
                                getMapOfNodeFilters().get(nodeId)).getSearchWord() != null) {
                            searchWord = ((FilterWrapper) AppData.getInstance().
                                    getMapOfNodeFilters().get(nodeId)).getSearchWord();
                        }
                    } else {
                        isIntersect = false;
                    }
                }

                // Local set of chosen POI ids. isFiltered records whether any selected item
                // contributed, even if the resulting set is empty.
                Set<String> poiIds = new HashSet<>();
                boolean isFiltered = false;
                if (!isIntersect) {
                    // union of the selected filter items
                    for (ListItem item : (List<ListItem>) getFilterItems()) {
                        // A top-level item adds its ids only when it is selected and has no nested
                        // items. Nested items add theirs when selected, whether or not their
                        // parent is.
                        if (item != null && item.selected && item.getComments().isEmpty()) {
                            if (!item.commentKey.equals(nodeId + "_pricecategory")) {
                                poiIds.addAll(item.items);
                                isFiltered = true;
                            }
                        }

                        for (Object objectListItem : item.getComments()) {
                            ListItem listItem = (ListItem) objectListItem;
                            if (listItem != null) {
                                if (listItem.selected) {
                                    poiIds.addAll(listItem.items);
                                    isFiltered = true;
                                }
                            }
                        }
                    }
                } else {
                    // intersection of the selected filter items
                    boolean isFirstRun = true;
                    boolean needIntersection = true;
                    for (ListItem item : (List<ListItem>) getFilterItems()) {
                        if (item != null) {
                            if (item.selected && item.getComments().isEmpty()) {
                                if (!item.commentKey.equals(nodeId + "_pricecategory")) {
                                    if (isFirstRun) {
                                        isFirstRun = false;
                                        poiIds.addAll(item.items);
                                    } else {
                                        poiIds.retainAll(item.items);
                                        if (poiIds.isEmpty()) {
                                            needIntersection = false;
                                        }
                                    }
                                    isFiltered = true;
                                }
                            }

                            for (Object objectListItem : item.getComments()) {
                                ListItem listItem = (ListItem) objectListItem;
                                if (listItem != null) {
                                    if (listItem.selected) {
                                        if (isFirstRun) {
                                            isFirstRun = false;
                                            poiIds.addAll(listItem.items);
                                        } else {
                                            // Once the set is empty, nested items no longer
                                            // intersect; an empty set stays empty.
                                            if (!poiIds.isEmpty() && needIntersection) {
                                                poiIds.retainAll(listItem.items);
                                            }
                                        }

                                        isFiltered = true;
                                    }
                                }
                            }
                        }
                    }
                }

                // In special mode with nothing selected, the first item keyed "sight" is selected.
                // Because the list is cached, that selection persists into later starts.
                if (AppData.getInstance().isMapFilterInSpecialMode() && !isFiltered) {
                    for (ListItem item : (List<ListItem>) getFilterItems()) {
                        if (item == null) {
                            continue;
                        }
                        if (item.commentKey.equals("sight")) {
                            item.selected = true;
                            poiIds.addAll(item.items);
                            isFiltered = true;
                            break;
                        }
                    }
                }
                List<PoiMapItem> filteredPois = new ArrayList<>();
                int count = 0;

                // Non-empty set: those POIs are shown. Nothing selected: poiItems is shown, or,
                // when that is null, the POIs of this.poiIds. Selections that produced an empty
                // set: no POIs are drawn.
                if (poiIds.size() > 0) {

                    for (PoiMapItem item : AppData.getInstance().getPOIs(poiIds)) {
                        // Kept when the title is non-blank and either contains the search word or,
                        // for a search containing a space after its first character or longer than
                        // 4 characters, matchesTitleWords accepts it. Example: "hotell grand" is
                        // not a substring of "grand hotel", but it has a space, and the word match
                        // accepts it. An empty search keeps every POI.
                        if ((!searchWord.isEmpty() && item.poi.getTitle() != null &&
                                !item.poi.getTitle().trim().isEmpty()) &&
                                (item.poi.getTitle().trim().toLowerCase(
                                        getResources().getConfiguration().locale).contains(searchWord.toLowerCase()) ||
                                        (searchWord.indexOf(" ") > 0 || searchWord.length() > 4) &&
                                        matchesTitleWords(searchWord.toLowerCase(),
                                                item.poi.getTitle().trim().toLowerCase(
                                                        getResources().getConfiguration().locale)))) {
                            filteredPois.add(item);
                            count++;
                        } else if (searchWord.isEmpty()) {
                            filteredPois.add(item);
                            count++;
                        }
                    }
                } else if (!isFiltered) {
                    if (poiItems != null) {
                        for (PoiMapItem item : poiItems) {
                            // Same search rule, applied to the user-POI list.
                            if ((!searchWord.isEmpty() && item.poi.getTitle() != null &&
                                    !item.poi.getTitle().trim().isEmpty()) &&
                                    (item.poi.getTitle().trim().toLowerCase(
                                            getResources().getConfiguration().locale).contains(searchWord.toLowerCase()) ||
                                            (searchWord.indexOf(" ") > 0 || searchWord.length() > 4) &&
                                            matchesTitleWords(searchWord.toLowerCase(),
                                                    item.poi.getTitle().trim().toLowerCase(
                                                            getResources().getConfiguration().locale)))) {
                                filteredPois.add(item);
                                count++;
                            } else if (searchWord.isEmpty()) {
                                filteredPois.add(item);
                                count++;
                            }
                        }
                    } else {
                        for (PoiMapItem item : AppData.getInstance().getPOIs(this.poiIds)) {
                            // Same search rule, applied to the POIs looked up from this.poiIds.
                            if ((!searchWord.isEmpty() && item.poi.getTitle() != null &&
                                    !item.poi.getTitle().trim().isEmpty()) &&
                                    (item.poi.getTitle().trim().toLowerCase(
                                            getResources().getConfiguration().locale).contains(searchWord.toLowerCase()) ||
                                            (searchWord.indexOf(" ") > 0 || searchWord.length() > 4) &&
                                            matchesTitleWords(searchWord.toLowerCase(),
                                                    item.poi.getTitle().trim().toLowerCase(
                                                            getResources().getConfiguration().locale)))) {
                                filteredPois.add(item);
                                count++;
                            } else if (searchWord.isEmpty()) {
                                filteredPois.add(item);
                                count++;
                            }
                        }
                    }
                }

                // reset the icon of the marker kept in extraText
                String extraText = mapFragment.extraText;
                if (extraText != null) {
                    HashMap markers = mapFragment.markersByPoiId;
                    if (markers != null) {
                        Marker marker = (Marker) markers.get(extraText);
                        if (marker != null) {
                            Drawable drawable = mapFragment.getResources().getDrawable(R.drawable.blank_placeholder);
                            ((VtmMapViewAdapter) mapFragment.mapView).updateMarkerDrawable(marker, drawable);
                        }
                    }
                }
                mapFragment.extraText = null;
                // Copy of the POIs being drawn, kept on the map fragment.
                mapFragment.cachedPois = new ArrayList<>(filteredPois);
                // contains uses equals, so a selected POI that is no longer among the drawn items
                // loses its selection.
                if (mapFragment.selectedPoiId != null && !filteredPois.contains(
                        AppData.getInstance().getPoiById(mapFragment.selectedPoiId))) {
                    new LatLng(1.0, 1.0);
                    mapFragment.selectedPoiId = null;
                }
                // The markers are drawn first, then the hotel marker is added on top of the
                // updated set.
                mapFragment.updateMarkers(mapFragment.mapView, filteredPois);
                mapFragment.addHotelMarker();

                // The count toast appears only when a filter or search word was in effect. count
                // always equals filteredPois.size().
                if (isFiltered || !searchWord.isEmpty()) {
                    String message = getString(R.string.number_of_pages) + " " +
                            getString(R.string.on_the_map) + " " + count;
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                }
            }
        }

        ((Button) findViewById(R.id.button_zoom_in)).setOnTouchListener(new RouteButtonTouchListener(this, 0));
        ((Button) findViewById(R.id.button_zoom_out)).setOnTouchListener(new RouteButtonTouchListener(this, 1));
        ((Button) findViewById(R.id.button_my_location)).setOnTouchListener(new RouteButtonTouchListener(this, 2));
        ((Button) findViewById(R.id.button_my_orientation)).setOnTouchListener(new RouteButtonTouchListener(this, 3));

        // The help runs once: the flag is stored as soon as help is shown. For route, points or
        // "my_plans" screens it is neither shown nor stored, so it can appear on a later visit.
        boolean showHelpWindow = !((SharedPreferences) PreferenceStore.instance.preferences).
                getBoolean("was_geo_map_help_shown", false);
        String backgroundNodeId = getIntent().getStringExtra("backgroundNodeId");

        if ((getIntent().getBooleanExtra("my_routes_key", false) || getIntent().getBooleanExtra("my_points_key", false)
                ) || (backgroundNodeId != null && backgroundNodeId.equals("my_plans"))) {
            showHelpWindow = false;
        }
        if (showHelpWindow) {
            ((SharedPreferences) PreferenceStore.instance.preferences).edit().putBoolean("was_geo_map_help_shown", true).apply();

            // With an empty list, showHelpStep(0) returns at once, because index 0 is not below
            // size 0.
            if (helpItems == null || helpItems.isEmpty()) {
                helpItems = new ArrayList<>();
            }
            showHelpStep(0);
        }

    }

    /**
     * Each index that throws is logged under TAG and the next index is tried. The recursion stops
     * when index reaches helpItems.size(), so it goes at most size() calls deep.
     */
    public final void showHelpStep(int index) {
        if (helpItems != null && (index > -1) && (index < helpItems.size())) {
            try {
                if (helpItems.get(index) == null) {
                    throw new NullPointerException();
                }
                throw new ClassCastException();
            } catch (Exception e) {
                FileLogger.error(TAG, "Exception!!!", e);
                showHelpStep(index + 1);
            }
        }
    }

}
