/*
 * Base screen for the app's activities. It sizes the toolbar and its icons from the screen's dp
 * size, builds the popup menu and the bottom panels from the stored partner and destination state,
 * and handles media capture, permission requests, offline downloads, app-update checks and Custom
 * Tabs binding. onCreate sets the static layout values (layoutSizeMode, spacingPx, baseIconSize,
 * displayMetrics) that the toolbar, card and column maths read later, so it must run before those
 * helpers. Most shared state lives in the PreferenceStore singleton and the AppData container, not
 * in the activity. Several entry points first send the user back to the start page when that
 * container is incomplete and stale.
 */
package com.cyrotia.audioguide.ui.activities;

import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsSession;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.cyrotia.audioguide.R;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.goterl.lazysodium.LazySodiumAndroid;
import com.graphhopper.util.Helper;
import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.ResourceProvider;
import com.cyrotia.audioguide.data.couch.UserDb;
import com.cyrotia.audioguide.data.couch.data.Comment;
import com.cyrotia.audioguide.data.download.DMDownloadManager;
import com.cyrotia.audioguide.data.download.IDownload;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.data.permission.PermissionRequestListener;
import com.cyrotia.audioguide.data.sqllite.ChatDB;
import com.cyrotia.audioguide.data.sqllite.HotelDAO;
import com.cyrotia.audioguide.json.AppDataContainer;
import com.cyrotia.audioguide.json.HotelInfoDocWrapper;
import com.cyrotia.audioguide.ui.activities.billing.BillingLock;
import com.cyrotia.audioguide.ui.activities.billing.SubsPayWall2Activity;
import com.cyrotia.audioguide.ui.activities.chat.ChatButtonClickListener;
import com.cyrotia.audioguide.ui.activities.chat.ChatStartActivity;
import com.cyrotia.audioguide.ui.activities.chat.CustomHolderMessagesActivity;
import com.cyrotia.audioguide.ui.activities.chat.RoomNotificationToggleListener;
import com.cyrotia.audioguide.ui.activities.customtab.AppServicesActivity;
import com.cyrotia.audioguide.ui.activities.hotels.CoroutineHelpers;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoHotelAndCityEnterActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoHotelNotificationViewActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoImagesAttributesActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoInformationActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoIntroActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoIntroFromMenuActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoPOICommentsGridActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoParentForLoadPartnerActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoPartnersHistoryActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoQRScanActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoServicesActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoStartPageActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoStartPageLoadMultiCityActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoStartPageLoadPartnerActivity;
import com.cyrotia.audioguide.ui.activities.hotels.MyVisitorsActivity;
import com.cyrotia.audioguide.ui.components.FilterViewFast;
import com.cyrotia.audioguide.ui.components.StatisticsObject;
import com.cyrotia.mtg.model.hotel.IHotelNode;
import com.cyrotia.mtg.model.hotel.Node;
import com.cyrotia.mtg.model.json.DestinationInfoDoc;
import com.cyrotia.mtg.model.json.HotelInfoDoc;
import com.cyrotia.mtg.model.misc.PoiTagIndex;
import com.cyrotia.mtg.model.misc.TagIndex;
import com.cyrotia.mtg.model.mobile.BoundingBox;
import com.cyrotia.mtg.model.mobile.ILabelledImage;
import com.cyrotia.mtg.model.mobile.LatLng;
import com.cyrotia.mtg.model.mobile.MapArea;
import com.cyrotia.mtg.model.mobile.Poi;

import app.hotels.adapters.ImageListAdapter;
import audio.AudioEvents;
import app.dispatch3.TaggedHolder;
import audioevents.PlaybackEvent;
import app.beacon.BeaconRegistry;
import customtabs.CustomTabsConnection;
import customtabs.TabsServiceConnection;
import tabs.TabsCallback;
import app.monitor.AppState;
import app.ui.dialog.DialogManager;
import app.ui.dialog.DialogManagerHolder;
import eventbus.Subscribe;
import app.task.EventBus;
import app.util.AppUtils2;
import crashlog.FileLogger;
import app.hotels.listeners.MenuPopup;
import navigation.MenuActionsListener;
import advertisements.AdvertisementManager;
import recording.AudioRecorder;
import app.prefs.PreferenceStore;
import timers.DialogDismissTask;
import app.listeners.FilterTextWatcher;
import widgets.BottomPanelsState;
import app.listeners.CheckedChangeListener;
import app.listeners.DialogClickListener;
import app.listeners.SearchTextWatcher;
import app.listeners.TagSelectListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.Timer;
import java.util.stream.Collectors;

/**
 * Subclasses inherit the toolbar, menu, panel and capture handlers. Many branches test `this
 * instanceof` a concrete subclass to include or exclude a screen, so adding a new screen type may
 * need a matching exclusion in onCreate, onStart, setupBottomPanels or menuToggle. The class
 * implements CustomTabsConnection, so a tabs service connection can report back through
 * onCustomTabsConnected and onCustomTabsDisconnected.
 */
public class AGActionBarActivity extends ViewReleasingActivity implements CustomTabsConnection {

    private static final String TAG = "AGActionBarActivity";

    public static LazySodiumAndroid sodium;
    /**
     * Set by capturePhoto to the MediaStore row that the camera app writes into. It is static, so
     * a later photo capture from any instance replaces it, and a failed insert leaves it null.
     */
    public static Uri photoUri;
    /**
     * Video counterpart of photoUri, set by captureVideo. The same static overwrite rule applies.
     */
    public static Uri videoUri;
    // задаем отступ в dp для модулей по умолчанию
    public static int spacingDp = 6;
    // размер отступов в пикселях
    public static int spacingPx = 0;
    public static final float maxPercentValue = 100.0F;
    /**
     * Loaded in onCreate from the topalpha animation and shared by every instance. View handlers
     * such as onTermsPressed, startBnb and loadOrRemovePartnerOffline start it on the tapped view,
     * so it stays null until some activity of this type has finished onCreate.
     */
    public static Animation clickAnimation = null;
    // 0 - телефон, 1 - небольшой планшет, 2 - большой планшет
    public static int layoutSizeMode = 0;
    /**
     * Static and shared. It is refreshed in onCreate, onResume and computeColumnLayout, and updateToolbarTitle
     * loads it if it is still null.
     */
    public static DisplayMetrics displayMetrics = null;
    /**
     * Guards against starting a second capture. The comment buttons return at once while it is
     * true. The audio button sets it before asking for permission, capturePhoto and captureVideo
     * set it before launching, and every failure path resets it to false. It is volatile because
     * it is static and written from several handlers, so a write from any thread is seen at once.
     */
    public static volatile boolean mediaCaptureInProgress = false;
    /**
     * Same fine and coarse pair that handleMediaCapture checks inline before it offers the
     * location-settings dialog.
     */
    public static final String[] locationPermissions = {"android.permission.ACCESS_FINE_LOCATION",
            "android.permission.ACCESS_COARSE_LOCATION"};

