/*
 * Shows one content node, from the "nodeId" extra or else the partner's root node, as a
 * RecyclerView grid of its children plus synthetic rows. onCreate resolves the node, derives the
 * grid type and column sizes, and sets up voice and text search, the side services fragment and
 * the description WebView. It then hands items to HotelInfoServicesAdapter; buildItems refills
 * that list, hiding or locking children by their conditions. The static gpsState, set through
 * onStart and checkLocation, feeds "location" conditions, and onStart syncs data through
 * loadNewInfo unless a dialog was just shown. openNode routes taps to other screens, and onStop
 * records how long the page was visited.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.FilterWrapper;
import com.cyrotia.audioguide.data.ResourceProvider;
import com.cyrotia.audioguide.data.questions.QuestionsHelper;
import com.cyrotia.audioguide.data.sqllite.PushHistoryDB;
import com.cyrotia.audioguide.json.AppDataContainer;
import com.cyrotia.audioguide.json.NodeDocWrapper;
import com.cyrotia.audioguide.services.FirebaseService;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.ActivityWebViewClient;
import com.cyrotia.audioguide.ui.activities.CommonServicesListFragment;
import com.cyrotia.audioguide.ui.activities.FastMapActivity;
import com.cyrotia.audioguide.ui.activities.GpsDialogDismissListener;
import com.cyrotia.audioguide.ui.activities.IconProvider;
import com.cyrotia.audioguide.ui.activities.RegionDialogClickListener;
import com.cyrotia.audioguide.ui.activities.Tuning;
import com.cyrotia.audioguide.ui.activities.WebActivity2;
import com.cyrotia.audioguide.ui.activities.WebActivityForHtmlCustomNode;
import com.cyrotia.audioguide.ui.activities.customtab.BottomBarManager;
import com.cyrotia.audioguide.ui.activities.customtab.WebviewActivity;
import com.cyrotia.audioguide.ui.activities.rss.RssActivity;
import com.cyrotia.audioguide.ui.components.hotels.TopOffersView;
import com.cyrotia.mtg.model.hotel.IHotelNode;
import com.cyrotia.mtg.model.hotel.Node;
import com.cyrotia.mtg.model.json.HotelInfoDoc;
import com.cyrotia.mtg.model.json.NodeIndexDoc;
import com.cyrotia.mtg.model.misc.Location;
import com.cyrotia.mtg.model.misc.NodeIndex;
import com.cyrotia.mtg.model.misc.RegionLocation;
import com.cyrotia.mtg.model.mobile.BoundingBox;
import com.cyrotia.mtg.model.mobile.LatLng;
import com.cyrotia.mtg.model.mobile.MapArea;
import com.cyrotia.mtg.model.mobile.Poi;

import app.hotels.adapters.HotelInfoServicesAdapter;
import app.hotels.adapters.HotelTouchListener;
import advertisements.AdvertisementManager;
import androidx.core.content.ContextCompat;
import util.StringUtils;
import app.ui.dialog.DialogManager;
import app.ui.dialog.DialogManagerHolder;
import events.MapRouteEvent;
import app.util.AppUtils2;
import app.listeners.DialogButtonListener;
import app.listeners.FilterTextWatcher;
import app.guide.model.LocationPoint;
import app.guide.model.PoiMapItem;
import androidx.core.app.ActivityCompat;
import guide.player.PlaybackQueue;
import guide.player.PlaybackScheduler;
import guide.player.PoiPlayer;
import androidx.core.content.res.ResourcesCompat;
import app.dispatch3.RouteController;
import app.audio.TextNormalizer;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import app.prefs.PreferenceStore;
import crashlog.FileLogger;
import app.monitor.AppState;

public class HotelInfoServicesActivity extends AGActionBarActivity implements IconProvider, RecognitionListener {

    /**
     * Compared in onStart with the current time: after the user answered that they are outside,
     * the question comes again only when more than 30 minutes (1,800,000 ms) have passed since
     * this value.
     */
    public static long lastGpsPromptTime;
    /**
     * Static, so every instance shares it, and volatile, so a write on one thread is seen on
     * others. buildItems treats only INSIDE_BY_USER_ANSWER as meeting a "location" condition,
     * while onStart and checkLocation move it between states.
     */
    public static volatile GpsState gpsState = GpsState.STILL_NOT_KNOW;

    /**
     * Set by onStart only on the path that shows the location-off dialog; it holds the region from
     * the partner's hotel info document.
     */
    public RegionLocation pendingRegion;
    /** Opens the location settings; on return, MultiTargetAdapter checks pendingRegion again. */
    public final androidx.activity.result.ActivityResultLauncher<android.content.Intent> locationSettingsLauncher = registerForActivityResult(
            new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(), new app.dispatch2.MultiTargetAdapter(this, 0));
    /**
     * Hidden in onCreate and made visible by loadNewInfo only when the network is available.
     */
    public RelativeLayout loadingLayout;
    public Node node;
    /**
     * onCreate passes this list to the adapter, and buildItems reuses the existing list when there
     * is one, clearing and refilling it in place.
     */
    public ArrayList<NodeHolder> items;
    public RecyclerView recyclerView;
    /**
     * First visible position, saved in onStop and applied with scrollToPosition in onCreate.
     */
    public int lastScrollPos;
    /**
     * Created once per instance in onCreate with gridConfig.count columns; its span sizes come
     * from HotelInfoSpanLookup.
     */
    public GridLayoutManager layoutManager;
    public WebView descriptionWebView;
    public TopOffersView topOffersView;
    public HotelInfoServicesAdapter itemAdapter;
    /**
     * Column count and tile size handed to the adapter. count comes from orientation,
     * layoutSizeMode and gridType, and ratio from the screen width minus spacing.
     */
    public Tuning gridConfig;
    /**
     * True when the node's lview is "GALLERY"; getIcon then takes colors and backgrounds from the
     * node, its ancestors or the partner image.
     */
    public boolean galleryMode;
    /**
     * Ids of the POIs under this node, taken from the node index only when the index marks the
     * node searchable. A non-empty list turns on the search bar, and searchPois returns at once
     * while it is null.
     */
    public ArrayList<String> poiIds;
    /**
     * Created on first use in searchPois and maps a POI id to its title, so repeated searches skip
     * the destination lookup. A null title is stored as well, so get returns null again and that
     * id is looked up on every search.
     */
    public HashMap<String, String> poiTitleCache;
    /**
     * Set true in onStop and back to false in loadNewInfo before the second sync task is posted;
     * volatile, so writes from the UI thread are visible to other threads.
     */
    public volatile boolean stopped;
    public EditText searchBox;
    /**
     * Cleared at the start of every loadNewInfo call.
     */
    public volatile boolean loading;
    public volatile boolean pendingFlag;
    // set by ServicesRefreshTask once the list is laid out
    public volatile boolean onCreateDone;
    public volatile boolean poiListenersReady;
    /**
     * Reset at the start of onStart and set by checkLocation when it shows the "are you here"
     * dialog. While it is true, onStart skips loadNewInfo.
     */
    public boolean dialogShown;
    public String lastText;
    /**
     * -1 is the tile layout for non-partner nodes without a GRID1 to GRID4 subtype, 0 is the
     * default partner layout, and 1 to 4 stand for GRID1 to GRID4. It picks the tile layout,
     * column count, padding and card style in onCreate.
     */
    public int gridType;
    /**
     * True from startListening until a stop, result, error or failed permission;
     * processSpeechRecognizer reads it to decide between starting and stopping.
     */
    public boolean listening;
    /**
     * Created only when some installed activity handles RECOGNIZE_SPEECH; otherwise it stays null
     * and the mic button is hidden.
     */
    public SpeechRecognizer speechRecognizer;
    public Intent speechIntent;
    public ImageView micButton;
    /**
     * Together with visitStartTime, makes sure a visit is started once in onStart and written once
     * in onStop.
     */
    public boolean visitTracking;
    /**
     * Clamped down to spacingPx at the end of buildItems: 12 with a spacing of 8 pixels becomes 8,
     * while a spacing of 20 leaves 12.
     */
    public int maxSpan = 12;
    /**
     * Default header, gradient and font colors as ARGB ints. getIcon replaces each one whose
     * gallery color string parses, and the adapter is given gradientColor and fontColor.
     */
    public int headerBgColor = -2039584;
    public int gradientColor = -10395039;
    public int fontColor = -1;
    /**
     * True when the node's link params have "type" equal to "SPE"; the search bar then stays
     * hidden even when POIs are indexed.
     */
    public boolean speMode = false;
    /**
     * Read from the "startedBySearch" extra; when it is set, clearSearch also navigates back.
     */
    public boolean startedBySearch = false;
    /**
     * True only in hotel mode when this node is the hotel DAO's root node. It forces ownerIsHotel,
     * stores visits with type "ROOT" and decides how background music is handled in onCreate.
     */
    public boolean rootNode = false;
    /**
     * True when the node had a location while onCreate ran.
     */
    public boolean mapButtonEnabled;
    /**
     * Marks partner pages: the root node, or a node owned by "HTL" while a hotel id is stored. It
     * turns on condition filtering in buildItems, visit tracking, push prompts and region checks,
     * and turns off the side services list.
     */
    public boolean ownerIsHotel = false;
    /**
     * Set to this at the top of onCreate and used as the context for the microphone permission
     * check and request.
     */
    public HotelInfoServicesActivity selfActivity = null;
    /**
     * Wall-clock start of the current visit in milliseconds; 0 means no visit is being timed.
     */
    public long visitStartTime = 0L;

    /**
     * Inserts a "no network" item near the top of the list unless one of the first two items already is one.
     */
    public static void showNoNetworkItem(HotelInfoServicesActivity activity) {
        try {
            // Only the first two items are looked at. A header among them moves the insert
            // position to 1, and an existing noNetworkItem among them cancels the insert.
            Iterator<NodeHolder> iterator = activity.items.iterator();
            int checked = 0;
            int insertIndex = 0;
            boolean found = false;
            while (iterator.hasNext()) {
                NodeHolder holder = iterator.next();
                // Pre-increment: the first item makes checked 1, the second 2, and the third 3,
                // which ends the scan before the third item is read.
                if (++checked > 2) {
                    break;
                }
                // With [topTile, header, ...] the header is second, so the notice goes to index 1,
                // ahead of the header; with [child, child, ...] it goes to index 0.
                if (holder.node.getType().equals("header")) {
                    insertIndex = 1;
                }
                if (holder.node.getType().equals("noNetworkItem")) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                NodeHolder holder = new NodeHolder();
                // Built the same way buildItems builds it: a holder from the no-argument
                // constructor whose node gets only the synthetic type.
                holder.node.setType("noNetworkItem");
                activity.items.add(insertIndex, holder);
                // Only the inserted row is announced to the adapter, then the list jumps to the
                // top so the notice is in view.
                activity.itemAdapter.notifyItemInserted(insertIndex);
                activity.layoutManager.scrollToPosition(0);
            }
        } catch (Exception e) {
            FileLogger.error("HotelInfoServicesActivity", "Exception!!!", e);
        }
    }

    /**
     * Refills items in a fixed order: topTile for gridType -1, the description header when it sits
     * above the children, an offline notice, the visible children, the first journal child, the
     * header when it sits below, then one closing row. conditions is read for custom condition
     * names and also receives new "node_<id>_passed" entries, so the caller's map is changed.
     */
    public final void buildItems(HashMap conditions) {
        if (items == null) {
            items = new ArrayList<>();
        }
        // Cleared even when just created, so a repeated call never keeps rows from the call
        // before.
        items.clear();

        if (gridType == -1) {
            NodeHolder topTile = new NodeHolder();
            topTile.node.setType("topTile");
            items.add(topTile);
        }

        // The description header goes first unless the node wants its text under the children. The
        // test near the end of this method uses the same description check with the flag reversed,
        // so at most one header is added.
        if (!node.isTextUnderChildren() && node.getDescription() != null && !node.getDescription().trim().isEmpty()) {
            NodeHolder header = new NodeHolder();
            header.node.setType("header");
            items.add(header);
        }

        // Offline only. A partner node with child conditions always gets the notice; other partner
        // nodes skip it when the "hotelsLoad" entry for the hotel id is "100"; destinations apply
        // the same test to the "citiesViewMode" entry for the city id. With {"h1":"100"} and hotel
        // id h1 no notice is added, while a missing entry or "60" adds one.
        if (!AppState.isNetworkAvailable()) {
            boolean addNoNetwork;
            if (ownerIsHotel) {
                if (node.isHasChildConditions()) {
                    addNoNetwork = true;
                } else {
                    String hotelLoad = (String) PreferenceStore.instance.getStringMap("hotelsLoad")
                            .get(PreferenceStore.instance.getHotelId());
                    addNoNetwork = hotelLoad == null || !hotelLoad.equals("100");
                }
            } else {
                String cityId = PreferenceStore.instance.getCityId();
                HashMap citiesMap = PreferenceStore.instance.getStringMap("citiesViewMode");
                String viewMode = (String) citiesMap.get(cityId);
                addNoNetwork = viewMode == null || !viewMode.equals("100");
            }
            if (addNoNetwork) {
                NodeHolder noNetwork = new NodeHolder();
                noNetwork.node.setType("noNetworkItem");
                items.add(noNetwork);
            }
        }

        // The current sub-destination gets an empty child list instead of null, so the child loops
        // below run zero times for it.
        if (node.getId().equals(AppData.getInstance().getCurrentSubDestinationId()) && node.getChildNodeIds() == null) {
            node.setChildNodeIds(new ArrayList<>());
        }

        // The node counts as the news node only when it is owned by "HTL" and its id equals the
        // hotel document's newsNodeId. An exception while reaching that document is treated as not
        // the news node.
        boolean isNewsNode;
        if (node.getOwnerType() != null && node.getOwnerType().equals("HTL")) {
            try {
                String newsNodeId = AppData.getInstance().getHotelDAO().getJsonDoc().hotelInfoDoc.newsNodeId;
                isNewsNode = node.getId().equals(newsNodeId);
            } catch (Exception e) {
                isNewsNode = false;
            }
        } else {
            isNewsNode = false;
        }

        // Each child is looked up once and reused by both loops below; ids that resolve to null
        // are left out of the map and skipped later.
        Map<String, Node> childNodes = new HashMap<>();
        if (node.getChildNodeIds() != null) {
            // the partner's children or the destination's, in the document or the database
            for (String childId : node.getChildNodeIds()) {
                Node child = AppData.getInstance().getNodeById(childId);
                if (child != null) {
                    childNodes.put(childId, child);
                }
            }
        }

        // Copies question progress into conditions for partner nodes with child conditions. The
        // skipped map is checked first; a child whose skipped state, or failing that its answered
        // state, starts with "passed" gets "node_" + id + "_passed" set to TRUE. For child q7
        // skipped as "passed_1" the key is "node_q7_passed".
        if (ownerIsHotel && node.getChildNodeIds() != null && node.isHasChildConditions()) {
            Map<String, String> skipped = QuestionsHelper.getSkipped();
            Map<String, String> answered = QuestionsHelper.getAnswered();
            // When both maps are empty nothing is added, and any child with a custom condition is
            // later hidden if the map is still empty.
            if (!skipped.isEmpty() || !answered.isEmpty()) {
                for (String childId : node.getChildNodeIds()) {
                    Node child = childNodes.get(childId);
                    if (child == null) {
                        continue;
                    }
                    String skippedState = skipped.get(child.getId());
                    if (skippedState != null && skippedState.startsWith("passed")) {
                        conditions.put("node_" + child.getId() + "_passed", Boolean.TRUE);
                        continue;
                    }
                    String answeredState = answered.get(child.getId());
                    if (answeredState != null && answeredState.startsWith("passed")) {
                        conditions.put("node_" + child.getId() + "_passed", Boolean.TRUE);
                    }
                }
            }
        }

        if (node.getChildNodeIds() != null) {
            NodeHolder journalHolder = null;
            boolean guideAdded = false;
            boolean journalAdded = false;
            // Label that lets the condition loops below skip the whole child, not just the current
            // condition.
            childLoop:
            for (String childId : node.getChildNodeIds()) {
                Node child = childNodes.get(childId);
                if (child == null) {
                    continue;
                }
                // && binds tighter than ||, so this reads A || (B && C && D). An "HTL"-owned child
                // is always allowed; any other child is dropped when its id is "my_points" or its
                // slug contains "weather" or "emergency".
                boolean allowed = child.getOwnerType() != null && child.getOwnerType().equals("HTL")
                        || !child.getId().equals("my_points")
                        && (child.getSlug() == null || !child.getSlug().contains("weather"))
                        && (child.getSlug() == null || !child.getSlug().contains("emergency"));
                // Only the first "mobile_guide" child is kept; later ones are skipped.
                if (!allowed || (child.getId().equals("mobile_guide") && guideAdded)) {
                    continue;
                }
                if (child.getId().equals("mobile_guide")) {
                    guideAdded = true;
                }
                if (child.getId().equals("city_services_jourlal")) {
                    // only the first journal node is shown, at the end of the list
                    if (journalAdded) {
                        continue;
                    }
                    journalAdded = true;
                    // The journal holder is held back and added after the loop, so it follows
                    // every other child but still comes before the lower header and the closing
                    // row.
                    journalHolder = new NodeHolder(child);
                    continue;
                }

                NodeHolder holder = new NodeHolder(child);
                // Conditions apply only to partner nodes flagged with child conditions; for every
                // other node each allowed child is added unlocked.
                if (ownerIsHotel && node.isHasChildConditions()) {
                    try {
                        if (child.getVisibleConditions() != null && !child.getVisibleConditions().isEmpty()) {
                            // Visible conditions are comma separated and all must hold. "location"
                            // needs INSIDE_BY_USER_ANSWER, "outsidelocation" holds in any other
                            // state including STILL_NOT_KNOW, and any other name must map to TRUE
                            // in conditions. For "location,node_q7_passed" the child shows only
                            // when the user answered inside and q7 was passed.
                            for (String condition : child.getVisibleConditions().split(",")) {
                                if (condition.equals("location")) {
                                    if (gpsState != GpsState.INSIDE_BY_USER_ANSWER) {
                                        continue childLoop;
                                    }
                                } else if (condition.equals("outsidelocation")) {
                                    if (gpsState == GpsState.INSIDE_BY_USER_ANSWER) {
                                        continue childLoop;
                                    }
                                } else {
                                    // An empty conditions map hides every child with a custom
                                    // condition before any lookup is done.
                                    if (conditions.isEmpty()) {
                                        continue childLoop;
                                    }
                                    Boolean met = (Boolean) conditions.get(condition);
                                    if (met == null || !met) {
                                        continue childLoop;
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        // A child is left out when its conditions cannot be read or a stored value
                        // is not a Boolean, since the failed cast lands here.
                        continue;
                    }

                    try {
                        // Unlock conditions use the same names but only lock the child: it is
                        // still added, with locked set at the first condition that fails. With
                        // "outsidelocation" and gpsState INSIDE_BY_USER_ANSWER the child is added
                        // locked.
                        if (child.getUnlockConditions() != null && !child.getUnlockConditions().isEmpty()) {
                            for (String condition : child.getUnlockConditions().split(",")) {
                                boolean met;
                                if (condition.equals("location")) {
                                    met = gpsState == GpsState.INSIDE_BY_USER_ANSWER;
                                } else if (condition.equals("outsidelocation")) {
                                    met = gpsState != GpsState.INSIDE_BY_USER_ANSWER;
                                } else if (!conditions.isEmpty()) {
                                    Boolean value = (Boolean) conditions.get(condition);
                                    met = value != null && value;
                                } else {
                                    met = false;
                                }
                                if (!met) {
                                    holder.locked = true;
                                    break;
                                }
                            }
                        }
                        items.add(holder);
                    } catch (Exception e) {
                        // a child whose conditions cannot be read stays out of the list
                    }
                } else {
                    items.add(holder);
                }
            }
            if (journalHolder != null) {
                items.add(journalHolder);
            }
        }

        // Same description test as at the top with the flag reversed, placing the header after all
        // children and the journal.
        if (node.isTextUnderChildren() && node.getDescription() != null && !node.getDescription().trim().isEmpty()) {
            Node headerNode = new Node();
            headerNode.setType("header");
            items.add(new NodeHolder(headerNode));
        }

        // Every call ends the list with one closing row: the more-info link row when this is the
        // news node and both its link and title are non-empty, otherwise an empty auxiliary item.
        if (isNewsNode && node.getMoreInfoLink() != null && !node.getMoreInfoLink().isEmpty()
                && node.getMoreInfoLinkTitle() != null && !node.getMoreInfoLinkTitle().isEmpty()) {
            Node linkNode = new Node();
            linkNode.setId("hotelNewsMoreInfoLink");
            linkNode.setType("hotelNewsMoreInfoLink");
            items.add(new NodeHolder(linkNode));
        } else {
            Node emptyNode = new Node();
            emptyNode.setId("emptyAuxiliaryItem");
            emptyNode.setType("emptyAuxiliaryItem");
            items.add(new NodeHolder(emptyNode));
        }

        if (maxSpan > spacingPx) {
            maxSpan = spacingPx;
        }

        // The first time items contain a node whose link activity is "HREF", firstRun becomes true
        // and the custom tabs connection is bound; openNode only tries a custom tab while firstRun
        // is true. The scan stops at the first such item, and later calls skip it once firstRun is
        // set.
        if (!firstRun && !items.isEmpty()) {
            for (NodeHolder holder : items) {
                if (holder.node.getLink() != null && holder.node.getLink().getActivity() != null
                        && holder.node.getLink().getActivity().equals("HREF")) {
                    firstRun = true;
                    bindCustomTabs();
                    return;
                }
            }
        }
    }

    /**
     * RecognitionListener callbacks that have nothing to do here are left empty; only onError and
     * onResults change state.
     */
    @Override
    public final void onPartialResults(Bundle partialResults) {
    }

    @Override
    public final void onEvent(int eventType, Bundle params) {
    }

    /**
     * Toggles voice input from the mic button. While listening it stops the recognizer and shows
     * the idle icon; otherwise it starts at once when the microphone permission is granted, or
     * asks for it and leaves the start to onRequestPermissionsResult.
     */
    public void processSpeechRecognizer(View view) {
        micButton = (ImageView) findViewById(R.id.services_mic);

        if (listening) {
            speechRecognizer.stopListening();
            listening = false;
            micButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.mic_idle));
        } else {
            // A result other than PERMISSION_GRANTED asks for the microphone. Request code 100
            // must match the check in onRequestPermissionsResult.
            if (ContextCompat.checkSelfPermission(selfActivity, "android.permission.RECORD_AUDIO") != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(selfActivity, new String[]{"android.permission.RECORD_AUDIO"}, 100);
            } else {
                speechRecognizer.startListening(speechIntent);
                listening = true;
                micButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.mic_listening));
            }
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 100, the one used in processSpeechRecognizer, is handled; a first
        // result of 0 is PackageManager.PERMISSION_GRANTED.
        if (requestCode == 100) {
            if (grantResults.length > 0 && grantResults[0] == 0) {
                try {
                    speechRecognizer.startListening(speechIntent);
                    listening = true;
                    micButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.mic_listening));
                } catch (Exception e) {
                    // A failed start shows the generic load error toast and leaves listening
                    // unchanged, because the assignment above was not reached.
                    showToast(getResources().getString(R.string.rss_load_error));
                }
            } else {
                // A denied request, or an empty result array when the request was cancelled,
                // leaves voice input idle.
                listening = false;
                micButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.mic_idle));
            }
        }

    }

    @Override
    public final void onReadyForSpeech(Bundle params) {
    }

    @Override
    public final void onError(int error) {
        // Any recognizer error ends the session, so the toggle and the icon go back to idle.
        listening = false;
        micButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.mic_idle));
    }

    @Override
    public final void onBeginningOfSpeech() {
    }

    @Override
    public final void onBufferReceived(byte[] buffer) {
    }

    @Override
    public final void onEndOfSpeech() {
    }

    @Override
    public final void onResults(Bundle results) {
        // Only the first match is used, and onCreate asks for at most one result. Putting it into
        // searchBox fires any text watcher attached to it, such as the FilterTextWatcher added
        // when search is enabled.
        ArrayList<String> matches = results.getStringArrayList("results_recognition");
        String text = matches.get(0);
        searchBox.setText(text);
        listening = false;
        micButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.mic_idle));
    }

    @Override
    public final void onRmsChanged(float rmsdB) {
    }

    /**
     * Builds the page in this order: resolve the node, hand over to the custom HTML page if
     * needed, then grid type, speech, card and side fragment, title and description, grid sizing
     * and adapter, and finally the push and location dialogs. The early return for a missing node
     * leaves node null, which onStart, onStop and onDestroy check.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // firstRun starts false on every creation, so buildItems binds custom tabs again when it
        // meets an "HREF" link.
        selfActivity = this;
        firstRun = false;
        super.onCreate(savedInstanceState);

        // With extras the node comes from "nodeId" and stays null when that key is absent; without
        // extras it is the hotel DAO's root node.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            startedBySearch = extras.getBoolean("startedBySearch");
            lastNodeId = extras.getString("nodeId", null);

            if (lastNodeId != null) {
                node = AppData.getInstance().getNodeById(lastNodeId);
            }
        } else {
            if (AppData.getInstance().getHotelDAO() != null) {
                node = AppData.getInstance().getNodeById(AppData.getInstance().getHotelDAO().getRootNodeId());
            }
        }

        // Without a node the layout is never set, and the later lifecycle methods skip their node
        // work.
        if (node == null) {
            FileLogger.logError("HotelInfoServicesActivity", "Node IS NULL!");
            return;
        }
        mapButtonEnabled = node.getLocation() != null;

        // rootNode is possible only in hotel mode with a hotel DAO, and a root node is always
        // treated as owned by the partner.
        if (PreferenceStore.instance.isHotelMode() && AppData.getInstance().getHotelDAO() != null) {
            rootNode = node.getId().equals(AppData.getInstance().getHotelDAO().getRootNodeId());
        }

        if (rootNode) {
            ownerIsHotel = true;
        } else {
            // Otherwise the node must be owned by "HTL" and a hotel id must be stored; any
            // exception while reading these counts as not owned.
            try {
                ownerIsHotel = node.getOwnerType() != null && node.getOwnerType().equals("HTL")
                        && PreferenceStore.instance.getHotelId() != null;
            } catch (Exception e) {
                ownerIsHotel = false;
            }
        }

        boolean showWebStringURL = true;

        // When this node is the DAO's root page custom node, WebActivityForHtmlCustomNode shows
        // the page instead, and finishAffinity closes this activity together with those below it
        // in the task.
        if (PreferenceStore.instance.isHotelMode() && AppData.getInstance().getHotelDAO() != null) {
            String rootCustomNodeId = AppData.getInstance().getHotelDAO().getRootPageCustomNodeId();

            if (rootCustomNodeId != null && rootCustomNodeId.equals(lastNodeId)) {
                showWebStringURL = false;
            }
        }

        if (!showWebStringURL) {
            Intent i = new Intent(this, WebActivityForHtmlCustomNode.class);
            i.putExtra("nodeId", lastNodeId);
            startActivity(i);
            finishAffinity();
            return;
        }

        // GRID1 to GRID4 map to 1 to 4; any other or missing subtype leaves 0, which becomes -1
        // for non-partner nodes. "GRID3" gives 3, while a destination node with no subtype gives
        // -1.
        gridType = 0;
        String lviewSubType = node.getLviewSubType();

        if (lviewSubType != null && !lviewSubType.isEmpty()) {
            switch (lviewSubType) {
                case "GRID1":
                    gridType = 1;
                    break;
                case "GRID2":
                    gridType = 2;
                    break;
                case "GRID3":
                    gridType = 3;
                    break;
                case "GRID4":
                    gridType = 4;
                    break;
            }
        }

        if (gridType == 0 && !ownerIsHotel) {
            gridType = -1;
        }
        setContentView(R.layout.hotel_info_services_activity);

        // Opening the partner's news node stores the current time in milliseconds, as a string,
        // under the hotel id in the "newsLastVisitTimes" map.
        if (ownerIsHotel) {
            String newsNodeId = AppData.getInstance().getHotelDAO().getJsonDoc().hotelInfoDoc.newsNodeId;

            if (newsNodeId != null && node.getId().equals(newsNodeId)) {
                HashMap<String, String> stringHashMap = PreferenceStore.instance.getStringMap("newsLastVisitTimes");
                long timeInMillis = System.currentTimeMillis();
                stringHashMap.put(PreferenceStore.instance.getHotelId(), "" + timeInMillis);
                PreferenceStore.instance.putJsonMap(stringHashMap, "newsLastVisitTimes");
            }
        }

        micButton = (ImageView) findViewById(R.id.services_mic);
        try {
            // The mic is shown only when some installed activity answers RECOGNIZE_SPEECH; the
            // recognizer then gets the app's speech language, the free-form model and at most one
            // result. Any exception here hides the mic.
            speechIntent = new Intent("android.speech.action.RECOGNIZE_SPEECH");

            listening = false;
            if (getPackageManager().queryIntentActivities(speechIntent, 0).size() != 0) {
                speechRecognizer = SpeechRecognizer.createSpeechRecognizer(this);
                speechRecognizer.setRecognitionListener(this);
                speechIntent.putExtra("android.speech.extra.LANGUAGE", getString(R.string.speech_language));
                speechIntent.putExtra("android.speech.extra.LANGUAGE_MODEL", "free_form");
                speechIntent.putExtra("android.speech.extra.MAX_RESULTS", 1);
                micButton.setVisibility(View.VISIBLE);
            } else {
                micButton.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            FileLogger.error("HotelInfoServicesActivity", "Exception!!!", e);
            micButton.setVisibility(View.GONE);
        }

        loadingLayout = (RelativeLayout) findViewById(R.id.fallback_group);
        loadingLayout.setVisibility(View.GONE);

        ProgressBar catProgress = (ProgressBar) findViewById(R.id.services_progress);
        // The progress spinner becomes 150 dp square for layoutSizeMode 1 and 200 dp for 2, while
        // mode 0 keeps the layout's size; at density 2.0 and mode 1 that is 300 pixels.
        if (layoutSizeMode == 1) {
            catProgress.getLayoutParams().height = (int) (displayMetrics.density * 150.0F);
            catProgress.getLayoutParams().width = (int) (displayMetrics.density * 150.0F);
        } else if (layoutSizeMode == 2) {
            catProgress.getLayoutParams().height = (int) (displayMetrics.density * 200.0F);
            catProgress.getLayoutParams().width = (int) (displayMetrics.density * 200.0F);
        }

        AppData.getInstance().isCityNode(node.getId());
        if (!PreferenceStore.instance.getCityId().equals(node.getId())
                && !node.getId().equals(AppData.getInstance().getOffersRootNodeId())) {
            node.getId().startsWith("offers_");
        }

        CardView cardView = (CardView) findViewById(R.id.expand_card);
        // The map card is styled only for gridType 0 to 4, and -1 leaves it as laid out. Type 0
        // defers to adjustCardLayout, type 1 gets square corners, no side margins and a 2 dp top
        // margin, and types 2 to 4 get 16 dp corners with margins of twice spacingPx.
        if (cardView != null && gridType >= 0) {
            if (gridType == 0) {
                adjustCardLayout();
            } else {
                // On larger layouts the card is 60 dp high with 26 sp text, or 24 sp for
                // layoutSizeMode 1; setTextSize with a plain number is in sp.
                if (layoutSizeMode > 0) {
                    cardView.getLayoutParams().height = (int) (displayMetrics.density * 60.0F);
                    TextView tv = (TextView) findViewById(R.id.preview_card_text);
                    tv.setTextSize(26);
                    if (layoutSizeMode == 1) tv.setTextSize(24);
                }

                if (gridType == 1) {
                    cardView.setRadius(0);
                    ViewGroup.LayoutParams cardLayout = cardView.getLayoutParams();
                    if (cardLayout instanceof ViewGroup.MarginLayoutParams) {
                        ((ViewGroup.MarginLayoutParams) cardLayout).leftMargin = 0;
                        ((ViewGroup.MarginLayoutParams) cardLayout).topMargin = (int) (displayMetrics.density * 2.0F);
                        ((ViewGroup.MarginLayoutParams) cardLayout).rightMargin = 0;
                        ((ViewGroup.MarginLayoutParams) cardLayout).bottomMargin = 0;

                    }
                } else {
                    cardView.setRadius(displayMetrics.density * 16.0F);
                    ViewGroup.MarginLayoutParams cardLayout = (ViewGroup.MarginLayoutParams) cardView.getLayoutParams();
                    cardLayout.leftMargin = spacingPx * 2;
                    cardLayout.topMargin = spacingPx * 2;
                    cardLayout.rightMargin = spacingPx * 2;
                    cardLayout.bottomMargin = 0;
                }
            }
        }

        if ("GALLERY".equals(node.getLview())) {
            galleryMode = true;
        } else {
            "OFFERS_CATEGORY".equals(node.getLview());
        }

        searchBox = (EditText) findViewById(R.id.services_search_box);
        // Editor-action handler variant 1 is set first; when search is enabled further down it is
        // replaced by variant 0.
        searchBox.setOnEditorActionListener(new SearchActionListener(this, 1));

        // For "HTL"-owned nodes whose "poi" item has audio, the floating play action is shown. On
        // the root node a stop by the user's finger unbinds the player service; otherwise, while
        // no background music plays, a busy player is reset and the music icon refreshed.
        if (node.getOwnerType() != null && node.getOwnerType().equals("HTL")) {
            PoiMapItem mapItem = AppData.getInstance().getPoiById("poi");

            if (mapItem != null && !mapItem.poi.getAudioFiles().isEmpty()) {
                showFloatingAction = true;
                AppData.getInstance().setShowPlay(true);
                if (rootNode) {

                    if (AppData.getInstance().isStoppedByFinger()) {
                        unbindServiceConnection();
                    } else {
                        if (!AppData.getInstance().isBackgroundMusicPlaying()) {
                            PoiPlayer player = PoiPlayer.instance;

                            if (!player.isFree()) {
                                player.reset();
                            }
                            updateBackgroundMusicIcon();
                            AppData.getInstance().setShowPlay(true);
                        }
                    }
                }
            }
        }

        // Partner pages never get the side services list. On a fresh start other pages add
        // CommonServicesListFragment under tag "777" when the services cache file is non-empty or
        // the network is up; otherwise the list is turned off.
        if (ownerIsHotel) {
            servicesEnabled = false;
        } else if (savedInstanceState == null) {
            File servicesFile = new File(StringUtils.join(new StringBuilder().append(AppState.getStoragePath()),
                    File.separator, "servicesCache.json"));

            if (servicesFile.exists() && servicesFile.length() != 0
                    || AppState.isNetworkAvailable()
            ) {

                CommonServicesListFragment fragment = new CommonServicesListFragment();
                sideFragment = fragment;
                fragment.parentActivity = this;
                fragment.cacheFile = servicesFile;

                FragmentManager fm = getSupportFragmentManager();
                fm.beginTransaction().add(R.id.start_page_side_container, sideFragment, "777").commit();
            } else {
                servicesEnabled = false;
            }

        } else {
            // After recreation the fragment manager has restored the fragment, so it is found by
            // tag "777" and pointed at this new activity. When it is missing the exception is
            // ignored and sideFragment is left null.
            try {
                sideFragment = (CommonServicesListFragment) getSupportFragmentManager().findFragmentByTag("777");
                sideFragment.parentActivity = this;
            } catch (Exception e) {
            }
        }

        parentActivity = this;

        // The city node's title prefers the stored real destination name, then the destination's
        // own name, then a default string; other nodes use their own name.
        if (PreferenceStore.instance.getCityId().equals(node.getId())) {
            if (PreferenceStore.instance.getRealDestinationName() != null) {
                updateToolbarTitle(PreferenceStore.instance.getRealDestinationName());
            } else {
                if (AppData.getInstance().getDestination() != null) {
                    updateToolbarTitle(AppData.getInstance().getDestination().getName());
                } else {
                    updateToolbarTitle(getResources().getString(R.string.default_city_title));
                }
            }
        } else {
            updateToolbarTitle(node.getName());
        }


        // Skipped for the root node when the system bar is used. Otherwise a current
        // sub-destination that this node lists as a child is cleared, and a non-empty description
        // is rendered in a WebView that the adapter receives.
        if (!useSystemBar || !rootNode) {
            if (AppData.getInstance().getCurrentSubDestinationId() != null
                    && node.getChildNodeIds().contains(AppData.getInstance().getCurrentSubDestinationId())) {
                AppData.getInstance().setCurrentSubDestinationId(null);
            }

            if (node.getDescription() != null && !node.getDescription().trim().isEmpty()) {
                descriptionWebView = new WebView(this);
                ActivityWebViewClient webViewClient = new ActivityWebViewClient(this, 5);
                descriptionWebView.setWebViewClient(webViewClient);
                descriptionWebView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));

                final WebSettings settings = descriptionWebView.getSettings();
                // Caching, storage, geolocation, form saving and JavaScript are all turned off and
                // the background is transparent, so the view only renders the description markup
                // over the page.
                settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
                settings.setDatabaseEnabled(false);
                settings.setDomStorageEnabled(false);
                settings.setGeolocationEnabled(false);
                settings.setSaveFormData(false);
                settings.setJavaScriptEnabled(false);
                settings.setLoadWithOverviewMode(false);
                settings.setUseWideViewPort(false);
                descriptionWebView.setBackgroundColor(0x00000000);

                // Font size 16, 18 or 22 for layoutSizeMode 0, 1 or 2; the text is black on the -1
                // tiles and white on every other layout.
                settings.setDefaultFontSize(16);
                if (layoutSizeMode == 1) settings.setDefaultFontSize(18);
                if (layoutSizeMode == 2) settings.setDefaultFontSize(22);

                String fontColor;
                if (gridType == -1) {
                    fontColor = "black";
                } else {
                    fontColor = "white";
                }

                String data = "<html><body style='margin:0;padding:0;background-color:transparent;color:" + fontColor + ";' >" +
                        node.getDescription() + "</body></html>";

                descriptionWebView.loadData(data, "text/html; charset=utf-8", "utf-8");
            }
        }

        // Items start empty when the adapter is created; the rows are added later by buildItems.
        if (items == null) {
            items = new ArrayList<>();
        }
        items.clear();
        topOffersView = (TopOffersView) findViewById(R.id.services_top_offers);

        recyclerView = (RecyclerView) findViewById(R.id.services_list);
        recyclerView.setOnTouchListener(new HotelTouchListener(this, 5));

        // Layouts 0 and -1 use 2 columns in portrait and 3 in landscape, with a tile size of
        // (width - spacing) / count - spacing. For 1080 pixels, spacing 16 and 2 columns: 1064 / 2
        // - 16 = 516.
        if (gridType == 0 || gridType == -1) {
            displayMetrics = getResources().getDisplayMetrics();
            gridConfig = new Tuning();

            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                gridConfig.count = 2;
            } else {
                gridConfig.count = 3;
            }

            float spacing = spacingPx;
            float ratio = (displayMetrics.widthPixels - spacing) / gridConfig.count - spacing;
            gridConfig.ratio = ratio;

        } else {
            displayMetrics = getResources().getDisplayMetrics();
            gridConfig = new Tuning();

            // Grid layouts use 2 portrait columns on the smallest size and 3 otherwise, and 3, 4
            // or 5 landscape columns by layoutSizeMode; GRID2 overrides this with 1 column, or 2
            // in landscape.
            int orientation = getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                if (layoutSizeMode == 0) {
                    gridConfig.count = 2;
                } else {
                    gridConfig.count = 3;
                }
            } else {
                if (layoutSizeMode == 0) {
                    gridConfig.count = 3;
                } else if (layoutSizeMode == 1) {
                    gridConfig.count = 4;
                } else {
                    gridConfig.count = 5;
                }
            }

            if (gridType == 2) {
                gridConfig.count = 1;
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    gridConfig.count = 2;
                }
            }

            // Types 2 to 4 leave twice the spacing around each tile: (width - 2s) / count - 2s.
            // For 1080 pixels, s = 16 and 3 columns: 1048 / 3 - 32 ≈ 317.3. Type 1 never sets a
            // ratio here.
            if (gridType > 1) {
                float ratio = (displayMetrics.widthPixels - spacingPx * 2.0F) / gridConfig.count - spacingPx * 2;
                gridConfig.ratio = ratio;
            }
        }

        // Half the spacing on each side by default; GRID1 instead gets no left padding and a
        // negative right padding of 3 dp, and types 2 to 4 a full spacing on both sides.
        if (gridType > -1) {
            recyclerView.setPadding(spacingPx / 2, 0, spacingPx / 2, 0);
            if (gridType == 1) {
                recyclerView.setPadding(0, 0, -(int) (displayMetrics.density * 3.0F), 0);
            } else if (gridType > 1) {
                recyclerView.setPadding(spacingPx, 0, spacingPx, 0);
            }
        }

        loadToolbarImage();

        LinearLayout textLayout = (LinearLayout) findViewById(R.id.services_toolbar_text);
        ImageView imgView = (ImageView) findViewById(R.id.toolbar_image);

        // With a toolbar image, the image is opaque and the header bar takes headerBgColor;
        // without one, the image is hidden and the text block takes the color. The system bar
        // always shows the image view.
        if (textLayout != null && imgView != null) {
            if (imgView.getDrawable() != null) {
                imgView.setAlpha(1.0f);

                LinearLayout li = (LinearLayout) findViewById(R.id.services_header_bar);
                if (li != null) {
                    li.setBackgroundColor(headerBgColor);
                }
            } else {
                imgView.setAlpha(0f);
                textLayout.setBackgroundColor(headerBgColor);
            }

            if (useSystemBar) imgView.setAlpha(1.0f);
        }

        // The manager is created once per instance, and both sizing branches above set gridConfig,
        // so its column count is the one used.
        if (layoutManager == null) {
            int layoutCount = (gridConfig != null) ? gridConfig.count : 1;
            layoutManager = new GridLayoutManager(this, layoutCount);
        }

        layoutManager.setSpanSizeLookup(new HotelInfoSpanLookup(this, 7));

        // Each grid type has its own tile layout, and type 0 uses the default tile.
        int layout;
        if (gridType == -1) {
            layout = R.layout.services_tile_1;
        } else if (gridType == 1) {
            layout = R.layout.services_tile_2;
        } else if (gridType == 2) {
            layout = R.layout.services_tile_3;
        } else if (gridType == 3) {
            layout = R.layout.services_tile_4;
        } else if (gridType == 4) {
            layout = R.layout.services_tile_5;
        } else {
            layout = R.layout.services_tile_default;
        }

        // The adapter receives this activity, the items list, the description WebView (null when
        // there is no description or it was skipped), the grid sizes, the colors and the partner
        // flags.
        itemAdapter = new HotelInfoServicesAdapter(this, items, descriptionWebView, gridConfig, layout, layoutSizeMode,
                node.getMoreInfoLinkTitle(), gradientColor, fontColor, node.isHasChildConditions(), ownerIsHotel,
                node.getId());

        recyclerView.setAdapter(itemAdapter);

        layoutManager.setSmoothScrollbarEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
        // Applies the position saved by onStop; on a new instance it is 0.
        layoutManager.scrollToPosition(lastScrollPos);

        // post queues the task on the view's message queue, so it runs after onCreate finishes and
        // the pending layout pass.
        recyclerView.post(new ServicesRefreshTask(this, 2));

        String currentHotel = PreferenceStore.instance.getHotelId();

        DialogManager dialogManager = DialogManagerHolder.manager;
        // The push prompt is only for partner pages with push enabled in the DAO and a stored
        // hotel id, and only while online.
        if (currentHotel != null && AppData.getInstance().getHotelDAO() != null
                && AppData.getInstance().getHotelDAO().isPushEnabled() && ownerIsHotel) {
            String ownerId = PreferenceStore.instance.getHotelId();
            HashSet<String> emptySet = new HashSet<>();
            // The prompt is skipped for owners listed in "dis_push_owners" (the declined owners,
            // which onClickNotifyNo fills). An owner already subscribed is subscribed again without
            // asking.
            if (!((SharedPreferences) PreferenceStore.instance.preferences).getStringSet("dis_push_owners", emptySet).contains(ownerId)) {
                {
                    if (AppState.isNetworkAvailable()) {

                        if (PreferenceStore.instance.getEnPushOwners().contains(ownerId)) {
                            FirebaseService.enqueueSubscribe();

                        } else {
                            Dialog dialog1 = dialogManager.createTwoButtonDialog(this, "",
                                    getString(R.string.receive_notices) + " " + PreferenceStore.instance.getHotelName(),
                                    getString(R.string.answer_yes), getString(R.string.answer_no),
                                    new HotelInfoDialogClickListener(this, 3)
                                    , new HotelInfoDialogClickListener(this, 4), R.layout.ag_dialog_custom_buttons);

                            dialog1.show();
                        }
                    }
                }
            }
        }

        // The map card shows for the current sub-destination and for the city node. For the
        // partner's own node it shows only when the hotel POI has a location, with its text set to
        // "show on map"; other nodes show it when they have a location. With gridType -1 it never
        // shows.
        if (node.getId().equals(AppData.getInstance().getCurrentSubDestinationId())) {
            if (cardView != null && gridType >= 0) {
                cardView.setVisibility(View.VISIBLE);
            }
        } else {
            if (node.getId().equals(PreferenceStore.instance.getCityId())) {
                if (cardView != null && gridType >= 0) {
                    cardView.setVisibility(View.VISIBLE);
                }
            } else {
                if (PreferenceStore.instance.getHotelId() != null
                        && node.getId().equals(PreferenceStore.instance.getHotelId())
                        && AppData.getInstance().getHotelPoi() != null) {
                    boolean hasLocation = false;
                    try {
                        Poi poi = AppData.getInstance().getHotelPoi();

                        if (poi != null) {
                            LocationPoint pointPoi = new PoiMapItem(poi);
                            double lat = pointPoi.location.getLat();
                            double lng = pointPoi.location.getLng();
                            // A location counts as set when at least one coordinate is 1e-4 or
                            // more away from 0: for (0.00005, 0) the card stays hidden, for (48.2,
                            // 0) it shows.
                            if (!(Math.abs(lat - 0.0) < 1e-4) || !(Math.abs(lng - 0.0) < 1e-4)) {
                                hasLocation = true;
                            }
                        }
                    } catch (Exception e) {
                    }

                    if (hasLocation) {
                        if (cardView != null && gridType >= 0) {
                            cardView.setVisibility(View.VISIBLE);
                            TextView tv = (TextView) findViewById(R.id.preview_card_text);
                            if (tv != null) {
                                tv.setText(getResources().getString(R.string.show_on_map));
                            }
                        }
                    }
                } else {
                    double lat = node.getLat();
                    double lng = node.getLng();
                    if (!(Math.abs(lat - 0.0) < 1e-4) || !(Math.abs(lng - 0.0) < 1e-4)) {
                        if (cardView != null && gridType >= 0) {
                            cardView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }

        // poiIds are copied from this node's entry in the node index, only when that entry is
        // marked searchable and lists POI ids.
        if (AppData.getInstance().getContainer() != null) {
            if (AppData.getInstance().getContainer().nodeIndexDoc != null) {
                NodeIndexDoc nodeIndexDoc = AppData.getInstance().getContainer().nodeIndexDoc;
                if (nodeIndexDoc.nodeIndex != null) {
                    NodeIndex nodeIdx = nodeIndexDoc.nodeIndex.get(node.getId());

                    if (nodeIdx != null) {

                        if (nodeIdx.isSearchable()) {
                            if (nodeIdx.getPoiIds() != null) {
                                poiIds = new ArrayList<>(nodeIdx.getPoiIds());
                            }
                        }
                    }
                }
            }
        }

        if (node.getLink() != null && node.getLink().getParams() != null && !node.getLink().getParams().isEmpty()
                && "SPE".equals(node.getLink().getParams().get("type"))) {
            speMode = true;
        }

        // The search bar starts hidden and appears only outside SPE mode with at least one indexed
        // POI. It then gets the focus, editor-action and filtering handlers, and consumes a
        // pending clear-search request.
        RelativeLayout searchLayout = (RelativeLayout) findViewById(R.id.services_search_layout);
        searchLayout.setVisibility(View.GONE);
        if (!speMode) {
            if (poiIds != null && !poiIds.isEmpty()) {
                searchLayout.setVisibility(View.VISIBLE);

                searchBox.setOnFocusChangeListener(new FocusClearListener(this, 1));
                searchBox.setOnEditorActionListener(new SearchActionListener(this, 0));
                searchBox.addTextChangedListener(new FilterTextWatcher(this, 6));

                if (AppData.getInstance().isClearSearch()) {
                    searchBox.setText("");
                    AppData.getInstance().setClearSearch(false);
                }

            }
        }

        AppDataContainer container = AppData.getInstance().getContainer();
        // For partner pages whose hotel document has a region, location services being off brings
        // up the settings dialog unless "hideGPSDialog" is stored as "true".
        if (ownerIsHotel && container != null) {
            HotelInfoDoc hotelInfoDoc = container.hotelInfoDoc;

            if (hotelInfoDoc != null && hotelInfoDoc.region != null) {
                if (!AppState.instance.isLocationEnabled()) {
                    String hideGPSDialog = PreferenceStore.instance.getString("hideGPSDialog");
                    if (!("true".equals(hideGPSDialog))) {
                        String message = getString(R.string.location_off);
                        String okButtonStr = getString(R.string.location_settings);
                        String cancelButtonStr = getString(R.string.dialog_cancel);

                        Dialog dialog = dialogManager.createTwoButtonDialog(this,
                                "",
                                message,
                                okButtonStr,
                                cancelButtonStr,
                                new HotelInfoDialogClickListener(this, 1),
                                new DialogButtonListener(27),
                                R.layout.ag_dialog_buttons);

                        dialog.setOnDismissListener(new GpsDialogDismissListener(dialog, 2));

                        dialog.show();
                    }
                }
            }
        }

        // Back navigation goes through FinishOnBackCallback, registered with this activity as its
        // lifecycle owner.
        androidx.fragment.app.FinishOnBackCallback onBackPressedCallback = new androidx.fragment.app.FinishOnBackCallback(this, 18);
        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);
    }

    /**
     * Cleans up on destruction: the saved last page, the custom tabs binding, firstRun and the
     * speech recognizer.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (node != null) {
            // The saved last page is forgotten only when it names this node, in the form "node:" +
            // id.
            if (("node:" + node.getId()).equals(PreferenceStore.instance.getLastPageId())) {
                PreferenceStore.instance.setLastPageId(null);
            }
        }
        // Unbinding and resetting firstRun mean the next creation binds custom tabs again through
        // buildItems; the recognizer is released and dropped.
        unbindCustomTabs();
        firstRun = false;
        if (speechRecognizer != null) {
            speechRecognizer.destroy();
            speechRecognizer = null;
        }
    }

    /**
     * Returns the toolbar or background drawable and, in gallery mode, also updates headerBgColor,
     * fontColor and gradientColor. Gallery pages with the system bar get the partner image from
     * disk or Glide, or a placeholder for destinations; other gallery pages get the first
     * background of the node or a near ancestor, else a plain headerBgColor drawable. Non-gallery
     * pages get a background only when top-level, otherwise null.
     */
    @Override
    public final Drawable getIcon() {
        if (galleryMode) {

            if (useSystemBar && node != null) { //showing hotel's image

                // Node colors win over the gallery defaults; a string that fails to parse keeps
                // the previous value, because each exception is ignored.
                String hotelBgColor = node.getGalleryBGColor() != null ? node.getGalleryBGColor() : getGalleryBgColor();
                String hotelFontColor = node.getGalleryFontColor() != null ? node.getGalleryFontColor() : getGalleryFontColor();
                String hotelGradientColor = node.getGalleryGradientBGColor() != null ? node.getGalleryGradientBGColor()
                        : getGalleryGradientColor();

                try {
                    headerBgColor = Color.parseColor(hotelBgColor);
                } catch (Exception e) {
                }

                try {
                    fontColor = Color.parseColor(hotelFontColor);
                } catch (Exception e) {
                }

                try {
                    gradientColor = Color.parseColor(hotelGradientColor);
                } catch (Exception e) {
                }

                // For destination pages a stored color override replaces the gradient and font
                // colors, each converted by rgbaToHex with the fallback given.
                if (!ownerIsHotel && PreferenceStore.instance.getOverwriteDestColorText() != null
                        && PreferenceStore.instance.getOverwriteDestColor() != null) {
                    gradientColor = Color.parseColor(rgbaToHex(PreferenceStore.instance.getOverwriteDestColor(), "#CECECE"));
                    fontColor = Color.parseColor(rgbaToHex(PreferenceStore.instance.getOverwriteDestColorText(), "#FFFFFF"));
                }

                // Destination pages stop here with the blank placeholder; with the -1 layout the
                // header first takes the custom tab toolbar color.
                if (!ownerIsHotel) {
                    if (gridType == -1) {
                        headerBgColor = getResources().getColor(R.color.custom_tab_toolbar, getTheme());
                    }
                    return ResourcesCompat.getDrawable(getResources(), R.drawable.blank_placeholder, null);
                }

                BitmapDrawable image = null;
                // In hotel mode a downloaded copy is tried first: the hotel image URL with
                // "mobile" replaced by "tablet", cut to its last path segment, inside the
                // "hotel_<id>" folder under storage. For ".../mobile/logo_mobile.png" the file
                // looked for is ".../hotel_<id>/logo_tablet.png".
                if (PreferenceStore.instance.isHotelMode()) {
                    try {
                        File earlyFolder = new File(AppState.getStoragePath() + File.separator + "hotel_"
                                + PreferenceStore.instance.getHotelId());
                        if (earlyFolder.exists()) {

                            String url = PreferenceStore.instance.getHotelImage();
                            if (url != null && !url.isEmpty()) {
                                url = url.replace("mobile", "tablet");
                                String imgName = url;
                                int index = imgName.lastIndexOf("/");
                                if (index > 0) {
                                    imgName = imgName.substring(index + 1);
                                }

                                File file = new File(earlyFolder + File.separator + imgName);
                                if (file.exists() && !file.isDirectory()) {
                                    if (file.canRead()) {
                                        FileInputStream in = new FileInputStream(file);

                                        image = AppUtils2.loadDrawable("", in, 0, 0);
                                    }
                                }
                            }
                        }

                    } catch (Exception e) {
                        // Any read failure drops through to the Glide path below.
                        image = null;
                    }
                }

                if (image != null) {
                    return image;
                }

                // Without a disk copy, the tablet URL goes through Glide into the toolbar image
                // view. A missing URL or a null result gives a plain headerBgColor drawable;
                // otherwise null is returned, after partner pages color the header bar.
                ImageView logoView = (ImageView) findViewById(R.id.toolbar_image);
                // When the toolbar image view is absent, control falls through to the node
                // background search below.
                if (logoView != null) {
                    String url = PreferenceStore.instance.getHotelImage();
                    if (url == null) {
                        return new ColorDrawable(headerBgColor);
                    }
                    url = url.replace("mobile", "tablet");

                    Drawable drawable = ResourceProvider.getInstance().getDrawableWithGlide(this, url, logoView);

                    if (drawable == null) {
                        return new ColorDrawable(headerBgColor);
                    }

                    if (ownerIsHotel) {
                        LinearLayout li = (LinearLayout) findViewById(R.id.services_header_bar);
                        if (li != null) {
                            li.setBackgroundColor(headerBgColor);
                            return null;
                        }
                    }
                    return null;
                }
            }

            if (node != null) {

                String hotelBgColor = node.getGalleryBGColor() != null ? node.getGalleryBGColor() : getGalleryBgColor();
                String hotelFontColor = node.getGalleryFontColor() != null ? node.getGalleryFontColor() : getGalleryFontColor();
                String hotelGradientColor = node.getGalleryGradientBGColor() != null ? node.getGalleryGradientBGColor()
                        : getGalleryGradientColor();

                try {
                    headerBgColor = Color.parseColor(hotelBgColor);
                } catch (Exception e) {
                }

                try {
                    fontColor = Color.parseColor(hotelFontColor);
                } catch (Exception e) {
                }

                try {
                    gradientColor = Color.parseColor(hotelGradientColor);
                } catch (Exception e) {
                }

                if (!ownerIsHotel && PreferenceStore.instance.getOverwriteDestColorText() != null
                        && PreferenceStore.instance.getOverwriteDestColor() != null) {
                    gradientColor = Color.parseColor(rgbaToHex(PreferenceStore.instance.getOverwriteDestColor(), "#CECECE"));
                    fontColor = Color.parseColor(rgbaToHex(PreferenceStore.instance.getOverwriteDestColorText(), "#FFFFFF"));
                }

                // In landscape the horizontal background wins; the vertical one is used in either
                // orientation, and only the first image name of each is used.
                int orientation = getResources().getConfiguration().orientation;
                if (orientation == Configuration.ORIENTATION_LANDSCAPE && hasHorizontalBackground(node)) {
                    return AppData.getInstance().getImageByName(node.getBgHorizontal()[0]);
                }
                if (hasVerticalBackground(node)) {
                    return AppData.getInstance().getImageByName(node.getBgVertical()[0]);
                }

                // looks for a background on up to eleven ancestors
                Node n = null;
                int k = 0;
                do {
                    String parentId;
                    // The first pass starts from this node's parent; each later pass climbs from
                    // the node found before, stopping at a missing id or node.
                    if (k == 0) {
                        parentId = node.getParentId();
                    } else {
                        if (n == null) {
                            break;
                        }
                        parentId = n.getParentId();
                    }
                    if (parentId == null) {
                        break;
                    }
                    n = AppData.getInstance().getNodeById(parentId);
                    if (n == null) {
                        break;
                    }
                    if (orientation == Configuration.ORIENTATION_LANDSCAPE && hasHorizontalBackground(n)) {
                        return AppData.getInstance().getImageByName(n.getBgHorizontal()[0]);
                    }
                    if (hasVerticalBackground(n)) {
                        return AppData.getInstance().getImageByName(n.getBgVertical()[0]);
                    }
                } while (++k <= 10);
            }
            return new ColorDrawable(headerBgColor);
        } else {
            // Non-gallery pages get a background only when they have no parent or their parent is
            // the city. The city node with showBackground and more than two destination images
            // takes the third image as both backgrounds and records its own id in
            // backgroundNodeId.
            if (node == null || node.getParentId() == null || node.getParentId().equals(PreferenceStore.instance.getCityId())) {
                //root node
                if (node != null && node.getId().equals(PreferenceStore.instance.getCityId()) && node.isShowBackground()
                        && androidx.recyclerview.widget.ViewHelpers.destinationImages() != null && androidx.recyclerview.widget.ViewHelpers.destinationImages().length > 2) {
                    String[] defImg = new String[]{androidx.recyclerview.widget.ViewHelpers.destinationImages()[2]};

                    node.setBgHorizontal(defImg);
                    node.setBgVertical(defImg);

                    backgroundNodeId = node.getId();
                }

                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && hasHorizontalBackground(node)) {
                    return AppData.getInstance().getImageByName(node.getBgHorizontal()[0]);
                }
                if (hasVerticalBackground(node)) {
                    return AppData.getInstance().getImageByName(node.getBgVertical()[0]);
                }

                // Falls back to the node recorded in backgroundNodeId, which an earlier call may
                // have set.
                if (backgroundNodeId != null) {
                    Node n = AppData.getInstance().getNodeById(backgroundNodeId);

                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && hasHorizontalBackground(n)) {
                        return AppData.getInstance().getImageByName(n.getBgHorizontal()[0]);
                    }
                    if (hasVerticalBackground(n)) {
                        return AppData.getInstance().getImageByName(n.getBgVertical()[0]);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Finds the first ImageView among the collected views whose toString contains "rightIV", and
     * opens the id before the first "_" of its tag with no type. Tag "n42_INFO" opens "n42"; a tag
     * without "_" or no tag opens nothing, and the search stops at that first matching view.
     */
    public void goToChild(View view) {
        if (view != null) {
            ArrayList listAddresses = collectViews(view);

            for (Object o : listAddresses) {
                View v = (View) o;
                if (v instanceof ImageView && v.toString().contains("rightIV")) {
                    ImageView imageView = (ImageView) v;
                    String tagCombined = (String) imageView.getTag();

                    if (tagCombined != null) {
                        if (tagCombined.contains("_")) {
                            String[] tags = tagCombined.split("_");
                            String subNodeId = tags[0];
                            String type = null;

                            openNode(subNodeId, type);
                        }
                    }
                    break;
                }
            }

        }
    }

    /**
     * Accepts a click and does nothing with it.
     */
    public void noAction(View view) {
    }

    /**
     * Routes a tapped node. The order matters: debounce, custom HTML nodes, the news more-info
     * row, advertisements, the offers root, the city's mobile guide map, then regular nodes, which
     * open as a map, an attachment, an RSS feed, a custom tab or their own activity.
     */
    public final void openNode(String nodeId, String type) {

        if (nodeId == null || nodeId.isEmpty()) {
            return;
        }

        // Taps within 1000 ms of the last accepted open are ignored, measured with elapsedRealtime
        // so wall-clock changes have no effect. With startedAt at 5000, a tap at 5800 is dropped
        // and one at 6200 goes through and becomes the new start; empty ids return before this and
        // never reset the timer.
        long curTime = SystemClock.elapsedRealtime();

        if (curTime - startedAt > 1000) { //avoiding multiple open
            startedAt = curTime;
        } else {
            return;
        }


        if (type != null && type.equals("CUSTOM")) {
            Intent i = new Intent(this, WebActivityForHtmlCustomNode.class);
            i.putExtra("nodeId", nodeId);
            startActivity(i);
            return;
        }

        // The synthetic news link row opens the node's more-info link in WebActivity2; without a
        // link it falls through to the normal lookup.
        if (nodeId.equals("hotelNewsMoreInfoLink")) {
            if (node.getMoreInfoLink() != null && !node.getMoreInfoLink().isEmpty()) {
                String url = node.getMoreInfoLink();
                Intent i = new Intent(this, WebActivity2.class);
                i.putExtra("key_url", url);
                i.putExtra("title", node.getMoreInfoLinkTitle());
                startActivity(i);
                return;
            }
        }

        AdvertisementManager advMgr = AdvertisementManager.getInstance();

        // if ad found
        if (advMgr.findAdvertisement(nodeId) != null) {
            return;
        }

        if (nodeId.equals(AppData.getInstance().getOffersRootNodeId())) {
            openOffersRoot();

        } else {

            // From the city node, "mobile_guide" opens FastMapActivity with filters cleared and no
            // selected POI, titled after the node from the launching extra. A missing attractions
            // node shows the load error toast instead.
            if (nodeId.equals("mobile_guide")
                    && node.getId().equals(PreferenceStore.instance.getCityId())) {
                AppData.clearFilter();
                Node mgcNode = AppData.getInstance().getDestinationNodeByLikeParameter("\"slug\":\"attractions\"");
                if (mgcNode == null) {
                    showToast(getResources().getString(R.string.rss_load_error));
                    return;
                }
                Intent intent = new Intent(this, FastMapActivity.class);
                Bundle extras = new Bundle();

                if (searchItemOpened) {
                    extras.putBoolean("search_item", true);
                }

                AppData.getInstance().setSelectedPoiId(null);

                extras.putBoolean("zoomToPoi", true);
                extras.putInt("key_route_id", 0);
                extras.putString("nodeId", lastNodeId);

                Node tempNode = AppData.getInstance().getNodeById(lastNodeId);

                extras.putString("activityTitle", tempNode.getName());
                if (tempNode instanceof NodeDocWrapper && ((NodeDocWrapper) tempNode).getMapClustering()) {
                    extras.putBoolean("map_clustering_key", true);
                }

                // no_filter is passed while the splash has not been shown.
                if (!splashShown) {
                    extras.putBoolean("no_filter", true);
                }

                intent.putExtras(extras);
                startActivity(intent);
                return;
            }

            // An unknown id may be an offers child built on demand, so the offers tree is built
            // from the offers root and the lookup is tried once more.
            Node n = AppData.getInstance().getNodeById(nodeId);

            if (n == null) {
                advMgr.buildOffersNode(AppData.getInstance().getNodeById(AppData.getInstance().getOffersRootNodeId()));
                n = AppData.getInstance().getNodeById(nodeId);
            }

            if (n != null) {
                // Opening a node with a location makes it the current sub-destination.
                if (n.getLocation() != null) {
                    AppData.getInstance().setCurrentSubDestinationId(nodeId);
                }

                String activity = n.getActivityClassName();
                // Map nodes warn, when online, that text-to-speech is missing if there is no
                // engine and it was never initialized, but the map opens anyway after the playback
                // queue is cleared and the current item skipped.
                if (activity != null && activity.equals(".FastMapActivity")) {
                    if (TextNormalizer.ttsHelper.engine == null) {
                        if (!app.audio.TtsHelper.initialized) {
                            if (AppState.isNetworkAvailable()) {
                                DialogManagerHolder.manager.createThreeButtonDialog(this,
                                        R.string.language_change_title,
                                        R.string.ttsNotInstalled,
                                        R.string.install,
                                        android.R.string.no,
                                        new HotelInfoDialogClickListener(this, 0))
                                        .show();
                            }
                        }
                    }
                    // openedFromMap makes the next onPause return early, so leaving for the child
                    // screen skips the music icon refresh.
                    openedFromMap = true;
                    PlaybackQueue.getInstance().clearQueue();
                    PlaybackScheduler.getInstance().skip();
                    startNodeActivity(n);

                    RouteController.getInstance().dispatch(new MapRouteEvent());
                } else {
                    HashMap<String, Object> links = new HashMap<>();
                    HashMap<String, Object> params = new HashMap<>();

                    // A node without params gets an empty map, so the journal flag below has a map
                    // to write to.
                    if (n.getParams() == null)
                        n.setParams(params);

                    // The current node's speType, if any, is stored as a string for the next
                    // screen.
                    if (node.getParams() != null && node.getParams().get("speType") != null) {
                        AppData.getInstance().setCurrentSpeType("" + node.getParams().get("speType"));
                    }

                    // INFO nodes that come from an attachment open their first document in
                    // HotelInfoInformationActivity.
                    if (IHotelNode.NODE_TYPE.INFO.name().equals(n.getType())) {
                        if (n.isFromAttachment()) {
                            links.put("nodeId", n.getId());
                            links.put("documentNumber", "0");
                            links.put("activityTitle", n.getName());

                            openActivityNode(".hotels.HotelInfoInformationActivity", links);
                            return;
                        }
                    }

                    putBackgroundNodeParam(n);
                    // The offers root opened while a different sub-destination is current is
                    // rebuilt before it is shown.
                    if (n.getId().equals(AppData.getInstance().getOffersRootNodeId())
                            && AppData.getInstance().getCurrentSubDestinationId() != null
                            && !AppData.getInstance().getCurrentSubDestinationId().equals(nodeId)) {
                        n = advMgr.buildOffersNode(n);
                    }

                    if (nodeId.equals("city_services_jourlal")) {
                        n.getParams().put("isShowHeaderText", Boolean.TRUE);
                    }

                    openedFromMap = true;
                    boolean useCustomTab = true;
                    String destLink = null;
                    // The custom tab path needs firstRun, a LINK node with activity "HREF" and
                    // link params; weather links also need the network, and currency converter
                    // links never qualify. Every other case opens the node's own activity.
                    try {
                        if (firstRun && IHotelNode.NODE_TYPE.LINK.name().equals(n.getType())
                                && n.getLink() != null && n.getLink().getActivity() != null
                                && n.getLink().getActivity().equals("HREF")) {
                            Map<String, ?> linkParams = n.getLink().getParams();
                            if (linkParams != null
                                    && (linkParams.get("weather") == null || AppState.isNetworkAvailable())
                                    && (linkParams.get("currencyconverter") == null
                                    || !(Boolean) linkParams.get("currencyconverter"))) {
                                Object url = linkParams.get("href");
                                Object mgc_href = linkParams.get("mgc_href");

                                if (url != null) {
                                    destLink = url.toString();
                                }

                                if (destLink != null) {
                                    if (destLink.contains("rss:")) {
                                        String[] parts = destLink.split("rss:");
                                        Intent intent = new Intent(this, RssActivity.class);
                                        intent.putExtra("rssLink", parts[1]);
                                        intent.putExtra("toolbarTitle", n.getName());
                                        startActivity(intent);
                                        return;
                                    }

                                    if (linkParams.get("linkType") != null
                                            && Objects.equals(linkParams.get("linkType"), "rss")) {
                                        Intent intent = new Intent(this, RssActivity.class);
                                        intent.putExtra("rssLink", destLink);
                                        intent.putExtra("toolbarTitle", n.getName());
                                        startActivity(intent);
                                        return;
                                    }

                                    String mgcLink = mgc_href != null ? mgc_href.toString() : null;
                                    // A link with "mgc_href" never uses a custom tab. Without it,
                                    // going offline stops here with a toast. A link for the
                                    // embedded browser also avoids the tab unless it is a "tel:"
                                    // link or contains "mailto".
                                    if (mgcLink == null) {
                                        if (!AppState.isNetworkAvailable()) {
                                            showToast(getResources().getString(R.string.no_network_toast));
                                            return;
                                        }
                                        if (AppData.useEmbededBrowser(destLink) && !destLink.startsWith("tel:")
                                                && !destLink.contains("mailto")) {
                                            useCustomTab = false;
                                        }
                                    } else {
                                        useCustomTab = false;
                                    }
                                } else {
                                    useCustomTab = false;
                                }
                            } else {
                                destLink = null;
                                useCustomTab = false;
                            }
                        } else {
                            destLink = null;
                            useCustomTab = false;
                        }
                    } catch (Exception e) {
                        FileLogger.error("HotelInfoServicesActivity", "Exception!!!", e);
                        useCustomTab = false;
                    }


                    if (!useCustomTab || destLink == null) {
                        startNodeActivity(n);
                    } else {
                        Node node1 = node;
                        // For a partner-owned current page the external link is recorded in
                        // PushHistoryDB before opening; a failure there is only logged.
                        if (PreferenceStore.instance.getHotelId() != null && node1 != null) {
                            try {
                                if (node1.getOwnerType() != null && node1.getOwnerType().equals("HTL")) {
                                    PushHistoryDB.getInstance().insertExternalLinkCase(node1.getId(), destLink);
                                }
                            } catch (Exception e) {
                                FileLogger.error("HotelInfoServicesActivity", "Exception!!!", e);
                            }
                        }

                        androidx.browser.customtabs.CustomTabsSession session = getCustomTabsSession();

                        if (session != null && customTabsConnection != null) {
                            String url = destLink;

                            if (!url.startsWith("http")) {
                                url = "https://".concat(url);
                            }

                            // mayLaunchUrl reports whether the browser accepted the warm-up hint;
                            // false, or no client, opens the node's own activity instead.
                            boolean first = customTabsClient != null && session.mayLaunchUrl(Uri.parse(url), null, null);
                            if (first) {
                                try {

                                    // toolbar colors of the custom tab
                                    androidx.browser.customtabs.CustomTabsIntent.Builder builder = new androidx.browser.customtabs.CustomTabsIntent.Builder(session);
                                    // OR with 0xFF000000 forces a fully opaque toolbar color,
                                    // while the secondary bar uses the color as defined.
                                    int toolbarColor = getResources().getColor(R.color.custom_tab_toolbar, getTheme()) | 0xFF000000;
                                    int bottomBarColor = getResources().getColor(R.color.custom_tab_toolbar, getTheme());
                                    builder.setDefaultColorSchemeParams(new androidx.browser.customtabs.CustomTabColorSchemeParams.Builder()
                                            .setToolbarColor(toolbarColor).setSecondaryToolbarColor(bottomBarColor).build());
                                    builder.setShowTitle(true);
                                    builder.setUrlBarHidingEnabled(true);
                                    builder.setShareState(androidx.browser.customtabs.CustomTabsIntent.SHARE_STATE_ON);

                                    // The Home action button starts
                                    // HotelInfoHotelAndCityEnterActivity in a new task through an
                                    // immutable PendingIntent.
                                    Intent exitTabIntent = new Intent(this, HotelInfoHotelAndCityEnterActivity.class);

                                    exitTabIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, exitTabIntent,
                                            PendingIntent.FLAG_IMMUTABLE);

                                    Bitmap backwardBm = BitmapFactory.decodeResource(getResources(), R.drawable.ic_custom_tab_home);

                                    builder.setActionButton(backwardBm, "Home", pendingIntent);
                                    // The bottom toolbar shows remote views from BottomBarManager,
                                    // built from the current bottom panel state, with its own
                                    // click intent.
                                    builder.setSecondaryToolbarViews(BottomBarManager.createRemoteViews(this, getBottomPanelsState()),
                                            BottomBarManager.getClickableViewIds(), BottomBarManager.createClickPendingIntent(this));

                                    builder.setStartAnimations(AGApplication.instance, android.R.anim.fade_in, android.R.anim.fade_out);
                                    builder.setExitAnimations(AGApplication.instance, android.R.anim.fade_in, android.R.anim.fade_out);

                                    androidx.browser.customtabs.CustomTabsIntent intent = builder.build();

                                    Uri currentUrl = Uri.parse(url);
                                    // getPackageName returns a browser package that supports
                                    // custom tabs, or null; with none the URL opens in
                                    // WebviewActivity.
                                    String packageNameToUse = androidx.browser.customtabs.CustomTabsClient.getPackageName(this, null);

                                    if (packageNameToUse == null) {
                                        Intent webviewIntent = new Intent(this, WebviewActivity.class);
                                        webviewIntent.putExtra("extra.url", currentUrl.toString());
                                        startActivity(webviewIntent);
                                    } else {
                                        intent.intent.setPackage(packageNameToUse);
                                        intent.launchUrl(this, currentUrl);
                                    }

                                } catch (Exception e) {
                                    // Any failure while building or launching the tab falls back
                                    // to the node's own activity.
                                    FileLogger.error("HotelInfoServicesActivity", "Exception!!!", e);
                                    startNodeActivity(n);
                                }
                            } else {
                                startNodeActivity(n);
                            }
                        } else {
                            startNodeActivity(n);
                        }
                    }

                }

            }
        }

    }

    /**
     * Decides gpsState from the last known location. No fix leaves it unchanged, a point outside
     * the region sets OUTSIDE_BY_CODE_DECISION without asking, and a point inside asks "are you
     * here", whose answers go to LocationAnswerClickListener variants 0 and 1. Showing the dialog
     * sets dialogShown, and any exception resets the state to STILL_NOT_KNOW.
     */
    public final void checkLocation(RegionLocation location) {
        try {
            LatLng position = AppState.instance.getLastLocation();
            if (position == null) {
                return;
            }
            if (!location.pointLiesIn(new Location(position.getLat(), position.getLng()))) {
                gpsState = GpsState.OUTSIDE_BY_CODE_DECISION;
                return;
            }

            int layoutId;
            // Small portrait screens get the layout with stacked answer buttons.
            if (layoutSizeMode == 0 && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                layoutId = R.layout.ag_dialog_buttons_stacked;
            } else {
                layoutId = R.layout.ag_dialog_buttons;
            }

            Dialog dialog = DialogManagerHolder.manager.createTwoButtonDialog(this, "", getString(R.string.are_you_here),
                    getString(R.string.answer_inside), getString(R.string.answer_outside), new LocationAnswerClickListener(this, 0),
                    new LocationAnswerClickListener(this, 1), layoutId);
            // Tapping outside the dialog does not close it.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            dialogShown = true;
        } catch (Exception e) {
            FileLogger.error("HotelInfoServicesActivity", "Exception!!!", e);
            gpsState = GpsState.STILL_NOT_KNOW;
        }
    }

    /**
     * Starts a sync with ContextSyncTask on a new HandlerThread named from a random string; the
     * task gets the thread and whether the device was online. The loading overlay shows only when
     * online. Partner pages with child conditions get a second task on another thread, told
     * whether the hotel id has an entry in "partnersSubscribedOnSystemMessages", and that thread's
     * name prefix is saved through setLastThreadName_1.
     */
    public final void loadNewInfo() {
        loading = false;
        boolean online = AppState.isNetworkAvailable();

        if (online) {
            loadingLayout.setVisibility(View.VISIBLE);
        }

        String threadName = AppData.getInstance().getRandomString();

        HandlerThread thread = new HandlerThread(StringUtils.concat(threadName, "_HotelInfoServices"));
        thread.start();

        Handler handler = new Handler(thread.getLooper());
        handler.post(new ContextSyncTask(this, online, thread));

        if (PreferenceStore.instance.getHotelId() != null && node.isHasChildConditions()
                && PreferenceStore.instance.getHotelId() != null) {
            stopped = false;

            boolean pushActive = PreferenceStore.instance.getStringMap("partnersSubscribedOnSystemMessages")
                    .get(PreferenceStore.instance.getHotelId()) != null;

            threadName = AppData.getInstance().getRandomString();
            AppData.getInstance().setLastThreadName_1(threadName);
            thread = new HandlerThread(StringUtils.concat(threadName, "_getNewInfoFromServer"));
            thread.start();
            handler = new Handler(thread.getLooper());
            handler.post(new ContextSyncTask(this, thread, pushActive));
        }
    }

    /**
     * Starts visit timing on partner pages, then, for partner pages with location on and a region,
     * decides whether to check the user's position, and finally loads new data unless a location
     * dialog was shown.
     */
    @Override
    public final void onStart() {
        super.onStart();

        // A visit starts only when none is running, so a second onStart before onStop keeps the
        // first start time.
        if (node != null && ownerIsHotel && !visitTracking) {
            if (visitStartTime == 0) {
                visitTracking = true;
                visitStartTime = System.currentTimeMillis();
            }
        }

        dialogShown = false;

        if (ownerIsHotel && AppState.instance.isLocationEnabled()) {
            AppDataContainer container = AppData.getInstance().getContainer();

            RegionLocation region = null;

            if (container != null && container.hotelInfoDoc != null && container.hotelInfoDoc.region != null) {
                region = container.hotelInfoDoc.region;
            }

            if (region != null) {
                // A "time_count" above 30 forces a fresh check by setting
                // OUTSIDE_BY_CODE_DECISION, and the counter is reset to 0.
                int timeCount = ((SharedPreferences) PreferenceStore.instance.preferences).getInt("time_count", 0);

                if (timeCount > 30) {
                    gpsState = GpsState.OUTSIDE_BY_CODE_DECISION;
                    PreferenceStore.instance.setTimeCount(0);
                }

                long now = System.currentTimeMillis();

                // A check runs when the state is unknown or was decided by code, or when the user
                // said outside more than 30 minutes ago; an inside answer is never asked again
                // here. With an outside answer and lastGpsPromptTime 40 minutes back, the prompt
                // comes again.
                if (gpsState == GpsState.STILL_NOT_KNOW
                        || gpsState == GpsState.OUTSIDE_BY_CODE_DECISION
                        || (gpsState == GpsState.OUTSIDE_BY_USER_ANSWER && now - lastGpsPromptTime > 30 * 60 * 1000)) {

                    // checkLocation is called whether or not the location permissions are granted;
                    // only the granted path may show the location-off dialog.
                    boolean hasLocationPermissions = hasPermissions(new String[]{
                            "android.permission.ACCESS_FINE_LOCATION",
                            "android.permission.ACCESS_COARSE_LOCATION"
                    });

                    if (hasLocationPermissions) {
                        if (AppState.instance.isLocationEnabled()) {
                            checkLocation(region);
                        } else {
                            // With location off, the settings dialog shows only when
                            // "hideGPSDialog" has no stored value, and pendingRegion is set first;
                            // with any stored value the region check runs directly.
                            String hideGPSDialog = PreferenceStore.instance.getString("hideGPSDialog");

                            if (hideGPSDialog == null) {
                                String title = "";
                                String message = getString(R.string.location_off);
                                String okButtonStr = getString(R.string.location_settings);
                                String cancelButtonStr = getString(R.string.dialog_cancel);

                                pendingRegion = region;

                                Dialog dialog = DialogManagerHolder.manager.createTwoButtonDialog(this,
                                        title, message, okButtonStr, cancelButtonStr,
                                        new HotelInfoDialogClickListener(this, 2),
                                        new RegionDialogClickListener(7, this, region),
                                        R.layout.ag_dialog_buttons);

                                dialog.setOnDismissListener(new GpsDialogDismissListener(dialog, 3));
                                dialog.show();
                            } else {
                                checkLocation(region);
                            }
                        }
                    } else {
                        checkLocation(region);
                    }
                }
            }
        }

        // dialogShown was reset above, so it is true here only when checkLocation has just shown
        // its dialog.
        if (node != null && !dialogShown) {
            loadNewInfo();
        }
    }

    /**
     * Saves the first visible position and marks the page stopped. A running partner visit goes to
     * PushHistoryDB in whole seconds, at least 1: 800 ms records 1 and 2500 ms records 2. The root
     * node is stored with type "ROOT", other nodes with their own type, and the visit state is
     * then reset.
     */
    @Override
    public final void onStop() {
        super.onStop();
        LinearLayoutManager manager = layoutManager;
        if (manager != null) {
            lastScrollPos = manager.findFirstVisibleItemPosition();
        }
        stopped = true;
        if (ownerIsHotel && node != null && visitStartTime > 0L && visitTracking) {
            long duration = System.currentTimeMillis() - visitStartTime;
            if (duration < 1000L) {
                duration = 1000L;
            }
            PushHistoryDB db = PushHistoryDB.getInstance();
            if (rootNode) {
                db.insertSingleCaseOfVisit(node.getId(), "ROOT", (int) (duration / 1000L));
            } else {
                db.insertSingleCaseOfVisit(node.getId(), node.getType(), (int) (duration / 1000L));
            }
            visitTracking = false;
            visitStartTime = 0L;
        }
    }

    /**
     * Accepts push notices for the current hotel; offline it only shows a toast. If the
     * notification channel is off, a dialog offers the settings through listener variant 6, with
     * no handler on its other button, and nothing is subscribed. Otherwise the hotel id joins the
     * must-be-push list, leaves the disabled list, a subscribe is queued and the notice layout is
     * hidden.
     */
    public void onClickNotifyYes(View view) {
        if (!AppState.isNetworkAvailable()) {
            showToast(getResources().getString(R.string.no_network_toast));
            return;
        }

        if (!isNotificationChannelEnabled(this, AGApplication.instance.getString(R.string.notifications_permission))) {
            Dialog dialog1 = DialogManagerHolder.manager.createTwoButtonDialog(this, "",
                    getString(R.string.notifications_disabled),
                    getString(R.string.open_settings),
                    getString(R.string.dest_no),
                    new HotelInfoDialogClickListener(this, 6),
                    null, R.layout.ag_dialog_texts);

            dialog1.show();
            return;
        }

        PreferenceStore.instance.addMustBePushOwner(PreferenceStore.instance.getHotelId());
        PreferenceStore.instance.removeDisPushOwner(PreferenceStore.instance.getHotelId());
        FirebaseService.enqueueSubscribe();

        View notificationLayout = findViewById(R.id.services_notify_layout);
        if (notificationLayout != null) {
            notificationLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Declines push notices for the current hotel; offline it only shows a toast and changes
     * nothing.
     */
    public void onClickNotifyNo(View view) {
        if (!AppState.isNetworkAvailable()) {
            showToast(getResources().getString(R.string.no_network_toast));
            return;
        }

        // The hotel id leaves the enabled and must-be-push lists before the disabled entry is
        // added.
        PreferenceStore.instance.removeEnPushOwner(PreferenceStore.instance.getHotelId());
        PreferenceStore.instance.removeMustBePushOwner(PreferenceStore.instance.getHotelId());
        // The disabled entry stops onCreate from asking this owner again.
        PreferenceStore.instance.addDisPushOwner(PreferenceStore.instance.getHotelId());
        PreferenceStore.instance.setOwnerIdToUnsubscribe(null);
        View notificationLayout = findViewById(R.id.services_notify_layout);
        if (notificationLayout != null) {
            notificationLayout.setVisibility(View.GONE);
        }

        // The unsubscribe is queued only after the preferences are updated and the notice layout
        // hidden.
        FirebaseService.enqueueUnsubscribe();
    }

    /**
     * Empties the box and raises the shared clear-search flag, which onResume and onCreate
     * consume; a page opened from a search also navigates back.
     */
    public void clearSearch(View view) {
        searchBox.setText("");
        AppData.getInstance().setClearSearch(true);
        if (startedBySearch) {
            getOnBackPressedDispatcher().onBackPressed();
        }
    }

    /**
     * Opens the system notification settings for this app: above Android O with the APP_PACKAGE
     * extra and a new-task flag, on O with the extra only, and below O with the "app_package" and
     * "app_uid" extras. A missing settings screen or any other failure is only logged.
     */
    public final void openNotificationSettings(Context context) {
        final String packageName = context.getPackageName();
        try {
            final Intent intent = new Intent();

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
                intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                intent.putExtra("android.provider.extra.APP_PACKAGE", packageName);

                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
                intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                intent.putExtra("android.provider.extra.APP_PACKAGE", packageName);

            } else {
                intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                intent.putExtra("app_package", packageName);
                intent.putExtra("app_uid", context.getApplicationInfo().uid);
            }
            startActivity(intent);
        } catch (Exception e) {
            FileLogger.error("HotelInfoServicesActivity", "Exception!!!", e);
        }
    }

    public void showOnMap(View view) {
        showOnMapOrAnimation(view);
    }

    /**
     * Opens FastMapActivity with a "nodeList" of ids to show. Without a city id nothing happens,
     * and offline use works only when the city's "citiesViewMode" entry is "100". The current
     * partner node shows the partner instead, and a node without coordinates opens the mobile
     * guide.
     */
    public void showOnMapOrAnimation(View view) {
        String cityId = PreferenceStore.instance.getCityId();
        if (cityId == null) {
            return;
        }

        if (!AppState.isNetworkAvailable()) {
            HashMap citiesMap = PreferenceStore.instance.getStringMap("citiesViewMode");

            String type = (String) citiesMap.get(cityId);
            if (type == null || !type.equals("100")) {
                showToast(getResources().getString(R.string.no_network_toast));
                return;
            }
        }

        String currentPartnerId = PreferenceStore.instance.getHotelId();

        if (currentPartnerId != null && node.getId().equals(currentPartnerId)) {
            showPartnerOnMap(null);
            return;
        }

        double lat = node.getLat();
        double lng = node.getLng();

        // Both coordinates within 1e-4 of 0 count as no location.
        if ((Math.abs(lat - 0.0) < 1e-4 && Math.abs(lng - 0.0) < 1e-4)) { //not defined location
            openNode("mobile_guide", null);
            return;
        }

        if (node != null) {
            if (!AppState.isNetworkAvailable()) {
                String cityId1 = PreferenceStore.instance.getCityId();
                HashMap citiesMap = PreferenceStore.instance.getStringMap("citiesViewMode");

                String type = (String) citiesMap.get(cityId1);

                if (type == null || !type.equals("100") || AppData.getInstance().getDestination() == null) {
                    showToast(getResources().getString(R.string.no_network_toast));
                    return;
                }

                // Offline, points are checked against the bounding box of the destination's first
                // map; a missing destination, map or box gives the no-network toast.
                List<MapArea> maps = AppData.getInstance().getDestination().getMaps();

                if (maps == null || maps.size() == 0 || maps.get(0) == null) {
                    showToast(getResources().getString(R.string.no_network_toast));
                    return;
                }

                BoundingBox box = maps.get(0).getBoundingBox();

                if (box == null) {
                    showToast(getResources().getString(R.string.no_network_toast));
                    return;
                }

                if (!items.isEmpty()) {
                    ArrayList<String> poiList = new ArrayList<>();
                    boolean foundPointOutsideBox = false;

                    for (NodeHolder holder : items) {
                        double lat1 = holder.node.getLat();
                        double lng1 = holder.node.getLng();

                        // Only items whose coordinates are both exactly non-zero are mapped; a row
                        // with either one at 0.0 is skipped.
                        if (lat1 != 0.0 && lng1 != 0.0) {
                            poiList.add(holder.node.getId());

                            // The bounds are strict, so a point exactly on an edge counts as
                            // outside, and one outside point cancels the whole map with a toast.
                            if (!(lng1 < box.getEast() && lng1 > box.getWest()
                                    && lat1 < box.getNorth() && lat1 > box.getSouth())) {
                                foundPointOutsideBox = true;
                            }
                        }
                    }

                    if (foundPointOutsideBox) {
                        showToast(getResources().getString(R.string.points_outside_map));
                        return;
                    }

                    if (poiList.isEmpty()) {
                        showToast(getResources().getString(R.string.city_not_found));
                        return;
                    }

                    Bundle extras = new Bundle();
                    extras.putInt("key_route_id", 0);
                    extras.putStringArrayList("nodeList", poiList);

                    Intent intent = new Intent(this, FastMapActivity.class);
                    intent.putExtras(extras);

                    startActivity(intent);

                } else {
                    // With no items, the node itself is shown only if it lies strictly inside the
                    // box.
                    if (lng < box.getEast() && lng > box.getWest()
                            && lat < box.getNorth() && lat > box.getSouth()) {
                        ArrayList<String> poiList = new ArrayList<>();
                        poiList.add(node.getId());

                        Bundle extras = new Bundle();
                        extras.putInt("key_route_id", 0);
                        extras.putStringArrayList("nodeList", poiList);

                        Intent intent = new Intent(this, FastMapActivity.class);
                        intent.putExtras(extras);

                        startActivity(intent);
                    } else {
                        showToast(getResources().getString(R.string.points_outside_map));
                    }
                }

            } else {
                // Online, the same id list is built without any bounds check.
                if (!items.isEmpty()) {
                    ArrayList<String> poiList = new ArrayList<>();

                    for (NodeHolder holder : items) {
                        double lat1 = holder.node.getLat();
                        double lng1 = holder.node.getLng();

                        if (lat1 != 0.0 && lng1 != 0.0) {
                            poiList.add(holder.node.getId());
                        }
                    }

                    if (poiList.isEmpty()) {
                        showToast(getResources().getString(R.string.city_not_found));
                        return;
                    }

                    Bundle extras = new Bundle();
                    extras.putInt("key_route_id", 0);
                    extras.putStringArrayList("nodeList", poiList);

                    Intent intent = new Intent(this, FastMapActivity.class);
                    intent.putExtras(extras);

                    startActivity(intent);

                } else {
                    ArrayList<String> poiList = new ArrayList<>();
                    poiList.add(node.getId());

                    Bundle extras = new Bundle();
                    extras.putInt("key_route_id", 0);
                    extras.putStringArrayList("nodeList", poiList);

                    Intent intent = new Intent(this, FastMapActivity.class);
                    intent.putExtras(extras);

                    startActivity(intent);
                }
            }
        }
    }

    /**
     * Searches the indexed POI titles under this node. The trimmed query needs at least 3
     * characters; the keyboard is hidden, titles are matched case-insensitively, the query is
     * saved in this node's FilterWrapper even when nothing matches, and hits open
     * HotelInfoPOIStaticGridActivity. The query "muse" matches "City Museum".
     */
    public void searchPois(View view) {
        if (poiIds == null) {
            return;
        }

        String searchWord = searchBox.getText().toString().trim();

        if (searchWord.length() < 3) {
            showToast(getString(R.string.search_too_short));
            return;
        }

        final InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        searchBox.clearFocus();

        ArrayList<String> poiIdsCopy = new ArrayList<>();

        if (poiTitleCache == null) {
            poiTitleCache = new HashMap<>();
        }

        for (String poiId : poiIds) {
            String title = poiTitleCache.get(poiId);

            if (title == null) {
                title = AppData.getInstance().getDestinationPoiTitleById(poiId);
                poiTitleCache.put(poiId, title);
            }

            if (searchWord.isEmpty()) {
                poiIdsCopy.add(poiId);
            } else {
                if (title != null) {
                    // The title is lowercased with the configuration locale and the query with the
                    // default locale.
                    if (title.toLowerCase(getResources().getConfiguration().locale).contains(searchWord.toLowerCase())) {
                        poiIdsCopy.add(poiId);
                    }
                }
            }
        }

        // The per-node filter map is created on demand, keyed by this node's id.
        if (AppData.getInstance().getMapOfNodeFilters() == null) {
            AppData.getInstance().setMapOfNodeFilters(new HashMap<>());
        }

        if (AppData.getInstance().getMapOfNodeFilters().get(node.getId()) == null) {
            AppData.getInstance().getMapOfNodeFilters().put(node.getId(), new FilterWrapper());
        }

        if (((FilterWrapper) AppData.getInstance().getMapOfNodeFilters().get(node.getId())).getSearchWord() == null) {
            ((FilterWrapper) AppData.getInstance().getMapOfNodeFilters().get(node.getId())).setSearchWord("");
        }

        ((FilterWrapper) AppData.getInstance().getMapOfNodeFilters().get(node.getId())).setSearchWord(searchWord);

        if (poiIdsCopy.isEmpty()) {
            AGActionBarActivity.showToast(getResources().getString(R.string.nothing_found));
            return;
        }

        Intent i = new Intent(this, HotelInfoPOIStaticGridActivity.class);

        Bundle extras = new Bundle();

        extras.putStringArrayList("poiList", poiIdsCopy);
        extras.putString("nodeId", node.getId());
        extras.putString("activityTitle", node.getName());
        extras.putBoolean("startedBySearch", true);
        i.putExtras(extras);
        startActivity(i);
    }

    /**
     * Consumes a clear-search request raised by clearSearch, emptying the box once and lowering
     * the flag.
     */
    @Override
    public final void onResume() {
        super.onResume();
        if (searchBox != null && AppData.getInstance().isClearSearch()) {
            searchBox.setText("");
            AppData.getInstance().setClearSearch(false);
        }
    }

    /**
     * Does nothing during configuration changes. The first pause after openNode set openedFromMap
     * only clears that flag; other pauses refresh the music icon when background music plays
     * through PoiPlayer in hotel mode and the "poi" item has audio.
     */
    @Override
    public final void onPause() {
        super.onPause();

        if (!isChangingConfigurations()) {

            if (openedFromMap) {
                openedFromMap = false;
                return;
            }

            if (AppData.getInstance().isBackgroundMusicPlaying()) {
                if (PoiPlayer.instance.isPlaying()) {
                    if (PreferenceStore.instance.isHotelMode() && AppData.getInstance().getHotelDAO() != null) {
                        PoiMapItem mapItem = AppData.getInstance().getPoiById("poi");

                        if (mapItem != null && !mapItem.poi.getAudioFiles().isEmpty()) {
                            updateBackgroundMusicIcon();
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows a GPS dialog that tapping outside cannot close; both buttons get the region through
     * RegionChoiceClickListener variants 0 and 1. "gps_popup_shown" is stored as "yes" once the
     * dialog is shown.
     */
    public final void showGpsDialog(RegionLocation region) {
        String title = "GPS";
        String message = getString(R.string.gps_needed);
        String okButtonStr = getString(R.string.dialog_ok);
        String cancelButtonStr = getString(android.R.string.cancel);

        Dialog dialog = DialogManagerHolder.manager.createTwoButtonDialog(this,
                title, message, okButtonStr, cancelButtonStr,
                new RegionChoiceClickListener(this, region, 0)
                , new RegionChoiceClickListener(this, region, 1),
                R.layout.ag_dialog_custom_buttons);

        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        PreferenceStore.instance.putString("gps_popup_shown", "yes");
    }


    /**
     * Where the user is relative to the partner's region. Only INSIDE_BY_USER_ANSWER meets
     * "location" conditions in buildItems; onStart checks again for STILL_NOT_KNOW and
     * OUTSIDE_BY_CODE_DECISION, and for OUTSIDE_BY_USER_ANSWER after 30 minutes.
     */
    public enum GpsState {
        STILL_NOT_KNOW,
        OUTSIDE_BY_CODE_DECISION,
        OUTSIDE_BY_USER_ANSWER,
        INSIDE_BY_USER_ANSWER
    }
}
