package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.GestureDetector;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.json.AppDataContainer;
import com.cyrotia.audioguide.services.FirebaseService;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.CommonServicesListFragment;
import com.cyrotia.audioguide.ui.activities.WebActivity;
import com.cyrotia.audioguide.ui.activities.chat.ChatRoomData;
import com.cyrotia.audioguide.ui.activities.chat.CustomHolderMessagesActivity;
import com.cyrotia.audioguide.data.sqllite.ChatDB;
import com.cyrotia.mtg.model.hotel.Node;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import app.monitor.AppState;
import app.prefs.PreferenceStore;
import app.trust.ActivityHolder;

/**
 * Home screen of the current hotel (partner) or city, opened once a city or partner has loaded:
 * the hotel's picture gallery, its start page (the hotel's start-page node as HTML), and the
 * destination's picture, which opens the city. A tap on the gallery opens the hotel's services.
 * Without a hotel, or when the caller asks for it (showCityInUpperContainer), the upper part
 * shows the city instead, and a tap there opens the city's guide.
 */
public class HotelInfoHotelAndCityEnterActivity extends AGActionBarActivity {
    /** Off while the city part of the screen must not be entered (e.g. a partner without a city guide). */
    public static boolean cityEntryEnabled = true;
    /** Set when the destinations list must be fetched again on the next start page. */
    public static boolean citiesReloadNeeded;
    private static final AtomicInteger threadCounter = new AtomicInteger();

    public boolean embeddedBrowserReady;
    public boolean contentShown;
    public boolean flagX;
    public boolean flagH;
    public boolean openLinksInApp = true;
    public long lastClickTimestamp;
    public final ArrayList<String> rssLinks = new ArrayList<>();
    public ImageSwitcher imageSwitcher;
    public ImageSwitcher bottomImageSwitcher;
    public GestureDetector gestureDetector;
    public GestureDetector cityGestureDetector;
    public WebView pageView;
    /** The offline download's progress and its state icon. */
    public TextView progressText;
    public ImageView offlineImage;
    private final List<String> galleryImages = new ArrayList<>();
    private int galleryIndex;
    /** The caller asks for the city on top, even with a hotel. */
    public boolean showCityInUpperContainer;
    /** The upper part shows the city (its name and picture) rather than the hotel: asked for, or no hotel. */
    public boolean cityInUpperContainer;
    /** Watches the content the caller started loading until it is in (see ActivityHolder kind 1). */
    private Timer contentWatch;

    public static String newThreadName() {
        return "HotelAndCityEnter-" + threadCounter.incrementAndGet();
    }