    /**
     * Set to this in onCreate.
     */
    public AGActionBarActivity activityInstance;
    public boolean showLeftPanel;
    public boolean showFooterPanel;
    /**
     * Remembered by handleMediaCapture, together with pendingActionType, while the location-off
     * dialog is open. The capture can then go on once the dialog is answered. This class assigns
     * it only there.
     */
    public AGActionBarActivity pendingActivity;
    public boolean started;
    /**
     * The media type ('photo', 'video' or 'audio') whose capture waits behind the location dialog.
     */
    public String pendingActionType;
    /**
     * Id of the node whose background and gallery colours this screen uses. onCreate reads it from
     * the intent extra 'backgroundNodeId'. The getGallery* getters resolve it, and
     * putBackgroundNodeParam passes it on when the next node has no background of its own.
     */
    public String backgroundNodeId;
    public String lastNodeId;
    public MenuPopup menuPopup;
    /**
     * Result of setupBottomPanels in onStart. It is null when the bottom panel is hidden or any of
     * its items is missing. getBottomPanelsState also hides it from callers when the hotel has no
     * toolbar.
     */
    public BottomPanelsState bottomPanelsState;
    public MenuPopup secondaryMenu;
    /**
     * Base text size for createTextIcon. onCreate sets it to layoutSizeMode*10+50, which gives 50,
     * 60 or 70.
     */
    public int textSizeBase;
    public View menuAnchorView;
    /**
     * Non-null only while download polling runs. updateProgressBar creates it once and schedules a
     * ProgressTimerTask every 2 s. updateProgressBar and refreshProgressBar cancel it and set it
     * back to null when loading ends or the network drops.
     */
    public Timer progressTimer;
    public boolean isOffersNode;
    public TextView secondaryTitleView;
    public ImageView toolbarLogoView;
    public TextView titleView;
    /**
     * Edge of a toolbar icon in dp: 48 by default, 80 on screens over 500 dp in both directions.
     * It is static, so the activity created last sets it for all instances. updateToolbarTitle
     * uses it both for icon sizes and for the width that the icons take up.
     */
    public static float baseIconSize;
    public ImageView miniPlayerImageView;
    /**
     * Toolbar icon padding in dp: 5 on phones, 26 on tablets. Multiplied by density for padding
     * and subtracted twice from the room left for the title.
     */
    public float basePadding;
    public LinearLayout bottomMenuLayout;
    public boolean searchItemOpened;
    public CardView recordingCard;
    public Chronometer recordingTimer;
    public ImageButton recordingStopButton;
    /**
     * Created on the first checkForAppUpdate of this activity and reused after that.
     */
    public AppUpdateManager appUpdateManager;
    public AudioRecorder recordingController;
    /**
     * Replaced on every checkForAppUpdate, so unregisterInstallStateUpdListener only removes the
     * most recent listener object.
     */
    public AppUpdateListener installStateListener;
    /**
     * Services side panel. openServicesPanel shows or hides it, hideFragmentPanel hides it, and
     * both need the start_page_side_container layout to be present.
     */
    public CommonServicesListFragment sideFragment;
    public LinearLayout menuLayout;
    public ImageView menuIconView;
    public View refreshButtonView;
    public View helpButtonView;
    public View hotelsProgressView;
    public ImageView leftIconView;
    public ImageView rightIconView;
    public TextView subtitleView;
    public boolean showRateAppDialog;
    public String lastOpenedServiceId;
    public boolean splashShown;
    public AGActionBarActivity parentActivity;
    /**
     * Values 1 and 2 switch to the large music icons and skip the hotel toolbar colours. This
     * class never assigns it.
     */
    public int layoutMode;
    public boolean homeActivityRequested;
    /**
     * Set by onCustomTabsConnected and cleared on disconnect or unbind. getCustomTabsSession
     * builds a session only while it is non-null.
     */
    public CustomTabsClient customTabsClient;
    public TabsServiceConnection customTabsConnection;
    /**
     * Browser package that supports Custom Tabs. bindCustomTabs looks it up once when it is empty
     * and keeps it for later binds.
     */
    public String customTabsPackage;
    public boolean isInForeground;
    public CustomTabsSession customTabsSession;
    public boolean firstRun;
    public long startedAt = 0L;
    public boolean openedFromMap = false;
    /**
     * Reset to 0 at the start of every checkForAppUpdate. It is volatile, so a write from any
     * thread is seen at once.
     */
    public volatile int updateFlowState = 0;
    public final boolean useSystemBar = true;
    public boolean showLanguageItem = true;
    public boolean showInviteItem = true;
    public boolean showTermsItem = true;
    public boolean toolbarIconSet = false;
    /**
     * Set in onCreate: true when no login is stored in HotelInfoPreferences.
     */
    public boolean loggedOut = true;
    /**
     * Shows the filter toolbar section. In updateToolbarTitle it also counts one icon width
     * against the title, and showSelectedTags runs only when it is set.
     */
    public boolean showFilterButton = false;
    // сохраняем слушателей запросов разрешений по коду запроса
    public final HashMap<Integer, PermissionRequestListener> permissionCallbacks = new HashMap<>();
    /**
     * menuToggle sets this, menuSideNav, menuPending and pendingToggleView when it cannot open the
     * menu because the city entry screen has not loaded destinations yet. A later successful
     * toggle clears all four.
     */
    public boolean pendingMenuFlag = false;
    public boolean menuSideNav = false;
    public boolean menuPending = false;
    public View pendingToggleView = null;
    public boolean storageAccessOk = false;
    /**
     * Set once the recorder icons have been assigned, so showAudioRecorder sets them only for the
     * first panel of this activity.
     */
    public boolean recordIconsSet = false;
    /**
     * Chooses between the services item and the show-on-map item in setupBottomPanels. When it is
     * false, the map item is offered instead, and only on the services or information screens.
     */
    public boolean servicesEnabled = true;
    /**
     * Shows the mini player section in the toolbar and counts one icon width against the title.
     */
    public boolean showFloatingAction = false;
    /** показывать ли пункт вопросов - только если в профиле есть вопросы */
    public boolean hasProfileQuestions = false;
    /** Set by the screens once their content has loaded. */
    public boolean wasLoaded = false;
    /** True while the Custom Tabs service is bound (bindCustomTabs), so links may open in a custom tab. */
    public boolean recordingStarted = false;
    /** The Custom Tabs connection while bound; null otherwise. */
    public TabsServiceConnection serviceBinding;
    /** Top margin of content cards under the toolbar, in px. */
    public static int topOffset = 0;
    /**
     * Added to BeaconRegistry.listeners in onCreate and removed in onDestroy, so the registry
     * never holds a destroyed activity through it.
     */
    public final MainThreadDispatcher beaconListener = new MainThreadDispatcher(this, 0);
    /**
     * Ids of the bottom items that the last setupBottomPanels made visible. menuToggle reads them
     * to decide whether to add the questions, invite, cities and services items, so the menu
     * mirrors the panel.
     */
    public final HashSet<String> visibleBottomItems = new HashSet<>();
    /**
     * The result launchers are field initialisers because AndroidX requires
     * registerForActivityResult before the activity reaches STARTED. Each one passes its own mode
     * number (3 photo, 4 video, 5 location) to AppUpdateAndResultHandler, which tells the results
     * apart.
     */
    public final ActivityResultLauncher<Intent> photoCaptureLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), new AppUpdateAndResultHandler(this, 3));
    public final ActivityResultLauncher<Intent> videoCaptureLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), new AppUpdateAndResultHandler(this, 4));
    public final ActivityResultLauncher<Intent> locationLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), new AppUpdateAndResultHandler(this, 5));

    public static synchronized HashMap createEmptyMap() {
        return new HashMap<>();
    }

    public static String fixFontUrls(String css) {
        if (css != null && !css.trim().isEmpty()) {
            return css.replace("src: url(andale-mono.ttf);", "src: url('file:///android_res/font/andalemono.ttf');")
                    .replace("src: url(arial.ttf);", "src: url('file:///android_res/font/arial.ttf');")
                    .replace("src: url(arial-black.ttf);", "src: url('file:///android_res/font/arialblack.ttf');")
                    .replace("src: url(book-antiqua.ttf);", "src: url('file:///android_res/font/bookantiqua.ttf');")
                    .replace("src: url(comic-sans-ms.ttf);", "src: url('file:///android_res/font/comicsansms.ttf');")
                    .replace("src: url(courier-new.ttf);", "src: url('file:///android_res/font/couriernew.ttf');")
                    .replace("src: url(georgia.ttf);", "src: url('file:///android_res/font/georgia.ttf');")
                    .replace("src: url(helvetica.ttf);", "src: url('file:///android_res/font/helvetica.ttf');")
                    .replace("src: url(impact.ttf);", "src: url('file:///android_res/font/impact.ttf');")
                    .replace("src: url(symbol.ttf);", "src: url('file:///android_res/font/symbolmedium.ttf');")
                    .replace("src: url(tahoma.ttf);", "src: url('file:///android_res/font/tahoma.ttf');")
                    .replace("src: url(terminal.ttf);", "src: url('file:///android_res/font/terminal.ttf');")
                    .replace("src: url(times-new-roman.ttf);",
                            "src: url('file:///android_res/font/timesnewroman.ttf');")
                    .replace("src: url(trebuchet-ms.ttf);", "src: url('file:///android_res/font/trebuc.ttf');")
                    .replace("src: url(verdana.ttf);", "src: url('file:///android_res/font/verdana.ttf');");
        }
        // Null or blank CSS gives an empty string, never null, so callers can insert the result
        // directly.
        return "";
    }

    /**
     * Flattens a view tree depth-first. A leaf gives a one-element list. A group puts itself
     * before each child's list, so a group with leaf children c1, c2 and c3 gives [g, c1, g, c2,
     * g, c3], and a group with no children gives an empty list. removePartnerOffline only looks
     * for TextView and ImageView entries in the result, so the repeated group entries never match
     * there.
     */
    public static ArrayList collectViews(View view) {
        if (!(view instanceof ViewGroup)) {
            ArrayList list = new ArrayList<>();
            list.add(view);
            return list;
        }
        ArrayList list = new ArrayList<>();
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            View childAt = group.getChildAt(i);
            ArrayList childList = new ArrayList<>();
            childList.add(view);
            childList.addAll(collectViews(childAt));
            list.addAll(childList);
        }
        return list;
    }

    /**
     * Posts a blocking JSON request to the purchase-key endpoint and stores the returned 'keyPub'
     * and 'key' joined by '@@@'. A null nodeId asks for the owner's subscription keys and saves
     * them under 'subscriptionKeys'. Otherwise the pair is added to the 'nodesKeys' map under that
     * node id. It does network I/O on the calling thread, which Android forbids on the main
     * thread. Every failure is logged and swallowed, and the stored keys stay unchanged.
     */
    public static void getKeysFromServer(String nodeId) {
        String body;
        if (nodeId == null) {
            body = "{\"ownerId\": \"\"}";
        } else {
            body = "{\"nodeId\": \"" + nodeId + "\"}";
        }
        InputStream inputStream = null;
        HttpURLConnection connection = null;
        OutputStream outputStream = null;
        try {
            connection = (HttpURLConnection) new URL("https://app-one.example/rest/payment/purchasekey")
                    .openConnection();
            connection.setRequestMethod("POST");
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            connection.addRequestProperty("Content-Length", String.valueOf(body.getBytes().length));
            // A chunk length of 0 lets HttpURLConnection use its default chunk size, so the body
            // is streamed in chunks rather than buffered.
            connection.setChunkedStreamingMode(0);
            // 15 seconds for both connect and read. A timeout throws into the catch below, which
            // logs it and returns without changing any stored keys.
            connection.setReadTimeout(15000);
            connection.setConnectTimeout(15000);
            // With an empty token the request goes out without an Authorization header.
            String token = HotelInfoPreferences.getToken();
            if (!token.isEmpty()) {
                connection.setRequestProperty("Authorization", "Bearer ".concat(token));
            }
            outputStream = connection.getOutputStream();
            outputStream.write(body.getBytes());
            outputStream.flush();
            // Any status below 300 counts as success and is read. For 3xx and higher only the code
            // and message are logged.
            if (connection.getResponseCode() < 300) {
                inputStream = connection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder builder = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
                if (builder.length() > 0) {
                    // The read-modify-write of the prefs runs under BillingLock.lock. Two fetches
                    // that both take this lock cannot overwrite each other's entries in
                    // 'nodesKeys'.
                    synchronized (BillingLock.lock) {
                        Map map = new ObjectMapper().readValue(builder.toString(),
                                new TypeReference<Map<String, String>>() {});
                        // A missing field becomes the text 'null' in the stored value. For
                        // example, a response with only key 'abc' stores 'null@@@abc'.
                        String keys = (String) map.get("keyPub") + "@@@" + (String) map.get("key");
                        if (nodeId == null) {
                            PreferenceStore.instance.putString("subscriptionKeys", keys);
                        } else {
                            HashMap nodesKeys = PreferenceStore.instance.getStringMap("nodesKeys");
                            nodesKeys.put(nodeId, keys);
                            PreferenceStore.instance.putJsonMap(nodesKeys, "nodesKeys");
                        }
                    }
                } else {
                    FileLogger.logError(TAG, "Exception!!! getKeysFromServer(), server.resp.code:"
                            + connection.getResponseCode() + ", return data are empty!");
                }
            } else {
                FileLogger.logError(TAG, "Exception!!! getKeysFromServer(), server.resp.code:"
                        + connection.getResponseCode() + " server.resp.message:" + connection.getResponseMessage());
            }
        } catch (Exception e) {
            FileLogger.logErrorWithThrowable(TAG, "Exception!!!", e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    FileLogger.logErrorWithThrowable(TAG, "Exception!!!", e);
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    FileLogger.logErrorWithThrowable(TAG, "Exception!!!", e);
                }
            }
        }
    }

    /**
     * Picks the content language. The default is the current UI language. When a set of available
     * languages is passed, the language saved at the last manual change wins first, then the hotel
     * language when a hotel is chosen, then the destination language unless the destination is one
     * fixed id. A null set skips all of these and returns the UI language.
     */
    public static String resolveLanguage(Set languages) {
        String language = PreferenceStore.instance.getCurrentLanguage();
        if (languages != null) {
            String lastChanged = ((SharedPreferences) PreferenceStore.instance.primary)
                    .getString("lang_at_last_change", null);
            // `"uk,tr,nl".contains` is a substring test. The saved language is kept when it is not
            // one of uk, tr or nl, or when the available set contains it. For example, saved 'tr'
            // with available {en, de} falls through to the hotel or destination language, while
            // saved 'fr' is kept even when it is not in the set.
            if (lastChanged != null && (!"uk,tr,nl".contains(lastChanged.toLowerCase())
                    || languages.contains(lastChanged.toLowerCase()))) {
                language = ((SharedPreferences) PreferenceStore.instance.primary).getString("lang_at_last_change", null);
            } else if (PreferenceStore.instance.getHotelId() != null
                    && PreferenceStore.instance.getHotelLanguage() != null) {
                language = PreferenceStore.instance.getHotelLanguage();
            } else if (PreferenceStore.instance.getDestinationId() != null
                    && !PreferenceStore.instance.getDestinationId().equals("6013cb190c0ab3a3829adfdc")
                    && PreferenceStore.instance.getDestinationLanguage() != null) {
                language = PreferenceStore.instance.getDestinationLanguage();
            }
        }
        // Lower-cased so it compares directly with the lower-cased set from getAvailableLanguages,
        // as menuToggle does.
        return language.toLowerCase();
    }

    /**
     * Builds the set of languages the user can switch to from the loaded container. It takes the
     * destination's list plus its own language, skipped for one fixed destination id or when
     * 'hide_bottom_rectangle' is set, then the hotel's list plus the hotel language when a hotel
     * is chosen. It returns null when there is no container or nothing was collected, and
     * menuToggle then leaves out the language item. Case duplicates collapse, e.g. ['EN', 'de']
     * plus 'en' gives {en, de}.
     */
    public static Set getAvailableLanguages() {
        AppDataContainer container = AppData.getInstance().getContainer();
        if (container != null) {
            String destinationId = PreferenceStore.instance.getDestinationId();
            ArrayList<String> list;
            if (destinationId != null && !destinationId.equals("6013cb190c0ab3a3829adfdc")
                    && !((SharedPreferences) PreferenceStore.instance.primary).getBoolean("hide_bottom_rectangle", false)) {
                DestinationInfoDoc destinationInfoDoc = container.destinationInfoDoc;
                if (destinationInfoDoc != null && destinationInfoDoc.languages != null) {
                    // Copied into a new list, so the later add and addAll calls do not grow the
                    // document's own languages list.
                    list = new ArrayList<>(container.destinationInfoDoc.languages);
                } else {
                    list = null;
                }
                if (PreferenceStore.instance.getDestinationLanguage() != null) {
                    if (list == null) {
                        list = new ArrayList<>();
                    }
                    list.add(PreferenceStore.instance.getDestinationLanguage());
                }
            } else {
                list = null;
            }
            if (PreferenceStore.instance.getHotelId() != null) {
                HotelInfoDoc hotelInfoDoc = container.hotelInfoDoc;
                if (hotelInfoDoc != null) {
                    List<String> languages = hotelInfoDoc.languages;
                    if (languages != null) {
                        if (list == null) {
                            list = new ArrayList<>(container.hotelInfoDoc.languages);
                        } else {
                            list.addAll(languages);
                        }
                    }
                }
                if (PreferenceStore.instance.getHotelLanguage() != null) {
                    if (list == null) {
                        list = new ArrayList<>();
                    }
                    list.add(PreferenceStore.instance.getHotelLanguage());
                }
            }
            if (list != null) {
                return (Set) list.stream().map(String::toLowerCase)
                        .collect(Collectors.toSet());
            }
        }
        return null;
    }

    /**
     * Removes one id from the comma-separated 'partnersHiddenInChatSystem' pref and keeps the rest
     * in order. Every occurrence of the id is dropped. When none remain, the pref is set to null
     * rather than to an empty string. For example, 'a,b,c' minus 'b' stores 'a,c', and 'b' minus
     * 'b' clears it. Any exception, including one from a null partnerId, is ignored and the pref
     * is left as it was.
     */
    public static void removePartnerFromHiddenChat(String partnerId) {
        try {
            String hiddenPartners = PreferenceStore.instance.getString2("partnersHiddenInChatSystem");
            if (hiddenPartners != null && !hiddenPartners.trim().isEmpty()) {
                StringBuilder builder = new StringBuilder();
                String[] ids = hiddenPartners.split(",");
                boolean anyLeft = false;
                int count = 0;
                for (String id : ids) {
                    if (!partnerId.equals(id)) {
                        if (count > 0) {
                            builder.append(",");
                        }
                        builder.append(id);
                        count++;
                        anyLeft = true;
                    }
                }
                if (anyLeft) {
                    PreferenceStore.instance.putString("partnersHiddenInChatSystem", builder.toString());
                    return;
                }
                PreferenceStore.instance.putString("partnersHiddenInChatSystem", null);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Turns "rgba(r,g,b,a)" into "#aarrggbb", as Color.parseColor reads it, with alpha scaled to 0
     * to 255. For example, an alpha of 0.5 gives (int)(0.5*255.99) = 127, which is "7f".
     */
    public static String rgbaToHex(String rgbaColor, String defaultColor) {
        try {
            if (rgbaColor.startsWith("rgba(")) {
                // Strips 'rgba(' and the closing character, then splits on commas. For example,
                // 'rgba(255, 0, 0, 1)' gives alpha (int)(1*255.99) = 255, which returns
                // '#ffff0000'. Fewer than four parts, or parts that are not numbers, throw and
                // fall back to defaultColor.
                String[] v = rgbaColor.substring(5, rgbaColor.length() - 1).split(",");
                int a = (int) (Float.parseFloat(v[3].trim()) * 255.99);
                int r = Integer.parseInt(v[0].trim());
                int g = Integer.parseInt(v[1].trim());
                int b = Integer.parseInt(v[2].trim());
                return String.format("#%02x%02x%02x%02x", a, r, g, b);
            }
            // если уже hex, то вернуть как есть
            return rgbaColor;
        } catch (Exception e) {
            FileLogger.logErrorWithThrowable(TAG, "Exception!!!", e);
            return defaultColor;
        }
    }

    /**
     * Turns a flat String-to-String map into a JSON object by hand and sends it on a background
     * SiteLogRequestThread. Nothing is sent when the map is empty or there is no network. Keys and
     * values are written between quotes without escaping, so they must not contain quotes or
     * backslashes if the text is to stay valid JSON. A non-String key or value throws
     * ClassCastException, which is logged.
     */
    public static void postKeyValuesAsJson(HashMap params) {
        if (!params.isEmpty() && AppState.isNetworkAvailable()) {
            try {
                StringBuilder builder = new StringBuilder();
                builder.append("{");
                Iterator iterator = params.entrySet().iterator();
                boolean first = true;
                while (iterator.hasNext()) {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    if (!first) {
                        builder.append(",");
                    }
                    builder.append("\"");
                    builder.append((String) entry.getKey());
                    builder.append("\"");
                    builder.append(":");
                    builder.append("\"");
                    builder.append((String) entry.getValue());
                    builder.append("\"");
                    first = false;
                }
                String json = builder.append("}").toString();
                // Started and left to run; this method neither waits for the request nor sees its
                // result.
                new SiteLogRequestThread(json, 0).start();
            } catch (Exception e) {
                FileLogger.logErrorWithThrowable(TAG, "Exception!!!", e);
            }
        }
    }

    /**
     * When notifications are off for the whole app, the answer is always false. Otherwise a
     * channel that has not been created yet counts as enabled, and an existing channel counts as
     * enabled unless its importance is 0, which is NotificationManager.IMPORTANCE_NONE.
     */
    public static boolean isNotificationChannelEnabled(Context context, String channelId) {
        if (NotificationManagerCompat.from(context).areNotificationsEnabled()) {
            NotificationChannel notificationChannel = ((NotificationManager) context.getSystemService("notification"))
                    .getNotificationChannel(channelId);
            if (notificationChannel == null) {
                return true;
            }
            if (notificationChannel.getImportance() != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Makes sure the 'citiesViewMode' map holds a number for one fixed destination id. It writes
     * '0' when the value is missing or does not parse as an integer, then saves the map and starts
     * the city-map timer for that id with the hotel language. An existing number such as '100' is
     * kept. The map is saved in every case, even when nothing changed.
     */
    public static void initStandardCityViewMode() {
        HashMap map = PreferenceStore.instance.getStringMap("citiesViewMode");
        if (map.get("6013cb190c0ab3a3829adfdc") != null) {
            try {
                String value = (String) map.get("6013cb190c0ab3a3829adfdc");
                Objects.requireNonNull(value);
                Integer.parseInt(value);
            } catch (Exception e) {
                map.put("6013cb190c0ab3a3829adfdc", "0");
            }
        } else {
            map.put("6013cb190c0ab3a3829adfdc", "0");
        }
        PreferenceStore.instance.putJsonMap(map, "citiesViewMode");
        AppData.getInstance().startTimerForCityMap("6013cb190c0ab3a3829adfdc",
                PreferenceStore.instance.getHotelLanguage());
    }

    /**
     * Uses the application context, so static code can call it without an activity. The text is
     * shown in the custom toast_layout instead of the default toast view. Like any Toast, it must
     * be called on a thread that has a Looper, normally the main thread.
     */
    public static void showToast(String message) {
        Context context = AGApplication.instance;
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        View view = ((LayoutInflater) context.getSystemService("layout_inflater")).inflate(R.layout.toast_layout, null);
        ((TextView) view.findViewById(R.id.text)).setText(message);
        toast.setView(view);
        toast.show();
    }

    /**
     * Switches the loaded container to the partner's alternate document (hotelInfoDoc2), sets the
     * alter-mode flag in both places, copies the DAO's hotel image and name into the prefs, and
     * refreshes the saved partner record. When the container, DAO, alternate document or hotel id
     * is missing it does nothing and still returns true. It returns false only when an exception
     * escapes.
     */
    public static boolean activatePartnerMode() {
        try {
            AppDataContainer appCont = AppData.getInstance().getContainer();
            if (appCont != null && appCont.hotelDAO != null && appCont.hotelInfoDoc2 != null
                    && PreferenceStore.instance.getHotelId() != null) {
                HotelInfoDocWrapper.setAlterModeForPartner(true);
                appCont.isAlterModeForPartner = true;
                appCont.hotelInfoDoc = appCont.hotelInfoDoc2;
                if (appCont.hotelDAO.getHotelImage() != null) {
                    appCont.hotelImage = appCont.hotelDAO.getHotelImage();
                    PreferenceStore.instance.setHotelImage(appCont.hotelDAO.getHotelImage());
                }
                if (appCont.hotelDAO.getName() != null) {
                    PreferenceStore.instance.setHotelName(appCont.hotelDAO.getName());
                }
                updatePartnersData(appCont);
            }
            return true;
        } catch (Exception e) {
            FileLogger.logErrorWithThrowable(TAG, "Exception!!!", e);
            return false;
        }
    }

    /**
     * Mirror of activatePartnerMode. It restores hotelInfoDoc3 and clears the alter-mode flags,
     * and it has the same rule of returning true when skipped.
     */
    public static boolean deactivatePartnerMode() {
        try {
            AppDataContainer appCont = AppData.getInstance().getContainer();
            if (appCont != null && appCont.hotelDAO != null && appCont.hotelInfoDoc3 != null
                    && PreferenceStore.instance.getHotelId() != null) {
                HotelInfoDocWrapper.setAlterModeForPartner(false);
                appCont.isAlterModeForPartner = false;
                appCont.hotelInfoDoc = appCont.hotelInfoDoc3;
                if (appCont.hotelDAO.getHotelImage() != null) {
                    appCont.hotelImage = appCont.hotelDAO.getHotelImage();
                    PreferenceStore.instance.setHotelImage(appCont.hotelDAO.getHotelImage());
                }
                if (appCont.hotelDAO.getName() != null) {
                    PreferenceStore.instance.setHotelName(appCont.hotelDAO.getName());
                }
                updatePartnersData(appCont);
            }
            return true;
        } catch (Exception e) {
            FileLogger.logErrorWithThrowable(TAG, "Exception!!!", e);
            return false;
        }
    }

    // обновляем сохраненные данные партнера: название, картинку и вид стартовой страницы
    private static void updatePartnersData(AppDataContainer appCont) {
        HashMap partnersMap = PreferenceStore.instance.getStringMap("partnersData");
        String partnerData = (String) partnersMap.get(PreferenceStore.instance.getHotelId());
        if (partnerData != null) {
            try {
                // A partner record is nine '@@'-joined fields. Fields 0 (name) and 3 (image) are
                // taken from the prefs just updated, fields 1, 2, 4, 5 and 6 are kept, and fields
                // 7 and 8 get the start-page view type and image size. A record with fewer than
                // seven fields throws on parts[6]; the error is logged and the record is left as
                // it was.
                String[] parts = partnerData.split("@@");
                String name = PreferenceStore.instance.getHotelName();
                String part1 = parts[1];
                String part2 = parts[2];
                String image = PreferenceStore.instance.getHotelImage();
                String part4 = parts[4];
                String part5 = parts[5];
                String part6 = parts[6];
                String startpageViewType = appCont.hotelInfoDoc.startpageViewType;
                String startpageImageSize = appCont.hotelInfoDoc.startpageImageSize;
                partnersMap.put(PreferenceStore.instance.getHotelId(),
                        name + "@@" + part1 + "@@" + part2 + "@@" + image + "@@" + part4 + "@@" + part5 + "@@"
                                + part6 + "@@" + startpageViewType + "@@" + startpageImageSize);
                // The partner is also taken off the removed list and out of the chat-hidden list,
                // so switching modes brings it back in both places.
                HashMap removedPartnersMap = PreferenceStore.instance.getStringMap("removedPartners");
                removedPartnersMap.remove(PreferenceStore.instance.getHotelId());
                PreferenceStore.instance.putJsonMap(removedPartnersMap, "removedPartners");
                PreferenceStore.instance.putJsonMap(partnersMap, "partnersData");
                removePartnerFromHiddenChat(PreferenceStore.instance.getHotelId());
            } catch (Exception e) {
                FileLogger.logErrorWithThrowable(TAG, "Exception!!!", e);
            }
        }
    }

    /** The city's own picture for a screen's toolbar image, as loadCityLogoDrawable finds it. */
    public static Drawable getDefaultBackground() {
        return loadCityLogoDrawable();
    }

    public static boolean hasHorizontalBackground(Node node) {
        return node != null && node.getBgHorizontal() != null && node.getBgHorizontal().length > 0;
    }

    /**
     * Looks for the destination logo among the files already downloaded for the current city. It
     * takes the first logo URL of the loaded destination, or the stored logo when no destination
     * is loaded. It swaps 'mobile' for 'tablet' and keeps only the name after the last '/'. For
     * example, '.../logo-mobile.png' is looked up as '<storage>/city_<id>/logo-tablet.png'. A
     * missing directory, a missing or unreadable file, or any exception returns null; nothing is
     * downloaded.
     */
    public static BitmapDrawable loadCityLogoDrawable() {
        try {
            String logoUrl;
            if (AppData.getInstance().getDestination() != null
                    && AppData.getInstance().getDestination().getLogo() != null) {
                String[] logo = AppData.getInstance().getDestination().getLogo();
                if (logo != null && logo.length > 0) {
                    logoUrl = logo[0];
                } else {
                    logoUrl = null;
                }
            } else {
                logoUrl = PreferenceStore.instance.getDestinationLogo();
            }
            if (logoUrl != null && !logoUrl.isEmpty()) {
                String dataPath = AppState.getStoragePath();
                String separator = File.separator;
                String cityDir = dataPath + separator + "city_" + PreferenceStore.instance.getDestinationIdOrEmpty();
                if (new File(cityDir).exists()) {
                    String fileName = logoUrl.replace("mobile", "tablet");
                    int lastIndexOf = fileName.lastIndexOf("/");
                    // The check is lastIndexOf > 0, so a name whose only slash is its first
                    // character is kept whole, slash included.
                    if (lastIndexOf > 0) {
                        fileName = fileName.substring(lastIndexOf + 1);
                    }
                    File file = new File(cityDir + separator + fileName);
                    if (file.exists() && !file.isDirectory() && file.canRead()) {
                        BitmapDrawable drawable = AppUtils2.loadDrawable("", new FileInputStream(file), 0, 0);
                        if (drawable != null) {
                            return drawable;
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    public static boolean hasVerticalBackground(Node node) {
        return node != null && node.getBgVertical() != null && node.getBgVertical().length > 0;
    }

    /**
     * Asks the AppUpdateManager for update info and gives the outcome to
     * AppUpdateAndResultHandler, mode 0 on success and mode 1 on failure. It runs under the
     * AGApplication class lock, the same lock checkAppNewVersionIfDue holds around its call, so
     * two activities cannot start checks at the same moment. The listeners are added to the
     * returned Task, which calls them once the info arrives.
     */
    public final void checkForAppUpdate() {
        synchronized (AGApplication.class) {
            updateFlowState = 0;
            if (appUpdateManager == null) {
                appUpdateManager = AppUpdateManagerFactory.create(AGApplication.instance);
            }
            installStateListener = new AppUpdateListener(this);
            AppUpdateAndResultHandler onSuccess = new AppUpdateAndResultHandler(this, 0);
            AppUpdateAndResultHandler onFailure = new AppUpdateAndResultHandler(this, 1);
            Task appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
            appUpdateInfoTask.addOnFailureListener(onFailure);
            appUpdateInfoTask.addOnSuccessListener(onSuccess);
        }
    }

    /**
     * Walks the view tree from the given root. Into each RelativeLayout or FrameLayout that has
     * more than two children and a FrameLayout parent, it inflates progress_overlay, places the
     * overlay's progress layout in the bottom-start corner and refreshes the bar. A qualifying
     * group is not searched further, but its siblings are, so more than one group can receive an
     * overlay. Inflation and layout errors are swallowed.
     */
    public final void addProgressOverlay(View view) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            if (!(view instanceof RelativeLayout) && !(view instanceof FrameLayout) || group.getChildCount() <= 2
                    || group.getParent() == null || !(group.getParent() instanceof FrameLayout)) {
                for (int i = 0; i < group.getChildCount(); i++) {
                    addProgressOverlay(group.getChildAt(i));
                }
            } else {
                try {
                    View overlay = LayoutInflater.from(this).inflate(R.layout.progress_overlay, null);
                    if (overlay != null) {
                        overlay.bringToFront();
                        group.addView(overlay);
                        LinearLayout progressLayout = (LinearLayout) findViewById(R.id.progress_overlay_layout);
                        if (progressLayout != null) {
                            // The params class follows the type of the group that received the
                            // overlay: FrameLayout uses gravity, RelativeLayout uses alignment
                            // rules.
                            if (view instanceof FrameLayout) {
                                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                params.gravity = Gravity.START | Gravity.BOTTOM;
                                progressLayout.setLayoutParams(params);
                            } else {
                                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                params.addRule(RelativeLayout.ALIGN_PARENT_START);
                                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                                progressLayout.setLayoutParams(params);
                            }
                            updateProgressBar();
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Runs checkForAppUpdate at most once every 4 hours (14,400,000 ms) while online, or on every
     * call while a 'newVersionCode' is stored. The timestamp is saved before the check starts, so
     * a failed check still waits out the full interval. For example, with the last check at 10:00,
     * a call at 13:59 is skipped and one at 14:01 runs.
     */
    public final void checkAppNewVersionIfDue() {
        synchronized (AGApplication.class) {
            if (AppState.isNetworkAvailable()) {
                long currentTime = System.currentTimeMillis();
                if (currentTime - ((SharedPreferences) PreferenceStore.instance.primary)
                        .getLong("last_time_check_app_new_version", 0L) > 14400000L
                        || PreferenceStore.instance.getString2("newVersionCode") != null) {
                    ((SharedPreferences) PreferenceStore.instance.primary).edit()
                            .putLong("last_time_check_app_new_version", currentTime).apply();
                    checkForAppUpdate();
                }
            }
        }
    }

    /**
     * Posts ShowHideViewRunnable with mode 0 as soon as any active beacon maps to at least one
     * item, otherwise mode 1. Exactly one runnable is posted per call. It goes through
     * runOnUiThread, so the view change runs on the main thread whichever thread calls this.
     */
    public final void updateBeaconVisibility() {
        List foundBeacons = BeaconRegistry.activeBeaconIds;
        if (foundBeacons != null && !foundBeacons.isEmpty()) {
            List beaconIds = BeaconRegistry.activeBeaconIds;
            int size = beaconIds.size();
            for (int i = 0; i < size; i++) {
                String beaconId = (String) beaconIds.get(i);
                List<String> itemIdsFromBeacon = AppData.getInstance().getItemIdsFromBeacon(beaconId);
                if (itemIdsFromBeacon != null && !itemIdsFromBeacon.isEmpty()) {
                    runOnUiThread(new ShowHideViewRunnable(this, 0));
                    return;
                }
            }
        }
        runOnUiThread(new ShowHideViewRunnable(this, 1));
    }

    /**
     * layoutMode below 1 uses the normal music icons and any other value the large ones. Screens
     * without the music icon return at once.
     */
    public final void updateBackgroundMusicIcon() {
        ImageView imageView = (ImageView) findViewById(R.id.toolbar_music_icon);
        if (imageView == null) {
            return;
        }
        if (layoutMode < 1) {
            imageView.setImageResource(AppData.getInstance().isBackgroundMusicPlaying() ? R.drawable.music_on_icon : R.drawable.music_off_icon);
            return;
        }
        imageView.setImageResource(AppData.getInstance().isBackgroundMusicPlaying() ? R.drawable.music_on_icon_large : R.drawable.music_off_icon_large);
    }

    /**
     * Stops a partner download that is in progress. It flags the partner in isInterruptLoading,
     * removes it from the 'hotelsLoad' map and saves that, resets the status text and icon next to
     * the tapped view, cleans the partner's .sqlite entries from the system download manager, and
     * drops every tracked download whose key or description contains the id. It ends with a
     * stopped toast.
     */
    public final void removePartnerOffline(View view, String partnerId, HashMap loadsMap) {
        AppData.getInstance().isInterruptLoading.put(partnerId, Boolean.TRUE);
        loadsMap.remove(partnerId);
        PreferenceStore.instance.putJsonMap(loadsMap, "hotelsLoad");
        if (view != null) {
            ArrayList views = collectViews((View) view.getParent());
            int size = views.size();
            for (int i = 0; i < size; i++) {
                View child = (View) views.get(i);
                // The status views are found because their toString() text contains the id name,
                // not through findViewById, so only views under the tapped view's parent are
                // reset.
                if (child instanceof TextView && child.toString().contains("partnerOfflineText")) {
                    TextView textView = (TextView) child;
                    textView.setText(getString(R.string.partner_offline_not_downloaded));
                    textView.invalidate();
                    continue;
                }
                if (child instanceof ImageView && child.toString().contains("partnerOfflineImg")) {
                    ImageView imageView = (ImageView) child;
                    imageView.setImageResource(R.drawable.partner_offline_download_icon);
                    imageView.invalidate();
                }
            }
        }
        ArrayList<String> ids = new ArrayList<>();
        ids.add(partnerId);
        DMDownloadManager.getInstance().cleanSystemDM(ids, ".sqlite");
        Iterator<Map.Entry<String, IDownload>> iterator = DMDownloadManager.getInstance().getDownloads().entrySet()
                .iterator();
        // Uses iterator.remove, so entries can be dropped while the loop walks the downloads map.
        while (iterator.hasNext()) {
            Map.Entry<String, IDownload> entry = iterator.next();
            if (!entry.getValue().toString().contains(partnerId) && !entry.getKey().contains(partnerId)) {
                continue;
            }
            iterator.remove();
        }
        showToast(getResources().getString(R.string.partner_download_stopped));
    }

    /** The tag icons of a POI: each tag POI's tag picture, its title shown on a tap. */
    public final ArrayList<View> createTagViews(ViewGroup.LayoutParams params, List<Poi> tags) {
        ArrayList<View> views = new ArrayList<>();
        for (Object item : tags) {
            // the current database answers a tag id that names a node with the node: no tag picture
            if (!(item instanceof Poi) || ((Poi) item).getTagPic() == null) {
                continue;
            }
            Poi tag = (Poi) item;
            ImageView view = new ImageView(this);
            view.setImageDrawable(AppData.getInstance().getImageByName(tag.getTagPic(), view, this,
                    ResourcesCompat.getDrawable(getResources(), R.drawable.blank_placeholder, null), true));
            view.setTag(tag.getTitle());
            view.setContentDescription(tag.getTitle());
            view.setLayoutParams(params);
            view.setOnClickListener(new ActionBarClickListener(this, 1));
            views.add(view);
        }
        return views;
    }

    /**
     * Makes one thumbnail ImageView for each labelled image that has an image name. The
     * '-tablet.png' and '-mobile.png' suffixes become '-thumb.png', e.g. 'x-mobile.png' →
     * 'x-thumb.png'. The name goes into the tag and the content description, and the placeholder
     * shows until getImageByName fills the view. An item that throws is logged and skipped, so the
     * list can be shorter than the input.
     */
    public final ArrayList createImageViews(LinearLayout.LayoutParams params, ArrayList images) {
        ArrayList views = new ArrayList<>();
        int size = images.size();
        for (int i = 0; i < size; i++) {
            ILabelledImage image = (ILabelledImage) images.get(i);
            try {
                String img = image.getImg();
                if (img != null) {
                    ImageView view = new ImageView(this);
                    String thumbName = img.replace("-tablet.png", "-thumb.png").replace("-mobile.png", "-thumb.png");
                    AppData instance = AppData.getInstance();
                    Resources resources = getResources();
                    view.setImageDrawable(instance.getImageByName(thumbName, view, this,
                            ResourcesCompat.getDrawable(resources, R.drawable.blank_placeholder, null), true));
                    view.setTag(image.getName());
                    view.setContentDescription(image.getName());
                    view.setLayoutParams(params);
                    view.setOnClickListener(new ActionBarClickListener(this, 1));
                    views.add(view);
                }
            } catch (Exception e) {
                FileLogger.logErrorWithThrowable(TAG, "Exception!!!", e);
            }
        }
        return views;
    }

    /**
     * Draws bold text centred on a copy of text_icon_background and returns it as a drawable. The
     * colour is white on AnimatedIntro2Activity; otherwise it is the hotel toolbar icon colour
     * when hotel styling is on, with a '#' added if missing, and text_icon_color when not. The
     * size is textSizeBase × 1.9 dp on phones and × 1.3 dp on tablets; e.g. 50 on a phone gives 95
     * dp, converted with dpToPx.
     */
    public final BitmapDrawable createTextIcon(String text) {
        // copy(..., true) makes a mutable bitmap. A decoded resource bitmap is immutable, and a
        // Canvas on it would throw.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.text_icon_background).copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getResources().getColor(R.color.text_icon_color, getTheme()));
        if (this instanceof AnimatedIntro2Activity) {
            paint.setColor(Color.WHITE);
        } else {
            AppDataContainer container = AppData.getInstance().getContainer();
            if (container != null && container.hotelDAO != null && PreferenceStore.instance.isHotelStyleEnabled()) {
                String toolbarIconColor = container.hotelDAO.getToolbarIconColor();
                if (toolbarIconColor != null && !toolbarIconColor.isEmpty()) {
                    paint.setColor(Color.parseColor(!toolbarIconColor.startsWith("#") ? "#".concat(toolbarIconColor)
                            : toolbarIconColor));
                }
            }
        }
        paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        float scale = layoutSizeMode > 0 ? 1.3F : 1.9F;
        paint.setTextSize(dpToPx((int) (textSizeBase * scale)));
        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);
        int height = rect.height();
        // The x position centres a width 12 px wider than the measured text, which starts the text
        // 6 px further left. The baseline sits half the text height below the bitmap's centre, so
        // the glyphs appear centred vertically.
        int width = rect.width() + 12;
        new Canvas(bitmap)
                .drawText(text, bitmap.getWidth() / 2.0F - width / 2.0F, height / 2.0F + bitmap.getHeight() / 2.0F, paint);
        return new BitmapDrawable(getResources(), bitmap);
    }

    /**
     * Opens the comments grid for the day of a just-made comment. The just-made-comment marker is
     * cleared in finally, even when opening fails. The destination id is the second '_'-separated
     * part of the journal id, e.g. 'j_city42_x' gives 'city42'. The comment id is parsed as a
     * timestamp and passed through UserDb.getDateInUTC for the title and 'userPoiDate'. Any error,
     * such as a non-numeric id, is logged and no screen opens.
     */
    public final void openCommentInGrid(Comment commentCurrent) {
        try {
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date(commentCurrent.getDate()));
            String deviceId = commentCurrent.getDeviceId();
            String destinationId = commentCurrent.getJournalId().split("_")[1];
            int year = cal.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, so January is sent as '0' in 'journal_month'.
            int month = cal.get(Calendar.MONTH);
            // получаем дату в милисекундах
            long millis = UserDb.getDateInUTC(Long.parseLong(commentCurrent.getId()));
            Locale myLocale = Helper.getLocale(PreferenceStore.instance.getCurrentLanguage());
            String title = new SimpleDateFormat("d MMM yyyy, E", myLocale).format(new Date(millis));
            // Clears the capture guard, so the comment buttons on the grid screen respond again.
            mediaCaptureInProgress = false;
            Intent intentForChange = new Intent(this, HotelInfoPOICommentsGridActivity.class);
            Bundle bundleWithParam = new Bundle();
            bundleWithParam.putString("activityTitle", title);
            bundleWithParam.putLong("userPoiDate", millis);
            bundleWithParam.putString("deviceId", deviceId);
            bundleWithParam.putString("destinationId", destinationId);
            bundleWithParam.putString("jurnal_year", "" + year);
            bundleWithParam.putString("journal_month", "" + month);
            bundleWithParam.putBoolean("scrollToEnd", true);
            intentForChange.putExtras(bundleWithParam);
            startActivity(intentForChange);
            overridePendingTransition(0, 0);
        } catch (Exception e) {
            FileLogger.logErrorWithThrowable(TAG, "Exception!!!", e);
        } finally {
            AppData.getInstance().setJustMadeComment(null);
        }
    }

    /**
     * The three gallery getters return null when no background node is set or that node is not
     * loaded, so callers must fall back to their own colours.
     */
    public final String getGalleryBgColor() {
        if (backgroundNodeId != null) {
            Node nodeById = AppData.getInstance().getNodeById(backgroundNodeId);
            if (nodeById != null) {
                return nodeById.getGalleryBGColor();
            }
        }
        return null;
    }

    /**
     * Hides the panel state from callers when the hotel is set up with no toolbar, even though the
     * panel state itself was built.
     */
    public final BottomPanelsState getBottomPanelsState() {
        HotelInfoDocWrapper hotelDAO = AppData.getInstance().getHotelDAO();
        if (hotelDAO != null && hotelDAO.isNoToolbar()) {
            return null;
        }
        return bottomPanelsState;
    }

    public final String getGalleryFontColor() {
        if (backgroundNodeId != null) {
            Node nodeById = AppData.getInstance().getNodeById(backgroundNodeId);
            if (nodeById != null) {
                return nodeById.getGalleryFontColor();
            }
        }
        return null;
    }

    public final String getGalleryGradientBgColor() {
        if (backgroundNodeId != null) {
            Node nodeById = AppData.getInstance().getNodeById(backgroundNodeId);
            if (nodeById != null) {
                return nodeById.getGalleryGradientBGColor();
            }
        }
        return null;
    }

    /**
     * Adds 0.5 before truncating, so the result rounds to the nearest pixel; e.g. 6 dp at density
     * 2.625 is 15.75 + 0.5 → 16 px.
     */
    public int dpToPx(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5F);
    }

    /**
     * A session exists only while a client is connected; a null client also clears the cached
     * session. The first call after connecting creates the session with a TabsCallback and stores
     * a WeakReference to it in CoroutineHelpers.cachedReference, which does not keep the session
     * alive on its own.
     */
    public final CustomTabsSession getCustomTabsSession() {
        CustomTabsClient client = this.customTabsClient;
        if (client == null) {
            customTabsSession = null;
        } else if (customTabsSession == null) {
            CustomTabsSession session = customTabsSession = client.newSession(new TabsCallback());
            CoroutineHelpers.cachedReference = new WeakReference<>(session);
        }
        return customTabsSession;
    }

    /**
     * Picks the number of grid columns from orientation and device class, and computes each
     * column's width in px after spacing as (width − spacing) / count − spacing. For example, a
     * 1080 px portrait phone with spacingPx 16 gives (1080 − 16) / 1 − 16 = 1048. It also
     * refreshes the static displayMetrics.
     */
    public Tuning computeColumnLayout() {
        displayMetrics = getResources().getDisplayMetrics();
        Tuning params = new Tuning();
        // Orientation 1 is Configuration.ORIENTATION_PORTRAIT: one column on phones and two on
        // tablets. Landscape gets two and three.
        if (getResources().getConfiguration().orientation == 1) {
            if (layoutSizeMode == 0) {
                params.count = 1;
            } else {
                params.count = 2;
            }
        } else if (layoutSizeMode == 0) {
            params.count = 2;
        } else {
            params.count = 3;
        }
        float width = displayMetrics.widthPixels;
        float spacing = spacingPx;
        params.ratio = (width - spacing) / params.count - spacing;
        return params;
    }

    /**
     * Marks the offers root node with 'isOffersNode' and opens it through
     * AdvertisementManager.buildOffersNode. It returns false when the root id is empty or the node
     * is not loaded, and true once a screen has been started.
     */
    public final boolean openOffersRoot() {
        String offersRootNodeId = AppData.getInstance().getOffersRootNodeId();
        if (offersRootNodeId != null && !offersRootNodeId.isEmpty()) {
            Node nodeById = AppData.getInstance().getNodeById(offersRootNodeId);
            if (nodeById != null) {
                if (nodeById.getParams() == null) {
                    nodeById.setParams(new HashMap<>());
                }
                nodeById.getParams().put("isOffersNode", Boolean.TRUE);
                AdvertisementManager offersManager = AdvertisementManager.getInstance();
                startNodeActivity(offersManager.buildOffersNode(nodeById));
                return true;
            }
        }
        return false;
    }

    /**
     * Starts a 'photo', 'video' or 'audio' capture. When location permission is already granted
     * but location is off, and the user has not set 'hideGPSDialog', it first shows a two-button
     * dialog, saves the request in pendingActivity and pendingActionType, and returns;
     * MediaPickerClickListener mode 0 goes on from there. Without location permission no dialog is
     * shown and the capture goes ahead. Any other mediaType does nothing.
     */
    public final void handleMediaCapture(String mediaType, AGActionBarActivity activity) {
        if (hasPermissions(new String[]{"android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_COARSE_LOCATION"})) {
            // если GPS выключен - предлагаем включить, пока пользователь не отказался навсегда
            if (!AppState.instance.isLocationEnabled() && PreferenceStore.instance.getString2("hideGPSDialog") == null) {
                pendingActivity = activity;
                pendingActionType = mediaType;
                Dialog dialog = DialogManagerHolder.instance.createTwoButtonDialog(this, "", getString(R.string.location_off),
                        getString(R.string.location_settings), getString(R.string.dialog_cancel), new DialogClickListener(this, 2),
                        new MediaPickerClickListener(this, mediaType, activity, 0), R.layout.ag_dialog_buttons);
                dialog.setOnDismissListener(new GpsDialogDismissListener(dialog, 0));
                dialog.show();
                return;
            }
        }
        if ("photo".equals(mediaType)) {
            capturePhoto();
            return;
        }
        if ("video".equals(mediaType)) {
            captureVideo();
            return;
        }
        if ("audio".equals(mediaType)) {
            showAudioRecorder(activity);
        }
    }

    public final void hideFragmentPanel() {
        FrameLayout layout = (FrameLayout) findViewById(R.id.start_page_side_container);
        Fragment fragment = this.sideFragment;
        if (fragment != null && fragment.getView() != null && layout != null) {
            this.sideFragment.getView().setVisibility(View.GONE);
        }
    }

    /**
     * True when a destination is chosen but the in-memory container lacks something the screens
     * need: the container itself, its destination DAO, non-empty city media URLs, the POI tag
     * index (except for one fixed destination id), or the hotel DAOs when a hotel is chosen. With
     * no destination chosen it is always false. It is synchronized on the activity, like
     * setupBottomPanels. Callers add a 6-minute staleness test before they redirect.
     */
    public final synchronized boolean isDataIncomplete() {
        if (PreferenceStore.instance.getDestinationIdOrEmpty().isEmpty()) {
            return false;
        }
        return AppData.getInstance() == null
                || AppData.getInstance().getContainer() == null
                || AppData.getInstance().getContainer().destinationDAO == null
                || AppData.getInstance().getContainer().cityMediaUrls == null
                || AppData.getInstance().getContainer().cityMediaUrls.isEmpty()
                || (AppData.getInstance().getContainer().poiTagIndexDoc == null
                && !PreferenceStore.instance.getDestinationIdOrEmpty().equals("6013cb190c0ab3a3829adfdc"))
                || (PreferenceStore.instance.getHotelId() != null && AppData.getInstance().getContainer().hotelDAO == null)
                || (PreferenceStore.instance.getHotelId() != null && AppData.getInstance().getHotelDAO() == null);
    }

    /**
     * Creates an empty MediaStore image row, then launches the camera to fill it; the result comes
     * back through photoCaptureLauncher. A null insert shows an error toast. An exception stores a
     * Comment with id 'error' as the just-made comment. mediaCaptureInProgress stays true while
     * the camera is open and is reset on each failure path.
     */
    public final void capturePhoto() {
        try {
            mediaCaptureInProgress = true;
            AppData.getInstance().setJustMadeComment(null);
            ContentValues values = new ContentValues(1);
            values.put("mime_type", "image/jpeg");
            // The insert's result is assigned to the static photoUri and tested in the same
            // expression, so a failed insert leaves photoUri null.
            if ((photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)) == null) {
                mediaCaptureInProgress = false;
                showToast(getString(R.string.rss_load_error));
                return;
            }
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            // The camera app needs read and write access to the output URI to write into it.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // 'output' is MediaStore.EXTRA_OUTPUT: the camera app writes the full-size image to
            // this URI instead of returning a thumbnail.
            intent.putExtra("output", photoUri);
            photoCaptureLauncher.launch(intent);
        } catch (Exception e) {
            mediaCaptureInProgress = false;
            Comment comment = new Comment();
            comment.setId("error");
            AppData.getInstance().setJustMadeComment(comment);
            FileLogger.logErrorWithThrowable(TAG, "Exception!!!", e);
        }
    }

    /**
     * Same flow as capturePhoto, for video/mp4 through videoCaptureLauncher, with the same error
     * marker and guard resets.
     */
    public final void captureVideo() {
        try {
            mediaCaptureInProgress = true;
            AppData.getInstance().setJustMadeComment(null);
            ContentValues values = new ContentValues(1);
            values.put("mime_type", "video/mp4");
            if ((videoUri = getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values)) == null) {
                mediaCaptureInProgress = false;
                showToast(getString(R.string.rss_load_error));
                return;
            }
            Intent intent = new Intent("android.media.action.VIDEO_CAPTURE");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.putExtra("output", videoUri);
            videoCaptureLauncher.launch(intent);
        } catch (Exception e) {
            mediaCaptureInProgress = false;
            Comment comment = new Comment();
            comment.setId("error");
            AppData.getInstance().setJustMadeComment(comment);
            FileLogger.logErrorWithThrowable(TAG, "Exception!!!", e);
        }
    }

    public final void openMyVisitors() {
        Intent intent = new Intent(this, MyVisitorsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("edit_mode_key", false);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Decides which node's background the next screen uses. When the node has horizontal or
     * vertical backgrounds, or any gallery colour, the node itself is used; otherwise this
     * screen's backgroundNodeId, which may be null, is passed on. 'isOffersNode' is also set when
     * this is an offers screen or the node is the offers root, so the flag is passed down the
     * offers tree. The params map is created if missing.
     */
    public final void putBackgroundNodeParam(Node node) {
        String bgNodeId = backgroundNodeId;
        if (hasHorizontalBackground(node) || hasVerticalBackground(node)) {
            bgNodeId = node.getId();
        }
        if (node.getGalleryBGColor() != null || node.getGalleryFontColor() != null
                || node.getGalleryGradientBGColor() != null) {
            bgNodeId = node.getId();
        }
        if (node.getParams() == null) {
            node.setParams(new HashMap<>());
        }
        node.getParams().put("backgroundNodeId", bgNodeId);
        if (!isOffersNode && !node.getId().equals(AppData.getInstance().getOffersRootNodeId())) {
            return;
        }
        node.getParams().put("isOffersNode", Boolean.TRUE);
    }

    /**
     * Flips the global playing flag, posts a PlaybackEvent tagged 'poi', then refreshes the
     * toolbar icon to match the new flag.
     */
    public final void toggleBackgroundMusic() {
        AppData.getInstance().setBackgroundMusicPlaying(!AppData.getInstance().isBackgroundMusicPlaying());
        AudioEvents.getInstance().post(new PlaybackEvent("poi"));
        updateBackgroundMusicIcon();
    }

    /**
     * Shows the external-booking toolbar item only when the hotel params' 'externalRefType' equals
     * one specific value. Concatenating with "" turns a missing value into the text 'null', which
     * never matches. This method only shows the item and never hides it.
     */
    public final void showAirbnbButton(AppDataContainer container) {
        try {
            HotelInfoDoc hotelInfoDoc = container.hotelInfoDoc;
            if (hotelInfoDoc != null && hotelInfoDoc.params != null
                    && ("" + container.hotelInfoDoc.params.get("externalRefType")).equals("airbnb")) {
                LinearLayout airbnbLayout = (LinearLayout) findViewById(R.id.toolbar_bnb_layout);
                if (airbnbLayout != null) {
                    airbnbLayout.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            FileLogger.logErrorWithThrowable(TAG, "Exception!!!", e);
        }
    }

    /**
     * On tablets it makes the expand card 60 dp tall, with spacingPx margins on three sides and no
     * bottom margin, and sets the preview text to 26 sp (24 on small tablets). On phones it only
     * clears the bottom margin. It is skipped on the start page. It reads the static
     * displayMetrics and spacingPx that onCreate sets.
     */
    public final void adjustCardLayout() {
        if (!(this instanceof HotelInfoStartPageActivity)) {
            CardView card = (CardView) findViewById(R.id.expand_card);
            if (card != null) {
                ViewGroup.LayoutParams layoutParams = card.getLayoutParams();
                if (layoutSizeMode > 0) {
                    card.getLayoutParams().height = (int) (displayMetrics.density * 60.0F);
                    if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) layoutParams;
                        params.leftMargin = spacingPx;
                        params.topMargin = spacingPx;
                        params.rightMargin = spacingPx;
                        params.bottomMargin = 0;
                        card.requestLayout();
                    }
                    TextView cardText = (TextView) findViewById(R.id.preview_card_text);
                    cardText.setTextSize(26.0F);
                    if (layoutSizeMode == 1) {
                        cardText.setTextSize(24.0F);
                    }
                } else if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                    ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin = 0;
                    card.requestLayout();
                }
            }
        }
    }

    /**
     * Lays out the top toolbar for this screen and sets its title. It shows or hides each section
     * from the show* flags and the screen type, applies hotel colours when a hotel is chosen, and
     * enlarges icons on tablets. It then adds up the dp width of the visible icons to cap the
     * title width and picks the text size. Marker titles may be replaced by a partner's stored
     * name, and an empty title falls back to the hotel name. Finally fitTitleText shrinks long
     * titles.
     */
    public final void updateToolbarTitle(String title) {
        String titleText = title;
        if (displayMetrics == null) {
            displayMetrics = getResources().getDisplayMetrics();
        }
        DisplayMetrics metrics = displayMetrics;
        // Screen width in dp, e.g. 1080 px at density 2.625 is about 411 dp.
        float screenWidthDp = metrics.widthPixels / metrics.density;
        LinearLayout leftTopToolbar = (LinearLayout) findViewById(R.id.toolbar_left_top);
        if (leftTopToolbar != null) {
            leftTopToolbar.setBackgroundResource(R.drawable.toolbar_background);
        }
        ImageView searchIcon = (ImageView) findViewById(R.id.toolbar_search_icon);
        float titleMarginDp;
        // Left margin for the title on the city entry screen: 10, 14 or 18 dp by device class. It
        // also feeds the cap on the title width below.
        if (layoutSizeMode == 1) {
            titleMarginDp = 14.0F;
        } else if (layoutSizeMode == 2) {
            titleMarginDp = 18.0F;
        } else {
            titleMarginDp = 10.0F;
        }
        String fdpHotelId = PreferenceStore.instance.getFdpHotelId();
        String hotelId = PreferenceStore.instance.getHotelId();
        boolean isCityEnter = this instanceof HotelInfoHotelAndCityEnterActivity;
        if (isCityEnter) {
            if (searchIcon != null) {
                searchIcon.setVisibility(View.GONE);
            }
            titleView = (TextView) findViewById(R.id.toolbar_title);
            ((ViewGroup.MarginLayoutParams) titleView.getLayoutParams()).leftMargin = (int) (displayMetrics.density
                    * titleMarginDp);
        } else {
            titleView = (TextView) findViewById(R.id.toolbar_title);
        }
        View refreshButton = findViewById(R.id.toolbar_refresh_button);
        refreshButtonView = refreshButton;
        if (refreshButton != null) {
            refreshButton.setOnClickListener(new ActionBarClickListener(this, 2));
        }
        if (BeaconRegistry.isEnabled()) {
            updateBeaconVisibility();
        }
        LinearLayout bottomFooterToolbar = (LinearLayout) findViewById(R.id.toolbar_filter_layout);
        if (bottomFooterToolbar != null) {
            if (showFilterButton) {
                bottomFooterToolbar.setVisibility(View.VISIBLE);
                bottomFooterToolbar.setBackgroundResource(R.drawable.toolbar_background);
            } else {
                bottomFooterToolbar.setVisibility(View.GONE);
            }
        }
        ImageView filterIcon = (ImageView) findViewById(R.id.toolbar_filter_icon);
        LinearLayout messagesToolbar = (LinearLayout) findViewById(R.id.toolbar_messages_layout);
        if (messagesToolbar != null) {
            if (this instanceof CustomHolderMessagesActivity) {
                messagesToolbar.setVisibility(View.VISIBLE);
                messagesToolbar.setBackgroundResource(R.drawable.toolbar_background);
            } else {
                messagesToolbar.setVisibility(View.GONE);
            }
        }
        LinearLayout bottomToolbar = (LinearLayout) findViewById(R.id.toolbar_bottom_layout);
        if (bottomToolbar != null) {
            if (showFooterPanel) {
                bottomToolbar.setVisibility(View.VISIBLE);
                bottomToolbar.setBackgroundResource(R.drawable.toolbar_background);
            } else {
                bottomToolbar.setVisibility(View.GONE);
            }
        }
        AppDataContainer container = AppData.getInstance().getContainer();
        if (container != null) {
            HotelInfoDoc hotelInfoDoc = container.hotelInfoDoc;
            if (hotelInfoDoc != null && hotelInfoDoc.params != null) {
                showAirbnbButton(container);
            }
        }
        LinearLayout miniPlayerLayout = (LinearLayout) findViewById(R.id.toolbar_mini_player);
        if (showFloatingAction && miniPlayerLayout != null) {
            miniPlayerLayout.setVisibility(View.VISIBLE);
        }
        LinearLayout layout = (LinearLayout) findViewById(R.id.toolbar_menu_layout);
        menuLayout = layout;
        if (layout != null) {
            if (showLeftPanel) {
                layout.setVisibility(View.VISIBLE);
                menuLayout.setBackgroundResource(R.drawable.toolbar_background);
            } else {
                layout.setVisibility(View.GONE);
            }
            menuIconView = (ImageView) findViewById(R.id.toolbar_menu_icon);
        }
        // Hotel colours are applied only when a hotel is chosen and layoutMode is neither 1 nor 2.
        if (PreferenceStore.instance.getHotelId() != null) {
            if (layoutMode != 1 && layoutMode != 2) {
                applyToolbarColors();
            }
        }
        // на больших экранах увеличиваем размер иконок и отступы
        if (baseIconSize > 48.0F && layoutMode < 1 && !(this instanceof AnimatedIntro2Activity)) {
            // Reached only when onCreate raised baseIconSize to 80. At density 2.0 an icon becomes
            // 160 px with 52 px padding, and the search icon gets 46 px top and bottom.
            int iconSizePx = (int) (baseIconSize * displayMetrics.density);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(iconSizePx, iconSizePx);
            int padding = (int) (basePadding * displayMetrics.density);
            if (menuIconView != null) {
                menuIconView.setLayoutParams(params);
                menuIconView.setPadding(padding, padding, padding, padding);
            }
            if (searchIcon != null) {
                searchIcon.setLayoutParams(params);
                int smallPadding = (int) (padding * 0.9F);
                searchIcon.setPadding(padding, smallPadding, padding, smallPadding);
            }
            ImageView messagesIcon = (ImageView) findViewById(R.id.toolbar_messages_icon);
            if (messagesIcon != null) {
                messagesIcon.setLayoutParams(params);
                int smallPadding = (int) (padding * 0.9F);
                messagesIcon.setPadding(smallPadding, smallPadding, smallPadding, smallPadding);
            }
            ImageView bottomIcon = (ImageView) findViewById(R.id.toolbar_bottom_icon);
            if (bottomIcon != null) {
                bottomIcon.setLayoutParams(params);
                int smallPadding = (int) (padding * 0.9F);
                bottomIcon.setPadding(smallPadding, smallPadding, smallPadding, smallPadding);
            }
            ImageView airbnbIcon = (ImageView) findViewById(R.id.toolbar_bnb_icon);
            if (airbnbIcon != null) {
                airbnbIcon.setLayoutParams(params);
                int smallPadding = (int) (padding * 0.9F);
                airbnbIcon.setPadding(smallPadding, smallPadding, smallPadding, smallPadding);
            }
            ImageView musicIcon = (ImageView) findViewById(R.id.toolbar_music_icon);
            if (musicIcon != null) {
                musicIcon.setLayoutParams(params);
                float paddingF = padding;
                int smallPadding = (int) (paddingF * 0.9F);
                musicIcon.setPadding(smallPadding, (int) (paddingF * 0.95F), smallPadding, (int) (paddingF * 0.85F));
            }
            if (filterIcon != null) {
                filterIcon.setLayoutParams(params);
                int smallPadding = (int) (padding * 0.8F);
                filterIcon.setPadding(smallPadding, smallPadding, smallPadding, smallPadding);
            }
        }
        // считаем ширину, занятую иконками тулбара
        float iconSize = baseIconSize;
        float usedWidthDp;
        // Each visible icon takes baseIconSize. The search icon counts only outside the city entry
        // screen.
        if (!isCityEnter && searchIcon != null) {
            usedWidthDp = iconSize;
        } else {
            usedWidthDp = 0.0F;
        }
        if (showFooterPanel) {
            usedWidthDp += iconSize;
        }
        if (showLeftPanel) {
            usedWidthDp += iconSize;
        }
        if (showFilterButton && filterIcon != null) {
            usedWidthDp += iconSize;
        }
        if (showFloatingAction) {
            usedWidthDp += iconSize;
        }
        LinearLayout airbnbLayout = (LinearLayout) findViewById(R.id.toolbar_bnb_layout);
        if (airbnbLayout != null && airbnbLayout.getVisibility() == View.VISIBLE) {
            usedWidthDp += baseIconSize;
        }
        TextView title1 = titleView;
        if (title1 != null) {
            String partnerTitle = "";
            title1.setText("");
            // Worked example: a 411 dp wide screen with search, footer and left panel at 48 dp
            // each uses 144 dp, leaving 267. With basePadding 5 and a margin of 10, the title may
            // take 267 − 10 − 10 = 247 dp, which is 648 px at density 2.625.
            float freeWidthDp = screenWidthDp - usedWidthDp;
            float maxTitleWidthDp = freeWidthDp - basePadding * 2.0F - titleMarginDp;
            // On the messages screen the cap also subtracts the messages icon's layout width and
            // four paddings, all in px.
            if (this instanceof CustomHolderMessagesActivity) {
                ImageView messagesIcon = (ImageView) findViewById(R.id.toolbar_messages_icon);
                int maxWidth = (int) ((freeWidthDp - titleMarginDp) * displayMetrics.density
                        - messagesIcon.getLayoutParams().width - basePadding * 4.0F * displayMetrics.density);
                titleView.setMaxWidth(maxWidth);
            } else {
                titleView.setMaxWidth((int) (maxTitleWidthDp * displayMetrics.density));
            }
            if (layoutSizeMode == 2) {
                titleView.setTextSize(28.0F);
                if (isCityEnter) {
                    titleView.setTextSize(32.0F);
                }
            } else if (layoutSizeMode == 1) {
                titleView.setTextSize(24.0F);
                if (isCityEnter) {
                    titleView.setTextSize(28.0F);
                }
            } else if (isCityEnter) {
                titleView.setTextSize(20.0F);
            }
            if (title != null && !title.isEmpty()) {
                // A title equal to the second fixed marker string becomes the first. Either marker
                // then shows field 0 of the current partner's partnersData record, when the FDP
                // hotel id matches the current hotel and is not 'noFDPForever'. Otherwise the
                // marker text itself is shown. An unreadable record leaves an empty title.
                // Newlines become spaces.
                if (!title.equals("app-one.example") && title.equals("app-two.example")) {
                    titleText = "app-one.example";
                }
                HashMap partnersMap = PreferenceStore.instance.getStringMap("partnersData");
                if (!titleText.equals("app-one.example") && !titleText.equals("app-two.example")) {
                    titleView.setText(titleText.replace("\n", " "));
                } else if (fdpHotelId != null && !fdpHotelId.equals("noFDPForever") && hotelId != null
                        && hotelId.equals(fdpHotelId)) {
                    String partnerData = (String) partnersMap.get(fdpHotelId);
                    if (partnerData != null) {
                        try {
                            partnerTitle = partnerData.split("@@")[0];
                        } catch (Exception e) {
                            FileLogger.logErrorWithThrowable(TAG, "Exception!!!", e);
                        }
                    }
                    titleView.setText(partnerTitle.replace("\n", " "));
                } else {
                    titleView.setText(titleText.replace("\n", " "));
                }
            } else if (!(this instanceof WebActivityBackOffice)) {
                String hotelName = PreferenceStore.instance.getHotelName();
                if (hotelName != null && !hotelName.isEmpty()) {
                    titleView.setText(hotelName);
                }
            }
        }
        // fitTitleText runs on every screen except the city entry screen, which gets it only when
        // it shows the FDP partner's name.
        if (!isCityEnter || fdpHotelId != null && !fdpHotelId.equals("noFDPForever") && hotelId != null
                && hotelId.equals(fdpHotelId)) {
            fitTitleText();
        }
    }

    /**
     * Compares free storage with the hotel's media size, both in MiB (1 MiB = 1,048,576 bytes),
     * and shows one of three dialogs. A download confirmation appears when at least 20 MiB would
     * remain, a space-low notice when 0 to 19 would remain, and a space-missing notice otherwise.
     * The media size defaults to 50 MiB when it cannot be read. For example, 120 MiB free with 90
     * MiB of media leaves 30, so the confirmation appears.
     */
    public final void showOfflineLoadDialog() {
        int freeSpaceMb = (int) (new File(AppState.getStoragePath()).getFreeSpace() / 1.048576E06F);
        long mediaSizeMb = 50L;
        try {
            mediaSizeMb = (long) (AppData.getInstance().getContainer().hotelDAO.getMediaSize() / 1.048576E06F);
        } catch (Exception ignored) {
        }
        long spaceLeftMb = freeSpaceMb - mediaSizeMb;
        DialogManager dm = DialogManagerHolder.instance;
        if (spaceLeftMb >= 20L) {
            String sizes = getString(R.string.offline_sizes, mediaSizeMb + "", freeSpaceMb + "");
            String question = getString(R.string.offline_download_question);
            Dialog dialog = dm.createTwoButtonDialog(this, getString(R.string.download_title), question + "\n\n" + sizes,
                    getString(R.string.dialog_ok), getString(android.R.string.cancel), new AGActionBarDialogListener(this, 1),
                    new DialogClickListener2(7), R.layout.ag_dialog_custom_buttons);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } else if (spaceLeftMb >= 0L) {
            String message = getString(R.string.offline_space_low, mediaSizeMb + "", freeSpaceMb + "");
            Dialog dialog = dm.createOneButtonDialog(this, getString(R.string.download_title), message,
                    getString(android.R.string.cancel), new DialogClickListener2(7));
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } else {
            String message = getString(R.string.offline_space_missing, mediaSizeMb + "", freeSpaceMb + "");
            Dialog dialog = dm.createOneButtonDialog(this, getString(R.string.download_title), message,
                    getString(android.R.string.cancel), new DialogClickListener2(7));
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    /**
     * Adds the recorder panel on top of the window's decor view and starts an AudioRecorder whose
     * RecordingCallback receives the given context. There is one panel per activity: when
     * recordingCard is already set, the method only clears the capture guard. The stop button
     * starts disabled and its click calls setRecording(false). The help icon uses
     * ActionBarClickListener mode 0. Any failure resets mediaCaptureInProgress.
     */
    public final void showAudioRecorder(Context context) {
        if (this.recordingCard != null) {
            mediaCaptureInProgress = false;
            return;
        }
        View decorView = getWindow().getDecorView();
        if (decorView instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) decorView;
            try {
                View view = LayoutInflater.from(this).inflate(R.layout.panel_sound_recorder, null);
                if (view == null) {
                    mediaCaptureInProgress = false;
                    return;
                }
                if ((this.recordingCard = (CardView) view.findViewById(R.id.panel_sound_recorder_card)) != null) {
                    view.bringToFront();
                    group.addView(view);
                    // The params class follows the decor view's type, so the card is centred
                    // whether the decor view is a RelativeLayout or not.
                    if (decorView instanceof RelativeLayout) {
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        params.addRule(RelativeLayout.CENTER_IN_PARENT);
                        this.recordingCard.setLayoutParams(params);
                    } else {
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        params.gravity = Gravity.CENTER;
                        this.recordingCard.setLayoutParams(params);
                    }
                    ImageView firstIcon = (ImageView) view.findViewById(R.id.panel_sound_recorder_blink_icon);
                    ImageView secondIcon = (ImageView) view.findViewById(R.id.panel_sound_recorder_static_icon);
                    recordingTimer = (Chronometer) view.findViewById(R.id.panel_sound_recorder_chrono);
                    (recordingStopButton = (ImageButton) view.findViewById(R.id.panel_sound_recorder_button)).setEnabled(false);
                    ImageView closeIcon = (ImageView) view.findViewById(R.id.img_button_prokatise_help);
                    closeIcon.setImageResource(R.drawable.ic_baseline_help_outline_red_24);
                    // The blink and static icon resources are set only the first time in this
                    // activity.
                    if (!recordIconsSet) {
                        firstIcon.setImageResource(R.drawable.recorder_blink_icon);
                        secondIcon.setImageResource(R.drawable.recorder_static_icon);
                        recordIconsSet = true;
                    }
                    AudioRecorder controller = new AudioRecorder(this, firstIcon, secondIcon, null);
                    recordingController = controller;
                    controller.listener = new RecordingCallback(this, context);
                    controller.start();
                    recordingStopButton.setOnClickListener(v -> controller.setRecording(false));
                    closeIcon.setOnClickListener(new ActionBarClickListener(this, 0));
                }
                if (this.recordingCard != null) {
                    this.recordingCard.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                mediaCaptureInProgress = false;
                FileLogger.logErrorWithThrowable(TAG, "Exception!!!", e);
            }
            return;
        }
        mediaCaptureInProgress = false;
    }

    /**
     * Shows the saved download progress of the current city and hotel. Each percent is parsed from
     * 'citiesViewMode' or 'hotelsLoad'; a missing or non-numeric value counts as -1, and nothing
     * is shown when both are -1. When both are known, a two-line info dialog appears, except for
     * one fixed city id where only the hotel line is shown. Otherwise the single known value is
     * shown. '%' is added after formatting.
     */
    public void explainLoad(View v) {
        int cityPercents = -1;
        int hotelPercents = -1;
        String previewCityText;
        String previewHotelText;
        String previewTitleText;

        try {
            String currentCityId = PreferenceStore.instance.getDestinationIdOrEmpty();
            try {
                String value = (String) PreferenceStore.instance.getStringMap("citiesViewMode").get(currentCityId);
                Objects.requireNonNull(value);
                cityPercents = Integer.parseInt(value);
            } catch (Exception ignored) {
            }
            try {
                String value = (String) PreferenceStore.instance.getStringMap("hotelsLoad")
                        .get(PreferenceStore.instance.getHotelId());
                Objects.requireNonNull(value);
                hotelPercents = Integer.parseInt(value);
            } catch (Exception ignored) {
            }

            if (cityPercents == -1 && hotelPercents == -1) {
                return;
            }

            previewTitleText = String.format(ResourceProvider.getInstance()
                    .getPackageLocaleResource(getApplicationContext(), R.string.download_progress_title));
            previewCityText = String.format(ResourceProvider.getInstance()
                    .getPackageLocaleResource(getApplicationContext(), R.string.download_progress_city), "" + cityPercents);
            previewHotelText = String.format(ResourceProvider.getInstance()
                    .getPackageLocaleResource(getApplicationContext(), R.string.download_progress_hotel), "" + hotelPercents);

            DialogManager dm = DialogManagerHolder.instance;
            if (cityPercents > -1 && hotelPercents > -1) {
                if (!currentCityId.equals("6013cb190c0ab3a3829adfdc")) {
                    dm.createInfoDialog(v.getContext(), previewCityText.concat("%"), previewHotelText.concat("%"),
                            previewTitleText).show();
                } else {
                    dm.createOneButtonDialog(v.getContext(), previewHotelText.concat("%"), previewTitleText, "", null)
                            .show();
                }
            } else if (cityPercents > -1) {
                dm.createOneButtonDialog(v.getContext(), previewCityText.concat("%"), previewTitleText, "", null).show();
            } else {
                dm.createOneButtonDialog(v.getContext(), previewHotelText.concat("%"), previewTitleText, "", null).show();
            }
        } catch (Exception e) {
            FileLogger.logErrorWithThrowable(TAG, "Exception!!", e);
        }
    }

    /**
     * Shrinks a title that does not fit. On phones it resets to 16 sp on one line and drops to 13
     * sp on two lines when the measured text plus 5 px exceeds the title's max width. Small
     * tablets drop to 19 sp, and large ones to 24 sp, which are measured against the layout width.
     * Empty titles are left alone. It needs titleView to be set, which updateToolbarTitle does.
     */
    public final void fitTitleText() {
        if (layoutSizeMode == 0 && !titleView.getText().toString().isEmpty()) {
            titleView.setTextSize(16.0F);
            titleView.setMaxLines(1);
            Paint paint = new Paint();
            paint.setTextSize(titleView.getTextSize());
            if (titleView.getMaxWidth() < paint.measureText(titleView.getText().toString()) + 5.0F) {
                titleView.setTextSize(13.0F);
                titleView.setMaxLines(2);
            }
        } else if (!titleView.getText().toString().isEmpty()) {
            if (layoutSizeMode == 1) {
                Paint paint = new Paint();
                paint.setTextSize(titleView.getTextSize());
                if (titleView.getMaxWidth() < paint.measureText(titleView.getText().toString()) + 5.0F) {
                    titleView.setTextSize(19.0F);
                    titleView.setMaxLines(2);
                }
            } else if (layoutSizeMode == 2) {
                Paint paint = new Paint();
                paint.setTextSize(titleView.getTextSize());
                if (titleView.getLayoutParams().width < paint.measureText(titleView.getText().toString()) + 5.0F) {
                    titleView.setTextSize(24.0F);
                    titleView.setMaxLines(2);
                }
            }
        }
    }

    /**
     * Saves the listener under a 16-bit request code, then either asks the system, whose answer
     * arrives in onRequestPermissionsResult, or calls onPermissionsGranted at once when every
     * permission is already held. Two listeners whose hashes fold to the same code replace each
     * other in permissionCallbacks.
     */
    public final void requestPermissionsIfNeeded(String[] permissions, PermissionRequestListener listener) {
        if (permissions != null && permissions.length != 0) {
            new StringBuilder(permissions.length * 30);
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
            }
        }
        // The listener's hash has its high and low halves XORed together, e.g. 0x12345678 gives
        // (0x12345678 ^ 0x1234) & 0xffff = 0x444C.
        int hashCode = listener.hashCode();
        // код запроса должен уместиться в 16 бит
        int requestCode = (hashCode ^ hashCode >> 16) & 0xffff;
        permissionCallbacks.put(requestCode, listener);
        if (!hasPermissions(permissions)) {
            ActivityCompat.requestPermissions(this, permissions, requestCode);
            return;
        }
        listener.onPermissionsGranted();
    }

    /**
     * Returns to the root screen in a fresh task: the start page when no destination is chosen,
     * otherwise the city entry screen. Outside the start and intro screens it first checks for
     * incomplete data that is more than 6 minutes (360,000 ms) older than the last container fill,
     * and in that case goes to the start page with CLEAR_TOP instead. A stored fill time of 0
     * skips that redirect.
     */
    public void goHome(View view) {
        if (!(this instanceof HotelInfoStartPageActivity) && !(this instanceof HotelInfoIntroActivity) && isDataIncomplete()) {
            long currentTimeStamp = System.currentTimeMillis();
            if (PreferenceStore.instance.getLastFillAppContainerTime() > 0L
                    && currentTimeStamp - PreferenceStore.instance.getLastFillAppContainerTime() > 360000L) {
                Intent intent = new Intent(this, HotelInfoStartPageActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                return;
            }
        }
        Intent intent;
        if (PreferenceStore.instance.getDestinationId() == null) {
            intent = new Intent(this, HotelInfoStartPageActivity.class);
        } else {
            intent = new Intent(this, HotelInfoHotelAndCityEnterActivity.class);
        }
        // NEW_TASK together with CLEAR_TASK removes every activity in the task, so back does not
        // return to earlier screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    public void goToChat(View view) {
        Intent intentForChange = new Intent(this, ChatStartActivity.class);
        startActivity(intentForChange);
    }

    /**
     * Opens the hotel's news node when it is configured and loaded. A configured id whose node is
     * not loaded does nothing. A missing document or id shows a not-found toast and rebuilds the
     * bottom panels. An empty id with the document present does neither.
     */
    public void goToNewsNode(View v) {
        AppDataContainer appContainer = AppData.getInstance().getContainer();
        if (appContainer != null && appContainer.hotelInfoDoc != null && appContainer.hotelInfoDoc.newsNodeId != null
                && !appContainer.hotelInfoDoc.newsNodeId.isEmpty()) {
            String newsNodeId = appContainer.hotelInfoDoc.newsNodeId;
            Node node = AppData.getInstance().getNodeById(newsNodeId);
            if (node == null) {
                return;
            }
            startNodeActivity(node);
            return;
        }
        if (appContainer != null && (appContainer.hotelInfoDoc == null || appContainer.hotelInfoDoc.newsNodeId == null)) {
            showToast(getResources().getString(R.string.city_not_found));
            setupBottomPanels(null);
        }
    }

    /**
     * Opens the hotel's share-with node. If it is not loaded yet, the offers tree is built from
     * the offers root and the lookup is repeated. A node with a location also becomes the current
     * sub-destination. Info nodes that come from an attachment open HotelInfoInformationActivity
     * on document 0; other nodes get background params and open through startNodeActivity. Missing
     * configuration is handled as in goToNewsNode.
     */
    public void goToNodeShareWith(View v) {
        AppDataContainer appContainer = AppData.getInstance().getContainer();
        if (appContainer != null && appContainer.hotelInfoDoc != null && appContainer.hotelInfoDoc.shareWithNodeId != null
                && !appContainer.hotelInfoDoc.shareWithNodeId.isEmpty()) {
            String shareWithNodeId = appContainer.hotelInfoDoc.shareWithNodeId;
            Node node = AppData.getInstance().getNodeById(shareWithNodeId);
            if (node == null) {
                // узел еще не построен - строим дерево предложений и ищем снова
                AdvertisementManager offersManager = AdvertisementManager.getInstance();
                Node offersRoot = AppData.getInstance().getNodeById(AppData.getInstance().getOffersRootNodeId());
                offersManager.buildOffersNode(offersRoot);
                node = AppData.getInstance().getNodeById(shareWithNodeId);
            }
            if (node == null) {
                return;
            }
            if (node.getLocation() != null) {
                AppData.getInstance().setCurrentSubDestinationId(shareWithNodeId);
            }

            HashMap params = new HashMap<>();
            HashMap<String, Object> nodeParams = new HashMap<>();

            if (node.getParams() == null) {
                node.setParams(nodeParams);
            }

            if (IHotelNode.NODE_TYPE.INFO.name().equals(node.getType()) && node.isFromAttachment()) {
                params.put("nodeId", node.getId());
                params.put("documentNumber", "0");
                params.put("activityTitle", node.getName());
                openActivityNode(".hotels.HotelInfoInformationActivity", params);
                return;
            }
            putBackgroundNodeParam(node);
            startNodeActivity(node);
            return;
        }
        if (appContainer != null && (appContainer.hotelInfoDoc == null || appContainer.hotelInfoDoc.shareWithNodeId == null)) {
            showToast(getResources().getString(R.string.city_not_found));
            setupBottomPanels(null);
        }
    }

    public void goToPartnersHistoryActivity(View view) {
        Intent intentForChange = new Intent(this, HotelInfoPartnersHistoryActivity.class);
        startActivity(intentForChange);
    }

    public void goToSubsPayWall2Activity(View view) {
        Intent intentForChange = new Intent(this, SubsPayWall2Activity.class);
        startActivity(intentForChange);
    }

    /**
     * Sets the toolbar image at most once per activity from IconProvider.getIcon. After a null
     * icon toolbarIconSet stays false, so a later onStart tries again.
     */
    public final void loadToolbarImage() {
        ImageView toolbarImage = (ImageView) findViewById(R.id.toolbar_image);
        if (toolbarImage != null && !toolbarIconSet && this instanceof IconProvider) {
            Drawable icon = ((IconProvider) this).getIcon();
            if (icon != null) {
                toolbarImage.setImageDrawable(icon);
                toolbarIconSet = true;
            }
        }
    }

    /**
     * Applies the hotel's bar colours. The route toolbar gets the background colour, and each
     * toolbar section becomes transparent with the toolbar_button_foreground overlay; then every
     * known toolbar icon and label is tinted with the icon colour. Both colours must be non-empty
     * or nothing changes. The two parts sit in separate try blocks, so an unparseable background
     * colour still lets the tinting run.
     */
    public final void applyToolbarColors() {
        String toolbarBackgroundColor = AppData.getInstance().getBarsBackColor();
        String toolbarIconColor = AppData.getInstance().getBarsIconsColor();

        if (toolbarIconColor != null && !toolbarIconColor.isEmpty() && toolbarBackgroundColor != null
                && !toolbarBackgroundColor.isEmpty()) {
            // Цвет фона тулбаров
            try {
                // The sections are restyled only when the route toolbar exists on this screen.
                RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.route_detail_toolbar);
                if (relativeLayout != null) {
                    relativeLayout.setBackgroundColor(Color.parseColor(toolbarBackgroundColor));
                    LinearLayout leftTopToolbar = (LinearLayout) findViewById(R.id.toolbar_left_top);
                    LinearLayout rightTopToolbar = (LinearLayout) findViewById(R.id.toolbar_right_top);
                    LinearLayout invToolbar = (LinearLayout) findViewById(R.id.toolbar_bnb_layout);
                    LinearLayout centerTopToolbar = (LinearLayout) findViewById(R.id.toolbar_center_top);
                    LinearLayout centerTopMiniPlayer = (LinearLayout) findViewById(R.id.toolbar_mini_player);
                    LinearLayout oldLeftButton = (LinearLayout) findViewById(R.id.toolbar_refresh_button);
                    LinearLayout bottomFooterToolbar = (LinearLayout) findViewById(R.id.toolbar_filter_layout);
                    LinearLayout bottomToolbar = (LinearLayout) findViewById(R.id.toolbar_bottom_layout);
                    LinearLayout leftPanelToolbar = (LinearLayout) findViewById(R.id.toolbar_menu_layout);
                    LinearLayout bottomMessagesToolbar = (LinearLayout) findViewById(R.id.toolbar_messages_layout);
                    if (leftTopToolbar != null) {
                        leftTopToolbar.setBackgroundColor(Color.TRANSPARENT);     // Фон - прозрачный
                        leftTopToolbar.setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.toolbar_button_foreground, getTheme()));
                    }
                    if (rightTopToolbar != null) {
                        rightTopToolbar.setBackgroundColor(Color.TRANSPARENT);     // Фон - прозрачный
                        rightTopToolbar.setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.toolbar_button_foreground, getTheme()));
                    }
                    if (invToolbar != null) {
                        invToolbar.setBackgroundColor(Color.TRANSPARENT);     // Фон - прозрачный
                        invToolbar.setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.toolbar_button_foreground, getTheme()));
                    }
                    if (centerTopMiniPlayer != null) {
                        centerTopMiniPlayer.setBackgroundColor(Color.TRANSPARENT);     // Фон - прозрачный
                        centerTopMiniPlayer.setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.toolbar_button_foreground, getTheme()));
                    }
                    if (oldLeftButton != null) {
                        oldLeftButton.setBackgroundColor(Color.TRANSPARENT);     // Фон - прозрачный
                        oldLeftButton.setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.toolbar_button_foreground, getTheme()));
                    }
                    if (bottomFooterToolbar != null) {
                        bottomFooterToolbar.setBackgroundColor(Color.TRANSPARENT);     // Фон - прозрачный
                        bottomFooterToolbar.setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.toolbar_button_foreground, getTheme()));
                    }
                    if (bottomToolbar != null) {
                        bottomToolbar.setBackgroundColor(Color.TRANSPARENT);     // Фон - прозрачный
                        bottomToolbar.setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.toolbar_button_foreground, getTheme()));
                    }
                    if (leftPanelToolbar != null) {
                        leftPanelToolbar.setBackgroundColor(Color.TRANSPARENT);     // Фон - прозрачный
                        leftPanelToolbar.setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.toolbar_button_foreground, getTheme()));
                    }
                    if (bottomMessagesToolbar != null) {
                        bottomMessagesToolbar.setBackgroundColor(Color.TRANSPARENT);     // Фон - прозрачный
                        bottomMessagesToolbar.setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.toolbar_button_foreground, getTheme()));
                    }
                }
            } catch (Exception e) {
                FileLogger.logErrorWithThrowable(TAG, "Exception!!!", e);
            }

            try {
                ImageView imgSearchText = (ImageView) findViewById(R.id.toolbar_search_icon);
                if (imgSearchText != null) {
                    imgSearchText.setColorFilter(Color.parseColor(toolbarIconColor));
                }

                ImageView imgMapText = (ImageView) findViewById(R.id.toolbar_map_icon);
                if (imgMapText != null) {
                    imgMapText.setColorFilter(Color.parseColor(toolbarIconColor));
                }

                Button btnServicePack = (Button) findViewById(R.id.toolbar_service_pack_button);
                if (btnServicePack != null) {
                    btnServicePack.setTextColor(Color.parseColor(toolbarIconColor));
                }

                ImageView imgMiniPlayer = (ImageView) findViewById(R.id.toolbar_bnb_icon);
                if (imgMiniPlayer != null) {
                    imgMiniPlayer.setColorFilter(Color.parseColor(toolbarIconColor));
                }

                TextView titleTxt = (TextView) findViewById(R.id.toolbar_title);
                if (titleTxt != null) {
                    titleTxt.setTextColor(Color.parseColor(toolbarIconColor));
                }

                ImageView imgLeftBtn = (ImageView) findViewById(R.id.intro_menu_card_image);
                TextView lblLeftBtn = (TextView) findViewById(R.id.toolbar_left_button_label);
                if (imgLeftBtn != null && lblLeftBtn != null) {
                    imgLeftBtn.setColorFilter(Color.parseColor(toolbarIconColor));
                    lblLeftBtn.setTextColor(Color.parseColor(toolbarIconColor));
                }

                ImageView imgMiddleBtn = (ImageView) findViewById(R.id.toolbar_music_icon);
                if (imgMiddleBtn != null) {
                    imgMiddleBtn.setColorFilter(Color.parseColor(toolbarIconColor));
                }

                ImageView imgRefresh = (ImageView) findViewById(R.id.toolbar_refresh_icon);
                if (imgRefresh != null) {
                    imgRefresh.setColorFilter(Color.parseColor(toolbarIconColor));
                }

                ImageView imgService = (ImageView) findViewById(R.id.toolbar_filter_icon);
                if (imgService != null) {
                    imgService.setColorFilter(Color.parseColor(toolbarIconColor));
                }

                ImageView imgMiniPlayerMok = (ImageView) findViewById(R.id.toolbar_bottom_icon);
                if (imgMiniPlayerMok != null) {
                    imgMiniPlayerMok.setColorFilter(Color.parseColor(toolbarIconColor));
                }

                ImageView imgMessages = (ImageView) findViewById(R.id.toolbar_messages_icon);
                if (imgMessages != null) {
                    imgMessages.setColorFilter(Color.parseColor(toolbarIconColor));
                }

                ImageView imgMenu = (ImageView) findViewById(R.id.toolbar_menu_icon);
                if (imgMenu != null) {
                    imgMenu.setColorFilter(Color.parseColor(toolbarIconColor));
                }
            } catch (Exception e) {
                FileLogger.logErrorWithThrowable(TAG, "Exception!!!", e);
            }
        }
    }

    /**
     * Goes through the back dispatcher, so callbacks registered there, such as the one added in
     * onCreate, run as they would for a system back.
     */
    public void levelUp(View view) {
        getOnBackPressedDispatcher().onBackPressed();
    }

    /**
     * Toggles offline data for the current hotel. After the stale-data redirect, it refuses while
     * the container update has failed or has not finished. It cancels the hotel's download-check
     * timer and cached percent, then reads the saved percent. Under 100 cancels the running
     * download; 100 or more asks to delete the data. No value or an invalid one starts a download:
     * offline shows a toast, versions before Android 11 first ask for storage write permission,
     * and later versions go straight to the size dialog.
     */
    public void loadOrRemovePartnerOffline(View view) {
        if (view != null) {
            view.startAnimation(clickAnimation);
        }
        if (isDataIncomplete()) {
            long currentTimeStamp = System.currentTimeMillis();
            if (PreferenceStore.instance.getLastFillAppContainerTime() > 0L
                    && currentTimeStamp - PreferenceStore.instance.getLastFillAppContainerTime() > 360000L) {
                Intent intent = new Intent(this, HotelInfoStartPageActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                return;
            }
        }
        String hotelId = PreferenceStore.instance.getHotelId();
        if (hotelId != null) {
            if (AppData.getInstance().getContainerUpdateStatus() == AppData.ContainerUpdateStatus.ERROR
                    || !AppData.getInstance().getWasContainerUpdated() || AppData.getInstance().getContainer() == null
                    || AppData.getInstance().getContainer().destinationDAO == null) {
                showToast(getResources().getString(R.string.destinations_not_loaded));
                return;
            }
            Timer timer = (Timer) AppData.getInstance().getCheckDlsTimerForHotel2().get(hotelId);
            if (timer != null) {
                timer.cancel();
                AppData.getInstance().getCheckDlsTimerForHotel2().remove(hotelId);
            }
            AppData.getInstance().getHotelsPercents().remove(hotelId);
            HashMap loadsMap = PreferenceStore.instance.getStringMap("hotelsLoad");
            int loadPercents;
            if (loadsMap.get(hotelId) != null) {
                try {
                    String value = (String) loadsMap.get(hotelId);
                    Objects.requireNonNull(value);
                    loadPercents = Integer.parseInt(value);
                } catch (Exception e) {
                    loadPercents = -1;
                }
            } else {
                loadPercents = -1;
            }
            // For example, '45' calls removePartnerOffline, '100' opens the delete dialog, and
            // 'online' fails to parse, becomes -1 and takes the download path.
            if (loadPercents > -1) {
                if (loadPercents < 100) {
                    removePartnerOffline(view, hotelId, loadsMap);
                } else {
                    String message = getString(R.string.offline_data_delete_question);
                    Dialog dialog = DialogManagerHolder.instance.createTwoButtonDialog(this, getString(R.string.offline_data_title),
                            message, getString(R.string.dialog_ok), getString(android.R.string.cancel),
                            new com.cyrotia.audioguide.ui.activities.DialogClickListener(this, view, hotelId, loadsMap, 0),
                            new DialogClickListener2(7), R.layout.ag_dialog_custom_buttons);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                }
            } else if (!AppState.isNetworkAvailable()) {
                showToast(getResources().getString(R.string.no_network_toast));
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                requestPermissionsIfNeeded(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                        new StartupPermissionListener(this, 0));
            } else {
                showOfflineLoadDialog();
            }
        }
    }

    /**
     * Saves the language as 'current_language' when it differs from the stored one, ignoring case.
     * When the resources' configuration has a different language, it replaces the locale through
     * updateConfiguration, which changes this Resources object in place, and also sets the JVM
     * default locale. Strings loaded after this call use the new language.
     */
    public final void applyLocale(String language) {
        Resources resources = getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();
        if (!PreferenceStore.instance.getCurrentLanguage().equalsIgnoreCase(language)) {
            androidx.recyclerview.widget.ViewHelpers.putString((SharedPreferences) PreferenceStore.instance.primary,
                    "current_language", language);
        }
        if (!configuration.locale.getLanguage().equals(language)) {
            Locale locale = configuration.locale = new Locale(language);
            resources.updateConfiguration(configuration, metrics);
            Locale.setDefault(locale);
        }
    }

    /**
     * Builds and shows the main popup menu. After the stale-data redirect, on the city entry
     * screen while destinations are not loaded, it only records the pending toggle and shows a
     * toast. Otherwise items are added in a fixed order: questions, invite, show on map, language,
     * offline download, then cities and services after a separator, another separator, intro,
     * terms, privacy and image attributes. Each is added only when its condition holds, and
     * several skip the screen they would open. With no items a toast replaces the menu.
     */
    public void menuToggle(View view) {
        if (!(this instanceof HotelInfoStartPageActivity) && !(this instanceof HotelInfoIntroActivity) && isDataIncomplete()) {
            long currentTimeStamp = System.currentTimeMillis();
            if (PreferenceStore.instance.getLastFillAppContainerTime() > 0L
                    && currentTimeStamp - PreferenceStore.instance.getLastFillAppContainerTime() > 360000L) {
                Intent intentForChange = new Intent(this, HotelInfoStartPageActivity.class);
                intentForChange.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intentForChange);
                finish();
                return;
            }
        }

        if (this instanceof HotelInfoHotelAndCityEnterActivity && !HotelInfoHotelAndCityEnterActivity.cityEntryEnabled) {
            pendingMenuFlag = false;
            menuSideNav = false;
            menuPending = true;
            // The request is remembered in the pending fields. The next toggle that gets past this
            // check clears all of them.
            pendingToggleView = view;
            showToast(getResources().getString(R.string.destinations_not_loaded));
            return;
        }

        menuPending = false;
        menuSideNav = false;
        pendingMenuFlag = false;
        pendingToggleView = null;

        // кэшируем список маршрутов и звуков
        AppData.getInstance().cacheSights();

        boolean isOnline = AppState.isNetworkAvailable();
        // сохраняем ссылку на тулбар для работы анимации для иконки меню
        menuAnchorView = view;

        // hasProfileQuestions is only ever set true here and is reset to false in onCreate, so it
        // reflects the DAO at the time of the last toggle.
        HotelDAO appPersistDAO = AppData.getInstance().getHotelDAO();
        if (appPersistDAO != null
                && appPersistDAO.getUserProfileQuestions() != null
                && !appPersistDAO.getUserProfileQuestions().isEmpty()
                && !(this instanceof QuestionsActivity)) {
            hasProfileQuestions = true;
        }

        AppData.getInstance().getAllBeaconItemIds().isEmpty();

        String bars_color_backgrnd = AppData.getInstance().getBarsBackColor();
        String bars_color_fgrnd = AppData.getInstance().getBarsIconsColor();

        boolean isAnimatedIntro = this instanceof AnimatedIntro2Activity;
        if (isAnimatedIntro) {
            bars_color_backgrnd = "#3ab7b9";
            bars_color_fgrnd = "#ffffff";
        }

        // показываем меню
        menuPopup = new MenuPopup(this, layoutSizeMode, true, R.layout.action_bar_popup, menuIconView);

        // The menu icon size grows by 10 per device class: 42, 52 or 62.
        int buttonSizePx = layoutSizeMode * 10 + 42;

        boolean isInformationActivity = this instanceof HotelInfoInformationActivity;
        if (isInformationActivity) {
            if (this.layoutMode == 1 || this.layoutMode == 2) {
                menuPopup.outsideTouchable = false;
            }
        }

        int buttonItemsCounter = 0;
        // The questions and invite items are offered only when the bottom panel set up some items,
        // and invite only when setupBottomPanels made it visible.
        if (!visibleBottomItems.isEmpty()) {
            PreferenceStore.instance.getHotelId();

            if (hasProfileQuestions) {
                menuPopup.addIconItem(25, ResourceProvider.getStringForCurrentLocale(R.string.questions_title), R.drawable.menu_profile_questions_icon,
                        buttonSizePx, buttonSizePx, bars_color_backgrnd, bars_color_fgrnd, 0.7225F, "trans");
                buttonItemsCounter++;
            }

            if (visibleBottomItems.contains("bottom_invite_LL")) {
                menuPopup.addIconItem(107, ResourceProvider.getStringForCurrentLocale(R.string.menu_invite), R.drawable.menu_invite_icon,
                        buttonSizePx, buttonSizePx, bars_color_backgrnd, bars_color_fgrnd, 0.595F, "trans");
                buttonItemsCounter++;
            }
        }

        // пункт "показать партнера на карте"
        if (!(this instanceof FastMapActivity) && PreferenceStore.instance.getHotelId() != null
                && !PreferenceStore.instance.getDestinationIdOrEmpty().isEmpty()) {
            try {
                Poi poi = AppData.getInstance().getHotelPoi();
                if (poi != null) {
                    LatLng location = poi.getLocation();
                    double lat = location.getLat();
                    double lng = location.getLng();

                    // The item is skipped only when both coordinates are within 0.0001 of zero,
                    // the same test showPartnerOnMap treats as an unset location. For example,
                    // (0.00005, 12.3) still counts as set.
                    if (!(Math.abs(lat - 0.0) < 0.0001) || !(Math.abs(lng - 0.0) < 0.0001)) {
                        if (AppState.isNetworkAvailable()) {
                            menuPopup.addIconItem(3, ResourceProvider.getStringForCurrentLocale(R.string.menu_show_on_map), R.drawable.menu_show_on_map_icon,
                                    buttonSizePx, buttonSizePx, bars_color_backgrnd, bars_color_fgrnd, 0.595F, "trans");
                            buttonItemsCounter++;
                        } else {
                            // Offline, the item appears only when the city is fully downloaded
                            // ('100') and the partner lies strictly inside the first map's
                            // bounding box. This is the same test showPartnerOnMap applies before
                            // opening the map.
                            String currentCityId = PreferenceStore.instance.getDestinationIdOrEmpty();
                            HashMap loadsValuesMap = PreferenceStore.instance.getStringMap("citiesViewMode");
                            if (loadsValuesMap.get(currentCityId) != null) {
                                String cityViewMode = (String) loadsValuesMap.get(currentCityId);
                                Objects.requireNonNull(cityViewMode);
                                if (cityViewMode.equals("100") && AppData.getInstance().getDestination() != null) {
                                    List<MapArea> geoRect = AppData.getInstance().getDestination().getMaps();
                                    if (geoRect != null && geoRect.size() != 0 && geoRect.get(0) != null) {
                                        BoundingBox boundingBox = geoRect.get(0).getBoundingBox();
                                        if (lng < boundingBox.getEast() && lng > boundingBox.getWest()
                                                && lat < boundingBox.getNorth() && lat > boundingBox.getSouth()) {
                                            menuPopup.addIconItem(3, ResourceProvider.getStringForCurrentLocale(R.string.menu_show_on_map),
                                                    R.drawable.menu_show_on_map_icon, buttonSizePx, buttonSizePx, bars_color_backgrnd,
                                                    bars_color_fgrnd, 0.595F, "trans");
                                            buttonItemsCounter++;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }

        // пункт "Change language"
        if (isOnline && showLanguageItem) {
            // Available languages and the resolved current one come from getAvailableLanguages and
            // resolveLanguage. A null set means no language item.
            Set keys = getAvailableLanguages();
            if (keys != null) {
                String currentLanguage = resolveLanguage(keys);
                boolean onlyCurrentLanguage = false;
                // The item is dropped only when the single available language is already the
                // current one. A set with several languages always shows it.
                if (keys.size() == 1) {
                    for (Object key : keys) {
                        if (((String) key).equalsIgnoreCase(currentLanguage)) {
                            onlyCurrentLanguage = true;
                            break;
                        }
                    }
                }
                if (!onlyCurrentLanguage) {
                    StringBuilder langTitle = new StringBuilder()
                            .append(ResourceProvider.getStringForCurrentLocale(R.string.menu_language)).append(" (");
                    // 'Deutsch' is the starting label and is kept for 'de' in both branches.
                    // Unknown codes show upper-cased, e.g. 'pl' gives 'PL'.
                    String currentLanguageName = "Deutsch";
                    // определяем, что язык интерфейса - немецкий
                    if (PreferenceStore.instance.getCurrentLanguage().equalsIgnoreCase("de")) {
                        switch (currentLanguage.toLowerCase()) {
                            case "ar":
                                currentLanguageName = "Arabisch";
                                break;
                            case "de":
                                break;
                            case "en":
                                currentLanguageName = "Englisch";
                                break;
                            case "es":
                                currentLanguageName = "Spanisch";
                                break;
                            case "fr":
                                currentLanguageName = "Französisch";
                                break;
                            case "it":
                                currentLanguageName = "Italienisch";
                                break;
                            case "nl":
                                currentLanguageName = "Niederländisch";
                                break;
                            case "pt":
                                currentLanguageName = "Portugiesisch";
                                break;
                            case "ru":
                                currentLanguageName = "Russisch";
                                break;
                            case "tr":
                                currentLanguageName = "Türkisch";
                                break;
                            case "uk":
                                currentLanguageName = "Ukrainisch";
                                break;
                            case "zh":
                                currentLanguageName = "Chinesisch";
                                break;
                            default:
                                currentLanguageName = currentLanguage.toUpperCase();
                                break;
                        }
                    } else {
                        switch (currentLanguage.toLowerCase()) {
                            case "ar":
                                currentLanguageName = "Arabic";
                                break;
                            case "de":
                                break;
                            case "en":
                                currentLanguageName = "English";
                                break;
                            case "es":
                                currentLanguageName = "Español";
                                break;
                            case "fr":
                                currentLanguageName = "Français";
                                break;
                            case "it":
                                currentLanguageName = "Italiano";
                                break;
                            case "nl":
                                currentLanguageName = "Nederlands";
                                break;
                            case "pt":
                                currentLanguageName = "Português";
                                break;
                            case "ru":
                                currentLanguageName = "Русский";
                                break;
                            case "tr":
                                currentLanguageName = "Türkçe";
                                break;
                            case "uk":
                                currentLanguageName = "Український";
                                break;
                            case "zh":
                                currentLanguageName = "Chinese";
                                break;
                            default:
                                currentLanguageName = currentLanguage.toUpperCase();
                                break;
                        }
                    }

                    langTitle.append(currentLanguageName);
                    langTitle.append(")");
                    menuPopup.addIconItem(15, langTitle.toString(), R.drawable.menu_language_icon, buttonSizePx, buttonSizePx,
                            bars_color_backgrnd, bars_color_fgrnd, 0.595F, "trans");
                    buttonItemsCounter++;
                }
            }
        }

        // добавляем в список опцию "download for offline"
        if (PreferenceStore.instance.getHotelId() != null) {
            String hotelId = PreferenceStore.instance.getHotelId();
            String[] list;
            try {
                HashMap loadsValuesMap = PreferenceStore.instance.getStringMap("hotelsLoad");
                String hotelLoadingPercentsString = (String) loadsValuesMap.get(hotelId);
                if (hotelLoadingPercentsString != null && !hotelLoadingPercentsString.equals("online")
                        && !hotelLoadingPercentsString.isEmpty()) {
                    // Values above 100 are treated as 100. A non-numeric value other than 'online'
                    // throws; the error is logged and the item is skipped through the null pair.
                    if (Integer.parseInt(hotelLoadingPercentsString) > 100) {
                        hotelLoadingPercentsString = "100";
                    }
                    // '100' offers deletion, and lower values show the progress with the delete
                    // icon. A missing, empty or 'online' value offers download.
                    if (hotelLoadingPercentsString.equals("100")) {
                        list = new String[]{getString(R.string.menu_delete_offline), "delete2"};
                    } else {
                        list = new String[]{String.format(getString(R.string.menu_downloading_percent), hotelLoadingPercentsString).concat("%"),
                                "delete2"};
                    }
                } else {
                    list = new String[]{ResourceProvider.getStringForCurrentLocale(R.string.menu_download_offline) + "...",
                            "download_for_offline_24px"};
                }
            } catch (Exception e) {
                FileLogger.logErrorWithThrowable(TAG, "Exception!!!", e);
                list = new String[]{null, null};
            }

            if (list[0] != null && list[1] != null) {
                int itemIcon = list[1].equals("delete2") ? R.drawable.menu_delete_offline_icon : R.drawable.menu_download_offline_icon;
                menuPopup.addIconItem(108, list[0], itemIcon, buttonSizePx, buttonSizePx, bars_color_backgrnd,
                        bars_color_fgrnd, 0.595F, "trans");
                buttonItemsCounter++;
            }
        }

        // Cities menu
        int bottomItemsCounter = 0;
        if (!visibleBottomItems.isEmpty()) {
            boolean separatorAdded = false;
            if (visibleBottomItems.contains("bottom_cities_list_LL")) {
                // A separator (id 1000, blank, size 0) goes before cities or services only when
                // earlier items exist, and only once for the pair.
                if (buttonItemsCounter > 0) {
                    menuPopup.addIconItem(1000, "", R.drawable.blank_placeholder, 0, 0, bars_color_backgrnd, bars_color_fgrnd, 1.0F,
                            "not_trans");
                    separatorAdded = true;
                }
                menuPopup.addIconItem(104, ResourceProvider.getStringForCurrentLocale(R.string.title_destinations), R.drawable.menu_cities_icon,
                        buttonSizePx, buttonSizePx, bars_color_backgrnd, bars_color_fgrnd, 0.595F, "trans");
                buttonItemsCounter++;
                bottomItemsCounter = 1;
            }

            if (visibleBottomItems.contains("bottom_services_LL")) {
                if (buttonItemsCounter > 0 && !separatorAdded) {
                    menuPopup.addIconItem(1000, "", R.drawable.blank_placeholder, 0, 0, bars_color_backgrnd, bars_color_fgrnd, 1.0F,
                            "not_trans");
                }
                menuPopup.addIconItem(102, ResourceProvider.getStringForCurrentLocale(R.string.menu_services), R.drawable.menu_services_icon,
                        buttonSizePx, buttonSizePx, bars_color_backgrnd, bars_color_fgrnd, 0.765F, "trans");
                buttonItemsCounter++;
                bottomItemsCounter++;
            }
        }

        // Closing separator after the upper groups whenever anything has been added so far.
        if (bottomItemsCounter > 0 || buttonItemsCounter > 0) {
            menuPopup.addIconItem(1000, "", R.drawable.blank_placeholder, 0, 0, bars_color_backgrnd, bars_color_fgrnd, 1.0F, "not_trans");
        }

        // пункт "Intro" - только если мы НЕ на странице Intro
        if (!(this instanceof HotelInfoIntroFromMenuActivity)) {
            menuPopup.addIconItem(23, ResourceProvider.getStringForCurrentLocale(R.string.menu_intro), R.drawable.menu_intro_icon, buttonSizePx,
                    buttonSizePx, bars_color_backgrnd, bars_color_fgrnd, 0.595F, "trans");
            buttonItemsCounter++;
        }

        // пункт "Terms"
        if (showTermsItem && !(this instanceof TermsAndConditionsActivity)
                && !(this instanceof TermsAndConditionsPartnerKotlinActivity)) {
            menuPopup.addIconItem(20, ResourceProvider.getStringForCurrentLocale(R.string.partner_terms_title), R.drawable.menu_terms_icon, buttonSizePx,
                    buttonSizePx, bars_color_backgrnd, bars_color_fgrnd, 0.595F, "trans");
            buttonItemsCounter++;
        }
        // пункт "privacy policy"
        if (showTermsItem && !(this instanceof PrivacyPolicyKotlinActivity)) {
            menuPopup.addIconItem(22, ResourceProvider.getStringForCurrentLocale(R.string.menu_privacy_policy), R.drawable.menu_privacy_icon, buttonSizePx,
                    buttonSizePx, bars_color_backgrnd, bars_color_fgrnd, 0.51000005F, "trans");
            buttonItemsCounter++;
        }

        // показываем только если есть атрибуты изображений
        AppDataContainer appContainer = AppData.getInstance().getContainer();
        if (appContainer != null) {
            Map<String, String> mediaAttributesV2 = appContainer.mediaAttributesV2;
            if (mediaAttributesV2 != null && !mediaAttributesV2.isEmpty()
                    && !(this instanceof HotelInfoImagesAttributesActivity)) {
                menuPopup.addIconItem(21, ResourceProvider.getStringForCurrentLocale(R.string.menu_image_attributes), R.drawable.menu_image_attributes_icon,
                        buttonSizePx, buttonSizePx, bars_color_backgrnd, bars_color_fgrnd, 0.595F, "trans");
                buttonItemsCounter++;
            }
        }

        // если ничего не показывается - показываем всплывающее сообщение и выходим
        if (buttonItemsCounter == 0) {
            showToast(getResources().getString(R.string.menu_nothing_to_show));
            return;
        }

        // анимация стрелки в тулбаре
        if (menuIconView != null && menuIconView.getTag() != null
                && String.valueOf(menuIconView.getTag()).equals("menu_icon")) {
            // The tag records the icon state, so 'menu_icon' flips to 'menu_close_icon' once. On
            // the information screen in layout modes 1 and 2 the light close icon is used, and the
            // animated intro also shows its own menu layer.
            menuIconView.setTag("menu_close_icon");
            if (isInformationActivity) {
                if (this.layoutMode != 1 && this.layoutMode != 2) {
                    menuIconView.setImageResource(R.drawable.menu_close_icon);
                } else {
                    menuIconView.setImageResource(R.drawable.menu_close_icon_light);
                }
            } else {
                menuIconView.setImageResource(R.drawable.menu_close_icon);
                if (isAnimatedIntro) {
                    RelativeLayout newmenu = (RelativeLayout) findViewById(R.id.intro_new_menu);
                    if (newmenu != null) {
                        newmenu.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        menuPopup.itemClickListener = new MenuActionsListener(this, appPersistDAO);
        // Shown anchored at the tapped view, using the device class and current orientation. Item
        // taps go to MenuActionsListener with the hotel DAO read above.
        menuPopup.showAtAnchor(layoutSizeMode, getResources().getConfiguration().orientation, R.color.search_header_background, view);
    }

    /**
     * Asks the user to turn on GPS for a capture. Both buttons carry the same media type and
     * activity, with modes 0 and 1. 'gps_popup_shown' is stored as 'yes' as soon as the dialog is
     * shown, whatever the answer.
     */
    public final void showGpsDialog(String mediaType, AGActionBarActivity activity) {
        Dialog dialog = DialogManagerHolder.instance.createTwoButtonDialog(this, "GPS", getString(R.string.gps_needed),
                getString(R.string.dialog_ok), getString(android.R.string.cancel),
                new MediaPickerClickListener(this, mediaType, activity, 0), new MediaPickerClickListener(this, mediaType, activity, 1),
                R.layout.ag_dialog_custom_buttons);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        PreferenceStore.instance.putString("gps_popup_shown", "yes");
    }

    public final void showInfoDialog(String message) {
        DialogManagerHolder.instance.createOneButtonDialog(this, null, message, getString(R.string.exit),
                new DialogClickListener2(7)).show();
    }

    @Subscribe
    public void onAsyncTaskResult(app.task.ResultEvent result) {
    }

    /**
     * Sets the capture guard before asking, so repeated taps are ignored while the permission
     * dialog is up. With RECORD_AUDIO granted it goes straight to handleMediaCapture. Otherwise an
     * explanation dialog is shown, whose button DialogClickListener4 mode 0 handles.
     */
    public void onClickCommentsAudioButton(View v) {
        if (mediaCaptureInProgress) {
            return;
        }
        mediaCaptureInProgress = true;
        if (hasPermissions(new String[]{"android.permission.RECORD_AUDIO"})) {
            handleMediaCapture("audio", this);
            return;
        }
        DialogManagerHolder.instance.createStyledOneButtonDialog(this, "", getString(R.string.chat_record_audio_permission),
                getString(android.R.string.yes), new DialogClickListener4(0, this, this), R.layout.dialog_yes_no).show();
    }

    /**
     * Unlike the audio button, this handler does not set the guard; capturePhoto sets it once
     * permissions are granted. From Android 11 only CAMERA is requested, and earlier versions also
     * request external storage read and write. Without a camera only a toast is shown.
     */
    public void onClickCommentsPhotoButton(View v) {
        if (mediaCaptureInProgress) {
            return;
        }
        // проверяем, есть ли у телефона камера
        if (AppState.instance.hasCamera()) {
            requestPermissionsIfNeeded(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                    ? new String[]{"android.permission.CAMERA"}
                    : new String[]{"android.permission.WRITE_EXTERNAL_STORAGE",
                    "android.permission.READ_EXTERNAL_STORAGE", "android.permission.CAMERA"},
                    new MediaCapturePermissionListener(this, this, 0));
            return;
        }
        showToast(getResources().getString(R.string.chat_camera_not_available));
    }

    /**
     * Video counterpart of the photo button, using MediaCapturePermissionListener mode 1.
     */
    public void onClickCommentsVideoButton(View v) {
        if (mediaCaptureInProgress) {
            return;
        }
        // проверяем, есть ли у телефона камера
        if (AppState.instance.hasCamera()) {
            requestPermissionsIfNeeded(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                    ? new String[]{"android.permission.CAMERA"}
                    : new String[]{"android.permission.WRITE_EXTERNAL_STORAGE",
                    "android.permission.READ_EXTERNAL_STORAGE", "android.permission.CAMERA"},
                    new MediaCapturePermissionListener(this, this, 1));
            return;
        }
        showToast(getResources().getString(R.string.chat_camera_not_available));
    }

    /**
     * Sets up the shared state that every screen relies on, in an order that matters. It registers
     * the beacon listener, then may leave early: to the start page when data is incomplete and
     * stale, or by restarting the whole process when the app was not started normally. Only after
     * those checks does it apply the locale, refresh the display metrics and click animation, read
     * the intent extras and size the toolbar by screen class. It ends by registering on the event
     * bus and adding the back callback.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityInstance = this;
        BeaconRegistry.listeners.add(beaconListener);
        showInviteItem = true;
        // Uses the static layoutSizeMode as it stands on entry; the screen-size checks below may
        // change it afterwards.
        textSizeBase = layoutSizeMode * 10 + 50;

        // The last opened service id is taken once: it moves into this activity and is cleared in
        // AppData.
        String lastOpenedService = AppData.getInstance().getLastOpenedService();
        if (lastOpenedService != null) {
            lastOpenedServiceId = lastOpenedService;
            AppData.getInstance().setLastOpenedService(null);
        } else {
            lastOpenedServiceId = null;
        }

        if (!(this instanceof HotelInfoHotelAndCityEnterActivity) && !(this instanceof HotelInfoStartPageActivity)) {
            AppData.getInstance().setSplashForMainPage(false);
        }

        // если данные в памяти неполные и давно не обновлялись - начинаем со стартовой страницы
        if (!(this instanceof HotelInfoStartPageActivity)
                && !(this instanceof HotelInfoIntroActivity)
                && !(this instanceof HotelInfoStartPageLoadMultiCityActivity)
                && !(this instanceof HotelInfoStartPageLoadPartnerActivity)
                && !(this instanceof HotelInfoParentForLoadPartnerActivity)
                && isDataIncomplete()) {
            long currentTimeStamp = System.currentTimeMillis();
            if (PreferenceStore.instance.getLastFillAppContainerTime() > 0L
                    && currentTimeStamp - PreferenceStore.instance.getLastFillAppContainerTime() > 360000L) {
                Intent intentForChange = new Intent(this, HotelInfoStartPageActivity.class);
                // An existing start page instance is brought forward and the activities above it
                // are closed.
                intentForChange.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intentForChange);
                finish();
                return;
            }
        }

        // перезапускаем приложение, если оно было запущено не штатно
        if (!(this instanceof StartupActivity)
                && !(this instanceof HotelInfoInformationActivity)
                && (AppData.getInstance() == null || !AppData.getInstance().isNormalStart())) {
            // StartupActivity and the information screen are exempt. For every other screen, a
            // start that was not normal relaunches the launcher intent and then ends the process
            // with System.exit(0), so nothing after this runs.
            try {
                startActivity(getPackageManager().getLaunchIntentForPackage(getApplicationContext().getPackageName()));
            } catch (Exception ignored) {
            }
            System.exit(0);
            return;
        }

        applyLocale(PreferenceStore.instance.getCurrentLanguage());
        displayMetrics = getResources().getDisplayMetrics();
        clickAnimation = AnimationUtils.loadAnimation(this, com.cyrotia.audioguide.R.anim.topalpha);
        loggedOut = HotelInfoPreferences.getLogin().isEmpty();

        // сохраняем ссылку на фоновый узел, если она была передана
        BaseBundle savedData = getIntent().getExtras();
        if (savedData != null) {
            backgroundNodeId = savedData.getString("backgroundNodeId");
            isOffersNode = savedData.getBoolean("isOffersNode");
            searchItemOpened = savedData.getBoolean("search_item");
        }

        showRateAppDialog = false;
        splashShown = false;
        homeActivityRequested = false;
        PreferenceStore.instance.isHotelStyleEnabled();
        PreferenceStore.instance.isHotelStyleEnabled();
        showLeftPanel = true;
        showFooterPanel = true;
        hasProfileQuestions = false;
        started = true;

        // получаем размер экрана в dp
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Screen size in dp, e.g. 1600×2560 px at density 2.0 is 800×1280 dp.
        float screenWidthDp = metrics.widthPixels / metrics.density;
        float screenHeightDp = metrics.heightPixels / metrics.density;
        baseIconSize = 48.0F;
        basePadding = 5.0F;
        // The defaults are phone values. Only the large class clears the small-device flag, so
        // screens over 500 dp both ways but under 650 still count as small. For example, 800×1280
        // dp gets class 2 with 12 dp spacing, 600×960 dp gets class 1 with 10 dp, and 411×891 dp
        // keeps the phone defaults.
        AppData.getInstance().setSmallDevice(true);
        // на больших экранах увеличиваем размер иконок и отступы
        if (screenWidthDp >= 650.0F && screenHeightDp >= 650.0F) {
            baseIconSize = 80.0F;
            basePadding = 26.0F;
            layoutSizeMode = 2;
            AppData.getInstance().setSmallDevice(false);
            spacingDp = 12;
        } else if (screenWidthDp > 500.0F && screenHeightDp > 500.0F) {
            baseIconSize = 80.0F;
            basePadding = 26.0F;
            layoutSizeMode = 1;
            spacingDp = 10;
        }
        // For example, 12 dp at density 2.0 gives 24 px. All margin maths in this class, such as
        // computeColumnLayout and adjustCardLayout, reads this static value.
        spacingPx = (int) (spacingDp * metrics.density);

        try {
            EventBus.bus.register(this);
        } catch (Exception e) {
            FileLogger.logErrorWithThrowable(TAG, "Exception!!!", e);
        }
        updateBeaconVisibility();
        getOnBackPressedDispatcher().addCallback(this, new androidx.fragment.app.FinishOnBackCallback(this, 1));
    }

    /**
     * Undoes the registrations made in onCreate. The last page id is cleared on every screen
     * except the start page.
     */
    @Override
    public void onDestroy() {
        try {
            EventBus.bus.unregister(this);
        } catch (Exception e) {
            FileLogger.logErrorWithThrowable(TAG, "Exception!!!", e);
        }

        if (!(this instanceof HotelInfoStartPageActivity)) {
            PreferenceStore.instance.setLastPageId(null);
        }

        BeaconRegistry.listeners.remove(beaconListener);
        AppData.getInstance().setSingleBeaconActivityRunning(false);
        super.onDestroy();
    }

    /**
     * Gives the system's answer to the listener saved under this request code, then removes it. A
     * permission counts as granted only when its result is 0 (PERMISSION_GRANTED). An empty
     * results array, which the system sends when the request is cancelled, marks them all denied.
     * All granted calls onPermissionsGranted, none calls onPermissionsDenied, and otherwise the
     * partial callback gets both lists. Codes not in the map are ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        HashMap<Integer, PermissionRequestListener> callbacks = permissionCallbacks;
        PermissionRequestListener listener = callbacks.get(requestCode);
        if (listener == null) {
            return;
        }
        ArrayList<String> grantedPermissions = new ArrayList<>();
        ArrayList<String> deniedPermissions = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults.length > 0 && grantResults[i] == 0) {
                grantedPermissions.add(permissions[i]);
            } else {
                deniedPermissions.add(permissions[i]);
            }
        }
        if (deniedPermissions.size() == 0) {
            listener.onPermissionsGranted();
        } else if (grantedPermissions.size() == 0) {
            listener.onPermissionsDenied();
        } else {
            listener.onPermissionsPartiallyGranted(deniedPermissions, grantedPermissions);
        }
        callbacks.remove(Integer.valueOf(requestCode));
    }

    /**
     * displayMetrics is static and shared, so it is read again whenever this screen comes back to
     * the front.
     */
    @Override
    public void onResume() {
        super.onResume();
        displayMetrics = getResources().getDisplayMetrics();
    }

    /**
     * Runs the start-page redirects before super.onStart: first a pending moveToStartPage flag,
     * then the stale-data check. For content screens with a hotel or destination, it restarts the
     * data update cycle when it is not running or its last cycle is more than 2 minutes (120,000
     * ms) old. After super.onStart, non-web screens other than the animated intro refresh the
     * toolbar image, music icon and bottom panels, hook the player callback and, outside the entry
     * screens, run the periodic update check.
     */
    @Override
    public void onStart() {
        if (AppData.getInstance().moveToStartPage) {
            // The flag is consumed here, so only the first activity to start after it was set
            // redirects.
            AppData.getInstance().moveToStartPage = false;
            Intent intentBack = new Intent(this, HotelInfoStartPageActivity.class);
            intentBack.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intentBack);
            finish();
            return;
        }

        boolean isStartPage = this instanceof HotelInfoStartPageActivity;
        // проверку выполняем только для НЕ стартовых страниц
        if (!isStartPage
                && !(this instanceof HotelInfoIntroActivity)
                && !(this instanceof HotelInfoStartPageLoadMultiCityActivity)
                && !(this instanceof HotelInfoStartPageLoadPartnerActivity)
                && !(this instanceof HotelInfoParentForLoadPartnerActivity)
                && isDataIncomplete()) {
            long currentTimeStamp = System.currentTimeMillis();
            if (PreferenceStore.instance.getLastFillAppContainerTime() > 0L
                    && currentTimeStamp - PreferenceStore.instance.getLastFillAppContainerTime() > 360000L) {
                Intent intentForChange = new Intent(this, HotelInfoStartPageActivity.class);
                intentForChange.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intentForChange);
                finish();
                return;
            }
        }

        boolean isCityEnter = this instanceof HotelInfoHotelAndCityEnterActivity;
        if (!isCityEnter && !isStartPage
                && !(this instanceof HotelInfoStartPageLoadMultiCityActivity)
                && !(this instanceof HotelInfoStartPageLoadPartnerActivity)
                && !(this instanceof HotelInfoIntroActivity)
                && (PreferenceStore.instance.getHotelId() != null || PreferenceStore.instance.getDestinationId() != null)) {
            // перезапускаем обновление данных, если оно не идет или зависло
            if (!AppData.getInstance().getAppDataUpdate()) {
                AppData.getInstance().clearAppDataUpdateHandler();
                AppData.getInstance().stopAppDataUpdate();
                AppData.getInstance().startAppDataUpdate();
            } else if (System.currentTimeMillis() - AppData.getInstance().getTimeOfLastCycle() > 120000L) {
                AppData.getInstance().clearAppDataUpdateHandler();
                AppData.getInstance().stopAppDataUpdate();
                AppData.getInstance().startAppDataUpdate();
            }
        }
        super.onStart();

        if (!(this instanceof WebActivityBackOffice) && !(this instanceof WebActivityBackOffice2)) {
            if (this instanceof AnimatedIntro2Activity) {
                return;
            }
            loadToolbarImage();
            updateBackgroundMusicIcon();

            HashMap partnersMap = PreferenceStore.instance.getStringMap("partnersData");
            bottomPanelsState = setupBottomPanels(partnersMap);

            TaggedHolder player = TaggedHolder.getInstance();
            if (player != null) {
                try {
                    // TaggedHolder.content is replaced on every start, so the activity started
                    // last receives the callbacks.
                    player.content = new AppUpdateAndResultHandler(this, 2);
                } catch (Exception e) {
                    FileLogger.logErrorWithThrowable(TAG, "Exception!!!", e);
                }
            }
            partnersMap.isEmpty();

            // The start page checks for updates only once the container exists. The city entry,
            // intro, multi-city load and QR scan screens never do.
            if (!isCityEnter
                    && (!isStartPage || AppData.getInstance() != null && AppData.getInstance().getContainer() != null)
                    && !(this instanceof HotelInfoIntroActivity)
                    && !(this instanceof HotelInfoStartPageLoadMultiCityActivity)
                    && !(this instanceof HotelInfoQRScanActivity)) {
                checkAppNewVersionIfDue();
            }
        }
    }

    /**
     * Dismisses both popup menus once the screen is no longer visible and marks that no
     * single-beacon activity is running.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (menuPopup != null) {
            menuPopup.window.dismiss();
        }
        if (secondaryMenu != null) {
            secondaryMenu.window.dismiss();
        }
        AppData.getInstance().setSingleBeaconActivityRunning(false);
    }

    public void onTermsPressed(View view) {
        if (view != null) {
            view.startAnimation(clickAnimation);
        }

        Intent intent = new Intent(this, TermsAndConditionsActivity.class);
        intent.putExtras(new Bundle());
        startActivity(intent);
    }

    /**
     * Works only on the messages screen when a chat DB is present. It shows a dialog with push and
     * e-mail checkboxes for the current room, each pre-checked when the room id appears in the
     * user's comma-separated list of enabled rooms. The send card passes both checkboxes and the
     * original lists to RoomNotificationToggleListener; the cancel card closes the dialog.
     */
    public void openChatSettings(View v) {
        if (this instanceof CustomHolderMessagesActivity) {
            CustomHolderMessagesActivity ac = (CustomHolderMessagesActivity) this;
            ChatDB chatDb = ac.chatDb;
            if (chatDb != null) {
                ac.currentUser = chatDb.getChatUserById(null);
                View dialogView = View.inflate(ac, R.layout.chat_room_notifications_dialog, null);

                CheckBox pushCheck = (CheckBox) dialogView.findViewById(R.id.item_check);
                pushCheck.setChecked(false);
                String pushRoomIds = ac.currentUser.pushEnabledRoomIds;
                if (pushRoomIds != null && !pushRoomIds.isEmpty()) {
                    String[] array = pushRoomIds.split(",");
                    for (String enabledRoomId : array) {
                        if (enabledRoomId.equals(ac.roomId)) {
                            pushCheck.setChecked(true);
                            break;
                        }
                    }
                }
                pushCheck.setClickable(true);
                pushCheck.setAlpha(1.0F);
                pushCheck.setOnCheckedChangeListener(new CheckedChangeListener(ac, pushCheck, 1));

                CheckBox messCheck = (CheckBox) dialogView.findViewById(R.id.chat_notify_email_check);
                messCheck.setChecked(false);
                String messageRoomIds = ac.currentUser.emailEnabledRoomIds;
                if (messageRoomIds != null && !messageRoomIds.isEmpty()) {
                    String[] array = messageRoomIds.split(",");
                    for (String enabledRoomId : array) {
                        if (enabledRoomId.equals(ac.roomId)) {
                            messCheck.setChecked(true);
                            break;
                        }
                    }
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(ac);
                builder.setView(dialogView);
                builder.setCancelable(true);

                AlertDialog dialogInter = builder.show();
                ((CardView) dialogView.findViewById(R.id.chat_notify_cancel_card))
                        .setOnClickListener(new ChatButtonClickListener(dialogInter, 2));
                ((CardView) dialogView.findViewById(R.id.questions_send_card))
                        .setOnClickListener(new RoomNotificationToggleListener(ac, pushCheck, pushRoomIds, messCheck,
                                messageRoomIds, dialogInter));
            }
        }
    }

    /**
     * When goToService returns false for 'emergency', a not-available toast is shown.
     */
    public void openEmergency(View v) {
        if (!goToService(this, "emergency")) {
            showToast(getResources().getString(R.string.emergency_not_available));
        }
    }

    /**
     * Opens the map filter panel, on FastMapActivity only. It sets up the filter once, dims the
     * toolbar filter icon, collapses the POI panel, hides the search bar and shows the filter. The
     * saved address, stored as '<cityId>@@<text>', is restored only for the current city and
     * lights the address icons. The word filter is restored, and a new tag adapter uses mode 2 on
     * screens at least 800 dp both ways. It does nothing while the filter is already visible.
     */
    public void openFilter(View v) {
        if (this instanceof FastMapActivity) {
            FastMapActivity mapAct = (FastMapActivity) this;
            if (!mapAct.filterInitialized) {
                mapAct.initFilter();
            }
            ((ImageView) mapAct.findViewById(R.id.toolbar_filter_icon)).setAlpha(0.3F);

            if (mapAct.filterView.getVisibility() != View.VISIBLE) {
                mapAct.filterClosed = false;
                mapAct.poiPanel.collapse();
                FilterViewFast dialog = mapAct.filterView;
                FastMapActivity dialogActivity = dialog.fastMapActivity;
                if (dialogActivity != null) {
                    dialogActivity.searchBar.setVisibility(View.GONE);
                }
                dialog.setVisibility(View.VISIBLE);

                AppData appData = AppData.getInstance();

                // Получаем адрес для поиска на карте
                String currentFilterAddress = ((SharedPreferences) PreferenceStore.instance.primary)
                        .getString("searched_address_on_map", "");
                PreferenceStore preferences = PreferenceStore.instance;
                HashSet<String> emptySet = new HashSet<>();
                Set<String> restoredAddressList = ((SharedPreferences) preferences.primary)
                        .getStringSet("stored_addresses_on_map", emptySet);

                // Отключаем кнопки фильтра по адресу
                dialog.hideFilterButtonAddress.setAlpha(0.3F);
                dialog.searchIconOne.setAlpha(0.3F);
                dialog.searchIconTwo.setAlpha(0.3F);

                // Если адрес относится к текущему городу, то отображаем его в интерфейсе
                try {
                    // For example, 'c1@@ Main St ' with current city c1 shows 'Main St'. An empty
                    // text or another city leaves the icons dimmed. With stored addresses present,
                    // the address search is also refreshed.
                    if (currentFilterAddress.contains("@@")) {
                        String[] array = currentFilterAddress.split("@@");
                        if (!array[1].trim().isEmpty()
                                && array[0].equals(PreferenceStore.instance.getDestinationIdOrEmpty())) {
                            dialog.searchWordTextAddress.setText(array[1].trim());
                            dialog.searchIconOne.setAlpha(1.0F);
                            dialog.searchIconTwo.setAlpha(1.0F);

                            if (!restoredAddressList.isEmpty()) {
                                dialog.hideFilterButtonAddress.setAlpha(1.0F);
                                FastMapActivity addressActivity = dialog.fastMapActivity;
                                if (addressActivity != null) {
                                    addressActivity.updateAddressSearch(false);
                                }
                            }
                        }
                    }
                } catch (Exception ignored) {
                }

                // The watchers are attached before setText, so restoring the saved word also fires
                // the search watcher.
                dialog.searchWordTextAddress.addTextChangedListener(new FilterTextWatcher(dialog, 0));
                dialog.searchWordText.addTextChangedListener(new SearchTextWatcher(dialog, appData, 0));
                dialog.searchWordText.setText(appData.getMapSearchWordFilter());

                if (dialog.searchWordText.getText().toString().trim().isEmpty()) {
                    dialog.searchIconThree.setAlpha(0.3F);
                } else {
                    dialog.searchIconThree.setAlpha(1.0F);
                }

                FastMapActivity mapActivity = dialog.fastMapActivity;
                ArrayList itemIds = dialog.filteredItems;
                TagSelectListener listener = new TagSelectListener(dialog, appData);
                int orientation = dialog.getResources().getConfiguration().orientation;

                ImageListAdapter adapter = new ImageListAdapter();
                adapter.mode = 0;
                adapter.images = itemIds;
                adapter.data = listener;
                adapter.activity = mapActivity;
                float density = AGApplication.instance.getResources().getDisplayMetrics().density;
                adapter.density = density;
                int newWidth = AGApplication.instance.getResources().getDisplayMetrics().widthPixels;
                int newHeight = AGApplication.instance.getResources().getDisplayMetrics().heightPixels;
                if (newWidth / density >= 800.0F && newHeight / density >= 800.0F) {
                    adapter.mode = 2;
                }

                dialog.filterResultsA = adapter;
                dialog.tagsRecyclerView.setAdapter(adapter);
            }
        }
    }

    public void openServices(View v) {
        openServicesPanel();
    }

    /**
     * Opens the start page as a new screen with 'isFromMenu' set, without clearing the back stack.
     */
    public void otherCity(View view) {
        Intent intentForChange = new Intent(this, HotelInfoStartPageActivity.class);

        Bundle bundleWithParam = new Bundle();
        bundleWithParam.putBoolean("isFromMenu", true);
        intentForChange.putExtras(bundleWithParam);

        startActivity(intentForChange);
    }

    public final void showErrorDialog(String message, String title) {
        DialogManager dm = DialogManagerHolder.instance;
        Dialog dialog = dm.createOneButtonDialog(this, title, message, getString(R.string.exit), new DialogClickListener2(7));
        dialog.show();
    }

    /**
     * Records whether the user stopped the music by hand (true when it was playing before the
     * tap), then toggles it.
     */
    public void playPauseBackgroundMusic(View v) {
        AppData.getInstance().setStoppedByFinger(AppData.getInstance().isBackgroundMusicPlaying());
        toggleBackgroundMusic();
    }

    /**
     * Toggles the services side panel. After the stale-data redirect and the
     * destinations-not-loaded check, it either shows the fragment, narrowed to the device's
     * shorter screen side, or hides it together with its overlay; on AppServicesActivity hiding
     * also goes back. Without the fragment, its view or the container, a request-failed toast is
     * shown.
     */
    public final void openServicesPanel() {
        if (!(this instanceof HotelInfoStartPageActivity) && !(this instanceof HotelInfoIntroActivity) && isDataIncomplete()) {
            long currentTimeStamp = System.currentTimeMillis();
            if (PreferenceStore.instance.getLastFillAppContainerTime() > 0L
                    && currentTimeStamp - PreferenceStore.instance.getLastFillAppContainerTime() > 360000L) {
                Intent intent = new Intent(this, HotelInfoStartPageActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                return;
            }
        }
        if (this instanceof HotelInfoHotelAndCityEnterActivity && !HotelInfoHotelAndCityEnterActivity.cityEntryEnabled) {
            showToast(getResources().getString(R.string.destinations_not_loaded));
            return;
        }
        FrameLayout layout = (FrameLayout) findViewById(R.id.start_page_side_container);
        Fragment fragment = this.sideFragment;
        if (fragment != null && fragment.getView() != null && layout != null) {
            if (this.sideFragment.getView().getVisibility() == View.GONE) {
                this.sideFragment.getView().setVisibility(View.VISIBLE);
                // Uses the system's display metrics, e.g. a 1080×2340 px screen caps the panel
                // width at 1080 px.
                int min = Math.min(Resources.getSystem().getDisplayMetrics().widthPixels,
                        Resources.getSystem().getDisplayMetrics().heightPixels);
                if (this.sideFragment.getView().getLayoutParams().width > min) {
                    this.sideFragment.getView().getLayoutParams().width = min;
                }
            } else {
                this.sideFragment.getView().setVisibility(View.GONE);
                this.sideFragment.overlayView.setVisibility(View.GONE);
                if (this instanceof AppServicesActivity) {
                    getOnBackPressedDispatcher().onBackPressed();
                }
            }
            return;
        }
        showToast(getResources().getString(R.string.request_failed));
    }

    /**
     * Rebuilds the bottom toolbar and visibleBottomItems; the map and hotel notification screens
     * never get it. Items are looked up in this layout, or in parentActivity's when any is
     * missing, and if one is still missing it returns null. Cities shows except on the start page
     * and GotoMgcKotlinActivity, and invite when the hotel has a share-with node. Then either
     * services shows or, with services off, show-on-map on the services or information screens for
     * a real hotel location. No visible item hides the panel and returns null.
     */
    public final synchronized BottomPanelsState setupBottomPanels(HashMap partnersData) {
        BottomPanelsState state = new BottomPanelsState();
        state.servicesVisible = false;
        state.partnerOnMapVisible = false;
        state.citiesVisible = false;
        state.inviteVisible = false;
        state.chatVisible = false;
        state.offersVisible = false;
        View bottomPanel = findViewById(R.id.bottom_toolbar_panel);
        if (bottomPanel != null && !(this instanceof FastMapActivity)
                && !(this instanceof HotelInfoHotelNotificationViewActivity)) {
            String hotelId = PreferenceStore.instance.getHotelId();
            HotelInfoDocWrapper hotelDAO = AppData.getInstance().getHotelDAO();
            visibleBottomItems.clear();
            bottomPanel.setVisibility(View.VISIBLE);
            // The panel is hidden first whenever a hotel is chosen. It is shown again below only
            // when the hotel's settings allow a toolbar.
            if (this instanceof AnimatedIntro2Activity || hotelId != null) {
                bottomPanel.setVisibility(View.GONE);
            }
            LinearLayout firstItem = (LinearLayout) findViewById(R.id.bottom_partner_LL);
            LinearLayout servicesItem = (LinearLayout) findViewById(R.id.bottom_services_LL);
            LinearLayout showOnMapItem = (LinearLayout) findViewById(R.id.show_cp_on_map_LL);
            LinearLayout citiesItem = (LinearLayout) findViewById(R.id.bottom_cities_list_LL);
            LinearLayout fifthItem = (LinearLayout) findViewById(R.id.bottom_offers_LL);
            LinearLayout sixthItem = (LinearLayout) findViewById(R.id.bottom_chat_LL);
            LinearLayout inviteItem = (LinearLayout) findViewById(R.id.bottom_invite_LL);
            AGActionBarActivity parent = this.parentActivity;
            if (parent != null && (sixthItem == null || firstItem == null || showOnMapItem == null || servicesItem == null
                    || citiesItem == null || fifthItem == null || inviteItem == null)) {
                firstItem = (LinearLayout) parent.findViewById(R.id.bottom_partner_LL);
                servicesItem = (LinearLayout) this.parentActivity.findViewById(R.id.bottom_services_LL);
                showOnMapItem = (LinearLayout) this.parentActivity.findViewById(R.id.show_cp_on_map_LL);
                citiesItem = (LinearLayout) this.parentActivity.findViewById(R.id.bottom_cities_list_LL);
                fifthItem = (LinearLayout) this.parentActivity.findViewById(R.id.bottom_offers_LL);
                sixthItem = (LinearLayout) this.parentActivity.findViewById(R.id.bottom_chat_LL);
                inviteItem = (LinearLayout) this.parentActivity.findViewById(R.id.bottom_invite_LL);
            }
            if (firstItem != null && sixthItem != null && showOnMapItem != null && servicesItem != null
                    && citiesItem != null && fifthItem != null && inviteItem != null) {
                Map partnersMap = partnersData != null ? partnersData : PreferenceStore.instance.getStringMap("partnersData");
                AppDataContainer container = AppData.getInstance().getContainer();
                firstItem.setVisibility(View.GONE);
                citiesItem.setVisibility(View.GONE);
                int visibleCount;
                if (!(this instanceof HotelInfoStartPageActivity) && !(this instanceof GotoMgcKotlinActivity)) {
                    if (hotelDAO != null) {
                        hotelDAO.isNoCityGuide();
                    }
                    visibleBottomItems.add("bottom_cities_list_LL");
                    citiesItem.setVisibility(View.VISIBLE);
                    citiesItem.invalidate();
                    state.citiesVisible = true;
                    visibleCount = 1;
                } else {
                    visibleCount = 0;
                }
                fifthItem.setVisibility(View.GONE);
                inviteItem.setVisibility(View.GONE);
                if (showInviteItem && container != null) {
                    HotelInfoDoc hotelInfoDoc = container.hotelInfoDoc;
                    if (hotelInfoDoc != null) {
                        String shareWithNodeId = hotelInfoDoc.shareWithNodeId;
                        if (shareWithNodeId != null && !shareWithNodeId.isEmpty()) {
                            visibleBottomItems.add("bottom_invite_LL");
                            inviteItem.setVisibility(View.VISIBLE);
                            visibleCount++;
                            state.inviteVisible = true;
                        }
                    }
                }
                showOnMapItem.setVisibility(View.GONE);
                servicesItem.setVisibility(View.GONE);
                if (!servicesEnabled) {
                    if (this instanceof HotelInfoServicesActivity && ((HotelInfoServicesActivity) this).mapButtonEnabled
                            || this instanceof HotelInfoInformationActivity
                            && ((HotelInfoInformationActivity) this).mapButtonEnabled) {
                        boolean hasLocation = false;
                        try {
                            LatLng location = AppData.getInstance().getHotelPoi().getLocation();
                            if (location != null) {
                                double lat = location.getLat();
                                double lng = location.getLng();
                                hasLocation = !(Math.abs(lat - 0.0) < 0.0001 && Math.abs(lng - 0.0) < 0.0001);
                            }
                        } catch (Exception ignored) {
                        }
                        if (hasLocation) {
                            visibleBottomItems.add("show_cp_on_map_LL");
                            showOnMapItem.setVisibility(View.VISIBLE);
                            visibleCount++;
                            state.partnerOnMapVisible = true;
                        }
                    }
                } else {
                    visibleBottomItems.add("bottom_services_LL");
                    servicesItem.setVisibility(View.VISIBLE);
                    visibleCount++;
                    state.servicesVisible = true;
                }
                sixthItem.setVisibility(View.GONE);
                partnersMap.isEmpty();
                if (visibleCount == 0) {
                    bottomPanel.setVisibility(View.GONE);
                    visibleBottomItems.clear();
                    return null;
                }
                // Final visibility: hidden on an information screen that asks for it. With no
                // hotel it is shown, except on the animated intro. With a hotel it follows the
                // hotel's no-toolbar setting, and without a hotel DAO it stays as set above.
                if (this instanceof HotelInfoInformationActivity && ((HotelInfoInformationActivity) this).hideBottomPanel) {
                    bottomPanel.setVisibility(View.GONE);
                } else if (hotelId == null) {
                    if (!(this instanceof AnimatedIntro2Activity)) {
                        bottomPanel.setVisibility(View.VISIBLE);
                    }
                } else if (hotelDAO != null) {
                    if (hotelDAO.isNoToolbar()) {
                        bottomPanel.setVisibility(View.GONE);
                    } else {
                        bottomPanel.setVisibility(View.VISIBLE);
                    }
                }
                return state;
            }
            return null;
        }
        return null;
    }

    /**
     * Offers the store update. On phones in portrait the stacked-button layout is used. The
     * positive button goes through RateAppClickListener, and the negative one through
     * DialogClickListener mode 3 with the version code. Errors are logged and no dialog appears.
     */
    public final void showUpdateDialog(String versionCode) {
        try {
            boolean isStartPage = this instanceof HotelInfoStartPageActivity;
            int layoutId = layoutSizeMode == 0 && getResources().getConfiguration().orientation == 1 ? R.layout.ag_dialog_buttons_stacked
                    : R.layout.ag_dialog_buttons;
            String message = getString(R.string.app_update_available);
            Dialog dialog = DialogManagerHolder.instance.createTwoButtonDialog(this, null, message, "Google Play",
                    getString(R.string.dialog_cancel), new RateAppClickListener(this, isStartPage),
                    new DialogClickListener(versionCode, 3), layoutId);
            dialog.setOnDismissListener(new NoOpDismissListener(0));
            dialog.show();
        } catch (Exception e) {
            FileLogger.logErrorWithThrowable(TAG, "Exception!!!", e);
        }
    }

    /**
     * Shows a message without buttons that closes on a tap outside. For a positive delay it is
     * also closed by DialogDismissTask after delayMillis, on a Timer thread. Zero or a negative
     * delay leaves it open.
     */
    public void showTimedDialog(long delayMillis, String message) {
        Dialog dialog = DialogManagerHolder.instance.createOneButtonDialog(this, null, message, null, null);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        if (delayMillis > 0L) {
            new Timer().schedule(new DialogDismissTask(dialog, 3), delayMillis);
        }
    }

    /**
     * Opens the map zoomed on the current partner's POI. An unknown POI, or a location within
     * 0.0001 of (0, 0), shows a toast. Online the map opens directly. Offline it opens only when
     * the city is fully downloaded ('100') and the partner lies strictly inside the first map's
     * bounding box; otherwise a points-outside or no-network toast appears. Any exception shows a
     * load-error toast.
     */
    public void showPartnerOnMap(View view) {
        if (PreferenceStore.instance.getHotelId() != null && !PreferenceStore.instance.getDestinationIdOrEmpty().isEmpty()) {
            try {
                Poi hotelPoi = AppData.getInstance().getHotelPoi();
                if (hotelPoi == null) {
                    showToast(getResources().getString(R.string.hotel_location_unknown));
                    return;
                }
                LatLng location = hotelPoi.getLocation();
                double lat = location.getLat();
                double lng = location.getLng();
                if (Math.abs(lat - 0.0) < 0.0001 && Math.abs(lng - 0.0) < 0.0001) {
                    showToast(getResources().getString(R.string.location_not_set));
                    return;
                }
                String poiId = hotelPoi.getId();
                StatisticsObject statisticsObject = new StatisticsObject(lat, lng, poiId);
                if (!AppState.isNetworkAvailable()) {
                    // без сети карту можно открыть, только если город загружен и партнер внутри карты
                    String currentCityId = PreferenceStore.instance.getDestinationIdOrEmpty();
                    HashMap loadsValuesMap = PreferenceStore.instance.getStringMap("citiesViewMode");
                    if (loadsValuesMap.get(currentCityId) != null) {
                        String cityViewMode = (String) loadsValuesMap.get(currentCityId);
                        Objects.requireNonNull(cityViewMode);
                        if (cityViewMode.equals("100") && AppData.getInstance().getDestination() != null) {
                            List<MapArea> maps = AppData.getInstance().getDestination().getMaps();
                            if (maps != null && maps.size() != 0 && maps.get(0) != null) {
                                BoundingBox boundingBox = maps.get(0).getBoundingBox();
                                // For example, a box with west 13.0, east 13.8, south 52.3 and
                                // north 52.7 accepts (52.5, 13.4) but rejects a point lying
                                // exactly on an edge.
                                if (lng < boundingBox.getEast() && lng > boundingBox.getWest()
                                        && lat < boundingBox.getNorth() && lat > boundingBox.getSouth()) {
                                    openPoiOnMap(statisticsObject, poiId);
                                    return;
                                }
                                showToast(getResources().getString(R.string.points_outside_map));
                                return;
                            }
                            showToast(getResources().getString(R.string.no_network_toast));
                            return;
                        }
                    }
                    showToast(getResources().getString(R.string.no_network_toast));
                    return;
                }
                openPoiOnMap(statisticsObject, poiId);
            } catch (Exception e) {
                FileLogger.logErrorWithThrowable(TAG, "Exception!!!", e);
                showToast(getResources().getString(R.string.rss_load_error));
            }
        }
    }

    /**
     * openedFromMap is set before FastMapActivity is launched with route id 0, zoomToPoi and the
     * POI id.
     */
    private void openPoiOnMap(StatisticsObject statisticsObject, String poiId) {
        openedFromMap = true;
        Bundle bundle = new Bundle();
        bundle.putInt("key_route_id", 0);
        bundle.putParcelable("statistics_object", statisticsObject);
        bundle.putBoolean("zoomToPoi", true);
        bundle.putString("poiId", poiId);
        Intent intent = new Intent(this, FastMapActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Opens the hotel's 'externalRef' URL from its params through openUrl. Nothing happens when
     * the container, document, params or value is missing.
     */
    public void startBnb(View view) {
        if (view != null) {
            view.startAnimation(clickAnimation);
        }
        AppDataContainer container = AppData.getInstance().getContainer();
        if (container != null) {
            HotelInfoDoc hotelInfoDoc = container.hotelInfoDoc;
            if (hotelInfoDoc != null) {
                Map<String, Object> params = hotelInfoDoc.params;
                if (params != null && params.get("externalRef") != null) {
                    String externalRef = (String) container.hotelInfoDoc.params.get("externalRef");
                    if (externalRef != null) {
                        openUrl(externalRef);
                    }
                }
            }
        }
    }

    /**
     * An empty array gives true. The check stops at the first permission that is not granted; 0 is
     * PERMISSION_GRANTED.
     */
    public final boolean hasPermissions(String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Shows the indeterminate download bar while online and either the current city, other than
     * one fixed id, is below 100% or the hotel's saved percent is below 100 or unreadable. On
     * tablets the bar is sized 81 or 104 dp. Showing starts the 2-second ProgressTimerTask once,
     * and hiding cancels it. For example, a city at 100 with hotel '60' shows the bar; a city at
     * 100 with no hotel entry hides it.
     */
    public final void updateProgressBar() {
        ProgressBar bar = (ProgressBar) findViewById(R.id.progress_overlay_bar);
        String currentCityId = PreferenceStore.instance.getDestinationIdOrEmpty();
        if (bar != null) {
            try {
                bar.setIndeterminate(true);
                Integer cityPercents = (Integer) AppData.getInstance().getCitiesTotalPercents().get(currentCityId);
                boolean hotelLoading;
                if (PreferenceStore.instance.getHotelId() != null) {
                    HashMap loadsValuesMap = PreferenceStore.instance.getStringMap("hotelsLoad");
                    if (loadsValuesMap.get(PreferenceStore.instance.getHotelId()) != null) {
                        try {
                            String value = (String) loadsValuesMap.get(PreferenceStore.instance.getHotelId());
                            Objects.requireNonNull(value);
                            hotelLoading = Integer.parseInt(value) < 100;
                        } catch (Exception e) {
                            hotelLoading = true;
                        }
                    } else {
                        hotelLoading = false;
                    }
                } else {
                    hotelLoading = false;
                }
                // Grouping is network AND ((city below 100 AND not the fixed id) OR hotel
                // loading), so offline always hides the bar.
                if (AppState.isNetworkAvailable() && ((cityPercents == null || cityPercents.intValue() < 100)
                        && !currentCityId.equals("6013cb190c0ab3a3829adfdc") || hotelLoading)) {
                    bar.setVisibility(View.VISIBLE);
                    if (layoutSizeMode == 1) {
                        bar.getLayoutParams().height = (int) (displayMetrics.density * 81.0F);
                        bar.getLayoutParams().width = (int) (displayMetrics.density * 81.0F);
                        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) bar.getLayoutParams();
                        layoutParams.topMargin = layoutParams.rightMargin = (int) (displayMetrics.density * 8.0F);
                    } else if (layoutSizeMode == 2) {
                        bar.getLayoutParams().height = (int) (displayMetrics.density * 104.0F);
                        bar.getLayoutParams().width = (int) (displayMetrics.density * 104.0F);
                        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) bar.getLayoutParams();
                        layoutParams.topMargin = layoutParams.rightMargin = (int) (displayMetrics.density * 10.0F);
                    }
                    if (progressTimer == null) {
                        (progressTimer = new Timer()).schedule(new ProgressTimerTask(this, currentCityId, bar), 0L, 2000L);
                    }
                } else {
                    bar.setVisibility(View.GONE);
                    Timer timer = progressTimer;
                    if (timer != null) {
                        timer.cancel();
                        progressTimer = null;
                    }
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Works only on the city entry screen. Offline it stops polling and hides the bar. Otherwise
     * the bar is needed when the city's numeric view mode is between 0 and 99 (never for the fixed
     * city) or when the hotel's entry is not exactly 100; it then refreshes an existing overlay or
     * adds one to the window. A hotel with no entry, or an unreadable one, counts as loading. When
     * nothing is loading, the timer is cancelled and the bar hidden.
     */
    public final void refreshProgressBar() {
        if (AppState.instance != null && this instanceof HotelInfoHotelAndCityEnterActivity) {
            // если нет сети - удаляем индикатор загрузки
            if (!AppState.isNetworkAvailable()) {
                if (progressTimer != null) {
                    progressTimer.cancel();
                    progressTimer = null;
                    ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress_overlay_bar);
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                }
                return;
            }

            String currentCityId = PreferenceStore.instance.getDestinationIdOrEmpty();
            HashMap loadsValuesMap = PreferenceStore.instance.getStringMap("citiesViewMode");

            boolean cityLoading = false;
            int cityLoadingPercents = -1;

            // проверяем статус загрузки для текущего города
            if (loadsValuesMap.get(currentCityId) != null) {
                String cityViewMode = (String) loadsValuesMap.get(currentCityId);
                Objects.requireNonNull(cityViewMode);
                if (!cityViewMode.equals("online")) {
                    cityLoading = true;
                    try {
                        String value = (String) loadsValuesMap.get(currentCityId);
                        Objects.requireNonNull(value);
                        cityLoadingPercents = Integer.parseInt(value);
                    } catch (Exception e) {
                        cityLoadingPercents = -1;
                    }
                }
            }

            // проверяем статус загрузки для партнера
            boolean hotelLoading = true;
            String hotelId = PreferenceStore.instance.getHotelId();
            if (hotelId != null) {
                HashMap hotelsLoadMap = PreferenceStore.instance.getStringMap("hotelsLoad");
                if (hotelsLoadMap.get(hotelId) != null) {
                    try {
                        String value = (String) hotelsLoadMap.get(hotelId);
                        Objects.requireNonNull(value);
                        if (Integer.parseInt(value) == 100) {
                            hotelLoading = false;
                        }
                    } catch (Exception ignored) {
                    }
                }
            } else {
                hotelLoading = false;
            }

            // если загрузка не завершена - отображаем индикатор
            if (cityLoading && cityLoadingPercents < 100 && cityLoadingPercents > -1
                    && !currentCityId.equals("6013cb190c0ab3a3829adfdc") || hotelLoading) {
                if ((LinearLayout) findViewById(R.id.progress_overlay_layout) != null) {
                    updateProgressBar();
                } else {
                    addProgressOverlay(getWindow().getDecorView());
                }
            } else {
                // загрузка завершена - удаляем индикатор
                if (progressTimer != null) {
                    progressTimer.cancel();
                    progressTimer = null;
                    ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress_overlay_bar);
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Does nothing until checkForAppUpdate has created both the manager and a listener.
     */
    public final void unregisterInstallStateUpdListener() {
        AppUpdateManager manager = this.appUpdateManager;
        if (manager != null) {
            AppUpdateListener listener = this.installStateListener;
            if (listener != null) {
                manager.unregisterListener(listener);
            }
        }
    }

    /**
     * Binds to the browser's Custom Tabs service; onCustomTabsConnected then stores the client.
     * When no package is stored, one is looked up, and no capable browser returns false. An
     * IllegalArgumentException while binding shows a no-browser toast, and other failures are
     * logged; both then unbind and clear the connection fields. With a client already present it
     * only sets the flag and returns true.
     */
    public final boolean bindCustomTabs() {
        if (customTabsClient == null) {
            if (TextUtils.isEmpty(customTabsPackage)
                    && (customTabsPackage = CustomTabsClient.getPackageName(this, null)) == null) {
                return false;
            }
            TabsServiceConnection connection = new TabsServiceConnection();
            // A weak reference, so the connection object does not keep this activity alive after
            // it is destroyed.
            connection.activityReference = new WeakReference<>(this);
            customTabsConnection = connection;
            serviceBinding = connection;
            boolean bound;
            try {
                bound = CustomTabsClient.bindCustomTabsService(this, customTabsPackage, connection);
            } catch (IllegalArgumentException e) {
                showToast(AGApplication.instance.getString(R.string.no_browser_for_page));
                bound = false;
            } catch (Exception | Error e) {
                FileLogger.logErrorWithThrowable(TAG, "Exception!!!", e);
                bound = false;
            }
            if (!bound) {
                unbindCustomTabs();
                customTabsConnection = null;
                serviceBinding = null;
                return false;
            }
        }
        recordingStarted = true;
        return true;
    }

    /**
     * On the map screen with the filter button shown, it replaces the title with the names of the
     * selected tags' dictionary nodes, comma-separated, e.g. 'Museums, Parks'. With no selected
     * tags the title becomes empty.
     */
    public final void showSelectedTags() {
        if (this instanceof FastMapActivity && showFilterButton) {
            Iterator<PoiTagIndex> iterator = AppData.getInstance().getSelectedTags().iterator();
            String tagsText = "";
            while (iterator.hasNext()) {
                TagIndex index = iterator.next();
                if (tagsText.isEmpty()) {
                    tagsText = AppData.getInstance().getNodeById(index.getDictionaryNodeId()).getName();
                    continue;
                }
                tagsText = tagsText + ", " + AppData.getInstance().getNodeById(index.getDictionaryNodeId()).getName();
            }
            titleView.setText(tagsText);
            fitTitleText();
        }
    }

    /**
     * Does nothing until updateToolbarTitle has found the title view. Newlines become spaces
     * before the fit check.
     */
    public final void setTitleText(String title) {
        if (titleView != null) {
            titleView.setText(title.replace("\n", " "));
            fitTitleText();
        }
    }

    /**
     * Clears the bound flag, client and session. It does nothing when no connection was ever
     * created.
     */
    public final void unbindCustomTabs() {
        TabsServiceConnection connection = this.customTabsConnection;
        if (connection == null) {
            return;
        }
        unbindService(connection);
        recordingStarted = false;
        customTabsClient = null;
        customTabsSession = null;
    }

    @Override
    public void onCustomTabsConnected(CustomTabsClient client) {
        customTabsClient = client;
        // warmup asks the browser to prepare in advance; its boolean result is ignored.
        client.warmup(0L);
    }

    @Override
    public void onCustomTabsDisconnected() {
        // Clearing the session makes getCustomTabsSession build a new one after a reconnect.
        customTabsClient = null;
        customTabsSession = null;
    }

    /** The partner records saved on this device, by partner id ("@@"-joined fields). */
    public static HashMap<String, String> getPartnersData() {
        return PreferenceStore.instance.getStringMap("partnersData");
    }

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == 0;
    }

    public static void showMessage(String message) {
        showToast(message);
    }

    /**
     * From here down, the instance methods are aliases that forward unchanged to
     * hideFragmentPanel, updateToolbarTitle, openActivityNode, getCustomTabsSession, the gallery
     * and panel getters, openOffersRoot, startNodeActivity and the Custom Tabs bind and unbind, so
     * either name behaves the same.
     */
    public final void hideFragment() {
        hideFragmentPanel();
    }

    public final void setActionBarTitle(String title) {
        updateToolbarTitle(title);
    }

    /** Opens an activity by its name relative to the activities package, e.g. ".hotels.SlideShowActivity". */
    public final void startActivityByName(String activityClass, HashMap params) {
        openActivityNode(activityClass, params);
    }

    public void openActivity(String activityClass, HashMap params) {
        openActivityNode(activityClass, params);
    }

    public final CustomTabsSession getOrCreateServiceHandle() {
        return getCustomTabsSession();
    }

    public final String getGalleryGradientColor() {
        return getGalleryGradientBgColor();
    }

    public final BottomPanelsState getToolbarState() {
        return getBottomPanelsState();
    }

    /** Opens the offers tree (openOffersRoot); a screen may open its own offers instead. */
    public void openOffers() {
        openOffersRoot();
    }

    public final boolean openNodeActivity(Node node) {
        return startNodeActivity(node);
    }

    public final boolean ensureServiceBound() {
        return bindCustomTabs();
    }

    public final void unbindServiceConnection() {
        unbindCustomTabs();
    }
}
