/*
 * Runs the destination-choosing start screen. At launch it sends deep links, stored sessions and
 * first runs on to other screens; otherwise it builds a country and city grid or list, with an
 * optional map of city and country markers. onAppReady picks the route. loadStartupData and
 * fetchStartupData fill the list from a cached places file or from the server. Server replies come
 * back through handleResponse, which branches on a string tag. Link handlers set
 * destinationIdFromLink and pendingDestinationId and then call requestDestination, which confirms
 * the destination at once or first asks for a device token. Fields such as countryMap, cityList,
 * gridSpan and the two adapters are shared between list building and the click handlers that
 * change the selection.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.ResourceProvider;
import com.cyrotia.audioguide.data.download.AGDownloadManager;
import com.cyrotia.audioguide.data.download.DMDownloadManager;
import com.cyrotia.audioguide.data.download.IDownload;
import com.cyrotia.audioguide.data.footprint.FootprintHelper;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.data.hotels.PartnerHistoryData;
import com.cyrotia.audioguide.data.hotels.QRResponseDataHolder;
import com.cyrotia.audioguide.data.hotels.ResponseHolder;
import com.cyrotia.audioguide.data.hotels.TokenHolder;
import com.cyrotia.audioguide.data.places.CitiesContainer;
import com.cyrotia.audioguide.data.places.City;
import com.cyrotia.audioguide.data.sqllite.ChatDB;
import com.cyrotia.audioguide.data.sqllite.DestinationDAO;
import com.cyrotia.audioguide.data.sqllite.HotelDAO;
import com.cyrotia.audioguide.json.AppDataContainer;
import com.cyrotia.audioguide.json.JsonDoc;
import com.cyrotia.audioguide.json.JsonRequestHelper;
import com.cyrotia.audioguide.services.FirebaseService;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.CommonServicesListFragment;
import com.cyrotia.audioguide.ui.activities.GotoMgcKotlinActivity;
import com.cyrotia.audioguide.ui.activities.NoOpDismissListener;
import com.cyrotia.audioguide.ui.activities.NotificationActivity;
import com.cyrotia.audioguide.ui.activities.PlayStoreClickListener;
import com.cyrotia.audioguide.ui.activities.StartupActivity;
import com.cyrotia.audioguide.ui.activities.chat.ChatStartActivity;
import com.cyrotia.audioguide.ui.activities.green.GreenCallableDispatcher;
import com.cyrotia.audioguide.ui.components.hotels.ChooseDestinationMapView;
import com.cyrotia.audioguide.url.UrlResolver;
import com.cyrotia.audioguide.workers.SubscribeWorkerUserMessages;
import com.cyrotia.mtg.model.hotel.ConfirmDataForm;
import com.cyrotia.mtg.model.hotel.DeviceForm;
import com.cyrotia.mtg.model.mobile.LatLng;
import com.cyrotia.utils.hotels.HotelCallbackAdapter;
import com.cyrotia.utils.hotels.HttpRequestHelper;
import com.cyrotia.utils.hotels.MultiModeAsyncTask;

import app.hotels.adapters.CityAdapter;
import app.hotels.adapters.HotelHeaderViewHolder;
import app.hotels.adapters.HotelInfoAdapter;
import clicks.CityImageClickListener;
import comparators.LoadDateComparator;
import crashlog.FileLogger;
import app.ui.dialog.DialogManagerHolder;
import app.dispatch3.TaggedHolder;
import eventbus.Subscribe;
import util.StringUtils;
import app.listeners.CountryRecord;
import app.listeners.DialogButtonListener;
import app.listeners.FlagHolder;
import app.monitor.AppState;
import notifications.NotificationLauncher;
import observers.StartupObserver;
import app.prefs.PreferenceStore;
import app.tasks4.QrRequest;
import runnables.NotifyItemRunnable;
import app.tasks5.ActionRunnable;
import app.tasks5.BackgroundActionTask;
import app.request.NodeRequestTask;
import subscribers.CitiesSubscriber;
import subscribers.TaggedSubscriber;
import app.task.ResultEvent;
import text.TextHelpers;
import app.util.AppUtils2;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * onAppReady overrides a StartupActivity hook and holds all the launch routing. onTagClick
 * implements TagClickListener and receives taps on country rows and grid cells, with positions and
 * ids packed into the tag string. Static fields such as shouldOpenMap and lastOrientationState
 * outlive a single instance.
 */
public class HotelInfoStartPageActivity extends StartupActivity implements TagClickListener {

    /**
     * Static, so it can be set before this screen is created. onStart opens the map only when no
     * destination is stored, then clears the flag on every start, so one request opens the map at
     * most once.
     */
    public static boolean shouldOpenMap;
    // orientation and time of the last list build, used to skip repeated auto-scrolling
    public static volatile long[] lastOrientationState;
    public RecyclerView recyclerView;
    public HotelInfoAdapter hotelAdapter;
    public CityAdapter cityAdapter;
    public GridLayoutManager gridLayoutManager;
    /**
     * Destination that the next G_C reply should apply to. The G_C branch compares it with
     * destinationIdFromLink. The R_A branch calls fetchHotelToken with it when it is non-empty.
     * loadStartupData sets it to null, so an R_A reply then only loads the list.
     */
    public String pendingDestinationId;
    /**
     * Read from the "cityIdToOpen" extra and passed unchanged to every CityAdapter built here. It
     * is null when the screen was started without that extra.
     */
    public String cityIdToOpen;
    /**
     * Decides what the R_A reply does next. True, set by onClickQrCodeScan, opens the QR scanner.
     * False, set by loadStartupData, goes on to the list or to the pending destination.
     */
    public boolean startQrScan;
    /**
     * Set before each device-token request that carries the R_A tag, and cleared only inside the
     * R_A branch of handleResponse. While it is true, requestDestination does nothing, so a second
     * link cannot start a parallel token request.
     */
    public boolean requestingToken;
    public ChooseDestinationMapView mapView;
    /**
     * Each showFirstRunScreen call overwrites it, so onAsyncTaskResult acts only on the network
     * wait started last. Results that carry an older id are ignored.
     */
    public String loadCheckId;
    /**
     * Flat list of the loaded cities, without the excluded id, in AppData order.
     * expandOrCollapseCountry walks it by index and uses that index both for scrolling and for
     * notifyItemChanged.
     */
    public ArrayList<City> cityList;
    /**
     * Ordered map from country id to CountryRecord. In grid mode it also holds extra
     * "cities_container_N" rows. Its insertion order is the row order the adapters show, which is
     * why getValueAt and onTagClick address records by position. It is a raw type, so every read
     * casts to CountryRecord.
     */
    public LinkedHashMap countryMap;
    /**
     * Destination and hotel taken from a link or from a C_C_H style reply. The
     * PUT_ONLY_IN_CASH_AND_GO_TO_CITY_HOTEL branch reads them once the city list arrives: with a
     * hotel id it opens the partner loader, otherwise it requests the destination.
     */
    public String destinationIdFromLink;
    public String hotelIdFromLink;
    /**
     * Set to this in onCreate before super.onCreate. It is the reference passed to adapters and to
     * Glide when the list and logo are built.
     */
    public HotelInfoStartPageActivity selfActivity;
    /**
     * Set to true in onAppReady before any list is built. True builds CityAdapter grids and sends
     * onTagClick through its grid branch. False uses HotelInfoAdapter rows and the landscape
     * gallery.
     */
    public boolean useCityGrid;
    /**
     * Room id from the "chatRoomId" extra. When present, the stored-session path forwards it to
     * the city screen as "pushedRoomId".
     */
    public String chatRoomId;
    /**
     * Number of grid columns: 1 for a plain list, 2 for the city grid and 3 on layoutSizeMode 2.
     * showCities uses it to place a container row after every gridSpan countries, and onTagClick
     * scans the gridSpan records after a clicked position.
     */
    public int gridSpan = 1;
    public boolean fromMenu = false;
    /**
     * True while the list is shown. onClickShowMap sets it false and onClickShowList sets it back.
     */
    public boolean listVisible = true;
    /**
     * Elapsed-realtime of the last accepted expand or collapse tap. A value of 0 lets the first
     * tap through; any tap less than 1000 ms after the last accepted one is ignored.
     */
    public long lastClickTime = 0L;
    /**
     * Fixed marker positions keyed by country id, filled in loadStartupData. updateCountryMarkers
     * uses a country's entry when one exists and falls back to a city's own location otherwise.
     */
    public final HashMap<String, LatLng> cityLatLngs = new HashMap<>();
    // cleared when the page starts, as the partner history page does before leaving on purpose
    public boolean resumed;
    // when set, the country list (HotelInfoAdapter) marks no city as the selected one
    public boolean selectionSuppressed;
    /**
     * True only while the scroll hint started by startScrollHint may run. onStop, city clicks,
     * user taps on a country row and the shift buttons all clear it.
     */
    public boolean scrollReady;
    // the auto-scroll walk runs while set; it clears it when it stops
    public boolean autoScrollActive;
    /**
     * Lock against double taps in onCityClick. It is cleared before every exit of that method, by
     * onStart and onAppReady, and by a reply that carries a response code.
     */
    public boolean cityClickInProgress;
    /**
     * Defaults to false for a fresh start. Only a restored bundle that carries the flag turns it
     * on.
     */
    public boolean wasInstanceSaved;
    /**
     * Reset from true to false with compareAndSet after the landscape gallery for a country is
     * rebuilt. The compare makes the reset a no-op when the flag was already false.
     */
    public final AtomicBoolean pendingClick;
    /**
     * One listener instance shared by every city image in the landscape gallery. The images are
     * told apart by their "countryCode_index" tag.
     */
    public final CityImageClickListener cityImageClickListener;

    /**
     * The constructor runs before onCreate, so only plain field defaults are set here. Anything
     * that needs a Context waits for onCreate and onAppReady.
     */
    public HotelInfoStartPageActivity() {
        new HashMap<>();
        scrollReady = false;
        cityClickInProgress = false;
        wasInstanceSaved = false;
        pendingClick = new AtomicBoolean(false);
        cityImageClickListener = new CityImageClickListener(this, 21);
    }

    /**
     * Returns the value at insertion position i. It copies the key set to an array on every call,
     * so each lookup costs time proportional to the map size. Example: for keys [FR, DE,
     * cities_container_2], i = 2 returns the container record. An i at or past the size throws
     * ArrayIndexOutOfBoundsException, which onTagClick catches and logs.
     */
    public static Object getValueAt(LinkedHashMap linkedHashMap, int i) {
        return linkedHashMap.get(linkedHashMap.keySet().toArray()[i]);
    }

    /**
     * Returns a pair. Index 0 is the text size for gallery city names; index 1 is the image height
     * in dp, which onTagClick multiplies by density. layoutSizeMode 0 gives 14 and 80, mode 1
     * gives 20 and 150, and any other value gives 22 and 200.
     */
    public static float[] textSizes() {
        int sizeType = AGActionBarActivity.layoutSizeMode;
        if (sizeType == 0) {
            float[] arr = {14, 80};
            // Dividing pixels by density gives the height in dp; below 340 dp the smaller pair is
            // used. Example: 640 px at density 2 is 320 dp, so the result becomes 12 and 70.
            if (AGActionBarActivity.displayMetrics.heightPixels / AGActionBarActivity.displayMetrics.density < 340) {
                arr[0] = 12;
                arr[1] = 70;
            }
            return arr;
        } else if (sizeType == 1) {
            return new float[]{20, 150};
        } else {
            float[] arr = {22, 200};
            return arr;
        }
    }

    /**
     * Builds a ten-letter lowercase name. It is used only to label the one-shot HandlerThreads
     * started in this class.
     */
    public static String randomString() {
        Random rnd = new Random();
        StringBuilder name = new StringBuilder(10);
        for (int i = 0; i < 10; i++)
            name.append((char) ('a' + rnd.nextFloat() * (('z' - 'a') + 1)));
        return name.toString();
    }