    public static long getTimestamp(HotelInfoHotelAndCityEnterActivity activity) {
        return activity.lastClickTimestamp;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hotel_and_city_enter_activity);
        imageSwitcher = findViewById(R.id.hotel_enter_gallery);
        bottomImageSwitcher = findViewById(R.id.hotel_enter_city);
        pageView = findViewById(R.id.hotel_enter_page);
        progressText = findViewById(R.id.cityOfflineText);
        offlineImage = findViewById(R.id.cityOfflineImg);
        imageSwitcher.setFactory(new ImageViewFactory(this));
        bottomImageSwitcher.setFactory(new ImageViewFactory(this));
        gestureDetector = new GestureDetector(this, new HotelGestureListener(this, 0));
        cityGestureDetector = new GestureDetector(this, new HotelGestureListener(this, 1));
        imageSwitcher.setOnTouchListener(new ActivityTouchListener(this, 0));
        bottomImageSwitcher.setOnTouchListener(new ActivityTouchListener(this, 1));
        // The services side panel, as on the start page: from the services cache or, online, the server.
        File servicesCache = new File(AppState.getStoragePath(), "servicesCache.json");
        if (savedInstanceState != null) {
            sideFragment = (CommonServicesListFragment) getSupportFragmentManager().findFragmentByTag("777");
        } else if (servicesCache.length() != 0 || AppState.isNetworkAvailable()) {
            sideFragment = new CommonServicesListFragment();
            sideFragment.cacheFile = servicesCache;
            getSupportFragmentManager().beginTransaction().add(R.id.start_page_side_container, sideFragment, "777").commit();
        } else {
            servicesEnabled = false;
        }
        if (sideFragment != null) {
            sideFragment.parentActivity = this;
        }
        Intent intent = getIntent();
        showCityInUpperContainer = intent.getBooleanExtra("showCityInUpperContainer", false);
        // The caller started loading the full content: the screen shows it again once it is in.
        if (intent.getBooleanExtra("startGetFullCouchJson", false) && !AppData.getInstance().getWasContainerUpdated()) {
            contentWatch = new Timer(newThreadName(), true);
            contentWatch.schedule(new ActivityHolder(this, 1), 100, 100);
        }
        // Content the caller loaded from what was kept is refreshed from the server from now on.
        if (intent.getBooleanExtra("refreshBasesImmediately", false)) {
            AppData.getInstance().startAppDataUpdate();
        }
        refreshUi();
    }

    @Override
    public void onDestroy() {
        if (contentWatch != null) {
            contentWatch.cancel();
        }
        super.onDestroy();
    }

    /** Shows the loaded hotel (or city) again: its name, gallery and start page. */
    public void refreshUi() {
        PreferenceStore prefs = PreferenceStore.instance;
        cityInUpperContainer = showCityInUpperContainer || (prefs.getHotelId() == null && AppData.getInstance().getHotelDAO() == null);
        String hotelName = prefs.getHotelName();
        ((TextView) findViewById(R.id.hotel_enter_title)).setText(
                hotelName != null && !hotelName.isEmpty() && !cityInUpperContainer ? hotelName : prefs.getRealDestinationName());
        AppDataContainer container = AppData.getInstance().getContainer();
        galleryImages.clear();
        Node startNode = null;
        // the city on top: its picture in the gallery, none below
        bottomImageSwitcher.setVisibility(cityInUpperContainer ? View.GONE : View.VISIBLE);
        if (cityInUpperContainer) {
            galleryImages.add(prefs.getDestinationImage());
        } else if (container != null && container.hotelInfoDoc != null && container.hotelInfoDoc.hotelInfo != null) {
            startNode = AppData.getInstance().getNodeById(container.hotelInfoDoc.hotelInfo.getStartPageCustomNodeId());
            Node root = AppData.getInstance().getNodeById(container.hotelInfoDoc.hotelInfo.getRootNodeId());
            if (root != null && root.getMainImages() != null) {
                for (String image : root.getMainImages()) {
                    galleryImages.add(image);
                }
            }
        }
        galleryIndex = 0;
        showGalleryImage();
        ImageView cityImage = (ImageView) bottomImageSwitcher.getCurrentView();
        cityImage.setImageDrawable(AppData.getInstance().getImageByName(prefs.getDestinationImage(), cityImage));
        if (startNode != null && startNode.getDescription() != null) {
            pageView.setWebViewClient(new HotelPageWebViewClient(this, startNode));
            pageView.loadDataWithBaseURL(null, startNode.getDescription(), "text/html", "UTF-8", null);
            embeddedBrowserReady = true;
        }
        contentShown = true;
    }

    private void showGalleryImage() {
        if (!galleryImages.isEmpty()) {
            ImageView next = (ImageView) imageSwitcher.getNextView();
            next.setImageDrawable(AppData.getInstance().getImageByName(galleryImages.get(galleryIndex), next));
            imageSwitcher.showNext();
        }
    }

    public static void showNextImage(HotelInfoHotelAndCityEnterActivity activity) {
        if (!activity.galleryImages.isEmpty()) {
            activity.galleryIndex = (activity.galleryIndex + 1) % activity.galleryImages.size();
            activity.showGalleryImage();
        }
    }

    public static void showPreviousImage(HotelInfoHotelAndCityEnterActivity activity) {
        if (!activity.galleryImages.isEmpty()) {
            int size = activity.galleryImages.size();
            activity.galleryIndex = (activity.galleryIndex + size - 1) % size;
            activity.showGalleryImage();
        }
    }

    public void showNextSlide() {
        showNextImage(this);
    }

    public void showPreviousSlide() {
        showPreviousImage(this);
    }

    /** Opens the hotel's services: the children of its root node; with the city on top, the city's guide. */
    public void openHotelServices() {
        if (cityInUpperContainer) {
            openSelectedDestination();
            return;
        }
        AppDataContainer container = AppData.getInstance().getContainer();
        if (container == null || container.hotelInfoDoc == null || container.hotelInfoDoc.hotelInfo == null) {
            return;
        }
        Intent intent = new Intent(this, HotelInfoServicesActivity.class);
        intent.putExtra("nodeId", container.hotelInfoDoc.hotelInfo.getRootNodeId());
        startActivity(intent);
    }

    /** Enters the destination of the hotel (the city guide): the city's root node, whose id is the city's. */
    public void openSelectedDestination() {
        if (!cityEntryEnabled) {
            return;
        }
        Node root = AppData.getInstance().getDestinationNodeById(PreferenceStore.instance.getDestinationIdOrEmpty());
        if (root == null) {
            AGActionBarActivity.showToast(getString(R.string.no_destination_details_downloaded));
            return;
        }
        startNodeActivity(root);
    }

    public void openInEmbeddedBrowser(String url) {
        pageView.loadUrl(url);
    }

    public void openInAppBrowser(String url) {
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("key_url", url);
        startActivity(intent);
    }

    public void openNotificationSettings(HotelInfoHotelAndCityEnterActivity activity) {
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        activity.startActivity(intent);
    }

    /** Asks before a media download of the given type that needs free space. */
    public void showDownloadSpaceDialog(View view, String mediaType) {
        AGActionBarActivity.showToast(getString(R.string.download_space_needed) + " " + mediaType);
    }

    public void handleDialogClick(View view, String action, HashMap params) {
        openActivityNode(action, params);
    }

    /** The page reports the unread count of the hotel's chat on its badge. */
    public void updateUnreadBadges(String pageUrl, String pageTitle, WebView webView) {
        webView.evaluateJavascript("window.updateUnreadBadges && window.updateUnreadBadges("
                + FirebaseService.notificationUpdateCount.get() + ")", null);
    }

    /** Counts the link's clicks on this page (by node and URL) and stamps the click time. */
    public static void registerLinkClick(HotelInfoHotelAndCityEnterActivity activity, String url, Node node) {
        activity.lastClickTimestamp = System.currentTimeMillis();
        String key = (node != null ? node.getId() : "") + "|" + url;
        HashMap<String, String> clicks = PreferenceStore.instance.getStringMap("hotelLinkClicks");
        String count = clicks.get(key);
        clicks.put(key, String.valueOf(count == null ? 1 : Integer.parseInt(count) + 1));
        PreferenceStore.instance.putJsonMap(clicks, "hotelLinkClicks");
    }

    /** Creates the user's own room (type 6) from a template room and opens it. */
    public static void createChatRoomFromTemplate(HotelInfoHotelAndCityEnterActivity activity, ChatRoomData template, ChatDB chatDb) {
        // ChatRoomData's fields hold the room columns as ChatDB maps them (sessionId the name, title the
        // hotel id, imageUrl the public key, viewCount the status, likeCount the type, subtitle the
        // template room id).
        ChatRoomData room = new ChatRoomData();
        room.roomId = UUID.randomUUID().toString();
        room.sessionId = template.sessionId;
        room.displayName = template.displayName;
        room.description = template.description;
        room.timestamp = System.currentTimeMillis();
        room.ownerId = chatDb.getChatUserById(null).id;
        room.url = room.ownerId;
        room.title = template.title;
        room.imageUrl = template.imageUrl;
        room.viewCount = 0;
        room.likeCount = 6;
        room.status = template.status;
        room.subtitle = template.roomId;
        room.note = template.note;
        if (chatDb.insertTypeSixChatRoom(room) == 0) {
            AGActionBarActivity.showToast(activity.getString(R.string.unexpected_exception));
            return;
        }
        Intent intent = new Intent(activity, CustomHolderMessagesActivity.class);
        intent.putExtra("roomId", room.roomId);
        activity.startActivity(intent);
    }

    /** The row of buttons under the page, which the hotel's dialog can hide; this layout has none yet. */
    public View buttonRow;

    /** Lays the page out again, e.g. after the button row was hidden. */
    public void applyLayoutWeights() {
        pageView.requestLayout();
    }

    /** Starts the gallery's slide animation again. */
    public void startAnimation() {
        showNextSlide();
    }

    /**
     * After subscribing to the hotel's notices: while the app's notifications are switched off,
     * the system settings open so that they can be allowed.
     */
    public void showNotificationWarningDialog(android.app.Activity activity) {
        if (!androidx.core.app.NotificationManagerCompat.from(activity).areNotificationsEnabled()) {
            openNotificationSettings(this);
        }
    }
}
