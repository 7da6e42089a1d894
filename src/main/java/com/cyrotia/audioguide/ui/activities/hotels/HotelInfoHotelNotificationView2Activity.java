/*
 * Shows a stored hotel push notification as a web page and offers related actions (call, owner
 * actions, next notification, links, chat). onCreate finds the push-history entry for the
 * "push_id" extra under FirebaseService.lock, works out the owner id, sets up the buttons and
 * writes a NotificationState back to the push history database. onStart runs after onCreate and
 * builds a fresh WebView each time. It then takes one of three paths: the partner node's stored
 * HTML (filtered by user-profile answers and, when offline, pointed at local files), an offline
 * message page, or a background request with a loading overlay. The static helpers open URLs in a
 * custom tab or with a VIEW intent, log external links, and create a chat room with an optional
 * welcome message.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import app.hotels.adapters.ClickHandler;
import app.core.ActionCallback;
import app.monitor.AppState;
import app.hotels.listeners.NotificationState;
import app.prefs.PreferenceStore;
import app.rss.RssFetchTask;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.questions.QuestionsHelper;
import com.cyrotia.audioguide.data.sqllite.ChatDB;
import com.cyrotia.audioguide.data.sqllite.PushHistoryDB;
import com.cyrotia.audioguide.json.AppDataContainer;
import com.cyrotia.audioguide.services.FirebaseService;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.chat.ChatEntry;
import com.cyrotia.audioguide.ui.activities.chat.ChatRoomData;
import com.cyrotia.audioguide.ui.activities.chat.ChatUser;
import com.cyrotia.audioguide.ui.activities.chat.CustomHolderMessagesActivity;
import com.cyrotia.audioguide.ui.activities.customtab.BottomBarManager;
import com.cyrotia.audioguide.ui.activities.customtab.WebviewActivity;
import com.cyrotia.model.Notification;
import com.cyrotia.mtg.model.hotel.IHotelNode;
import com.cyrotia.mtg.model.hotel.Node;
import com.cyrotia.mtg.model.hotel.Question;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import crashlog.FileLogger;

public class HotelInfoHotelNotificationView2Activity extends AGActionBarActivity {

    /**
     * Default for hotelInfoCase when no "button_code" extra is given; only the value 1 makes the
     * call button visible.
     */
    public static final int NO_CODE = 0;

    /**
     * Set to this in onCreate, both before and after setContentView.
     */
    public HotelInfoHotelNotificationView2Activity currentActivity;

    public FrameLayout webContainer;

    public RelativeLayout loadingLayout;

    public HashSet loadedUrls;

    /**
     * Replaced on every onStart and destroyed through releaseResources, so it is null between a
     * destroy and the next onStart.
     */
    public WebView webView;

    public Node hotelNode;

    /**
     * Key of the notification: used for the history lookup, as the id of hotelNode, for removal
     * from the stored notification set, and through its hashCode as the id of the cancelled system
     * notification.
     */
    public String pushId;

    /**
     * Non-null once onCreate gets past its checks; onStart and logExternalLink read the partner
     * node id from its notification.
     */
    public NotificationState historyItem;

    /**
     * When true, the next-notification button is never shown.
     */
    public boolean returnBackOnClose;

    /**
     * Taken from the "owner_id" extra or, if that is missing, from the notification; onCreate
     * finishes the screen if both are null, so later code can call methods on it.
     */
    public String ownerId;

    public View ownerActionView;

    public long createdTime;



    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        currentActivity = this;

        // Without extras, pushId stays null and hotelInfoCase stays NO_CODE; the history lookup
        // below then decides whether the screen continues.
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();

        int hotelInfoCase = NO_CODE;

        if (extras != null) {

            pushId = extras.getString("push_id");
           // Each early exit shows the no_info toast and returns before setContentView, so no view
           // lookups run for a screen that is closing.
           if(pushId==null){

                showToast(getResources().getString(R.string.no_info));
                finish();

                return;
            }

            hotelInfoCase=extras.getInt("button_code", 0);

            ownerId = extras.getString("owner_id");

            returnBackOnClose = extras.getBoolean("onCloseJustReturnBack", false);
        }

        PushHistoryDB pushHistoryDB = PushHistoryDB.getInstance();

        // Reads and writes to the push history and to the notification set in this class all run
        // under FirebaseService.lock.
        synchronized (FirebaseService.lock){

            historyItem = pushHistoryDB.getHistoryHotelNotificationItem(pushId);
        }

        if (historyItem == null){

            showToast(getResources().getString(R.string.no_info));
            finish();

            return;
        }

        // Falls back to the owner stored in the notification; the next check closes the screen if
        // that is null too.
        if (ownerId == null) {
            ownerId =  historyItem.notification.getOwnerId();
        }

        if (ownerId == null) {

            showToast(getResources().getString(R.string.no_info));
            finish();

            return;
        }


        // set layout
        setContentView(R.layout.activity_hotel_info_hotel_notification_view);

        currentActivity = this;


        TextView ownerInfo = (TextView) findViewById(R.id.hotel_info_activity_owner_info);
        if (ownerInfo != null) {

            // The owner line becomes visible only for a non-empty text; otherwise it keeps the
            // visibility set in the layout.
            String strOwnerInfo = historyItem.notification.getOwnerInfo();
            if (strOwnerInfo !=null && !strOwnerInfo.isEmpty()){

                ownerInfo.setVisibility(View.VISIBLE);

                ownerInfo.setText(strOwnerInfo);
            }
        }


        TextView pusmText = (TextView) findViewById(R.id.hotel_info_activity_actionbar_text);

        View backBtn = findViewById(R.id.hotel_info_activity_back_btn);
        // The same listener class handles back (code 0) and call (code 1); the code selects the
        // action.
        backBtn.setOnClickListener(new NotificationViewClickListener(this, 0));


        if (hotelInfoCase == 1) {

            View callButton = findViewById(R.id.hotel_info_activity_callBtn);
            callButton.setVisibility(View.VISIBLE);
            callButton.setOnClickListener(new NotificationViewClickListener(this, 1));
        }


        String ownerIdFinal = ownerId;

        try {

            // The owner-action card appears only for owners listed in getEnPushOwners. A failure
            // here is only logged, so the rest of setup still runs.
            if (PreferenceStore.instance.getEnPushOwners().contains(ownerIdFinal)) {

                ownerActionView = findViewById(R.id.hotel_info_activity_other_actions_view);
                if (ownerActionView != null) {

                    ownerActionView.setVisibility(View.VISIBLE);

                    CardView card = (CardView) findViewById(R.id.carrview);
                    card.setOnClickListener(new ClickHandler(this, ownerIdFinal, 10));
                }
            }

        } catch (Exception e) {
            FileLogger.logErrorWithThrowable("HotelInfoHotelNotificationView2Activity","Exception!!!", e);
        }


        try {
            // A stand-alone NEWS node built from the notification: its id is pushId and its name
            // is the title when there is one. The toolbar title is taken from that name.
            hotelNode = new Node();
            hotelNode.setType(IHotelNode.NODE_TYPE.NEWS.name());
            hotelNode.setId(pushId);

            if (historyItem.notification.getTitle() != null) {
                hotelNode.setName(historyItem.notification.getTitle());
            }

            synchronized (FirebaseService.lock){

                // Writes a NotificationState holding only the notification id, read = false and
                // the current time in hotelId through updateHotelNotificationAndImageUrls.
                Notification notification = new Notification();
                notification.setId(hotelNode.getId());

                NotificationState updatedItem = new NotificationState(0);
                updatedItem.hotelId = System.currentTimeMillis();
                updatedItem.read = false;
                updatedItem.notification = notification;

                pushHistoryDB.updateHotelNotificationAndImageUrls(updatedItem);
            }

            // The next button appears only when more than one notification is stored and the
            // screen was not opened just to return back. Its handler (code 7) gets the push
            // history database.
            if (PreferenceStore.instance.getNotificationsSet().size() > 1) {

                if (!returnBackOnClose) {

                    View nextButton = findViewById(R.id.hotel_info_activity_next_btn);
                    nextButton.setVisibility(View.VISIBLE);
                    nextButton.setOnClickListener(new app.clicks.ClickHandler(7, this, pushHistoryDB));
                }
            }

        } catch (Exception e ){
            FileLogger.logErrorWithThrowable("HotelInfoHotelNotificationView2Activity","Exception!!!", e);
        }

        updateToolbarTitle(hotelNode.getName());
        setupFooterPanel();

        // The footer flag is set after setupFooterPanel has either added the services fragment or
        // turned services off.
        showFooterPanel = true;





        // The container and overlay are looked up here because onStart, which runs after onCreate,
        // uses both.
        webContainer =findViewById(R.id.webContainer);
        loadingLayout = findViewById(R.id.loading_layout);

        loadedUrls = new HashSet();


        setupViews();

        firstRun = true;

        // Back presses go to a FinishOnBackCallback with code 14. It is tied to this activity's
        // lifecycle, so it is removed when the activity is destroyed.
        androidx.fragment.app.FinishOnBackCallback onBackCallback = new androidx.fragment.app.FinishOnBackCallback(this, 14);
        getOnBackPressedDispatcher().addCallback(this, onBackCallback);
    }


    @Override
    public final void onDestroy() {

        super.onDestroy();

        // Destroys the WebView created by the last onStart.
        releaseResources();
    }


    @Override
    public final void onStart() {

        super.onStart();


        // The overlay starts hidden and is shown again only on the network-fetch path below.
        loadingLayout.setVisibility(View.GONE);
        loadingLayout.invalidate();

        try {

            // The previous WebView is detached and destroyed before a new one is made, so each
            // start shows a fresh page.
            webContainer.removeAllViews();
            releaseResources();
            webView = new WebView(this);

            webView.setBackgroundColor(Color.WHITE);

            ViewGroup.LayoutParams webViewParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);

            webView.setLayoutParams(webViewParams);
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setAllowFileAccess(true);
            webView.getSettings().setAllowContentAccess(true);
            webView.getSettings().setCacheMode (WebSettings.LOAD_DEFAULT);

            // Offline, cached responses are used whenever they exist instead of the default cache
            // rules.
            if (!AppState.isNetworkAvailable()) {
                webView.getSettings().setCacheMode (WebSettings.LOAD_CACHE_ELSE_NETWORK);
            }
            webView.setWebViewClient(new HotelWebViewClient(this));
            webView.setWebChromeClient(new WebChromeClient());

            // A fixed user-agent string is sent for every load from this view.
            String userAgent = "Mozilla/5.0 (Windows NT 10.0; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36";
            webView.getSettings().setUserAgentString(userAgent);

            DialogClickListener dialogClickListener = new DialogClickListener(this, this);
            // Page scripts can call the listener's exposed methods through the global name
            // "JSInterface".
            webView.addJavascriptInterface(dialogClickListener, "JSInterface");
            webContainer.removeAllViews();
            webContainer.addView(webView);


            String partnerId = historyItem.notification.getNodeId();
            Node partnerNode = AppData.getInstance().getPartnerNodeById(partnerId);
            // The stored HTML is used only if the notification asks for a database check, the
            // partner node exists locally and it is at least as new as the notification. Example:
            // node updatedTs 1000 and notification updated 900 use the stored HTML; a notification
            // updated 1200 falls through to the offline page or the fetch.
            if (historyItem.notification.isCheckDb()&& partnerNode!=null && partnerNode.getUpdatedTs()>=historyItem.notification.getUpdated()) {
                String html = partnerNode.getDescription();
                // A node with no description shows the no_info text as its page.
                if (html == null) {
                    html = getResources().getString(R.string.no_info);
                }

                // Font URLs are fixed before profile filtering, and both happen before any offline
                // URL rewrite.
                html = AGActionBarActivity.fixFontUrls(html);

                html = filterUserProfileBlocks(html);

                if (!AppState.isNetworkAvailable()) {
                    try{
                        // Points into the app's files directory; each rewritten URL becomes this
                        // base plus a hotel_<id> or hotel_<id>_<language> folder and the file
                        // name.
                        String baseUrl = "file:///data/data/" + AGApplication.instance.getPackageName() + File.separator + "files/";

                        File dir = new File(AppState.getStoragePath());
                        if (dir.exists()) {
                            // URLs are rewritten only if some directory under the storage path has
                            // both "hotel_" and the current hotel id in its path. The loop stops
                            // at the first match or the first error, and a null listing throws
                            // inside requireNonNull, which the outer catch logs.
                            for (File f : Objects.requireNonNull(dir.listFiles())) {
                                try {
                                    if (f.toString().contains("hotel_") && f.isDirectory()) {
                                        if (f.toString().contains(PreferenceStore.instance.getHotelId())) {
                                            html = replaceLocalMediaUrls(html, baseUrl);
                                            html = replaceLocalResourceUrls(html, baseUrl);
                                            break;
                                        }
                                    }
                                }   catch (Exception e) {
                                    FileLogger.logErrorWithThrowable("HotelInfoHotelNotificationView2Activity","Exception!!!", e);
                                    break;
                                }
                            }
                        }
                    }   catch (Exception e) {
                        FileLogger.logErrorWithThrowable("HotelInfoHotelNotificationView2Activity","Exception!!!", e);
                    }
                }

                // With a null base URL, relative links in the HTML have no server to resolve
                // against.
                webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);


                synchronized (FirebaseService.lock) {

                    // Only the stored-HTML path removes the notification from the set and cancels
                    // the system notification; the cancel id is pushId.hashCode().
                    PreferenceStore.instance.removeNotification(pushId);
                }

                FirebaseService.cancelNotifications(pushId.hashCode(), pushId);

            } else  if (!AppState.isNetworkAvailable()) {
                // Offline and without usable stored data, an inline page shows the no_internet
                // text centered in the view.
                String html ="<!DOCTYPE html><html><head><title></title><style>\n" +
                        "\n" +
                        "  html, body {height: 100%; margin: 0;  padding: 100;  width: 100%;\n" +
                        "}\n" +
                        "\n" +
                        " body {\n" +
                        " display: table;\n" +
                        " }\n" +
                        "\n" +
                        ".my-block {\n" +
                        "font-size: 30px; text-align: center;\n" +
                        "  display: table-cell;\n" +
                        "  vertical-align: middle;\n" +
                        "  }\n"  +
                        "  </style>\n" +
                        "  </head>\n" +
                        "  <body>\n" +
                        " <div class=\"my-block\">\n" +
                        "       "+getString(R.string.no_internet)+"<br />\n" +
                        "    </div>\n" +
                        " </body>\n" +
                        "</html>";
                webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
            } else {

                // The overlay stays visible until the fetched result is handled.
                if (loadingLayout != null) {
                    loadingLayout.setVisibility(View.VISIBLE);
                    loadingLayout.invalidate();
                }

                // fetch the node details in the background and show them on the main thread
                RssFetchTask rssFetchTask = new RssFetchTask(partnerId, 1);

                new app.request.NodeRequestTask(rssFetchTask, 0).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(new ActionCallback(this, partnerId));
            }

        } catch (Exception e) {
            // Any failure while building or loading the view is only logged, and the container may
            // then stay empty.
            FileLogger.logErrorWithThrowable("HotelInfoHotelNotificationView2Activity","Exception!!!", e);
        }


    }


    /**
     * The services side panel, as the other hotel screens add it: the services list fragment
     * (tag "777") when there is a services cache or a connection, else services are off.
     */
    public final void setupFooterPanel() {
        File cacheFile = new File(AppState.getStoragePath() + File.separator + "servicesCache.json");
        // Services are turned off only when the cache file is missing or empty and there is also
        // no network; either one alone is enough to add the fragment.
        if ((!cacheFile.exists() || cacheFile.length() == 0) && !AppState.isNetworkAvailable()) {
            servicesEnabled = false;
            return;
        }
        sideFragment = new com.cyrotia.audioguide.ui.activities.CommonServicesListFragment();
        sideFragment.parentActivity = this;
        sideFragment.cacheFile = cacheFile;
        getSupportFragmentManager().beginTransaction().add(R.id.right_layout_frame_menu, sideFragment, "777").commit();
    }

    // lays the toolbars out again now that the footer panel is on
    public final void setupViews() {
        updateToolbarTitle(hotelNode.getName());
    }

    // the page's web view is destroyed with the screen
    public final void releaseResources() {
        // The field is cleared after destroy, so a second call, as from onStart and then
        // onDestroy, does nothing.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }

    /**
     * Stores the opened URL with the notification's partner node id in the push history database;
     * failures are only logged.
     */
    public static void logExternalLink(HotelInfoHotelNotificationView2Activity activity, String url){

        try {

            String partnerId = activity.historyItem.notification.getNodeId();
            PushHistoryDB pushHistoryDB = PushHistoryDB.getInstance();
            pushHistoryDB.insertExternalLinkCase(partnerId, url);

        } catch (Exception e) {
            FileLogger.logErrorWithThrowable("HotelInfoHotelNotificationView2Activity", "Exception!!!", e);
        }
    }



    /**
     * suggestionAdded marks that the plain VIEW intent at the end must open the URL. It is set
     * when there is no session or connection, when mayLaunchUrl fails or no client is bound, or
     * when building or launching the tab throws.
     */
    public static void openUrlInCustomTab(HotelInfoHotelNotificationView2Activity activity, String url) {

        boolean suggestionAdded;

        androidx.browser.customtabs.CustomTabsSession session = activity.getCustomTabsSession();
        if(session != null && activity.customTabsConnection != null) {

            if (!url.startsWith("http")) {
                url = "https://" + url;
            }

            // The tab is launched only when a client is bound and the session accepts the URL for
            // preloading.
            boolean isWarmedUp =  (activity.customTabsClient != null) && session.mayLaunchUrl(Uri.parse(url), null, null);

            if (isWarmedUp){

                suggestionAdded = false;

                try {
                    androidx.browser.customtabs.CustomTabsIntent.Builder intentBuilder = new androidx.browser.customtabs.CustomTabsIntent.Builder(session);

                    // OR-ing with 0xFF000000 makes the toolbar color fully opaque; the secondary
                    // color keeps the resource's own alpha.
                    int toolbarColor = 0xFF000000 | activity.getResources().getColor(R.color.colorPrimary, activity.getTheme());
                    int toolbarSecColor = activity.getResources().getColor(R.color.colorPrimary, activity.getTheme());

                    intentBuilder.setDefaultColorSchemeParams(new androidx.browser.customtabs.CustomTabColorSchemeParams.Builder()
                            .setToolbarColor(toolbarColor).setSecondaryToolbarColor(toolbarSecColor).build());
                    intentBuilder.setShowTitle(true);
                    intentBuilder.setUrlBarHidingEnabled(true);
                    intentBuilder.setShareState(androidx.browser.customtabs.CustomTabsIntent.SHARE_STATE_ON);

                    // The "Home" action button opens HotelInfoHotelAndCityEnterActivity in a new
                    // task through an immutable PendingIntent.
                    Intent backIntent = new Intent(activity, HotelInfoHotelAndCityEnterActivity.class);
                    backIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Bitmap back = BitmapFactory.decodeResource(activity.getResources(), R.drawable.blue_arrow);
                    PendingIntent pendingIntentBack = PendingIntent.getActivity(activity, 0, backIntent, PendingIntent.FLAG_IMMUTABLE);
                    intentBuilder.setActionButton(back, "Home", pendingIntentBack);
                    // The bottom toolbar is built from the activity's current bottom-panel state,
                    // with click handling through BottomBarManager's PendingIntent.
                    intentBuilder.setSecondaryToolbarViews(BottomBarManager.createRemoteViews(activity, activity.getBottomPanelsState()), BottomBarManager.getClickableViewIds(), BottomBarManager.createClickPendingIntent(activity));
                    intentBuilder.setStartAnimations(AGApplication.instance, android.R.anim.fade_in, android.R.anim.fade_out);
                    intentBuilder.setExitAnimations(AGApplication.instance, android.R.anim.fade_in, android.R.anim.fade_out);

                    androidx.browser.customtabs.CustomTabsIntent tabIntent = intentBuilder.build();

                    Uri uri = Uri.parse(url);


                    // When no custom-tabs provider package is found, the URL opens in the in-app
                    // WebviewActivity under "extra.url"; otherwise the tab is pinned to that
                    // package.
                    String pkgName = androidx.browser.customtabs.CustomTabsClient.getPackageName(activity, null);
                    if (pkgName == null)
                    {
                        Intent intent = new Intent(activity, WebviewActivity.class);
                        intent.putExtra("extra.url", uri.toString());
                        activity.startActivity(intent);

                    } else {

                        tabIntent.intent.setPackage(pkgName);
                        tabIntent.launchUrl(activity, uri);
                    }

                } catch (Exception e) {
                    FileLogger.logErrorWithThrowable("HotelInfoHotelNotificationView2Activity", "Exception!!!", e);
                    suggestionAdded = true;
                }

            } else {
                suggestionAdded = true;
            }

        } else {
            if (!url.startsWith("http")) {
                url = "https://" + url;
            }
            suggestionAdded = true;
        }

        // custom tab not available or failed: open the url with a plain VIEW intent
        if(suggestionAdded){
            activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
        }
    }




    /**
     * Makes a new room with a random UUID, copying session, note, title and image from the given
     * room and storing the source room id as subtitle. It copies the source room's welcome
     * message, then opens the chat screen. An insert result of 0 or any exception shows the error
     * toast and deletes the new room.
     */
    public static void openChatRoom(HotelInfoHotelNotificationView2Activity activity, ChatRoomData chatRoomData, ChatDB chatDB) {

        ChatRoomData _roomData = null;

        try {

            long date = System.currentTimeMillis();

            String chatRoomId = UUID.randomUUID().toString();

            // The returned user's id becomes the room owner; if it is null, the exception at the
            // owner assignment reaches the outer catch, which deletes the room.
            ChatUser chatUser = chatDB.getChatUserById(null);

            _roomData= new ChatRoomData();
            _roomData.roomId = chatRoomId;
            _roomData.sessionId = chatRoomData.sessionId;
            _roomData.description = "false";
            _roomData.note = chatRoomData.note;
            _roomData.timestamp = date;
            _roomData.ownerId = chatUser.id;
            _roomData.title = chatRoomData.title;
            _roomData.viewCount = 0;
            _roomData.imageUrl = chatRoomData.imageUrl;
            _roomData.likeCount = 6;
            _roomData.subtitle = chatRoomData.roomId;

            long inserted = chatDB.insertTypeSixChatRoom(_roomData);
            if (inserted ==0 ){

                String textToShow = activity.getResources().getString(R.string.error);
                showToast(textToShow);
                chatDB.deleteRoom(_roomData.roomId);

                return;
            }

            String welcomeMessage = chatDB.getWelcomeMessageByRoomId(chatRoomData.roomId);
            // A failure while adding the welcome message is logged, and the room is still opened.
            try {
                if (welcomeMessage != null && !welcomeMessage.isEmpty()) {

                    // Only a non-empty message without the text "null" is copied.
                    if (!welcomeMessage.contains("null")) {

                        // insertWelcomeMessage builds its entry id from the same "welcomeMessage_"
                        // prefix and room id, so this lookup keeps the message from being added
                        // twice.
                        if (chatDB.getChatEntryById("welcomeMessage" + "_" + chatRoomId) == null) {

                            insertWelcomeMessage(_roomData, chatDB, welcomeMessage);
                        }
                    }
                }
            } catch (Exception e){
                FileLogger.logErrorWithThrowable("HotelInfoHotelNotificationView2Activity","Exception!!!", e);
            }
            Intent intent = new Intent(activity, CustomHolderMessagesActivity.class);
            intent.putExtra("roomId", chatRoomId);

            activity.startActivity(intent);

        } catch (Exception e) {
            String textToShow = activity.getResources().getString(R.string.error);
            showToast(textToShow);

            FileLogger.logErrorWithThrowable("HotelInfoHotelNotificationView2Activity", "Exception!!!", e);
            if (_roomData != null){

                chatDB.deleteRoom(_roomData.roomId);
            }
        }
    }


    /**
     * Adds the welcome text as an already sent and read message from the "room_welcomeMessage"
     * user, creating that user on first use. Errors are only logged.
     */
    public static void insertWelcomeMessage(ChatRoomData roomData, ChatDB chatDB, String welcomeMessage){

        try {
            ChatUser chatUser = chatDB.getChatUserById("room_welcomeMessage");
            if (chatUser == null) {
                chatUser = new ChatUser();
                chatUser.id = "room_welcomeMessage";
                chatUser.me = "false";
                chatDB.insertChatUserIfNotExistOrChangeName(chatUser);
            }

            ChatEntry chatEntry = new ChatEntry();
            chatEntry.id = "welcomeMessage" + "_" + roomData.roomId;
            chatEntry.type = "TEXT";
            chatEntry.content = welcomeMessage;
            // a system message: nothing to send to the server
            chatEntry.sent = "true";
            // The entry's hotelId field is filled with the room title.
            chatEntry.hotelId = roomData.title;
            chatEntry.roomId = roomData.roomId;
            chatEntry.senderId = "room_welcomeMessage";
            chatEntry.read = "true";
            chatEntry.removed = "false";

            // place the welcome message five minutes before the oldest message of the room
            Long date = System.currentTimeMillis();
            long minDate = chatDB.getMinDateInMessagesByRoomId(roomData.roomId);
            // If minDate is not positive, the current time is kept. Example: an oldest message at
            // 1,000,000 ms puts the welcome message at 1,000,000 − 300,000 = 700,000 ms, so it
            // sorts first.
            if (minDate > 0) {
                date = minDate - 5 * 60 * 1000;
            }
            chatEntry.dateCreated = date;
            chatEntry.dateReceived = date;
            chatEntry.dateReceivedLocal = date;

            chatDB.insertMessage(chatEntry, false);

        }catch (Exception e) {
            FileLogger.logErrorWithThrowable("HotelInfoHotelNotificationView2Activity", "Exception!!!", e);
        }

    }



    /**
     * Finds each occurrence of a fixed remote media URL prefix and takes the text up to the next
     * .jpg, .png or .mp4. If the file name is a key in hotelMediaUrls or hotelLangMediaUrls, the
     * URL is replaced with baseUrl plus the hotel folder and file name. Without a data container
     * the HTML is returned unchanged.
     */
    public static String replaceLocalMediaUrls(String html, String baseUrl){

        String res = html;

        AppDataContainer container = AppData.getInstance().getContainer();
        if (container == null) {
            return html;
        }

        // A zero-width lookahead, so matcher.start() gives each prefix position without consuming
        // text; overlapping or adjacent URLs are all found.
        Pattern regex = Pattern.compile("(?=(https://myguide.city/pub/node/1/))");
        Matcher matcher = regex.matcher(html);

        ArrayList<Integer> indexStarts = new ArrayList<>();

        while (matcher.find())
            indexStarts.add(matcher.start());

        // each file name is searched only up to the start of the next url
        int fileStart = -1;
        // fileStart tracks the index of i in indexStarts so the next occurrence's position can be
        // read.
        for(Integer i: indexStarts){

            fileStart++;
            try {

                String substring = null;

                String posEx = null;
                int posRes;

                // For all but the last occurrence, the extension must end before the next URL
                // starts. Example: prefixes at 10 and 80, ".jpg" at 120 and ".png" at 50 give
                // ".png" and the URL text 10..54. The last occurrence takes the first extension
                // found anywhere after it, checking .jpg, then .png, then .mp4.
                if(fileStart<indexStarts.size()-1) {
                    posRes = html.indexOf(".jpg", i);
                    if (posRes < 0 || posRes >= indexStarts.get(fileStart + 1)) {

                        posRes = html.indexOf(".png", i);
                        if (posRes > -1 && posRes < indexStarts.get(fileStart + 1)) {
                            posEx = ".png";

                        } else {
                            posRes = html.indexOf(".mp4", i);
                            // A missing .mp4 gives -1, which passes this test; the posRes > -1
                            // check below then skips the replacement.
                            if (posRes < indexStarts.get(fileStart + 1)) {
                                posEx = ".mp4";
                            }
                        }

                    } else {
                        posEx = ".jpg";
                    }

                } else {

                    posRes = html.indexOf(".jpg", i);
                    if(posRes > -1) {
                        posEx = ".jpg";

                    } else {
                        posRes = html.indexOf(".png", i);
                        if(posRes > -1) {
                            posEx = ".png";

                        } else {
                            posRes = html.indexOf(".mp4", i);
                            if(posRes > -1) {
                                posEx = ".mp4";
                            }
                        }
                    }
                }

                if (posEx != null && posRes > -1) {

                    // posRes + 4 keeps the four-character extension with its dot.
                    substring = html.substring(indexStarts.get(fileStart), posRes + 4);
                    String fileName = substring.substring(substring.lastIndexOf("/") + 1);

                    String directory = null;

                    Map<String, String> hotelMediaUrls = container.hotelMediaUrls;
                    // The hotel-wide folder is chosen before the per-language folder
                    // hotel_<id>_<language>; names found in neither map are left as remote URLs.
                    if (hotelMediaUrls != null && hotelMediaUrls.containsKey(fileName)) {
                        directory = "hotel_" + PreferenceStore.instance.getHotelId();

                    } else {

                        Map<String, String> hotelLangMediaUrls = container.hotelLangMediaUrls;
                        if (hotelLangMediaUrls != null && hotelLangMediaUrls.containsKey(fileName)) {
                            directory = "hotel_" + PreferenceStore.instance.getHotelId() + "_" + PreferenceStore.instance.getHotelLanguage();
                        }
                    }
                    if (directory != null) {

                        String mediaUrl = baseUrl + directory+ "/" + fileName;
                        // Positions come from the unchanged html, so earlier replacements in res
                        // cannot shift them; replace changes every copy of the same URL at once.
                        res = res.replace(substring, mediaUrl);
                    }

                }

            } catch (Exception ex){
            }
        }

        return res;
    }

    /**
     * Works like replaceLocalMediaUrls for a fixed template-resource URL prefix, matching .js and
     * .css files against the same two media maps and folders.
     */
    public static String replaceLocalResourceUrls(String html, String baseUrl) {

        String res = html;


        AppDataContainer container = AppData.getInstance().getContainer();
        if (container == null) {
            return html;
        }

        Pattern regex = Pattern.compile("(?=(https://myguide.city/pub/custom/templates/res/))");
        Matcher matcher = regex.matcher(html);

        ArrayList<Integer> indexStarts = new ArrayList<>();

        while (matcher.find())
            indexStarts.add(matcher.start());


        // each file name is searched only up to the start of the next url
        int scriptStart = -1;
        for(Integer i: indexStarts){

            scriptStart++;
            try {
                String substring = null;

                String posEx = null;
                int posRes;

                if (scriptStart < indexStarts.size() - 1) {
                    posRes = html.indexOf(".js", i);
                    if (posRes < 0 || posRes >= indexStarts.get(scriptStart + 1)) {

                        posRes = html.indexOf(".css", i);
                        // A missing .css gives -1, which passes this test; the posRes > -1 check
                        // below then skips the replacement.
                        if (posRes < indexStarts.get(scriptStart + 1)) {
                            posEx = ".css";
                        }

                    } else {
                        posEx = ".js";
                    }

                } else {
                    posRes = html.indexOf(".js", i);
                    if (posRes > -1) {
                        posEx = ".js";

                    } else {
                        posRes = html.indexOf(".css", i);
                        if (posRes > -1) {
                            posEx = ".css";
                        }
                    }
                }

                if (posEx != null && posRes > -1) {

                    // The end is set for the four-character ".css" and then cut back to three
                    // characters for ".js".
                    substring = html.substring(indexStarts.get(scriptStart), posRes + 4);
                    if (posEx.equals(".js")) {
                        substring = html.substring(indexStarts.get(scriptStart), posRes + 3);
                    }

                    String fileName = substring.substring(substring.lastIndexOf("/") + 1);

                    String directory = null;

                    Map<String, String> hotelMediaUrls = container.hotelMediaUrls;
                    if (hotelMediaUrls != null && hotelMediaUrls.containsKey(fileName)) {
                        directory = "hotel_" + PreferenceStore.instance.getHotelId();

                    } else {

                        Map<String, String> hotelLangMediaUrls = container.hotelLangMediaUrls;
                        if (hotelLangMediaUrls != null && hotelLangMediaUrls.containsKey(fileName)) {
                            directory = "hotel_" + PreferenceStore.instance.getHotelId() + "_" + PreferenceStore.instance.getHotelLanguage();
                        }
                    }

                    if (directory != null) {

                        String mediaUrl = baseUrl + directory + "/" + fileName;
                        res = res.replace(substring, mediaUrl);
                    }
                }

            } catch (Exception ex){
            }
        }

        return res;
    }

    /**
     * Shows or hides div.user-profile-based blocks by toggling their "hidden" class. The
     * re-serialized document is returned only if some block was touched; otherwise, or on any
     * exception, the input string is returned.
     */
    public final String filterUserProfileBlocks(String html){

        String res = html;

        try {

            // Answer-based filtering applies only when the owner is the current hotel and a hotel
            // DAO exists; for other owners every such block is hidden.
            if (ownerId.equals(PreferenceStore.instance.getHotelId()) && AppData.getInstance().getHotelDAO() != null) {

                ArrayList selectedAnswerIds = new ArrayList<>();

                List<Question> profQuestions = AppData.getInstance().getHotelDAO().getUserProfileQuestions();
                if (profQuestions != null) {
                    for (Question profQ : profQuestions) {

                        // For each profile question, the locally stored copy with the same id
                        // supplies the answer ids the user selected.
                        Question localQuestion = (Question) QuestionsHelper.getQuestions("localQuestionsInfo").get(profQ.getId());
                        if (localQuestion != null &&  localQuestion.getSelectedAnswerIds() != null && !localQuestion.getSelectedAnswerIds().isEmpty()) {
                            selectedAnswerIds.addAll(localQuestion.getSelectedAnswerIds());
                        }
                    }
                }

                Document document = Jsoup.parse(res);
                boolean altered = false;
                for (Element element : document.select("div.user-profile-based")) {

                    // Only blocks with both data attributes are changed, and only those mark the
                    // document as altered.
                    if (element.attribute("data-answer-ids") != null && element.attribute("data-answer-required") != null) {
                        altered = true;

                        String targetAnswerIds = element.attribute("data-answer-ids").getValue().trim();
                        String requiredAnswer = element.attribute("data-answer-required").getValue().trim();

                        // With no answers selected, a block is shown only when its required
                        // attribute is exactly "false".
                        if (selectedAnswerIds.isEmpty()) {

                            if (requiredAnswer.equals("false")) {

                                element.removeClass("hidden");
                            } else {

                                element.addClass("hidden");
                            }
                        } else {

                            if (!targetAnswerIds.isEmpty()) {

                                boolean oneOrMoreTargetAnswersAreSelected = false;

                                // Split ids are compared without trimming. Example: selected
                                // answers ["12","40"] show a block with "7,40" and hide one with
                                // "7,8".
                                String[] targetAnswerIdArray = targetAnswerIds.split(",");
                                for (String targetAnswerId : targetAnswerIdArray) {

                                    if (selectedAnswerIds.contains(targetAnswerId)) {

                                        element.removeClass("hidden");
                                        oneOrMoreTargetAnswersAreSelected = true;
                                        break;
                                    }
                                }

                                if (!oneOrMoreTargetAnswersAreSelected) {
                                    element.addClass("hidden");
                                }
                            } else {
                                // A block with an empty id list is hidden once the user has any
                                // selected answers.
                                element.addClass("hidden");
                            }
                        }
                    }
                }
                if (altered) {
                    // Jsoup returns a whole document, so the string handed to the WebView includes
                    // html, head and body wrappers.
                    return document.outerHtml();
                }

            } else {
                Document document = Jsoup.parse(res);
                boolean altered = false;
                for (Element element : document.select("div.user-profile-based")) {
                    element.addClass("hidden");
                    altered = true;
                }
                if (altered) {
                    return document.outerHtml();
                }
            }

        } catch (Exception ex) {
            FileLogger.logErrorWithThrowable("HotelInfoHotelNotificationView2Activity","Exception!!!", ex);
        }

        return res;
    }


}