    /**
     * Routes the launch in a fixed order: intro screen, chat link, query link, partner link, first
     * run, stored session, and finally the start page itself. Every route that leaves either
     * finishes or returns, so a later route runs only when no earlier one matched. The bundle is
     * the saved state and is null on a fresh start.
     */
    @Override
    public final void onAppReady(Bundle bundle) {
        // True when the screen was started with "isWrongInIntro". It suppresses the intro redirect
        // below, so the intro is not shown again from this path.
        boolean launchedFromHistory = false;
        Intent launchIntent = getIntent();
        Bundle extras = launchIntent.getExtras();
        resumed = false;
        chatRoomId = null;
        String dataString = null;
        // A plain launch has no extras. Then every link field stays null and the flags keep their
        // false defaults.
        if (extras != null) {
            launchedFromHistory = extras.getBoolean("isWrongInIntro", false);
            fromMenu = extras.getBoolean("isFromMenu", false);
            cityIdToOpen = extras.getString("cityIdToOpen", null);
            dataString = extras.getString("dataStringStoredInIntro", null);
            chatRoomId = extras.getString("chatRoomId", null);
        }
        // Network state is read once here and reused by the later checks in this method, so they
        // all see the state at entry.
        boolean hasNetwork = AppState.isNetworkAvailable();
        PreferenceStore preferenceStore = PreferenceStore.getInstance();
        // Set of screen names whose intro has been seen. getStringSet returns the empty default
        // when the key is absent, so a fresh install finds nothing.
        Set<String> seenIntroFiles = ((SharedPreferences) preferenceStore.primary).getStringSet("intro_files_set", new HashSet<>());
        // The intro is shown only with network and when not coming back from history. Otherwise
        // the code below runs even if the intro was never seen.
        if (hasNetwork && !seenIntroFiles.contains(".hotels.HotelInfoStartPageActivity") && !launchedFromHistory) {
            Intent introIntent = new Intent(this, HotelInfoIntroActivity.class);
            Bundle introExtras = new Bundle();
            introExtras.putString("activityClassName", ".hotels.HotelInfoStartPageActivity");
            introExtras.putBoolean("isFromMenu", fromMenu);
            if (getIntent() != null && getIntent().getDataString() != null) {
                String dataStr = getIntent().getDataString();
                // Only links on one of the three known hosts that also contain "app" are carried
                // through the intro. Any other link is not passed on.
                if ((dataStr.contains("host-a.example") || dataStr.contains("host-b.example") || dataStr.contains("host-c.example")) && dataStr.contains("app")) {
                    try {
                        // Only the part before the first '-' is kept: "a-b-c" becomes "a". The
                        // intro screen hands this back as "dataStringStoredInIntro", which is read
                        // into dataString at the top of this method.
                        introExtras.putString("dataStringStoredInIntro", getIntent().getDataString().split("-")[0]);
                    } catch (Exception ignored) {
                    }
                }
            }
            introIntent.putExtras(introExtras);
            startActivity(introIntent);
            finish();
            // Zero animations hide the swap between this screen and the intro.
            overridePendingTransition(0, 0);
            return;
        }

        cityClickInProgress = false;
        destinationIdFromLink = null;
        hotelIdFromLink = null;
        // Asks AppData to force the online map. It is set on every start that gets past the intro
        // check.
        AppData.getInstance().setForceOnlineMap(true);

        if (bundle != null) {
            wasInstanceSaved = bundle.getBoolean("wasInstanceSaved", false);
        }

        // is_first_run defaults to true, so a fresh install with no stored value counts as a first
        // run.
        boolean firstRun = ((SharedPreferences) PreferenceStore.getInstance().primary).getBoolean("is_first_run", true);
        // Download cleanup runs only on a cold start: not from the menu, not the first run, not a
        // recreated instance, and only when AppState can supply the system DownloadManager.
        if (!fromMenu && !firstRun && !wasInstanceSaved && AppState.getInstance() != null) {
            List<IDownload> downloadsList = DMDownloadManager.getInstance().getDownloadsFromProvider();
            DownloadManager dmManager = AppState.getInstance().getDownloadManager();
            if (downloadsList.size() > 0) {
                ArrayList<Long> downloadsToStop = new ArrayList<>();
                for (IDownload downloadObj : downloadsList) {
                    // A download is kept when its toString contains ".mbtiles" or one of the two
                    // other markers. Every other entry's id is queued for removal.
                    if (!(downloadObj.toString().contains(".mbtiles") || downloadObj.toString().contains("CyroTia-") || downloadObj.toString().contains("_13-gh.ghz"))) {
                        downloadsToStop.add(downloadObj.getId());
                    }
                }
                if (!downloadsToStop.isEmpty()) {
                    // DownloadManager.remove takes primitive longs, so the boxed list is copied
                    // into an array. Example: ids [12, 15] become long[]{12, 15}.
                    long[] downloadsId = new long[downloadsToStop.size()];
                    for (int i = 0; i < downloadsToStop.size(); i++) {
                        downloadsId[i] = downloadsToStop.get(i);
                    }
                    dmManager.remove(downloadsId);
                }
            }
            // Runs whenever the cleanup block runs, including when the system download list was
            // empty.
            AGDownloadManager.getInstance().clearAllDownload();
        }

        // Resets the shared notification state. Later code sets it to 1 when a sync was started
        // and to 3 when notifications are already stored, and showCities acts on those two values.
        FirebaseService.notificationsState.set(0);
        requestingToken = false;

        // A chat link is followed only for a user with a stored token, and not when opened from
        // the menu.
        if (getIntent() != null && getIntent().getDataString() != null && !HotelInfoPreferences.getToken().isEmpty() && !fromMenu) {
            if (getIntent().getDataString().contains("mobileapp?chatRoomId_")) {
                try {
                    String roomId = getIntent().getDataString();
                    // 11 is the length of "chatRoomId_", so the id is the text after its last
                    // occurrence. Example: "...mobileapp?chatRoomId_abc" gives "abc".
                    roomId = roomId.substring(roomId.lastIndexOf("chatRoomId_") + 11);
                    // Only a room already in the local chat database opens the chat. An unknown id
                    // falls through to the normal link handling.
                    if (ChatDB.getInstance().getChatRoomById(roomId) != null) {
                        Intent chatIntent = new Intent(this, ChatStartActivity.class);
                        // NEW_TASK with CLEAR_TASK leaves the chat screen as the only activity in
                        // the task, so Back does not return here.
                        chatIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        chatIntent.putExtra("pushedRoomId", roomId);
                        startActivity(chatIntent);
                        finish();
                        return;
                    }
                } catch (Exception ex) {
                    FileLogger.logErrorWithThrowable("HotelInfoStartPageActivity", "Exception!!!", ex);
                }
            }
        }

        // Link handling runs when the intent carries data or the intro handed back a stored link
        // string, and not for menu starts.
        if (((getIntent() != null && getIntent().getDataString() != null) || dataString != null) && !fromMenu) {
            if (dataString == null) {
                try {
                    // Only the text before the first '-' is kept, the same cut the intro applies.
                    // A failure is logged and dataString stays null.
                    dataString = getIntent().getDataString().split("-")[0];
                    if (!firstRun && dataString != null && dataString.contains(".host-d.example")) {
                        dataString.contains("mpa_");
                    }
                } catch (Exception ex) {
                    FileLogger.logErrorWithThrowable("HotelInfoStartPageActivity", "Exception!!!", ex);
                }
            }
            if (!firstRun && dataString != null && dataString.contains(".host-d.example")) {
                dataString.contains("mpa_");
            }
            // Accepts app links that contain "mobileapp", or host-b links that contain "ma".
            // Anything with "p_" is left for the partner block further down, and host-d links are
            // skipped.
            if (dataString != null
                    && !dataString.contains("p_")
                    && !dataString.contains(".host-d.example")
                    && (dataString.contains("mobileapp")
                            || (dataString.contains("host-b.example")
                                    && dataString.contains("ma")))) {
                try {
                    // Splits at '?'. Without a query, the whole original link goes to UrlResolver
                    // with this screen's callback, and the method returns. With a query, it is
                    // split into parts; for example "hotel_P1_D1" gives ["hotel", "P1", "D1"].
                    String[] str2arr = dataString.split("\\?");
                    if (str2arr.length <= 1) {
                        UrlResolver.resolveUrl(this, getIntent().getDataString(), new HotelInfoStartPageCallback(this));
                        return;
                    }
                    // query parts are separated by "_", "|" or an encoded "|"
                    String[] mstr2arr = str2arr[1].replace("_", "|").replace("%7C", "|").split("\\|");
                    // Destination links that name a node show the splash while openDestinationLink
                    // parses the query and requests the destination.
                    if (str2arr[1].contains("destination")
                            && str2arr[1].contains("node")) {
                        setContentView(R.layout.hotel_info_start_splash);
                        ImageView splashImg = (ImageView) findViewById(R.id.start_page_splash);
                        // The splash is a fraction of the screen width in portrait, or of the
                        // height in landscape: 0.5 on mode 0, 0.4 on mode 1, 0.3 on mode 2. Its
                        // height is 1.42 times its width in portrait and equal to it in landscape.
                        // Example: 1080 px wide on mode 0 gives 540 by 766.
                        float CONFIRM_DIALOG_PORTION = AGActionBarActivity.layoutSizeMode == 2 ? 0.3f : (AGActionBarActivity.layoutSizeMode == 1) ? 0.4f : 0.5f;
                        int displayWidth2 = AGActionBarActivity.displayMetrics.widthPixels;

                        final int ORIENTATION2 = getResources().getConfiguration().orientation;

                        if (ORIENTATION2 == Configuration.ORIENTATION_LANDSCAPE) {
                            displayWidth2 = AGActionBarActivity.displayMetrics.heightPixels;
                        }
                        splashImg.getLayoutParams().width = (int) (displayWidth2 * CONFIRM_DIALOG_PORTION);
                        splashImg.getLayoutParams().height = (int) (displayWidth2 * CONFIRM_DIALOG_PORTION * 1.42f);
                        if (ORIENTATION2 == Configuration.ORIENTATION_LANDSCAPE) {
                            splashImg.getLayoutParams().height = splashImg.getLayoutParams().width;
                        }
                        openDestinationLink(str2arr[1]);
                        return;
                    }
                    // Destination links that name a POI use the same splash sizing as the node
                    // branch above.
                    if (str2arr[1].contains("destination") && str2arr[1].contains("poi")) {
                        setContentView(R.layout.hotel_info_start_splash);
                        ImageView splashImg = (ImageView) findViewById(R.id.start_page_splash);
                        float CONFIRM_DIALOG_PORTION = AGActionBarActivity.layoutSizeMode == 2 ? 0.3f : (AGActionBarActivity.layoutSizeMode == 1) ? 0.4f : 0.5f;
                        int displayWidth2 = AGActionBarActivity.displayMetrics.widthPixels;

                        final int ORIENTATION2 = getResources().getConfiguration().orientation;

                        if (ORIENTATION2 == Configuration.ORIENTATION_LANDSCAPE) {
                            displayWidth2 = AGActionBarActivity.displayMetrics.heightPixels;
                        }
                        splashImg.getLayoutParams().width = (int) (displayWidth2 * CONFIRM_DIALOG_PORTION);
                        splashImg.getLayoutParams().height = (int) (displayWidth2 * CONFIRM_DIALOG_PORTION * 1.42f);
                        if (ORIENTATION2 == Configuration.ORIENTATION_LANDSCAPE) {
                            splashImg.getLayoutParams().height = splashImg.getLayoutParams().width;
                        }
                        // A POI value of "hotel_location" stores that literal as the POI marker
                        // and takes the destination from the second '_' field. Example:
                        // "destination_D1_poi_hotel_location" gives D1.
                        if (str2arr[1].contains("hotel_location")) {
                            String destId = str2arr[1].split("_")[1];
                            AppData.getInstance().setPoiIdFromLink("hotel_location");
                            destinationIdFromLink = destId;
                            pendingDestinationId = destId;
                            requestDestination(destId);
                            return;
                        }
                        // Any other POI link is parsed by field position in openPoiLink.
                        openPoiLink(str2arr[1]);
                        return;
                    }
                    String destinationId;
                    String partnerId;
                    // A first query token of "hotel" marks a partner link. The three inner
                    // branches differ only in how a link to the stored hotel is opened.
                    if (mstr2arr[0].equals("hotel")) {
                        if (str2arr[1].contains("hotel") && str2arr[1].contains("node")) {
                            String destIdChecked = PreferenceStore.getInstance().getDestinationId();
                            // The text "dash" stands for '-' in these links, since everything from
                            // the first '-' was cut off above. parseKeyValueMap then reads keys
                            // such as hotel and node.
                            HashMap dataMapp = AppUtils2.parseKeyValueMap(str2arr[1].replace("dash", "-"));
                            // With a stored destination and hotel, the method returns here in both
                            // outcomes. The city screen starts, with the node id kept in AppData,
                            // only when the link's hotel equals the stored one.
                            if (dataMapp != null && destIdChecked != null && PreferenceStore.getInstance().getHotelId() != null) {
                                String hotelId = (String) dataMapp.get("hotel");
                                if (PreferenceStore.getInstance().getHotelId().equals(hotelId)) {
                                    String nodeId = (String) dataMapp.get("node");
                                    AppData.getInstance().setNodeIdFromLink(nodeId);
                                    Intent launchIntent2 = new Intent(this, HotelInfoHotelAndCityEnterActivity.class);
                                    launchIntent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    launchIntent2.putExtra("startGetFullCouchJson", true);
                                    startActivity(launchIntent2);
                                    finish();
                                }
                                return;
                            }
                            // Otherwise the first non-empty token after "hotel" is the partner and
                            // the next non-empty one is the destination. Example: "hotel|P1||D1"
                            // gives partner P1 and destination D1; the empty token is skipped.
                            partnerId = null;
                            destinationId = null;
                            for (int i = 1; i < mstr2arr.length; i++) {
                                if (partnerId == null && !mstr2arr[i].isEmpty()) {
                                    partnerId = mstr2arr[i];
                                } else if (destinationId == null && !mstr2arr[i].isEmpty()) {
                                    destinationId = mstr2arr[i];
                                }
                            }
                        } else if (str2arr[1].contains("hotel") && str2arr[1].contains("poi")) {
                            // Same as the node branch, except the POI id from the link is kept
                            // instead of a node id.
                            String destIdChecked = PreferenceStore.getInstance().getDestinationId();
                            HashMap dataMapp = AppUtils2.parseKeyValueMap(str2arr[1].replace("dash", "-"));
                            if (dataMapp != null && destIdChecked != null && PreferenceStore.getInstance().getHotelId() != null) {
                                String hotelId = (String) dataMapp.get("hotel");
                                if (PreferenceStore.getInstance().getHotelId().equals(hotelId)) {
                                    String poiId = (String) dataMapp.get("poi");
                                    AppData.getInstance().setPoiIdFromLink(poiId);
                                    Intent launchIntent2 = new Intent(this, HotelInfoHotelAndCityEnterActivity.class);
                                    launchIntent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    launchIntent2.putExtra("startGetFullCouchJson", true);
                                    startActivity(launchIntent2);
                                    finish();
                                }
                                return;
                            }
                            // Same partner and destination pick as in the node branch.
                            partnerId = null;
                            destinationId = null;
                            for (int i = 1; i < mstr2arr.length; i++) {
                                if (partnerId == null && !mstr2arr[i].isEmpty()) {
                                    partnerId = mstr2arr[i];
                                } else if (destinationId == null && !mstr2arr[i].isEmpty()) {
                                    destinationId = mstr2arr[i];
                                }
                            }
                        } else {
                            // A hotel link with neither node nor POI uses the same pick. With only
                            // one id, the destination stays null and the block below does nothing.
                            partnerId = null;
                            destinationId = null;
                            for (int i = 1; i < mstr2arr.length; i++) {
                                if (partnerId == null && !mstr2arr[i].isEmpty()) {
                                    partnerId = mstr2arr[i];
                                } else if (destinationId == null && !mstr2arr[i].isEmpty()) {
                                    destinationId = mstr2arr[i];
                                }
                            }
                        }
                    } else {
                        // Neither a hotel nor a destination link. Point QRs, footprint QRs and
                        // anything else are told apart by the text of the query; the rest goes to
                        // UrlResolver.
                        if (!mstr2arr[0].equals("destination")) {
                            if (str2arr[1].contains("point")) {
                                openPointQr(str2arr[1]);
                                return;
                            }
                            if (str2arr[1].contains("footprint")) {
                                FootprintHelper.storeFootprintQR(str2arr[1]);
                                openMyVisitors();
                                return;
                            }
                            UrlResolver.resolveUrl(this, getIntent().getDataString(), new HotelInfoStartPageCallback(this));
                            return;
                        }
                        // A destination link takes the first non-empty token after "destination"
                        // and has no partner. Example: "destination_D7" gives D7.
                        destinationId = null;
                        for (int i = 1; i < mstr2arr.length; i++) {
                            if (destinationId == null && !mstr2arr[i].isEmpty()) {
                                destinationId = mstr2arr[i];
                            }
                        }
                        partnerId = null;
                    }
                    // With a destination, BackgroundActionTask(5) first starts on a new non-daemon
                    // thread. A partner id then opens the partner loader; otherwise the
                    // destination is requested. A null destination falls through to the
                    // partner-link and first-run checks below.
                    if (destinationId != null) {
                        Thread thread = new Thread(new BackgroundActionTask(5));
                        thread.setDaemon(false);
                        thread.start();
                        if (partnerId != null) {
                            openPartnerLoad(destinationId, partnerId, false);
                            return;
                        }
                        destinationIdFromLink = destinationId;
                        pendingDestinationId = destinationId;
                        requestDestination(destinationId);
                        return;
                    }
                } catch (Exception ex) {
                    FileLogger.logErrorWithThrowable("HotelInfoStartPageActivity", "Exception!!!", ex);
                }
            }
        }

        // Partner links need network. The id is "p_" followed by the text between the first and
        // second "p_". Example: ".../p_abc" gives "p_abc".
        if (getIntent() != null && getIntent().getDataString() != null && !fromMenu && getIntent().getDataString().contains("p_") && hasNetwork) {
            String unifiedId;
            try {
                unifiedId = "p_" + getIntent().getDataString().split("p_")[1];
            } catch (Exception ex) {
                FileLogger.logErrorWithThrowable("HotelInfoStartPageActivity", "Exception!!!", ex);
                unifiedId = null;
            }
            if (unifiedId != null) {
                Thread thread = new Thread(new BackgroundActionTask(6));
                thread.setDaemon(false);
                thread.start();
                Intent partnerIntent = new Intent(this, HotelInfoStartPageLoadPartnerActivity.class);
                Bundle partnerExtras = new Bundle();
                // heightOfWelcomeLL is passed as 0 on every partner-loader start in this class.
                partnerExtras.putInt("heightOfWelcomeLL", 0);
                partnerExtras.putString("unifiedIdFromWebLink", unifiedId);
                partnerIntent.putExtras(partnerExtras);
                startActivity(partnerIntent);
                finish();
                overridePendingTransition(0, 0);
                return;
            }
        }

        // Set here, before any list is built, so every path below builds the city grid.
        useCityGrid = true;

        // Stored destination id, or null when the user has none yet.
        String textStuff = PreferenceStore.getInstance().getDestinationId();
        // The first-run flag is cleared here. Without network it is set back to true, so
        // onAsyncTaskResult still finds a first run when the network wait ends.
        if (firstRun) {
            PreferenceStore.getInstance().setFirstRun(false);
            PreferenceStore.getInstance().allowMobileConnection();
            if (hasNetwork) {
                setContentView(R.layout.hotel_info_start_splash);
                ImageView splashImg = (ImageView) findViewById(R.id.start_page_splash);
                float CONFIRM_DIALOG_PORTION = AGActionBarActivity.layoutSizeMode == 2 ? 0.3f : (AGActionBarActivity.layoutSizeMode == 1) ? 0.4f : 0.5f;
                int displayWidth2 = AGActionBarActivity.displayMetrics.widthPixels;

                final int ORIENTATION2 = getResources().getConfiguration().orientation;

                if (ORIENTATION2 == Configuration.ORIENTATION_LANDSCAPE) {
                    displayWidth2 = AGActionBarActivity.displayMetrics.heightPixels;
                }
                splashImg.getLayoutParams().width = (int) (displayWidth2 * CONFIRM_DIALOG_PORTION);
                splashImg.getLayoutParams().height = (int) (displayWidth2 * CONFIRM_DIALOG_PORTION * 1.42f);
                if (ORIENTATION2 == Configuration.ORIENTATION_LANDSCAPE) {
                    splashImg.getLayoutParams().height = splashImg.getLayoutParams().width;
                }
                // Fixed destination used as the first-run target. The same value is used when the
                // network wait ends on a first run.
                destinationIdFromLink = "5cbdbe6b9008572f353bb931";
                // The reply, tagged PUT_ONLY_IN_CASH_AND_GO_TO_CITY_HOTEL, stores the city list
                // and then requests destinationIdFromLink.
                loadCitiesWithScanned("PUT_ONLY_IN_CASH_AND_GO_TO_CITY_HOTEL");
            } else {
                PreferenceStore.getInstance().setFirstRun(true);
                // Offline first run: the first-run layout is shown with its loader hidden, then
                // showFirstRunScreen starts the wait for network.
                setContentView(R.layout.hotel_info_start_first_run);
                LinearLayout loaderLay = (LinearLayout) this.findViewById(R.id.start_page_first_run_loader);
                loaderLay.setVisibility(View.GONE);
                AGActionBarActivity.showToast(getString(R.string.no_network_toast));
                showFirstRunScreen();
            }
        } else {
            PreferenceStore.getInstance().setFirstRun(false);
            // A returning user with a token, a stored destination and a stay id other than "-1"
            // skips the start page and goes straight to the stored city.
            if (!fromMenu && !HotelInfoPreferences.getToken().isEmpty() && textStuff != null && !PreferenceStore.getInstance().getStayId().equals("-1")) {
                // the stored city data was loaded in another language
                boolean languageChanged = false;
                try {
                    String destV2 = (String) PreferenceStore.getInstance().getStringMap("citiesData").get(textStuff);
                    // Field 5 of the stored citiesData value is the interface language at save
                    // time. A missing entry, or a value with fewer fields, throws; the exception
                    // is ignored and languageChanged stays false.
                    if (destV2 != null && !destV2.split("@@")[5].equals(PreferenceStore.getInstance().getCurrentLanguage())) {
                        languageChanged = true;
                    }
                } catch (Exception ex) {
                }
                if (languageChanged) {
                    // A language change reloads the city through the multi-city loader, using the
                    // stored city id. This screen is not finished on that path.
                    Intent multicityIntent = new Intent(this, HotelInfoStartPageLoadMultiCityActivity.class);
                    Bundle multicityExtras = new Bundle();
                    multicityExtras.putString("cityId", textStuff);
                    multicityIntent.putExtras(multicityExtras);
                    startActivity(multicityIntent);
                    return;
                }
                Uri referrer = getReferrer();
                // When the referrer contains "vending" and there is network, the server is asked
                // through task 13 with tag C_C_H_O_F_P_S. That reply opens a query, resumes the
                // stored session, or loads cities.
                if (hasNetwork && referrer != null && referrer.toString().contains("vending")) {
                    executeTask(new HotelRequestTask(13), "", "C_C_H_O_F_P_S");
                } else {
                    // Under FirebaseService.lock: with no stored notifications a sync starts and
                    // the state becomes 1; otherwise the state becomes 3.
                    synchronized (FirebaseService.lock) {
                        if (PreferenceStore.getInstance().getNotificationsSet().isEmpty()) {
                            FirebaseService.notificationsState.set(1);
                            FirebaseService.synchronizeNotifications(false);
                        } else {
                            FirebaseService.notificationsState.set(3);
                        }
                    }
                    // Alter mode becomes 1 only when the stored hotel's entry in
                    // partnersInAlterMode is state_0 or state_2. Only then is the partner context
                    // refreshed.
                    FirebaseService.alterModeState.set(0);
                    if (PreferenceStore.getInstance().getHotelId() != null) {
                        synchronized (FirebaseService.lock) {
                            String altersState = (String) PreferenceStore.getInstance().getStringMap("partnersInAlterMode").get(PreferenceStore.getInstance().getHotelId());
                            if (altersState != null && (altersState.equals("state_0") || altersState.equals("state_2"))) {
                                FirebaseService.alterModeState.set(1);
                            }
                        }
                        if (FirebaseService.alterModeState.get() == 1) {
                            FirebaseService.refreshPartnerContext();
                        }
                    }

                    // Reads the stored hotel and city files while holding the JsonRequestHelper
                    // class lock. Both outcomes open the city screen; a null container only adds
                    // BackgroundActionTask(7) on a helper thread first.
                    AppDataContainer appDataContainer = null;
                    if (PreferenceStore.getInstance().getHotelId() != null) {
                        synchronized (JsonRequestHelper.class) {
                            appDataContainer = loadAppDataContainer();
                        }
                    }
                    if (appDataContainer != null) {
                        Intent enterIntent = new Intent(this, HotelInfoHotelAndCityEnterActivity.class);
                        enterIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        Bundle enterExtras = new Bundle();
                        enterExtras.putBoolean("startGetFullCouchJson", true);
                        enterExtras.putBoolean("refreshBasesImmediately", true);

                        if (chatRoomId != null) {
                            enterExtras.putString("pushedRoomId", chatRoomId);
                        }
                        enterIntent.putExtras(enterExtras);
                        startActivity(enterIntent);
                    } else {
                        AppData.getInstance().setWasContainerUpdated(false);
                        BackgroundActionTask remainingRunnable = new BackgroundActionTask(7);
                        PreferenceStore.getInstance().setLastFillAppContainerTime(System.currentTimeMillis());
                        // One-shot HandlerThread: the task is posted, then quitSafely is called.
                        // quitSafely still runs messages already queued before the looper stops,
                        // so the task runs once, off the main thread.
                        HandlerThread handlerThread = new HandlerThread(randomString());
                        handlerThread.start();
                        Handler handler = new Handler(handlerThread.getLooper());
                        handler.post(remainingRunnable);
                        handlerThread.quitSafely();

                        Intent enterIntent = new Intent(this, HotelInfoHotelAndCityEnterActivity.class);
                        enterIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        Bundle enterExtras = new Bundle();
                        enterExtras.putBoolean("startGetFullCouchJson", true);
                        enterExtras.putBoolean("refreshBasesImmediately", true);

                        if (chatRoomId != null) {
                            enterExtras.putString("pushedRoomId", chatRoomId);
                        }
                        enterIntent.putExtras(enterExtras);
                        startActivity(enterIntent);
                    }
                    overridePendingTransition(0, 0);
                    finish();
                }
                return;
            }
            // The start page proper. Reached only when no link or session route matched.
            setContentView(R.layout.hotel_info_start_page);

            if (PreferenceStore.getInstance().getDestinationId() != null) {
                City currentCity = AppData.getInstance().getCityInfoById(PreferenceStore.getInstance().getDestinationIdOrEmpty());
                if (currentCity != null && currentCity.getLogo() != null) {
                    ImageView cityLogoImageIV = (ImageView) this.findViewById(R.id.start_page_city_logo);
                    if (cityLogoImageIV != null) {
                        String countryLogoUrl2 = TextHelpers.concat("file:///data/data/" + AGApplication.instance.getPackageName() + "/files/",
                                "RESTImageCache/").append(currentCity.getLogo()).toString();
                        com.bumptech.glide.Glide.with(selfActivity).load(countryLogoUrl2).into(cityLogoImageIV);
                    }
                }
            }
            // Users without a destination who have granted the notification permission get the
            // same notification sync as the session path.
            if (!fromMenu && PreferenceStore.getInstance().getDestinationId() == null && AGActionBarActivity.hasPermission(AGApplication.instance, AGApplication.instance.getString(R.string.notifications_permission))) {
                synchronized (FirebaseService.lock) {
                    if (PreferenceStore.getInstance().getNotificationsSet().isEmpty()) {
                        FirebaseService.notificationsState.set(1);
                        FirebaseService.synchronizeNotifications(false);
                    } else {
                        FirebaseService.notificationsState.set(3);
                    }
                }
            }
            // On a fresh creation the services side fragment is added with tag "777". After
            // recreation the fragment manager has already restored it, so it is only looked up by
            // that tag and wired back to this activity.
            if (bundle == null) {
                File checkFileServices = new File(StringUtils.joinPaths(new StringBuilder().append(AppState.getStoragePath()), File.separator, "servicesCache.json"));
                // && binds tighter than ||, so this reads (cache exists and is non-empty) or
                // network. With neither, services are turned off.
                if (checkFileServices.exists() && checkFileServices.length() != 0 || hasNetwork) {
                    CommonServicesListFragment servicesFragment = new CommonServicesListFragment();
                    this.sideFragment = servicesFragment;
                    servicesFragment.parentActivity = this;
                    servicesFragment.cacheFile = checkFileServices;
                    FragmentManager fm2 = getSupportFragmentManager();
                    fm2.beginTransaction().add(R.id.start_page_side_container, this.sideFragment, "777").commit();
                } else {
                    this.servicesEnabled = false;
                }
            } else {
                try {
                    CommonServicesListFragment servicesFragment = (CommonServicesListFragment) getSupportFragmentManager().findFragmentByTag("777");
                    this.sideFragment = servicesFragment;
                    servicesFragment.parentActivity = this;
                } catch (Exception ex3) {
                }
            }

            // Without a destination, the footer is hidden and the title asks the user to choose a
            // city.
            if (textStuff == null) {
                showFooterPanel = false;
                parentActivity = this;
                updateToolbarTitle(getResources().getString(R.string.title_choose_city));
            } else {
                updateToolbarTitle(getResources().getString(R.string.title_destinations));
            }
            // The fallback header is hidden for menu starts. Non-menu offline starts show it again
            // further down.
            TextView descV2 = (TextView) findViewById(R.id.fallback_group_header);
            if (fromMenu && descV2 != null) {
                descV2.setVisibility(View.GONE);
            }
            LinearLayout taxoLV2 = (LinearLayout) findViewById(R.id.start_page_taxonomy);
            if (taxoLV2 != null) {
                taxoLV2.setVisibility(View.GONE);
            }
            // In portrait, outside the menu, the list box is laid out between the anchor view and
            // the fallback header.
            if (!fromMenu && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                RelativeLayout listHolderRL2 = (RelativeLayout) findViewById(R.id.start_page_list_box);
                if (listHolderRL2 != null) {
                    RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    relParams.addRule(RelativeLayout.BELOW, R.id.start_page_anchor);
                    relParams.addRule(RelativeLayout.ABOVE, R.id.fallback_group_header);
                    listHolderRL2.setLayoutParams(relParams);
                }
            }

            // The map starts paused. onClickShowMap unpauses it and onClickShowList pauses it
            // again.
            this.mapView = (ChooseDestinationMapView) this.findViewById(R.id.start_page_map);
            if (this.mapView != null) {
                this.mapView.setPause(true);
                this.mapView.setActivity(this);
                // City taps on the map go to HotelCallbackAdapter and country taps to
                // TaggedHolder; both are bound to this activity.
                this.mapView.setCitySelectedEventListener(new HotelCallbackAdapter(this));
                this.mapView.setCountrySelectedEventListener(new TaggedHolder(this, 17));
            }
            this.recyclerView = (RecyclerView) this.findViewById(R.id.start_page_list);
            this.recyclerView.setNestedScrollingEnabled(false);
            this.recyclerView.setFocusable(false);

            // Example: a grid on layoutSizeMode 2 gets 3 columns; on other modes it gets 2.
            gridSpan = 1;
            if (useCityGrid) {
                gridSpan = 2;
                if (AGActionBarActivity.layoutSizeMode == 2)
                    gridSpan = 3;
            }

            // Online starts outside the menu fetch fresh data through fetchStartupData. Offline or
            // menu starts go to loadStartupData, which uses the token and the cached places file.
            boolean openedFromMenu = fromMenu;
            if (!openedFromMenu && hasNetwork) {
                fetchStartupData();
            } else {
                if (descV2 != null && !openedFromMenu) {
                    descV2.setVisibility(View.VISIBLE);
                }
                loadStartupData();
            }
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Marks a recreated instance. onAppReady then skips the download cleanup, and
        // loadStartupData skips the background refresh.
        savedInstanceState.putBoolean("wasInstanceSaved", true);
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Reset any stuck click state
        cityClickInProgress = false;
        hideFragmentPanel();

        // Check if we need to auto-open map mode
        if (PreferenceStore.instance.getDestinationId() == null && shouldOpenMap) {
            onClickShowMap(null);
        }
        shouldOpenMap = false;
    }

    /**
     * Results of executeTask requests arrive here with their tag. The result must be a
     * ResponseHolder or null, as handleResponse expects.
     */
    @Override
    public final void onPostExecute(Object result, String sctag) {
        handleResponse((ResponseHolder) result, sctag);
    }

    /**
     * Dispatches a server response by its request tag.
     */
    public final void handleResponse(ResponseHolder receivedObj, String sctag) {
        // Created lazily because a reply can arrive before any list was built. showCities and
        // showCitiesFallback clear it before rebuilding.
        if (countryMap == null) {
            countryMap = new LinkedHashMap<>();
        }
        // A failed places request is checked first. It reuses cities AppData already holds instead
        // of showing the generic failure toast, and does nothing when there are none.
        if (sctag.equals("placesRequest")
                && (receivedObj == null
                    || receivedObj.getResponseCode() != null
                    || receivedObj.getResponse() == null)) {
            showCitiesFallback();
            return;
        }

        // All three failure cases show a toast and hide the fallback group. Only a reply with a
        // response code also frees the city-click lock.
        if (receivedObj == null) {
            AGActionBarActivity.showToast(getString(R.string.request_failed));
            View rlV = (RelativeLayout) findViewById(R.id.fallback_group);
            if (rlV != null) {
                rlV.setVisibility(View.GONE);
            }
        } else if (receivedObj.getResponseCode() != null) {
            AGActionBarActivity.showToast(getString(R.string.request_failed));
            View rlV = (RelativeLayout) findViewById(R.id.fallback_group);
            if (rlV != null) {
                rlV.setVisibility(View.GONE);
            }
            cityClickInProgress = false;
        } else if (receivedObj.getResponse() == null) {
            AGActionBarActivity.showToast(getString(R.string.request_failed));
            View rlV = (RelativeLayout) findViewById(R.id.fallback_group);
            if (rlV != null) {
                rlV.setVisibility(View.GONE);
            }
        } else {
            if (sctag.equals("placesRequest")) {
                showCities((CitiesContainer) receivedObj.getResponse());
            } else if (sctag.equals("G_C")) {
                QRResponseDataHolder holder = (QRResponseDataHolder) receivedObj.getResponse();
                // The reply is applied only while it still belongs to the link being handled. A
                // late reply that arrives after another request replaced the pending destination
                // is dropped.
                if (destinationIdFromLink != null
                        && destinationIdFromLink.equals(pendingDestinationId)) {
                    applyQrResponse(holder);
                }
            } else if (sctag.equals("R_A")) {
                // The new token and user id are stored first, so the requests that follow are sent
                // with them. A failure to enqueue the message worker is ignored.
                HotelInfoPreferences.storeToken(((TokenHolder) receivedObj.getResponse()).getToken());
                HotelInfoPreferences.storeUserId(((TokenHolder) receivedObj.getResponse()).getUserId());
                try {
                    FirebaseService.enqueueWorker(SubscribeWorkerUserMessages.class);
                } catch (Exception exNew) {
                    exNew.toString();
                }
                // The next step depends on why the token was requested: the scanner for a scan
                // tap, the list for a plain start, or the pending destination for a link.
                if (startQrScan) {
                    Intent launcherIntent = new Intent(this, HotelInfoQRScanActivity.class);
                    startActivity(launcherIntent);
                } else if (pendingDestinationId == null || pendingDestinationId.isEmpty()) {
                    // A non-empty partner history in the reply fills the bottom panels before the
                    // list loads. loadStartupData now finds the token and reads the cached places.
                    QRResponseDataHolder responseDataHolder = ((TokenHolder) receivedObj.getResponse()).getDownloadPartners();
                    if (responseDataHolder != null
                            && responseDataHolder.getDownloadPartnerHistory() != null
                            && !responseDataHolder.getDownloadPartnerHistory().isEmpty()) {
                        HashMap<String, String> partnersMap = buildPartnersMap(responseDataHolder);
                        setupBottomPanels(partnersMap);
                    }
                    loadStartupData();
                } else {
                    fetchHotelToken(pendingDestinationId);
                }
                requestingToken = false;
            } else if (sctag.equals("getLoadDates")) {
                // Load-dates reply: its partner data is merged into the stored map and the bottom
                // panels are rebuilt.
                QRResponseDataHolder responseDataHolder = (QRResponseDataHolder) receivedObj.getResponse();
                HashMap<String, String> partnersMap = buildPartnersMap(responseDataHolder);
                setupBottomPanels(partnersMap);
            } else if (sctag.equals("checkSubAppForPartner")) {
                // nothing to do
            } else if (sctag.equals("C_C_H")) {
                // C_C_H reply. A query opens according to its kind. No destination shows the
                // fallback header and loads the list. Otherwise the scanned cities are cached and
                // the city or hotel is opened.
                QRResponseDataHolder holder = (QRResponseDataHolder) receivedObj.getResponse();
                String hotelId = holder.getHotelId();
                String destinationId = holder.getDestinationId();
                String queryData = holder.getQuery();
                if (queryData != null) {
                    try {
                        // Checked in this order: footprint, destination with node, destination
                        // with POI, then any other query as a point QR. A malformed query throws
                        // there, and the list is shown instead.
                        if (queryData.contains("footprint_")) {
                            FootprintHelper.storeFootprintQR(queryData);
                            openMyVisitors();
                        } else if (queryData.contains("destination_") && queryData.contains("node_")) {
                            openDestinationLink(queryData);
                        } else if (queryData.contains("destination_") && queryData.contains("poi_")) {
                            openPoiLink(queryData);
                        } else {
                            openPointQr(queryData);
                        }
                    } catch (Exception exNew) {
                        View tv2 = (TextView) findViewById(R.id.fallback_group_header);
                        if (tv2 != null && !fromMenu) {
                            tv2.setVisibility(View.VISIBLE);
                        }
                        loadStartupData();
                    }
                } else if (destinationId == null) {
                    View tv2 = (TextView) findViewById(R.id.fallback_group_header);
                    if (tv2 != null && !fromMenu) {
                        tv2.setVisibility(View.VISIBLE);
                    }
                    // In grid mode outside the menu, the fallback group is shown with a
                    // transparent background, since colour 0 is fully transparent.
                    if (useCityGrid && !fromMenu) {
                        RelativeLayout layoutToHoldList = (RelativeLayout) findViewById(R.id.fallback_group);
                        if (layoutToHoldList != null) {
                            layoutToHoldList.setVisibility(View.VISIBLE);
                            layoutToHoldList.setBackgroundColor(0);
                        }
                        TextView tv3 = (TextView) findViewById(R.id.fallback_group_header_text);
                        if (tv3 != null) {
                            tv3.setVisibility(View.VISIBLE);
                        }
                    }
                    loadStartupData();
                } else {
                    try {
                        destinationIdFromLink = destinationId;
                        if (hotelId != null) {
                            hotelIdFromLink = hotelId;
                        }
                        // The cached-cities reply then opens the partner loader when a hotel id is
                        // set, or otherwise requests the destination.
                        loadCitiesWithScanned("PUT_ONLY_IN_CASH_AND_GO_TO_CITY_HOTEL");
                    } catch (Exception exNew) {
                        View tv2 = (TextView) findViewById(R.id.fallback_group_header);
                        if (tv2 != null && !fromMenu) {
                            tv2.setVisibility(View.VISIBLE);
                        }
                        loadStartupData();
                    }
                }
            } else if (sctag.equals("C_C_H_O_F_P_S")) {
                QRResponseDataHolder holder = (QRResponseDataHolder) receivedObj.getResponse();
                String hotelId = holder.getHotelId();
                String destinationId = holder.getDestinationId();
                String queryData = holder.getQuery();
                if (queryData != null) {
                    try {
                        if (queryData.contains("footprint_")) {
                            FootprintHelper.storeFootprintQR(queryData);
                            openMyVisitors();
                        } else if (queryData.contains("destination_") && queryData.contains("node_")) {
                            openDestinationLink(queryData);
                        } else if (queryData.contains("destination_") && queryData.contains("poi_")) {
                            openPoiLink(queryData);
                        } else {
                            openPointQr(queryData);
                        }
                    } catch (Exception exNew) {
                        View tv2 = (TextView) findViewById(R.id.fallback_group_header);
                        if (tv2 != null && !fromMenu) {
                            tv2.setVisibility(View.VISIBLE);
                        }
                        loadStartupData();
                    }
                } else if (destinationId == null) {
                    synchronized (FirebaseService.lock) {
                        if (PreferenceStore.instance.getNotificationsSet().isEmpty()) {
                            FirebaseService.notificationsState.set(1);
                            FirebaseService.synchronizeNotifications(false);
                        } else {
                            FirebaseService.notificationsState.set(3);
                        }
                    }
                    FirebaseService.alterModeState.set(0);
                    if (PreferenceStore.instance.getHotelId() != null) {
                        synchronized (FirebaseService.lock) {
                            String altersState = (String) PreferenceStore.instance.getStringMap("partnersInAlterMode").get(PreferenceStore.instance.getHotelId());
                            if (altersState != null && (altersState.equals("state_0") || altersState.equals("state_2"))) {
                                FirebaseService.alterModeState.set(1);
                            }
                        }
                        if (FirebaseService.alterModeState.get() == 1) {
                            FirebaseService.refreshPartnerContext();
                        }
                    }
                    AppData.getInstance().setWasContainerUpdated(false);
                    // Task 3 runs on a one-shot HandlerThread, in the same way as task 7 in
                    // onAppReady.
                    ActionRunnable remainingRunnable = new ActionRunnable(3);
                    PreferenceStore.instance.setLastFillAppContainerTime(System.currentTimeMillis());
                    HandlerThread handlerThread = new HandlerThread(randomString());
                    handlerThread.start();
                    Handler handler = new Handler(handlerThread.getLooper());
                    handler.post(remainingRunnable);
                    handlerThread.quitSafely();

                    Intent enterIntent = new Intent(this, HotelInfoHotelAndCityEnterActivity.class);
                    enterIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    Bundle enterExtras = new Bundle();
                    enterExtras.putBoolean("startGetFullCouchJson", true);
                    enterExtras.putBoolean("refreshBasesImmediately", true);
                    enterIntent.putExtras(enterExtras);
                    startActivity(enterIntent);
                    overridePendingTransition(0, 0);
                    finish();
                } else {
                    try {
                        destinationIdFromLink = destinationId;
                        if (hotelId != null) {
                            hotelIdFromLink = hotelId;
                        }
                        loadCitiesWithScanned("PUT_ONLY_IN_CASH_AND_GO_TO_CITY_HOTEL");
                    } catch (Exception exNew) {
                        View tv2 = (TextView) findViewById(R.id.fallback_group_header);
                        if (tv2 != null && !fromMenu) {
                            tv2.setVisibility(View.VISIBLE);
                        }
                        loadStartupData();
                    }
                }
            } else if (sctag.equals("C_C_H_P_G")) {
                QRResponseDataHolder holder = (QRResponseDataHolder) receivedObj.getResponse();
                String hotelId = holder.getHotelId();
                String destinationId = holder.getDestinationId();
                if (destinationId == null) {
                    String onecodeDeviceId = AppState.getDeviceId();
                    if (onecodeDeviceId != null) {
                        DeviceForm deviceForm = new DeviceForm(onecodeDeviceId);
                        executeTask(new HotelRequestTask(14), deviceForm, "R_A_2");
                    } else {
                        // Without a device id no token can be requested, so only an error toast is
                        // shown.
                        AGActionBarActivity.showToast(getString(R.string.rss_load_error));
                    }
                } else {
                    try {
                        destinationIdFromLink = destinationId;
                        if (hotelId != null) {
                            hotelIdFromLink = hotelId;
                        }
                        loadCitiesWithScanned("PUT_ONLY_IN_CASH_AND_GO_TO_CITY_HOTEL");
                    } catch (Exception exNew) {
                        FileLogger.logErrorWithThrowable("HotelInfoStartPageActivity", "Exception!!!", exNew);
                        String onecodeDeviceId = AppState.getDeviceId();
                        if (onecodeDeviceId != null) {
                            DeviceForm deviceForm = new DeviceForm(onecodeDeviceId);
                            executeTask(new HotelRequestTask(14), deviceForm, "R_A_2");
                        } else {
                            AGActionBarActivity.showToast(getString(R.string.rss_load_error));
                        }
                    }
                }
            } else if (sctag.equals("PUT_ONLY_IN_CASH_AND_GO_TO_CITY_HOTEL")) {
                // Stores the city list under the current language, then opens the hotel if one
                // came with the link, or requests the destination. Without a link destination it
                // just shows the list.
                if (destinationIdFromLink != null) {
                    CitiesContainer citiesContainer = (CitiesContainer) receivedObj.getResponse();
                    citiesContainer.setLanguage(PreferenceStore.instance.getCurrentLanguage());
                    AppData.getInstance().setCitiesInfo(citiesContainer);
                    if (hotelIdFromLink != null) {
                        openPartnerLoad(destinationIdFromLink, hotelIdFromLink, false);
                    } else {
                        pendingDestinationId = destinationIdFromLink;
                        requestDestination(pendingDestinationId);
                    }
                } else {
                    View tv2 = (TextView) findViewById(R.id.fallback_group_header);
                    if (tv2 != null && !fromMenu) {
                        tv2.setVisibility(View.VISIBLE);
                    }
                    loadStartupData();
                }
            } else if (sctag.equals("PUT_ONLY_IN_CASH")) {
                // cache only
            } else if (sctag.equals("R_A_2")) {
                HotelInfoPreferences.storeToken(((TokenHolder) receivedObj.getResponse()).getToken());
                HotelInfoPreferences.storeUserId(((TokenHolder) receivedObj.getResponse()).getUserId());
                try {
                    FirebaseService.enqueueWorker(SubscribeWorkerUserMessages.class);
                } catch (Exception exNew) {
                    exNew.toString();
                }
                QRResponseDataHolder responseDataHolder = ((TokenHolder) receivedObj.getResponse()).getDownloadPartners();
                if (responseDataHolder != null
                        && responseDataHolder.getDownloadPartnerHistory() != null
                        && !responseDataHolder.getDownloadPartnerHistory().isEmpty()) {
                    try {
                        HashMap<String, String> partnersMap = buildPartnersMap(responseDataHolder);
                        openLatestPartner(partnersMap);
                    } catch (Exception exNew) {
                        FileLogger.logErrorWithThrowable("HotelInfoStartPageActivity", "Exception!!!", exNew);
                        String animatedIntroClassName2 = ".AnimatedIntro2Activity";
                        startActivityByName(animatedIntroClassName2, null);
                        overridePendingTransition(0, com.cyrotia.audioguide.R.anim.fade_out);
                        finish();
                    }
                } else {
                    String animatedIntroClassName2 = ".AnimatedIntro2Activity";
                    startActivityByName(animatedIntroClassName2, null);
                    overridePendingTransition(0, com.cyrotia.audioguide.R.anim.fade_out);
                    finish();
                }
            } else if (sctag.equals("R_A_3")) {
                PreferenceStore.instance.setFirstRun(false);
                HotelInfoPreferences.storeToken(((TokenHolder) receivedObj.getResponse()).getToken());
                HotelInfoPreferences.storeUserId(((TokenHolder) receivedObj.getResponse()).getUserId());
                String className2 = ".green.GreenLaunchPageActivity";
                startActivityByName(className2, null);
                overridePendingTransition(0, com.cyrotia.audioguide.R.anim.fade_out);
                finish();
            } else {
                AGActionBarActivity.showToast(getString(R.string.request_failed));
                RelativeLayout rlV = (RelativeLayout) findViewById(R.id.fallback_group);
                if (rlV != null) {
                    rlV.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Stores the destination and partner data of a confirmed link and opens the city.
     */
    public final void applyQrResponse(QRResponseDataHolder holder) {
        // A first hotel id of "-1" stops here with a one-button dialog whose button uses
        // ExitDialogClickListener. Nothing is stored on this path.
        if (holder.getFirstHotelId() != null && holder.getFirstHotelId().equals("-1")) {
            DialogManagerHolder.instance.createOneButtonDialog(this,
                    getString(R.string.link_unavailable_title),
                    getString(R.string.link_unavailable_message),
                    getString(R.string.exit),
                    new ExitDialogClickListener(this, 0)).show();
            return;
        }

        // Clear state
        AppData.getInstance().setListOfAllPossibleFilterMenuItems(null);
        AppData.getInstance().setMapOfNodeFilters(null);
        AppData.getInstance().setMapFilter(null);
        AppData.getInstance().clearAppDataUpdateHandler();
        AppData.getInstance().stopAppDataUpdate();
        AppData.getInstance().setCurrentSubDestinationId(null);
        PreferenceStore.instance.setSearchedAddressOnMap(null);
        AppData.clearFilter();

        // Store city data. A reply without a city language keeps the stored one.
        String newCityLang = holder.getDestinationLanguage() != null
                ? holder.getDestinationLanguage().toString() : PreferenceStore.instance.getDestinationLanguage();
        // Example: name N, language it, password pw, image i.jpg, stay 42 and interface language
        // en give "N@@it@@pw@@i.jpg@@42@@en".
        String newCityMapData = holder.getDestinationName() + "@@"
                + newCityLang + "@@"
                + holder.getDestinationPassword() + "@@"
                + holder.getDestinationImage() + "@@"
                + holder.getUserStayId() + "@@"
                + PreferenceStore.instance.getCurrentLanguage();

        // Value format: name@@language@@password@@image@@stayId@@uiLanguage. Index 5 is compared
        // with the current language in onAppReady to detect a language change.
        HashMap<String, String> citiesMap = PreferenceStore.instance.getStringMap("citiesData");
        // Replaces any earlier entry for the same destination id, then writes the whole map back.
        citiesMap.put(holder.getDestinationId(), newCityMapData);
        PreferenceStore.instance.putJsonMap(citiesMap, "citiesData");

        // The destination id, name, language, password and image are stored from the same reply
        // that built the citiesData entry.
        PreferenceStore.instance.setDestinationId(holder.getDestinationId());
        AppData.cachingFinished = false;
        AppData.clearFilter();
        PreferenceStore.instance.setRealDestinationName(holder.getDestinationName());
        PreferenceStore.instance.setDestinationLanguage(newCityLang);
        PreferenceStore.instance.setDestinationPassword(holder.getDestinationPassword());
        PreferenceStore.instance.setDestinationImage(holder.getDestinationImage());

        // Handle first download partner
        AGActionBarActivity.getPartnersData();

        String id = holder.getFirstHotelId();
        String name = holder.getFirstHotelName();
        String logo = holder.getFirstHotelImage();
        String dest = holder.getFirstHotelDestinationId();
        String lang = holder.getFirstHotelLanguage();
        String startpageViewMode = holder.getFirstHotelStartpageViewType();
        String popupImageSize = holder.getFirstHotelStartpageImageSize();

        // A partner is recorded only when id, name, logo, language and destination are all
        // non-empty.
        if (id != null && !id.isEmpty() && name != null && !name.isEmpty()
                && logo != null && !logo.isEmpty() && lang != null && !lang.isEmpty()
                && dest != null && !dest.isEmpty()) {
            HashMap<String, String> partnersData = PreferenceStore.instance.getStringMap("partnersData");
            // An existing partner entry is left as it is; in that case only the first-download
            // partner and its colours change.
            if (partnersData.get(id) == null) {
                // Value format:
                // name@@language@@fixed@@logo@@loadTime@@destination@@uiLanguage@@viewMode@@imageSize.
                // openLatestPartner reads index 4 as the load time and index 5 as the destination.
                String dataVal = name + "@@" + lang + "@@0123456789@@" + logo + "@@"
                        + System.currentTimeMillis() + "@@" + dest + "@@"
                        + PreferenceStore.instance.getCurrentLanguage() + "@@"
                        + startpageViewMode + "@@" + popupImageSize;
                partnersData.put(id, dataVal);
                HashMap<String, String> removedPartnersMap = PreferenceStore.instance.getStringMap("removedPartners");
                // A partner listed in removedPartners is taken off that list when it is recorded
                // again.
                removedPartnersMap.remove(id);
                PreferenceStore.instance.putJsonMap(removedPartnersMap, "removedPartners");
                PreferenceStore.instance.putJsonMap(partnersData, "partnersData");
                AGActionBarActivity.removePartnerFromHiddenChat(id);
            }
            PreferenceStore.instance.setFirstDownloadPartner(id);
            String fontColor = holder.getFirstHotelGalleryFontColor();
            if (fontColor != null) {
                PreferenceStore.instance.setFirstDownloadPartnerFontColor(fontColor);
            }
            String bgColor = holder.getFirstHotelGradientBGColor();
            if (bgColor != null) {
                PreferenceStore.instance.setFirstDownloadPartnerBgColor(bgColor);
            }
        } else {
            // When the reply has no partner id, a stored first-download partner other than
            // "noFDPForever" is replaced by that marker.
            if (PreferenceStore.instance.getFirstDownloadPartner() != null
                    && !PreferenceStore.instance.getFirstDownloadPartner().equals("noFDPForever")
                    && (id == null || id.isEmpty())) {
                PreferenceStore.instance.setFirstDownloadPartner("noFDPForever");
            }
        }

        // With neither a first-download partner nor a stored hotel, the marker is also set, so the
        // field is not left null.
        if (PreferenceStore.instance.getFirstDownloadPartner() == null && PreferenceStore.instance.getHotelId() == null) {
            PreferenceStore.instance.setFirstDownloadPartner("noFDPForever");
        }

        PreferenceStore.instance.setStayId(holder.getUserStayId());
        AppData.getInstance().setWasContainerUpdated(false);
        // Task 4 runs on a one-shot HandlerThread, as elsewhere, and then the city screen starts
        // in a cleared task.
        ActionRunnable secondRemainingRunnable = new ActionRunnable(4);
        HandlerThread secondHandlerThread = new HandlerThread(randomString());
        secondHandlerThread.start();

        Handler secondHandler = new Handler(secondHandlerThread.getLooper());
        secondHandler.post(secondRemainingRunnable);
        secondHandlerThread.quitSafely();
        PreferenceStore.instance.setLastFillAppContainerTime(System.currentTimeMillis());

        Intent combinedIntent = new Intent(this, HotelInfoHotelAndCityEnterActivity.class);
        combinedIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        Bundle combinedExtras = new Bundle();
        combinedExtras.putBoolean("startGetFullCouchJson", true);
        combinedIntent.putExtras(combinedExtras);
        startActivity(combinedIntent);

        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Sends the destination confirmation for the current device.
     */
    public final void fetchHotelToken(String destinationId) {
        ConfirmDataForm confirmDataForm = new ConfirmDataForm();
        confirmDataForm.setLanguage(PreferenceStore.instance.getCurrentLanguage());
        confirmDataForm.setDestinationId(destinationId);
        // confirmState is 1 when the destination is the stored hotel's city, and 0 otherwise,
        // including when no hotel city is stored.
        if (PreferenceStore.instance.getHotelCityId() != null
                && PreferenceStore.instance.getHotelCityId().equals(destinationId)) {
            confirmDataForm.setConfirmState(1);
        } else {
            confirmDataForm.setConfirmState(0);
        }
        // The token is set on HttpRequestHelper before the request is built, so it is sent with
        // this confirmation.
        HttpRequestHelper.setToken(HotelInfoPreferences.getToken());
        QrRequest qrRequest = new QrRequest(confirmDataForm, 5);

        // The request runs on the io scheduler. The reply comes back on the main thread to
        // TaggedSubscriber with tag G_C, matching the G_C branch of handleResponse.
        new NodeRequestTask(qrRequest, 0)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new TaggedSubscriber(this, "G_C", 18));
    }

    /**
     * Merges the first hotel from a reply into the stored partners map and returns the whole map,
     * old entries included. The rules match applyQrResponse, except that the stored value has
     * eight fields and no image size. markNetworkPopupShown runs on every call.
     */
    public static HashMap<String, String> buildPartnersMap(QRResponseDataHolder responseDataHolder) {
        HashMap<String, String> partnersMap = AGActionBarActivity.getPartnersData();
        PreferenceStore.instance.markNetworkPopupShown();
        String id = responseDataHolder.getFirstHotelId();
        String name = responseDataHolder.getFirstHotelName();
        String logo = responseDataHolder.getFirstHotelImage();
        String dest = responseDataHolder.getFirstHotelDestinationId();
        String lang = responseDataHolder.getFirstHotelLanguage();
        String startpage = responseDataHolder.getFirstHotelStartpageViewType();
        if (!(id == null || id.isEmpty() || name == null || name.isEmpty() || logo == null || logo.isEmpty() || lang == null || lang.isEmpty() || dest == null || dest.isEmpty())) {
            if (partnersMap.get(id) == null) {
                // Example: name H, language de, logo l.png, load time 1000, destination D,
                // interface en and view mode grid give
                // "H@@de@@0123456789@@l.png@@1000@@D@@en@@grid".
                String dataVal = name + "@@" + lang + "@@" + "0123456789" + "@@" + logo + "@@" + System.currentTimeMillis() + "@@" + dest + "@@" + PreferenceStore.instance.getCurrentLanguage() + "@@" + startpage;
                partnersMap.put(id, dataVal);
                HashMap<String, String> removeMap = PreferenceStore.instance.getStringMap("removedPartners");
                removeMap.remove(id);
                PreferenceStore.instance.putJsonMap(removeMap, "removedPartners");
                PreferenceStore.instance.putJsonMap(partnersMap, "partnersData");
                AGActionBarActivity.removePartnerFromHiddenChat(id);
            }
            PreferenceStore.instance.setFirstDownloadPartner(id);
            String fontColor = responseDataHolder.getFirstHotelGalleryFontColor();
            if (fontColor != null) {
                PreferenceStore.instance.setFirstDownloadPartnerFontColor(fontColor);
            }
            String bgColor = responseDataHolder.getFirstHotelGradientBGColor();
            if (bgColor != null) {
                PreferenceStore.instance.setFirstDownloadPartnerBgColor(bgColor);
            }
        }
        PreferenceStore.instance.getMustBePushOwners().isEmpty();
        return partnersMap;
    }

    /**
     * Rebuilds AppData from the stored hotel and city files without network. Both files must
     * exist, be non-empty and parse, or the result is null. The status is set to PROCESSING first
     * and to FINISHED only on success. The finally block sets wasContainerUpdated to true on every
     * exit, including the null returns.
     */
    public static AppDataContainer loadAppDataContainer() {
        try {
            try {
                AppData.getInstance().setWasContainerUpdated(false);
                AppData.getInstance().setContainerUpdateStatus(AppData.ContainerUpdateStatus.PROCESSING);
                // Example: hotel H1 in en gives the name "hotel_H1_en". getTrueDbName maps that
                // name, and its first element plus ".sqlite" is the file name.
                final String name = "hotel_" + PreferenceStore.instance.getHotelId() + "_" + PreferenceStore.instance.getHotelLanguage();
                String truePath = JsonRequestHelper.getTrueDbName(name, null)[0] + ".sqlite";
                File couchbaseFile1 = new File(AppState.getStoragePath(), truePath);
                JsonDoc doc = null;
                // A missing or empty file leaves doc null without being read, and the method
                // returns null.
                if (couchbaseFile1.exists() && couchbaseFile1.length() > 0) {
                    doc = JsonRequestHelper.readLite(couchbaseFile1);
                }
                if (doc == null) {
                    return null;
                } else {
                    // The city file uses the stored destination and the stored destination
                    // language, which can differ from the hotel language.
                    final String name2 = "city_" + PreferenceStore.instance.getDestinationIdOrEmpty() + "_" + PreferenceStore.instance.getDestinationLanguage();
                    String truePath2 = JsonRequestHelper.getTrueDbName(name2, null)[0] + ".sqlite";
                    File couchbaseFile12 = new File(AppState.getStoragePath(), truePath2);
                    JsonDoc doc2 = null;
                    if (couchbaseFile12.exists() && couchbaseFile12.length() > 0) {
                        doc2 = JsonRequestHelper.readLite(couchbaseFile12);
                    }
                    if (doc2 == null) {
                        return null;
                    } else {
                        // Attachment names come only from the city document. The media attribute
                        // maps start from the city values.
                        HashMap mergedAttachNameToDocId = new HashMap<>(doc2.attachNameToDocId);
                        HashMap mediaAttributes = new HashMap<>(doc2.mediaAttributes);
                        // putAll lets the hotel value win when both documents have the same key.
                        mediaAttributes.putAll(doc.mediaAttributes);
                        HashMap mediaAttributesV2 = new HashMap<>(doc2.mediaAttributesV2);
                        mediaAttributesV2.putAll(doc.mediaAttributesV2);
                        HotelDAO hotelDAO = new HotelDAO(doc);
                        DestinationDAO destinationDAO = new DestinationDAO(doc2);
                        // The constructor is positional, and city (doc2) and hotel (doc) values of
                        // the same type sit side by side, so swapping two of them would still
                        // compile.
                        AppDataContainer container = new AppDataContainer(destinationDAO, hotelDAO, null, doc2.poiTagIndexDoc, doc2.destinationInfoDoc, doc.hotelInfoDoc, doc2.mapArea, doc2.nodeIndexDoc, mergedAttachNameToDocId, doc2.parentSpecialNodeId, doc.hotelImage, doc2.mediaUrls, doc2.langMediaUrls, doc.mediaUrls, doc.langMediaUrls, doc2.jsonDbTimestamp, doc.jsonDbTimestamp, null, null, null, null, null, doc2.meteo, doc2.crowdInfo, mediaAttributes, doc.hotelInfoDoc2, doc.hotelInfoDoc3, mediaAttributesV2);
                        AppData.getInstance().setDestinationAndSetFields(container);
                        PreferenceStore.instance.setLastFillAppContainerTime(System.currentTimeMillis());
                        AppData.getInstance().setContainerUpdateStatus(AppData.ContainerUpdateStatus.FINISHED);
                        return container;
                    }
                }
            } catch (Exception ex) {
                FileLogger.logErrorWithThrowable("HotelInfoStartPageActivity", "Exception!!!", ex);
                return null;
            }
        } finally {
            AppData.getInstance().setWasContainerUpdated(true);
        }
    }

    /**
     * Event-bus handler that acts only on messages containing "Executed TaskWaitForNetwork". If
     * the intro has not been seen, it opens the intro. Otherwise the wait must be the current one:
     * a first run loads the fixed destination, and any later run loads the list.
     */
    @Override
    @Subscribe
    public void onAsyncTaskResult(ResultEvent data) {
        super.onAsyncTaskResult(data);
        if (data.message.contains("Executed TaskWaitForNetwork")) {
            PreferenceStore preferenceStore = PreferenceStore.instance;
            Set<String> seenIntroFiles = ((SharedPreferences) preferenceStore.primary).getStringSet("intro_files_set", new HashSet<>());
            if (!seenIntroFiles.contains(".hotels.HotelInfoStartPageActivity")) {
                Intent introIntent = new Intent(this, HotelInfoIntroActivity.class);
                Bundle introExtras = new Bundle();
                introExtras.putString("activityClassName", ".hotels.HotelInfoStartPageActivity");
                introExtras.putBoolean("isFromMenu", fromMenu);
                if (getIntent() != null && getIntent().getDataString() != null) {
                    String dataStr = getIntent().getDataString();
                    if ((dataStr.contains("host-a.example") || dataStr.contains("host-b.example") || dataStr.contains("host-c.example")) && dataStr.contains("app")) {
                        try {
                            introExtras.putString("dataStringStoredInIntro", getIntent().getDataString().split("-")[0]);
                        } catch (Exception ignored) {
                        }
                    }
                }
                introIntent.putExtras(introExtras);
                startActivity(introIntent);
                finish();
                overridePendingTransition(0, 0);
            } else {
                // The message must split on '-' into exactly two parts, the second being the id
                // set by showFirstRunScreen. Example: "Executed TaskWaitForNetwork-12345" matches
                // when loadCheckId is "12345".
                String[] waitingArr = data.message.split("-");
                if (waitingArr.length == 2 && waitingArr[1].equals(loadCheckId)) {
                    if (((SharedPreferences) PreferenceStore.instance.primary).getBoolean("is_first_run", true)) {
                        PreferenceStore.instance.setFirstRun(false);
                        destinationIdFromLink = "5cbdbe6b9008572f353bb931";
                        loadCitiesWithScanned("PUT_ONLY_IN_CASH_AND_GO_TO_CITY_HOTEL");
                        return;
                    }
                    loadStartupData();
                }
            }
        }
    }

    /**
     * Scanning needs network. Without a token or user id, a device token is requested first with
     * startQrScan set, and the R_A reply then opens the scanner.
     */
    public void onClickQrCodeScan(View view) {
        if (AppState.isNetworkAvailable()) {
            if (HotelInfoPreferences.getToken().isEmpty() || HotelInfoPreferences.getUserId().isEmpty()) {
                String onecodeDeviceId = AppState.getDeviceId();
                if (onecodeDeviceId != null) {
                    DeviceForm deviceForm = new DeviceForm(onecodeDeviceId);
                    requestingToken = true;
                    startQrScan = true;
                    executeTask(new HotelRequestTask(14), deviceForm, "R_A");
                } else {
                    AGActionBarActivity.showToast(getString(R.string.rss_load_error));
                }
            } else {
                Intent launcherIntent = new Intent(this, HotelInfoQRScanActivity.class);
                startActivity(launcherIntent);
            }
        } else {
            AGActionBarActivity.showToast(getString(R.string.no_network_toast));
        }
    }

    /**
     * Plays the click animation, hides the side panel, then opens the map through onClickShowMap.
     */
    public void showOnMap(View view) {
        view.startAnimation(AGActionBarActivity.clickAnimation);
        hideFragmentPanel();
        onClickShowMap(view);
    }

    /**
     * Adds one marker per city except the excluded id. An exception for one city is ignored, so
     * the rest still get markers.
     */
    public final void addCityMarkers() {
        List<City> citiesList = AppData.getInstance().getCitiesInfo();
        for (City cit : citiesList) {
            try {
                if (cit.getId().equals("6013cb190c0ab3a3829adfdc")) {
                    continue;
                }
                mapView.showCityMarker(cit);
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Emits one marker per run of consecutive cities of the same country, so the city list must be
     * grouped by country; a country appearing in two separate runs gets two markers. Example: for
     * [A(FR), B(FR), C(DE)], A and B are gathered, C's change emits FR with {A, B}, and C being
     * last emits DE with {C}.
     */
    public final void updateCountryMarkers() {
        // if zoom in map less than 7 we set country like marker
        List<City> citiesList = AppData.getInstance().getCitiesInfo();

        HashSet<String> allCitiesNames = new HashSet<>();

        HashSet<LatLng> allCitiesLocations = new HashSet<>();

        // Starts as an empty country id, so the first city counts as a change; the i > 0 check
        // then ignores that change.
        String couId = "";

        for (int i = 0; i < citiesList.size(); i++) {
            City city;
            boolean sameCountry;
            try {
                city = citiesList.get(i);
                if (city.getId().equals("6013cb190c0ab3a3829adfdc")) {
                    continue;
                }
                sameCountry = city.getCountryId().equals(couId);
            } catch (Exception ex) {
                continue;
            }
            try {
                if (!sameCountry && i > 0) {
                    CountryRecord countryRec = new CountryRecord();
                    countryRec.code = couId;
                    City previousCity = citiesList.get(i - 1);
                    countryRec.name = previousCity.getCountryName();
                    // A fixed position from cityLatLngs wins. Otherwise the marker sits on the
                    // previous city, which is the last city of the country just finished.
                    if (cityLatLngs.containsKey(couId))
                        countryRec.location = cityLatLngs.get(couId);
                    else
                        countryRec.location = new LatLng(previousCity.getLocation().getLat(), previousCity.getLocation().getLng());

                    // Copies are handed over because the two sets are cleared and reused for the
                    // next country.
                    HashSet<String> allCitiesNamesCopy = new HashSet<>();
                    for (String name : allCitiesNames) {
                        allCitiesNamesCopy.add(name);
                    }
                    countryRec.regionSet = allCitiesNamesCopy;
                    HashSet<LatLng> allCitiesLocationsCopy = new HashSet<>();
                    for (LatLng latLng : allCitiesLocations) {
                        allCitiesLocationsCopy.add(latLng);
                    }
                    countryRec.subregionSet = allCitiesLocationsCopy;

                    mapView.showCountryMarker(countryRec);

                    allCitiesNames.clear();
                    allCitiesNames.add(city.getName());

                    allCitiesLocations.clear();
                    allCitiesLocations.add(city.getLocation());

                    couId = city.getCountryId();
                } else {
                    allCitiesNames.add(city.getName());
                    allCitiesLocations.add(city.getLocation());

                    couId = city.getCountryId();
                }

                // The last city closes its own country, because no later change will do it.
                if (i == (citiesList.size() - 1)) {
                    CountryRecord countryRec = new CountryRecord();
                    countryRec.code = couId;
                    countryRec.name = city.getCountryName();
                    if (cityLatLngs.containsKey(couId))
                        countryRec.location = cityLatLngs.get(couId);
                    else
                        countryRec.location = new LatLng(city.getLocation().getLat(), city.getLocation().getLng());

                    HashSet<String> allCitiesNamesCopy = new HashSet<>();
                    for (String name : allCitiesNames) {
                        allCitiesNamesCopy.add(name);
                    }
                    countryRec.regionSet = allCitiesNamesCopy;
                    HashSet<LatLng> allCitiesLocationsCopy = new HashSet<>();
                    for (LatLng latLng : allCitiesLocations) {
                        allCitiesLocationsCopy.add(latLng);
                    }
                    countryRec.subregionSet = allCitiesLocationsCopy;

                    mapView.showCountryMarker(countryRec);
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Hides the map layout, removes all markers and pauses the map again.
     */
    public void onClickShowList(View v) {
        listVisible = true;
        RelativeLayout leftLay2 = (RelativeLayout) HotelInfoStartPageActivity.this.findViewById(R.id.start_page_map_layout);
        if (leftLay2 != null) {
            leftLay2.setVisibility(View.GONE);
        }
        ChooseDestinationMapView map = this.mapView;
        if (map != null) {
            map.clearCityMarkers();
            map.clearCountryMarkers();
            this.mapView.invalidate();
            this.mapView.setPause(true);
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        scrollReady = false;
    }

    /**
     * Toggles every city of the tapped country, or of the union with that id, at most once per
     * second. The walk stops at the first city of another country after a match, so a country's
     * cities must be consecutive in cityList.
     */
    public void expandOrCollapseCountry(View v) {
        if (v != null && (lastClickTime == 0 || (SystemClock.elapsedRealtime() - lastClickTime) >= 1000)) {

            lastClickTime = SystemClock.elapsedRealtime();
            String countryId = (String) v.getTag();
            if (countryId != null) {
                City city;
                boolean firstCollapsed = false;
                boolean lastSeenCountry = false;
                for (int i = 0; i < cityList.size(); i++) {
                    city = cityList.get(i);
                    // Cities without a country id are skipped and do not end the walk.
                    if (city.getCountryId() != null) {
                        if (city.getCountryId().equals(countryId)
                                || (city.getUnionId() != null && city.getUnionId().equals(countryId))
                        ) {
                            if (city.isExpanded()) {
                                city.setExpanded(false);

                            } else {
                                city.setExpanded(true);
                                // Only the first city that gets expanded is scrolled to, with a 10
                                // px offset, and only when its index is past 1.
                                if (!firstCollapsed && i > 1) {
                                    gridLayoutManager.scrollToPositionWithOffset(i, 10);
                                    firstCollapsed = true;
                                }
                            }
                            hotelAdapter.notifyItemChanged(i);
                            lastSeenCountry = true;
                        } else {
                            if (lastSeenCountry) {
                                return;
                            }
                        }
                    }

                }
            }
        }
    }

    /**
     * Opens the partner loader for the stored first-download partner, or, without one, for the
     * partner with the latest load date in the map. If the stored partner is missing from the map,
     * or the map is empty, it starts the animated intro and finishes.
     */
    public final void openLatestPartner(HashMap<String, String> partnersMap) {
        String fdp = PreferenceStore.instance.getFirstDownloadPartner();
        String destId;
        String hotelId = fdp;
        if (fdp != null) {
            String firstpartner = partnersMap.get(fdp);
            if (firstpartner != null) {
                String[] dataArr = firstpartner.split("@@");
                // Field 5 of the stored value is the destination id.
                destId = dataArr[5];
            } else {
                destId = null;
            }
        } else {
            List<PartnerHistoryData> collectForSort = new ArrayList<>();
            for (String key : partnersMap.keySet()) {
                String value = partnersMap.get(key);
                if (value != null) {
                    String[] arr = value.split("@@");
                    PartnerHistoryData phd = new PartnerHistoryData();
                    phd.setId(key);
                    // Field 4 is the load time in milliseconds and must parse as a long, or the
                    // call throws.
                    phd.setHotelLoadDate(Long.parseLong(arr[4]));
                    phd.setCityId(arr[5]);
                    collectForSort.add(phd);
                }
            }
            // Sorted with LoadDateComparator and then reversed. The first entry after reversing is
            // the one opened.
            Collections.sort(collectForSort, new LoadDateComparator(7));
            if (!collectForSort.isEmpty()) {
                Collections.reverse(collectForSort);
                hotelId = collectForSort.get(0).getId();
                destId = collectForSort.get(0).getCityId();
            } else {
                destId = null;
                hotelId = null;
            }
        }
        if (hotelId != null && destId != null) {
            openPartnerLoad(destId, hotelId, false);
            return;
        }
        String className2 = ".AnimatedIntro2Activity";
        startActivityByName(className2, null);
        overridePendingTransition(0, com.cyrotia.audioguide.R.anim.fade_out);
        finish();
    }

    public void noAction(View v) {
    }

    /**
     * Handles a tap on a city; when a view is given, its tag replaces the city argument. Every
     * exit clears cityClickInProgress, so the lock covers only this call. The outcomes are:
     * re-enter the current city from the menu, show a store dialog for cities that have their own
     * app, or start GotoMgcKotlinActivity.
     */
    public final void onCityClick(View view, String city) {
        scrollReady = false;
        if (!cityClickInProgress) {
            cityClickInProgress = true;
            AppState.isNetworkAvailable();
            if (view != null) {
                view.startAnimation(AGActionBarActivity.clickAnimation);
                city = (String) view.getTag();
            }
            if (city != null && !city.isEmpty()) {
                PreferenceStore.instance.setCityClicked(false);
                // From the menu, tapping the city already stored returns to it with
                // showCityInUpperContainer instead of loading it again.
                if (fromMenu && city.equals(PreferenceStore.instance.getDestinationIdOrEmpty())) {
                    cityClickInProgress = false;
                    PreferenceStore.instance.setSearchedAddressOnMap(null);
                    Intent cityIntent = new Intent(this, HotelInfoHotelAndCityEnterActivity.class);
                    cityIntent.putExtra("showCityInUpperContainer", true);
                    overridePendingTransition(0, 0);
                    startActivity(cityIntent);
                    return;
                }
                // name and store link of the city's own app, if it has one
                AtomicReference cityName = new AtomicReference<>();
                AtomicReference storeLink = new AtomicReference<>();
                // The filter keeps cities that pass CityIdPredicate for this id and have an
                // application id suffix. With several matches, the last one wins.
                AppData.getInstance().getCitiesInfo().stream().filter(new CityIdPredicate(city, 0))
                        .filter(c -> ((City) c).getApplicationIdSuffix() != null).forEach(c -> {
                            cityName.set(((City) c).getName());
                            storeLink.set(((City) c).getApplicationIdSuffix());
                        });
                if (cityName.get() != null && !((String) cityName.get()).isEmpty() && storeLink.get() != null
                        && !((String) storeLink.get()).isEmpty()) {
                    cityClickInProgress = false;
                    showStoreDialog((String) cityName.get(), (String) storeLink.get());
                    return;
                }
                // This city id gets the store dialog with a fixed name: "Köln" for any interface
                // language other than English, "Cologne" for English, and ".cologne" as the store
                // link.
                if (city.equals("5d3febe80c0a723766eae285")) {
                    cityClickInProgress = false;
                    showStoreDialog(!PreferenceStore.instance.getCurrentLanguage().equals("en") ? "K\u00f6ln" : "Cologne", ".cologne");
                    return;
                }
                cityClickInProgress = false;
                startActivity(new Intent(this, GotoMgcKotlinActivity.class));
                return;
            }
            cityClickInProgress = false;
            AGActionBarActivity.showToast(getResources().getString(R.string.city_not_found));
        }
    }

    /**
     * The hint exists only in list mode. It adds a touch listener to the gallery scroll view and
     * starts ScrollHintRunnable one second later with the current orientation.
     */
    public final void startScrollHint() {
        if (useCityGrid) {
            return;
        }
        HorizontalScrollView scrollView = (HorizontalScrollView) findViewById(R.id.start_page_gallery_scroll);
        if (scrollView != null) {
            scrollView.setOnTouchListener(new ActivityTouchListener(this, 6));
        }
        scrollReady = true;
        int orientation = getResources().getConfiguration().orientation;
        Handler handler = new Handler();
        handler.postDelayed(new ScrollHintRunnable(this, scrollView, handler, orientation), 1000L);
    }

    /**
     * Rebuilds countryMap from a fresh city list and attaches the matching adapter. Countries
     * appear in the order their first city is met. In grid mode a container row follows every
     * gridSpan countries, plus one after a final partial row. Example with gridSpan 2 and
     * countries FR, DE, IT: FR, DE, cities_container_2, IT, cities_container_3.
     */
    public final void showCities(CitiesContainer container) {
        this.countryMap.clear();
        // The container is stamped with the current language before AppData stores it.
        container.setLanguage(PreferenceStore.instance.getCurrentLanguage());
        AppData.getInstance().setCitiesInfo(container);
        Iterator<City> iterator = AppData.getInstance().getCitiesInfo().iterator();
        int countryCount = 0;
        String selectedCountryId = null;
        while (iterator.hasNext()) {
            City city = iterator.next();
            // The excluded city id is left out of this map, of cityList and of both marker
            // methods.
            if (city.getId().equals("6013cb190c0ab3a3829adfdc")) {
                continue;
            }
            // The union id is cleared, so expandOrCollapseCountry matches these cities by country
            // id only.
            city.setUnionId(null);
            if (!this.countryMap.containsKey(city.getCountryId())) {
                CountryRecord record = new CountryRecord();
                record.code = city.getCountryId();
                record.name = city.getCountryName();
                ArrayList cities = record.items;
                if (cities == null) {
                    ArrayList list = new ArrayList<>();
                    list.add(city);
                    record.items = list;
                } else {
                    cities.add(city);
                }
                this.countryMap.put(city.getCountryId(), record);
                countryCount++;
                // countryCount counts countries, not cities, so a container row follows each
                // completed grid row of countries.
                if (useCityGrid && countryCount % gridSpan == 0) {
                    // grid row holder for the cities of an expanded country
                    CountryRecord citiesContainer = new CountryRecord();
                    citiesContainer.order = 4;
                    citiesContainer.code = StringUtils.withIndex(countryCount, "cities_container_");
                    this.countryMap.put("cities_container_" + countryCount, citiesContainer);
                }
                continue;
            }
            CountryRecord record = (CountryRecord) this.countryMap.get(city.getCountryId());
            ArrayList cities = record.items;
            if (cities == null) {
                ArrayList list = new ArrayList<>();
                list.add(city);
                record.items = list;
                continue;
            }
            cities.add(city);
        }
        if (useCityGrid && countryCount % gridSpan != 0) {
            CountryRecord citiesContainer = new CountryRecord();
            citiesContainer.order = 4;
            citiesContainer.code = StringUtils.withIndex(countryCount, "cities_container_");
            this.countryMap.put("cities_container_" + countryCount, citiesContainer);
        }
        StringBuilder builder = new StringBuilder().append(AppState.getStoragePath());
        String separator = File.separator;
        String countriesPath = builder.append(separator).append("RESTImageCache").append(separator).append("images/countries").toString();
        File countriesFolder = new File(countriesPath);
        boolean countryImagesCached;
        // Country images count as cached when the folder holds at least 40 files, or when listing
        // it returns null. A missing folder counts as not cached.
        if (countriesFolder.exists()) {
            if (countriesFolder.list() != null) {
                String[] files = countriesFolder.list();
                countryImagesCached = files.length >= 40;
            } else {
                countryImagesCached = true;
            }
        } else {
            countryImagesCached = false;
        }
        ArrayList<City> list = new ArrayList<>();
        // cityList gets the same cities, without the excluded id.
        cityList = list;
        if (!fromMenu) {
            list.addAll(AppData.getInstance().getCitiesInfo());
            Iterator<City> cityIterator = cityList.iterator();
            while (cityIterator.hasNext()) {
                if (cityIterator.next().getId().equals("6013cb190c0ab3a3829adfdc")) {
                    cityIterator.remove();
                }
            }
            if (useCityGrid) {
                cityAdapter = new CityAdapter(selfActivity, this.countryMap, gridSpan, cityIdToOpen, countryImagesCached);
            } else {
                hotelAdapter = new HotelInfoAdapter(selfActivity, this.countryMap, AGActionBarActivity.layoutSizeMode);
            }
        } else {
            list.addAll(AppData.getInstance().getCitiesInfo());
            Iterator<City> cityIterator = cityList.iterator();
            while (cityIterator.hasNext()) {
                if (cityIterator.next().getId().equals("6013cb190c0ab3a3829adfdc")) {
                    cityIterator.remove();
                }
            }
            if (useCityGrid) {
                cityAdapter = new CityAdapter(selfActivity, this.countryMap, gridSpan, cityIdToOpen, countryImagesCached);
            } else {
                hotelAdapter = new HotelInfoAdapter(selfActivity, this.countryMap, AGActionBarActivity.layoutSizeMode);
            }
        }
        GridLayoutManager manager = gridLayoutManager = new GridLayoutManager(this, gridSpan);
        if (useCityGrid) {
            // In grid mode each row's span comes from CitySpanSizeLookup.
            manager.setSpanSizeLookup(new CitySpanSizeLookup(this, 8));
        }
        gridLayoutManager.setSmoothScrollbarEnabled(false);
        if (recyclerView == null) {
            recyclerView = (RecyclerView) findViewById(R.id.start_page_list);
        }
        RecyclerView listView = recyclerView;
        if (listView != null) {
            listView.setNestedScrollingEnabled(false);
            recyclerView.setFocusable(false);
            recyclerView.setLayoutManager(gridLayoutManager);
            ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
            if (useCityGrid) {
                recyclerView.setAdapter(cityAdapter);
            } else {
                recyclerView.setAdapter(hotelAdapter);
            }
            recyclerView.setVisibility(View.VISIBLE);
        }
        View loaderView = (LinearLayout) findViewById(R.id.start_page_loader);
        if (loaderView != null) {
            loaderView.setVisibility(View.GONE);
        }
        View contentView = (RelativeLayout) findViewById(R.id.start_page_content);
        if (contentView != null) {
            contentView.setVisibility(View.VISIBLE);
        }
        if (useCityGrid) {
            View listHolder = (RelativeLayout) findViewById(R.id.fallback_group);
            if (listHolder != null) {
                listHolder.setVisibility(View.GONE);
            }
            View separatorView = (TextView) findViewById(R.id.fallback_group_header_text);
            if (separatorView != null) {
                separatorView.setVisibility(View.GONE);
            }
        }
        // The network state is read once here for the notification check at the end.
        boolean hasNetwork = AppState.isNetworkAvailable();
        int orientation = selfActivity.getResources().getConfiguration().orientation;
        boolean shouldScroll;
        // The auto-scroll is skipped when the list was last built in the same orientation less
        // than 2 s ago. Example: built at t and again at t + 1500 ms without rotation gives no
        // scroll; after a rotation it scrolls.
        if (lastOrientationState != null && lastOrientationState.length == 2) {
            long lastOrientation = lastOrientationState[0];
            long lastTime = lastOrientationState[1];
            shouldScroll = !(lastOrientation == orientation && System.currentTimeMillis() < lastTime + 2000L);
        } else {
            shouldScroll = true;
        }
        // The orientation state is written on every call, whether or not a scroll happened.
        if (lastOrientationState == null) {
            lastOrientationState = new long[]{orientation, System.currentTimeMillis()};
        } else {
            lastOrientationState[0] = orientation;
            lastOrientationState[1] = System.currentTimeMillis();
        }
        if (shouldScroll) {
            String destinationId = PreferenceStore.instance.getDestinationId();
            // Only list mode scrolls to the stored city. countryIndex counts the records before
            // the city's country, and cityIndex is the city's place inside it. Without a stored
            // city, or when it is not found, the scroll hint starts instead.
            if (destinationId != null && !destinationId.equals("6013cb190c0ab3a3829adfdc")) {
                if (!useCityGrid) {
                    int countryIndex = 0;
                    int cityIndex = 0;
                    int citiesCount = 0;
                    for (String key : (Set<String>) this.countryMap.keySet()) {
                        CountryRecord record = (CountryRecord) this.countryMap.get(key);
                        if (record != null) {
                            ArrayList cities = record.items;
                            if (cities != null) {
                                int size = cities.size();
                                cityIndex = 0;
                                int j = 0;
                                while (j < size) {
                                    Object item = cities.get(j);
                                    j++;
                                    if (((City) item).getId().equals(destinationId)) {
                                        selectedCountryId = record.code;
                                        citiesCount = record.items.size();
                                        break;
                                    }
                                    cityIndex++;
                                }
                            }
                        }
                        if (selectedCountryId != null) {
                            break;
                        }
                        countryIndex++;
                    }
                    if (selectedCountryId != null) {
                        RecyclerView scrollTarget = recyclerView;
                        if (scrollTarget != null) {
                            // The country row is scrolled into view first. ScrollToCityRunnable
                            // follows 100 ms later with the city index and the country's city
                            // count.
                            scrollTarget.scrollToPosition(countryIndex);
                            int currentOrientation = getResources().getConfiguration().orientation;
                            Handler handler = new Handler();
                            handler.postDelayed(new ScrollToCityRunnable(this, cityIndex, countryIndex, currentOrientation, citiesCount, handler), 100L);
                        }
                    } else {
                        startScrollHint();
                    }
                }
            } else {
                startScrollHint();
            }
        }
        // Applies to users without a destination who have network, a token, the permission and
        // push owners. State 1 starts NotificationLauncher and returns. State 3 resets to 0 and
        // opens NotificationActivity when notifications are stored.
        if (!fromMenu && PreferenceStore.instance.getDestinationId() == null) {
            Context context = AGApplication.instance;
            boolean permitted = AGActionBarActivity.hasPermission(context, context.getString(R.string.notifications_permission));
            boolean empty = PreferenceStore.instance.getEnPushOwners().isEmpty();
            if (hasNetwork && !empty && !HotelInfoPreferences.getToken().isEmpty() && permitted) {
                if (FirebaseService.notificationsState.get() == 1) {
                    Thread thread = new NotificationLauncher(this, 4);
                    thread.setDaemon(false);
                    thread.start();
                    return;
                }
                if (FirebaseService.notificationsState.get() == 3) {
                    FirebaseService.notificationsState.set(0);
                    if (!PreferenceStore.instance.getNotificationsSet().isEmpty()) {
                        Intent notificationIntent = new Intent(AGApplication.instance, NotificationActivity.class);
                        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(notificationIntent);
                    }
                }
            }
        }
    }

    /**
     * Redraws the list from the cities AppData already holds after a failed places request, then
     * shows the failure toast. With no held cities it does nothing, and the screen stays as it
     * was.
     */
    public final void showCitiesFallback() {
        List<City> citiesInfo = AppData.getInstance().getCitiesInfo();
        if (citiesInfo != null && !citiesInfo.isEmpty()) {
            this.countryMap.clear();
            int countryCount = 0;
            for (City city : citiesInfo) {
                city.setUnionId(null);
                if (!this.countryMap.containsKey(city.getCountryId())) {
                    CountryRecord record = new CountryRecord();
                    record.code = city.getCountryId();
                    record.name = city.getCountryName();
                    ArrayList cities = record.items;
                    if (cities == null) {
                        ArrayList list = new ArrayList<>();
                        list.add(city);
                        record.items = list;
                    } else {
                        cities.add(city);
                    }
                    this.countryMap.put(city.getCountryId(), record);
                    countryCount++;
                    continue;
                }
                CountryRecord record = (CountryRecord) this.countryMap.get(city.getCountryId());
                ArrayList cities = record.items;
                if (cities == null) {
                    ArrayList list = new ArrayList<>();
                    list.add(city);
                    record.items = list;
                    continue;
                }
                cities.add(city);
            }
            if (useCityGrid && countryCount % gridSpan != 0) {
                CountryRecord citiesContainer = new CountryRecord();
                citiesContainer.order = 4;
                citiesContainer.code = StringUtils.withIndex(countryCount, "cities_container_");
                this.countryMap.put("cities_container_" + countryCount, citiesContainer);
            }
            StringBuilder builder = new StringBuilder().append(AppState.getStoragePath());
            String separator = File.separator;
            String countriesPath = builder.append(separator).append("RESTImageCache").append(separator).append("images/countries").toString();
            File countriesFolder = new File(countriesPath);
            boolean countryImagesCached;
            if (countriesFolder.exists()) {
                if (countriesFolder.list() != null) {
                    String[] files = countriesFolder.list();
                    countryImagesCached = files.length >= 40;
                } else {
                    countryImagesCached = true;
                }
            } else {
                countryImagesCached = false;
            }
            (cityList = new ArrayList<>()).addAll(citiesInfo);
            if (useCityGrid) {
                cityAdapter = new CityAdapter(this, this.countryMap, gridSpan, cityIdToOpen, countryImagesCached);
            } else {
                hotelAdapter = new HotelInfoAdapter(this, this.countryMap, AGActionBarActivity.layoutSizeMode);
            }
            (gridLayoutManager = new GridLayoutManager(this, gridSpan)).setSmoothScrollbarEnabled(true);
            if (recyclerView == null) {
                recyclerView = (RecyclerView) findViewById(R.id.start_page_list);
            }
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setFocusable(false);
            recyclerView.setLayoutManager(gridLayoutManager);
            ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
            if (useCityGrid) {
                recyclerView.setAdapter(cityAdapter);
            } else {
                recyclerView.setAdapter(hotelAdapter);
            }
            recyclerView.setVisibility(View.VISIBLE);
            View loaderView = (LinearLayout) findViewById(R.id.start_page_loader);
            if (loaderView != null) {
                loaderView.setVisibility(View.GONE);
            }
            View contentView = (RelativeLayout) findViewById(R.id.start_page_content);
            if (contentView != null) {
                contentView.setVisibility(View.VISIBLE);
            }
            AGActionBarActivity.showToast(getString(R.string.request_failed));
        }
    }

    /**
     * Starts the partner loader with the destination and partner ids, then finishes without
     * animation. With toSubscriptions, the partner id is also stored under passedPartnerIdForSubs
     * and the isToSubs flag is passed.
     */
    public final void openPartnerLoad(String destinationId, String partnerId, boolean toSubscriptions) {
        Intent partnerIntent = new Intent(this, HotelInfoStartPageLoadPartnerActivity.class);
        Bundle partnerExtras = new Bundle();
        partnerExtras.putInt("heightOfWelcomeLL", 0);
        partnerExtras.putString("destinationIdFromWebLink", destinationId);
        partnerExtras.putString("partnerIdFromWebLink", partnerId);
        if (toSubscriptions) {
            partnerExtras.putBoolean("isToSubs", true);
            PreferenceStore.instance.putString("passedPartnerIdForSubs", partnerId);
        }
        partnerIntent.putExtras(partnerExtras);
        startActivity(partnerIntent);
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Runs GreenCallableDispatcher(1) on the io scheduler and hands the result to StartupObserver
     * on the main thread.
     */
    public final void fetchStartupData() {
        GreenCallableDispatcher dispatcher = new GreenCallableDispatcher(1);
        new NodeRequestTask(dispatcher, 0)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new StartupObserver(this, 20));
    }

    /**
     * Asks the server for the city list, naming every scanned city, and passes the reply to
     * CitiesSubscriber with the given tag, which selects the handleResponse branch. Example:
     * scanned A and B give {"withDestinationIds": ["A","B"], "getActive":"true"}; with none the
     * array is empty.
     */
    public final void loadCitiesWithScanned(String tag) {
        StringBuilder builder = TextHelpers.builderOf("{\"withDestinationIds\": [");
        int count = 0;
        for (String cityId : (Set<String>) PreferenceStore.instance.getStringMap("scannedCities").keySet()) {
            if (count > 0) {
                builder.append(",");
            }
            builder.append("\"");
            builder.append(cityId);
            builder.append("\"");
            count++;
        }
        StringBuilder body = builder.append("], \"getActive\":\"true\"}");
        CitiesRequestCallable callable = new CitiesRequestCallable(body, 1);
        new NodeRequestTask(callable, 0)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CitiesSubscriber(this, tag));
    }

    /**
     * Confirms a destination, getting a device token first when needed. While a token request is
     * open, nothing happens. With a token and user id it confirms at once. Otherwise the id is
     * kept as pending and the R_A reply confirms it. Without a device id, only a toast is shown.
     */
    public final void requestDestination(String destinationId) {
        try {
            if (!requestingToken) {
                if (!HotelInfoPreferences.getToken().isEmpty() && !HotelInfoPreferences.getUserId().isEmpty()) {
                    fetchHotelToken(destinationId);
                    return;
                }
                String deviceId = AppState.getDeviceId();
                if (deviceId != null) {
                    DeviceForm deviceForm = new DeviceForm(deviceId);
                    requestingToken = true;
                    this.pendingDestinationId = destinationId;
                    executeTask(new HotelRequestTask(14), deviceForm, "R_A");
                    return;
                }
                AGActionBarActivity.showToast(getString(R.string.rss_load_error));
            }
        } catch (Exception ex) {
            FileLogger.logErrorWithThrowable("HotelInfoStartPageActivity", "Exception!!! ", ex);
        }
    }

    /**
     * Reads a point QR of the form prefix_id_name_latitude_longitude. "dash" stands for '-', and
     * '_' inside the name is written as "underscore", since '_' separates the fields. The name is
     * URL-safe Base64 of UTF-8 text. Too few fields or bad numbers throw to the caller. A yes/no
     * dialog then offers to add the point.
     */
    public final void openPointQr(String query) {
        String[] parts = query.replace("dash", "-").split("_");
        String pointId = parts[1];
        String encodedName = parts[2].replace("underscore", "_");
        int mode = Base64.URL_SAFE | Base64.NO_WRAP;
        byte[] nameBytes = Base64.decode(encodedName, mode);
        String pointName = new String(nameBytes, Charset.forName("UTF-8"));
        // Example: a field "48.1" parses to the double 48.1.
        double latitude = Double.parseDouble(parts[3]);
        double longitude = Double.parseDouble(parts[4]);
        DialogManagerHolder.instance.createTwoButtonDialog(this, getString(R.string.point_add), getString(R.string.point_add) + " " + pointName + "?", getString(R.string.answer_yes),
                getString(R.string.answer_no), new FavoriteLinkClickListener(this, latitude, longitude, pointName, pointId), new ExitDialogClickListener(this, 1), R.layout.ag_dialog_buttons)
                .show();
    }

    /**
     * In grid mode the tag packs the clicked position, the city id and the previous position. In
     * list mode the tag's second field is the country id; the selection moves to that country, and
     * in landscape the city gallery is rebuilt.
     */
    @Override
    public final void onTagClick(View view, String tag) {
        if (useCityGrid) {
            if (tag != null && !tag.isEmpty() && cityAdapter != null) {
                try {
                    // tag: "<position>_<cityId>_<previousPosition>"
                    String[] parts = tag.split("_");
                    int position = Integer.parseInt(parts[0]);
                    int previousPosition = Integer.parseInt(parts[2]);
                    // A previous selection at another position is cleared in the first container
                    // row found among the gridSpan records after it, together with the previous
                    // country record. Example: gridSpan 3 and previous position 4 check positions
                    // 5, 6 and 7.
                    if (previousPosition >= 0 && position != previousPosition) {
                        for (int i = previousPosition + 1; i <= gridSpan + previousPosition; i++) {
                            CountryRecord record = (CountryRecord) getValueAt(this.countryMap, i);
                            if (record.order == 4) {
                                CountryRecord previous = (CountryRecord) getValueAt(this.countryMap, previousPosition);
                                record.selected = false;
                                previous.selected = false;
                                break;
                            }
                        }
                    }
                    // Walks the gridSpan records after the clicked one. Each record visited gets
                    // the city id as its alias, and the first container row found is toggled
                    // together with the clicked record. Example: gridSpan 2, position 0, records
                    // [FR, DE, cities_container_2]: DE gets the alias and is skipped, and the
                    // container at 2 is toggled.
                    for (int i = position + 1; i <= gridSpan + position; i++) {
                        CountryRecord record = (CountryRecord) getValueAt(this.countryMap, i);
                        record.alias = parts[1];
                        if (record.order != 4) {
                            continue;
                        }
                        CountryRecord clicked = (CountryRecord) getValueAt(this.countryMap, position);
                        if (record.selected) {
                            record.selected = false;
                            clicked.selected = false;
                        } else {
                            record.selected = true;
                            clicked.selected = true;
                        }
                        break;
                    }
                    // The change is posted to the RecyclerView, so the notify runs after the
                    // current layout pass.
                    recyclerView.post(new NotifyItemRunnable(position, 5, this));
                } catch (Exception ex) {
                    FileLogger.logErrorWithThrowable("HotelInfoStartPageActivity", "Exception!!!", ex);
                }
            }
        } else if (view != null) {
            try {
                boolean userClick;
                // A view carrying a tag_click_source tag was clicked by code. The tag is cleared,
                // and the click is not treated as a user's. A user click stops the scroll hint.
                if (view.getTag(R.integer.tag_click_source) == null) {
                    scrollReady = false;
                    userClick = true;
                } else {
                    view.setTag(R.integer.tag_click_source, null);
                    userClick = false;
                }
                String[] parts = tag.split("_");
                String countryId = parts[1];
                this.countryMap.size();
                // The header and arrows are hidden first; the selected country shows them again
                // below when needed.
                View header = (LinearLayout) findViewById(R.id.start_page_taxonomy);
                if (header != null) {
                    header.setVisibility(View.GONE);
                }
                ImageView leftArrow = (ImageView) findViewById(R.id.start_page_arrow_left);
                ImageView rightArrow = (ImageView) findViewById(R.id.start_page_arrow_right);
                if (leftArrow != null && rightArrow != null) {
                    leftArrow.setVisibility(View.GONE);
                    rightArrow.setVisibility(View.GONE);
                }
                int orientation = getResources().getConfiguration().orientation;
                float[] sizes = textSizes();
                // position counts every record, containers included, so it equals the adapter row
                // passed to notifyItemChanged.
                Iterator iterator = this.countryMap.values().iterator();
                int position = 0;
                while (iterator.hasNext()) {
                    CountryRecord record = (CountryRecord) iterator.next();
                    try {
                        // Every other country loses its selection, and the clicked one toggles
                        // between selected and not selected.
                        if (!record.code.equals(countryId)) {
                            if (record.selected) {
                                record.selected = false;
                                hotelAdapter.notifyItemChanged(position);
                            }
                        } else if (!record.selected) {
                            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                                // landscape shows the country's cities in a horizontal gallery
                                HorizontalScrollView scrollView = (HorizontalScrollView) findViewById(R.id.start_page_gallery_scroll);
                                // The gallery is scrolled back to its start and emptied before the
                                // new country's cities are added. Each old image drops its
                                // drawable first.
                                scrollView.fullScroll(View.FOCUS_LEFT);
                                ViewGroup gallery = (LinearLayout) findViewById(R.id.start_page_gallery);
                                if (gallery != null) {
                                    for (int i = 0; i < gallery.getChildCount(); i++) {
                                        ImageView image = (ImageView) gallery.getChildAt(i).findViewById(R.id.city_item_image);
                                        image.setImageDrawable(null);
                                        image.destroyDrawingCache();
                                    }
                                    gallery.removeAllViews();
                                }
                                LayoutInflater inflater = LayoutInflater.from(this);
                                for (int i = 0; i < record.items.size(); i++) {
                                    City city = (City) record.items.get(i);
                                    View item = inflater.inflate(R.layout.hotel_info_city_gallery_item, null);
                                    if (i == 0) {
                                        ((LinearLayout) item.findViewById(R.id.city_item_box)).setPadding(0, 0, 0, 0);
                                    }
                                    TextView nameView = (TextView) item.findViewById(R.id.city_item_name);
                                    nameView.setText(city.getName());
                                    nameView.setTextSize(sizes[0]);
                                    ImageView cityImage = (ImageView) item.findViewById(R.id.city_item_image);
                                    cityImage.setOnClickListener(cityImageClickListener);
                                    // The tag "countryCode_index" lets the shared listener find
                                    // the city. Example: the third city of FR is tagged "FR_2".
                                    cityImage.setTag(record.code + "_" + i);
                                    // Width is height / 0.5, which is twice the height. Example:
                                    // 80 dp at density 2 gives 160 px high and 320 px wide.
                                    float imageHeight = sizes[1] * AGActionBarActivity.displayMetrics.density;
                                    cityImage.setLayoutParams(new LinearLayout.LayoutParams((int) (imageHeight / 0.5F), (int) imageHeight));
                                    String logo = city.getLogo();
                                    if (logo != null && !logo.isEmpty()) {
                                        FlagHolder flag = new FlagHolder();
                                        Drawable drawable = AppData.getInstance().getBackgroundImageByName2(logo, null,
                                                cityImage, true, true, true, flag);
                                        if (drawable != null) {
                                            cityImage.setImageDrawable(drawable);
                                            if (flag.active) {
                                                cityImage.setTag(R.integer.tag_image_state, "notLoaded");
                                            } else {
                                                cityImage.setTag(R.integer.tag_image_state, "loaded");
                                            }
                                        }
                                    }
                                    if (gallery != null) {
                                        gallery.addView(item);
                                    }
                                    ImageView selection = (ImageView) item.findViewById(R.id.city_item_selection);
                                    float dimension = getResources().getDimension(R.dimen.start_page_logo_size);
                                    float selectionHeight = sizes[1] * AGActionBarActivity.displayMetrics.density;
                                    // The selection frame is as wide as the image and taller by
                                    // start_page_logo_size.
                                    selection.setLayoutParams(new FrameLayout.LayoutParams((int) (selectionHeight / 0.5F),
                                            (int) selectionHeight + (int) dimension));
                                    selection.setVisibility(View.GONE);
                                    // Only on a user click is the first city highlighted, named in
                                    // the title and used as the background. Code clicks leave the
                                    // gallery unselected.
                                    if (userClick && i == 0 && header != null) {
                                        if (fromMenu || AGActionBarActivity.layoutSizeMode == 2) {
                                            header.setVisibility(View.VISIBLE);
                                        }
                                        nameView.setTypeface(null, Typeface.BOLD);
                                        nameView.setTextSize(sizes[0] + 2.0F);
                                        nameView.invalidate();
                                        selection.setVisibility(View.VISIBLE);
                                        setCityBackground(city.getLogo());
                                        TextView titleView = (TextView) findViewById(R.id.start_page_title);
                                        if (titleView != null) {
                                            titleView.setText(city.getName());
                                            int sizeType = AGActionBarActivity.layoutSizeMode;
                                            if (sizeType == 0) {
                                                int length = city.getName().length();
                                                // Title size is 22 sp for names over 24 characters
                                                // and 32 sp otherwise, and the max width is the
                                                // screen minus 270 dp. Example: 1080 px at density 3
                                                // leaves 270 px. Screens under 340 dp high use 20
                                                // and 26 and drop the header's bottom margin.
                                                float titleSize = length > 24 ? 22.0F : 32.0F;
                                                DisplayMetrics metrics = AGActionBarActivity.displayMetrics;
                                                int widthPixels = metrics.widthPixels;
                                                float density = metrics.density;
                                                titleView.setMaxWidth(widthPixels - (int) (density * 40.0F
                                                        + (10.0F * density + 220.0F * density)));
                                                DisplayMetrics currentMetrics = AGActionBarActivity.displayMetrics;
                                                if (currentMetrics.heightPixels / currentMetrics.density < 340.0F) {
                                                    titleSize = length > 24 ? 20.0F : 26.0F;
                                                    ViewGroup.LayoutParams layoutParams = header.getLayoutParams();
                                                    if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                                                        ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin = 0;
                                                    }
                                                }
                                                titleView.setTextSize(titleSize);
                                            } else if (sizeType == 1) {
                                                // Mode 1 uses 28 or 38 sp by the same 24-character
                                                // rule, with a max width of the screen minus 396 dp.
                                                titleView.setTextSize(city.getName().length() > 24 ? 28.0F : 38.0F);
                                                DisplayMetrics metrics = AGActionBarActivity.displayMetrics;
                                                int widthPixels = metrics.widthPixels;
                                                float density = metrics.density;
                                                titleView.setMaxWidth(widthPixels - (int) (density * 46.0F
                                                        + (10.0F * density + density * 340.0F)));
                                            }
                                        }
                                        // The header tag holds the id of the highlighted city.
                                        header.setTag(city.getId());
                                    }
                                }
                                // The arrows appear only when the gallery has more than two items.
                                // Each one scrolls the same scroll view in one direction.
                                if (gallery != null && gallery.getChildCount() > 2 && leftArrow != null && rightArrow != null) {
                                    leftArrow.setVisibility(View.VISIBLE);
                                    rightArrow.setVisibility(View.VISIBLE);
                                    leftArrow.setOnClickListener(new ScrollArrowClickListener(scrollView, 0));
                                    rightArrow.setOnClickListener(new ScrollArrowClickListener(scrollView, 1));
                                }
                                AtomicBoolean clickFlag = this.pendingClick;
                                if (clickFlag != null) {
                                    clickFlag.compareAndSet(true, false);
                                }
                            } else {
                                try {
                                    Integer.parseInt(parts[0]);
                                } catch (Exception ex) {
                                    FileLogger.logErrorWithThrowable("HotelInfoStartPageActivity", "Exception!!!", ex);
                                }
                            }
                            record.selected = true;
                            hotelAdapter.notifyItemChanged(position);
                        } else {
                            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                                ViewGroup gallery = (LinearLayout) findViewById(R.id.start_page_gallery);
                                if (gallery != null) {
                                    for (int i = 0; i < gallery.getChildCount(); i++) {
                                        ImageView image = (ImageView) gallery.getChildAt(i).findViewById(R.id.city_item_image);
                                        image.setImageDrawable(null);
                                        image.destroyDrawingCache();
                                    }
                                    gallery.removeAllViews();
                                }
                            }
                            record.selected = false;
                            hotelAdapter.notifyItemChanged(position);
                        }
                    } catch (Exception ex) {
                        FileLogger.logErrorWithThrowable("HotelInfoStartPageActivity", "Exception!!!", ex);
                    }
                    position++;
                }
            } catch (Exception ex) {
                FileLogger.logErrorWithThrowable("HotelInfoStartPageActivity", "Exception!!!", ex);
            }
        }
    }

    /**
     * Reads a key-value link with destination, node and optional lat, lng and zoom. The position
     * is stored only when both lat and lng are present; the zoom and startedFromLink only when
     * zoom is present too. The node id, possibly null, is kept in AppData before the destination
     * is requested.
     */
    public final void openDestinationLink(String query) {
        String link = query.replace("dash", "-");
        HashMap dataMap = AppUtils2.parseKeyValueMap(link);
        if (dataMap != null) {
            String destinationId = (String) dataMap.get("destination");
            String nodeId = (String) dataMap.get("node");
            String lat = (String) dataMap.get("lat");
            String lng = (String) dataMap.get("lng");
            String zoom = (String) dataMap.get("zoom");
            if (lat != null && lng != null) {
                // Coordinates are stored as float, so they keep about seven significant digits.
                PreferenceStore.instance.setStoredLatitude(Float.parseFloat(lat));
                PreferenceStore.instance.setStoredLongitude(Float.parseFloat(lng));
                if (zoom != null) {
                    PreferenceStore preferenceStore = PreferenceStore.instance;
                    int zoomLevel = Integer.parseInt(zoom);
                    ((SharedPreferences) preferenceStore.primary).edit().putInt("stored_zoom", zoomLevel).apply();
                    PreferenceStore.instance.putString("startedFromLink", link);
                }
            }
            AppData.getInstance().setNodeIdFromLink(nodeId);
            destinationIdFromLink = destinationId;
            pendingDestinationId = destinationId;
            requestDestination(destinationId);
        }
    }

    /**
     * Reads the destination and POI ids by field position. Example: "destination_D1_poi_P5" gives
     * D1 and P5; fewer fields throw.
     */
    public final void openPoiLink(String query) {
        String[] parts = query.replace("dash", "-").split("_");
        String destinationId = parts[1];
        String poiId = parts[3];
        AppData.getInstance().setPoiIdFromLink(poiId);
        destinationIdFromLink = destinationId;
        pendingDestinationId = destinationId;
        requestDestination(destinationId);
    }

    /**
     * Sets the city image as the page background only when the lookup returns a drawable and
     * leaves flag.active unset. Otherwise the current background stays.
     */
    public final void setCityBackground(String logo) {
        ImageView backgroundView = (ImageView) findViewById(R.id.start_page_city_logo);
        FlagHolder flag = new FlagHolder();
        Drawable drawable = AppData.getInstance()
                .getBackgroundImageByName(logo, null, backgroundView, true, true, true, true, flag);
        if (drawable != null && !flag.active) {
            backgroundView.setImageDrawable(drawable);
        }
    }

    /**
     * The stacked button layout is used on layoutSizeMode 0 in portrait. The city name is inserted
     * before "host-b.example" in the message, and the store button opens storeLink through
     * PlayStoreClickListener. Errors are logged, and no dialog is shown.
     */
    public final void showStoreDialog(String cityName, String storeLink) {
        try {
            int layout = AGActionBarActivity.layoutSizeMode == 0 && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? R.layout.ag_dialog_buttons_stacked
                    : R.layout.ag_dialog_buttons;
            String message = getString(R.string.city_app_message).replace("host-b.example", cityName + " host-b.example");
            Dialog dialog = DialogManagerHolder.instance.createTwoButtonDialog(this, null, message, "Google Play", getString(R.string.dialog_cancel),
                    new PlayStoreClickListener(8, this, storeLink), new DialogButtonListener(28), layout);
            dialog.setOnDismissListener(new NoOpDismissListener(5));
            dialog.show();
        } catch (Exception ex) {
            FileLogger.logErrorWithThrowable("HotelInfoStartPageActivity", "Exception!!!", ex);
        }
    }

    /**
     * Fills the list from the cached places file or from the server, or first gets a device token.
     * Users with a token and user id, and anyone offline, take the cache path. Online users
     * without them request a token with tag R_A and come back here from its reply.
     */
    public final void loadStartupData() {
        boolean empty = HotelInfoPreferences.getToken().isEmpty();
        int count = 0;
        // && binds tighter than ||, so this reads (token and user id present) or offline.
        if (!empty && !HotelInfoPreferences.getUserId().isEmpty() || !AppState.isNetworkAvailable()) {
            ((SharedPreferences) PreferenceStore.instance.primary).getBoolean("is_subscribed_on_all_personal_notifications", false);
            // map positions of country markers by country id
            HashMap<String, LatLng> countryPositions = this.cityLatLngs;
            countryPositions.put("5819922c45cee35a781ed0bf", new LatLng(39.533641, -4.934691));
            countryPositions.put("5819922c45cee35a781ed0c0", new LatLng(40.22565, -8.050795));
            countryPositions.put("5819922c45cee35a781ed0be", new LatLng(42.850719, 12.464282));
            countryPositions.put("5819922c45cee35a781ed0bd", new LatLng(46.754097, 1.7623046));
            countryPositions.put("5819922c45cee35a781ed0ca", new LatLng(39.198165, 34.79707));
            countryPositions.put("5819922c45cee35a781ed0c3", new LatLng(55.329144, 37.661132));
            countryPositions.put("5819922c45cee35a781ed0c2", new LatLng(51.191875, 10.559257));
            countryPositions.put("5819922c45cee35a781ed0c1", new LatLng(47.419324, 13.182861));
            countryPositions.put("5819922c45cee35a781ed0c4", new LatLng(52.634938, 5.520168));
            countryPositions.put("5819922c45cee35a781ed0c8", new LatLng(55.769042, 10.419892));
            countryPositions.put("5819922c45cee35a781ed0c5", new LatLng(49.940166, 15.404958));
            countryPositions.put("58199654b9f86b37c18b5981", new LatLng(46.915621, 8.19311));
            String separator = File.separator;
            File placesFile = new File(StringUtils.joinPaths(new StringBuilder().append(AppState.getStoragePath()), separator,
                    "placesCache.json"));
            if (placesFile.exists()) {
                try {
                    // The cache is read while holding AppData.CITIES_MONITOR, so the read does not
                    // overlap other code holding the same lock. handleResponse runs inside it with
                    // tag placesRequest.
                    synchronized (AppData.CITIES_MONITOR) {
                        CitiesContainer container;
                        // try-with-resources closes the stream even when parsing throws. The error
                        // is then logged, and the list is not filled from the file.
                        try (FileInputStream stream = new FileInputStream(placesFile)) {
                            container = ResourceProvider.getInstance()
                                    .parseJson(stream, CitiesContainer.class);
                        }
                        handleResponse(new ResponseHolder<>(container), "placesRequest");
                    }
                    // After the cache is shown, an online, non-recreated start refreshes it with
                    // tag PUT_ONLY_IN_CASH. The handleResponse branch for that tag does nothing
                    // more with the reply.
                    if (!wasInstanceSaved && AppState.isNetworkAvailable()) {
                        loadCitiesWithScanned("PUT_ONLY_IN_CASH");
                        return;
                    }
                } catch (Exception ex) {
                    FileLogger.logErrorWithThrowable("HotelInfoStartPageActivity", "Exception!!!", ex);
                }
            } else {
                // With no cache but with network, the fallback group is shown and the city list is
                // requested with CitiesRequestCallable(0). The reply goes to
                // HotelInfoStartPageCallback.
                if (AppState.isNetworkAvailable()) {
                    View listHolder = (RelativeLayout) findViewById(R.id.fallback_group);
                    if (listHolder != null) {
                        listHolder.setVisibility(View.VISIBLE);
                        listHolder.setBackgroundColor(0);
                        View separatorView = (TextView) findViewById(R.id.fallback_group_header_text);
                        if (separatorView != null) {
                            separatorView.setVisibility(View.VISIBLE);
                        }
                    }
                    StringBuilder builder = TextHelpers.builderOf("{\"withDestinationIds\": [");
                    // Builds the same request body as loadCitiesWithScanned. count is declared at
                    // the top of this method.
                    for (String cityId : (Set<String>) PreferenceStore.instance.getStringMap("scannedCities").keySet()) {
                        if (count > 0) {
                            builder.append(",");
                        }
                        builder.append("\"");
                        builder.append(cityId);
                        builder.append("\"");
                        count++;
                    }
                    StringBuilder body = builder.append("], \"getActive\":\"true\"}");
                    CitiesRequestCallable callable = new CitiesRequestCallable(body, 0);
                    new NodeRequestTask(callable, 0)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new HotelInfoStartPageCallback(this));
                    return;
                }
                // Offline with no cache at the first check: the file is checked once more under
                // the lock. If it is still missing, the first-run screen waits for network.
                synchronized (AppData.CITIES_MONITOR) {
                    File cachedPlaces = new File(AppState.getStoragePath() + separator + "placesCache.json");
                    if (cachedPlaces.exists()) {
                        try {
                            AGActionBarActivity.showToast(getString(R.string.no_network_toast));
                            CitiesContainer container;
                            try (FileInputStream stream = new FileInputStream(cachedPlaces)) {
                                container = ResourceProvider.getInstance()
                                        .parseJson(stream, CitiesContainer.class);
                            }
                            handleResponse(new ResponseHolder<>(container), "placesRequest");
                        } catch (Exception ex) {
                            FileLogger.logErrorWithThrowable("HotelInfoStartPageActivity", "Exception!!!", ex);
                        }
                        return;
                    }
                }
                showFirstRunScreen();
            }
            return;
        }
        // Online without a token: startQrScan false and a null pending destination make the R_A
        // reply load the list instead of scanning or confirming.
        String deviceId = AppState.getDeviceId();
        if (deviceId != null) {
            DeviceForm deviceForm = new DeviceForm(deviceId);
            requestingToken = true;
            startQrScan = false;
            pendingDestinationId = null;
            // QrRequest(deviceForm, 4) runs on the io scheduler, and its reply reaches
            // TaggedSubscriber with tag R_A on the main thread.
            QrRequest qrRequest = new QrRequest(deviceForm, 4);
            new NodeRequestTask(qrRequest, 0)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new TaggedSubscriber(this, "R_A", 7));
            return;
        }
        AGActionBarActivity.showToast(getString(R.string.rss_load_error));
    }

    /**
     * Shows the loader, hides the content and starts a network wait whose result reaches
     * onAsyncTaskResult. Screens under 340 dp wide get a 100 dp square splash with a 24 dp top
     * margin and a 10 dp bottom margin.
     */
    public final void showFirstRunScreen() {
        View loaderView = (LinearLayout) findViewById(R.id.start_page_loader);
        if (loaderView != null) {
            loaderView.setVisibility(View.VISIBLE);
        }
        View contentView = (RelativeLayout) findViewById(R.id.start_page_content);
        if (contentView != null) {
            contentView.setVisibility(View.GONE);
        }
        DisplayMetrics metrics = AGActionBarActivity.displayMetrics;
        if (metrics.widthPixels / metrics.density < 340.0F) {
            View logoView = (ImageView) findViewById(R.id.start_page_splash);
            if (logoView != null) {
                float density = AGActionBarActivity.displayMetrics.density;
                ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams((int) (density * 100.0F),
                        (int) (density * 100.0F));
                float marginDensity = AGActionBarActivity.displayMetrics.density;
                params.setMargins(0, (int) (24.0F * marginDensity), 0, (int) (marginDensity * 10.0F));
                logoView.setLayoutParams(params);
            }
        }
        // id matched against the result event of the network wait task
        this.loadCheckId = TextHelpers.prefixed(SystemClock.uptimeMillis(), "");
        String checkId = this.loadCheckId;
        // The id goes in as the task payload. onAsyncTaskResult compares it with the second '-'
        // field of the result message.
        MultiModeAsyncTask task = new MultiModeAsyncTask(2);
        task.payload = checkId;
        task.execute(new String[0]);
    }

    /**
     * Offline, the map opens only when the stored destination's view mode is "100"; any other
     * offline case only shows a toast. Markers are rebuilt on each opening.
     */
    public void onClickShowMap(View view) {
        if (mapView != null) {
            if (!AppState.isNetworkAvailable()) {
                String destinationId = PreferenceStore.instance.getDestinationId();
                HashMap viewModes = PreferenceStore.instance.getStringMap("citiesViewMode");
                if (destinationId == null || viewModes.get(destinationId) == null || !((String) viewModes.get(destinationId)).equals("100")) {
                    AGActionBarActivity.showToast(getResources().getString(R.string.no_network_toast));
                    return;
                }
            }
            listVisible = false;
            View mapLayout = (RelativeLayout) findViewById(R.id.start_page_map_layout);
            if (mapLayout != null) {
                mapLayout.setVisibility(View.VISIBLE);
            }
            mapView.clearCityMarkers();
            mapView.clearCountryMarkers();
            mapView.invalidate();
            mapView.setPause(false);
            // Below zoom 7 the map shows country markers; from zoom 7 up it shows city markers.
            if (mapView.getZoom() < 7) {
                updateCountryMarkers();
                return;
            }
            addCityMarkers();
        }
    }

    /**
     * The theme is set before super.onCreate, as Android requires for it to apply to the views
     * that are created. Back presses are handled by FinishOnBackCallback.
     */
    @Override
    public final void onCreate(Bundle bundle) {
        selfActivity = this;
        setTheme(R.style.StartPageTheme);
        super.onCreate(bundle);
        androidx.fragment.app.FinishOnBackCallback backCallback = new androidx.fragment.app.FinishOnBackCallback(this, 19);
        getOnBackPressedDispatcher().addCallback(this, backCallback);
    }

    /**
     * Menu instances clear the searched map address when they are destroyed.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (fromMenu) {
            PreferenceStore.instance.setSearchedAddressOnMap(null);
        }
    }

    /**
     * Scrolls down by two rows. It finds the first two laid-out holders among positions 0 to 999
     * and scrolls twice the smaller of their heights. Example: heights 300 and 240 px scroll 480
     * px. With fewer than two laid-out rows, the distance is 0.
     */
    public void shiftDown(View view) {
        scrollReady = false;
        int position = 0;
        int firstHeight = 0;
        int distance;
        while (true) {
            if (position >= 1000) {
                distance = 0;
                break;
            }
            HotelHeaderViewHolder holder = (HotelHeaderViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
            if (holder != null) {
                int height = holder.itemView.getHeight();
                if (firstHeight > 0) {
                    distance = Math.min(firstHeight, height) * 2;
                    break;
                }
                firstHeight = height;
            }
            position++;
        }
        recyclerView.smoothScrollBy(0, distance);
    }

    /**
     * Mirror of shiftDown: the same measure scrolls up, so heights 300 and 240 px give -480 px.
     */
    public void shiftUp(View view) {
        scrollReady = false;
        int position = 0;
        int firstHeight = 0;
        int distance;
        while (true) {
            if (position >= 1000) {
                distance = 0;
                break;
            }
            HotelHeaderViewHolder holder = (HotelHeaderViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
            if (holder != null) {
                int height = holder.itemView.getHeight();
                if (firstHeight > 0) {
                    distance = Math.min(firstHeight, height) * -2;
                    break;
                }
                firstHeight = height;
            }
            position++;
        }
        recyclerView.smoothScrollBy(0, distance);
    }
}
