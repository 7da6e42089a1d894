/*
 * Drives the web view of the notice screen: when a page finishes it hides the loading layout,
 * sends the page HTML to an RssLinkExtractor and injects a script that calls
 * JSInterface.startSpinner on most link taps. Certificate errors cancel the load. Every non-blank
 * URL the page tries to open is taken over by shouldOverrideUrlLoading and returns true, so the
 * WebView itself only loads what is returned false (null or blank URLs). That method first drops
 * taps within a second of the last accepted one through the activity's createdTime. It then tests
 * the lowercased URL in a fixed order: chat user profile, partner location, user profile, chat
 * room, "node" links, tel, mailto, PDF, MP4, and finally any other link. The first match wins and
 * starts an activity or shows a toast.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.SystemClock;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.sqllite.ChatDB;
import com.cyrotia.audioguide.json.AppDataContainer;
import com.cyrotia.audioguide.json.HotelInfoDocWrapper;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.QuestionsActivity;
import com.cyrotia.audioguide.ui.activities.RssLinkExtractor;
import com.cyrotia.audioguide.ui.activities.WebActivityForHtmlCustomNode;
import com.cyrotia.audioguide.ui.activities.chat.ChatEntry;
import com.cyrotia.audioguide.ui.activities.chat.ChatRoomData;
import com.cyrotia.audioguide.ui.activities.chat.ChatUserProfileActivity;
import com.cyrotia.audioguide.ui.activities.chat.CustomHolderMessagesActivity;
import com.cyrotia.audioguide.ui.activities.rss.RssActivity;
import com.cyrotia.mtg.model.hotel.IHotelNode;
import com.cyrotia.mtg.model.hotel.Node;

import app.prefs.PreferenceStore;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public final class HotelWebViewClient extends WebViewClient {
    /**
     * Shared with the activity: reads loadingLayout, firstRun and loadedUrls, and both reads and
     * writes createdTime for the tap debounce.
     */
    public final HotelInfoHotelNotificationView2Activity activity;

    public HotelWebViewClient(HotelInfoHotelNotificationView2Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        // The base class runs first, then the overlay is hidden; the null check allows a layout
        // without a loading view.
        super.onPageFinished(view, url);
        if (this.activity.loadingLayout != null) {
            this.activity.loadingLayout.setVisibility(View.GONE);
        }
        // Hand the rendered page HTML to the callback
        view.evaluateJavascript("(function() { return ('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>'); })();", new RssLinkExtractor(this, 2));
        // Start the spinner when a link other than mailto or PDF is clicked
        view.loadUrl("javascript: Object.prototype.each = function (fn, bind) {\n" + "                console.log(bind);\n" + "                for (var i = 0; i < this.length; i++) {\n" + "                    if (i in this) {\n" + "                        fn.call(bind, this[i], i, this);\n" + "                    }\n" + "                }\n" + "            };\n" + "\n" + "            var _addListener = document.addEventListener || document.attachEvent,\n" + "                _eventClick = window.addEventListener ? 'click' : 'onclick';\n" + "\n" + "            var elements = document.getElementsByTagName(\"a\");\n" + "\n" + "            elements.each(function (el) {\n" + "               _addListener.call(el, _eventClick, function () {\n" + "               const href = el.getAttribute('href'); \n" + "               if (href.toLowerCase().indexOf(\"mailto\")==-1 && href.toLowerCase().indexOf(\".pdf\")==-1)               JSInterface.startSpinner();    \n" + "                }, false);\n" + "            })");
    }

    @Override
    public final void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
        if (sslErrorHandler != null) {
            // Cancelling means a page with any certificate error is not shown; there is no proceed
            // path.
            sslErrorHandler.cancel();
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Null view, request or URI falls through to return false, leaving the load to the
        // WebView.
        if (!(view == null || request == null || request.getUrl() == null)) {
            String url = request.getUrl().toString();
            if (!url.trim().isEmpty()) {
                try {
                    // elapsedRealtime is monotonic, so changing the device clock cannot break the
                    // one-second window.
                    long now = SystemClock.elapsedRealtime();
                    // Ignore clicks that come within a second of the previous one
                    if (now - this.activity.createdTime > 1000) {
                        // The time is stored only for accepted taps; e.g. taps at 5000 and 5600 ms
                        // keep 5000, so the second is dropped, while a tap at 6100 passes (1100 >
                        // 1000). Dropped taps still return true, so nothing loads.
                        this.activity.createdTime = now;
                        // Matching uses this lowercased copy; url keeps its case for the mailto,
                        // PDF and browser intents.
                        String tmpUrl = url.toLowerCase();
                        boolean showToast = false;
                        if (tmpUrl.contains("?action=chatuserprofile")) {
                            try {
                                // The profile opens only when getChatUserById returns a user;
                                // otherwise the not-found toast is shown.
                                if (ChatDB.getInstance().getChatUserById((String) null) != null) {
                                    this.activity.startActivity(new Intent(this.activity, ChatUserProfileActivity.class));
                                } else {
                                    AGActionBarActivity.showToast(this.activity.getResources().getString(R.string.city_not_found));
                                }
                                return true;
                            } catch (Exception profileEx) {
                                AGActionBarActivity.showToast(this.activity.getResources().getString(R.string.rss_load_error));
                                crashlog.FileLogger.logErrorWithThrowable("HotelInfoHotelNotificationView2Activity", "Exception!!!", profileEx);
                                return true;
                            }
                        } else if (tmpUrl.contains("?action=partnerlocation")) {
                            try {
                                // Online, the map can always open; offline it depends on the
                                // current destination's stored view mode.
                                if (!app.monitor.AppState.isNetworkAvailable()) {
                                    PreferenceStore preferenceStore = PreferenceStore.instance;
                                    String destinationId = preferenceStore.getDestinationId();
                                    HashMap<String, String> citiesMap = preferenceStore.getStringMap("citiesViewMode");
                                    if (destinationId == null || citiesMap.get(destinationId) == null) {
                                        // Setting the flag makes the next condition short-circuit,
                                        // so citiesMap.get is never called with a null or missing
                                        // destination.
                                        showToast = true;
                                    }
                                    // Offline, only cities in view mode "100" can show the map
                                    if (showToast || !citiesMap.get(destinationId).equals("100")) {
                                        AGActionBarActivity.showToast(this.activity.getResources().getString(R.string.no_network_toast));
                                        return true;
                                    }
                                }
                                // Expects exactly two '=' characters, e.g.
                                // "x?action=partnerlocation&partnerid=42" splits into "x?action",
                                // "partnerlocation&partnerid" and "42".
                                String[] pair = tmpUrl.split("=");
                                if (pair.length != 3 || !pair[1].endsWith("partnerid")) {
                                    AGActionBarActivity.showToast(this.activity.getResources().getString(R.string.partner_not_found));
                                    return true;
                                }
                                String currentHotelId = PreferenceStore.instance.getHotelId();
                                // The id after the second '=' must equal the current hotel id; the
                                // compared value is lowercased, so "42" matches but a hotel id
                                // containing capitals never does.
                                if (currentHotelId == null || !currentHotelId.equals(pair[2])) {
                                    AGActionBarActivity.showToast(this.activity.getResources().getString(R.string.partner_not_found));
                                    return true;
                                }
                                // Passes no view, so showPartnerOnMap must handle a null view.
                                this.activity.showPartnerOnMap((View) null);
                                return true;
                            } catch (Exception ex) {
                                AGActionBarActivity.showToast(this.activity.getResources().getString(R.string.rss_load_error));
                                crashlog.FileLogger.logErrorWithThrowable("HotelInfoHotelNotificationView2Activity", "Exception!!!", ex);
                                return true;
                            }
                        } else if (tmpUrl.contains("?action=userprofile")) {
                            try {
                                // Same two-'=' format and hotel-id check as the partner location
                                // link.
                                String[] pair2 = tmpUrl.split("=");
                                if (pair2.length != 3 || !pair2[1].endsWith("partnerid")) {
                                    AGActionBarActivity.showToast(this.activity.getResources().getString(R.string.partner_not_found));
                                    return true;
                                }
                                String currentHotelId2 = PreferenceStore.instance.getHotelId();
                                if (currentHotelId2 == null || !currentHotelId2.equals(pair2[2])) {
                                    AGActionBarActivity.showToast(this.activity.getResources().getString(R.string.partner_not_found));
                                    return true;
                                }
                                HotelInfoDocWrapper hotelDAO = AppData.getInstance().getHotelDAO();
                                // The questions screen opens only when the hotel document exists
                                // and has at least one profile question.
                                if (hotelDAO != null && hotelDAO.getUserProfileQuestions() != null && !hotelDAO.getUserProfileQuestions().isEmpty()) {
                                    this.activity.startActivity(new Intent(this.activity, QuestionsActivity.class));
                                    return true;
                                } else {
                                    AGActionBarActivity.showToast(this.activity.getResources().getString(R.string.city_not_found));
                                    return true;
                                }
                            } catch (Exception ex2) {
                                AGActionBarActivity.showToast(this.activity.getResources().getString(R.string.rss_load_error));
                                crashlog.FileLogger.logErrorWithThrowable("HotelInfoHotelNotificationView2Activity", "Exception!!!", ex2);
                                return true;
                            }
                        } else if (tmpUrl.contains("chatroomid_")) {
                            try {
                                // 11 is the length of "chatroomid_", so "page?chatroomid_abc"
                                // yields "abc"; the last occurrence wins and the id is lowercased.
                                String fullId = tmpUrl.substring(tmpUrl.lastIndexOf("chatroomid_") + 11);
                                ChatDB chatDB = ChatDB.getInstance();
                                ChatRoomData roomData = chatDB.getChatRoomById(fullId);
                                if (roomData == null) {
                                    AGActionBarActivity.showToast(this.activity.getResources().getString(R.string.city_not_found));
                                    return true;
                                } else if (roomData.likeCount != 5) {
                                    Intent intent = new Intent(this.activity, CustomHolderMessagesActivity.class);
                                    intent.putExtra("roomId", fullId);
                                    this.activity.startActivity(intent);
                                    return true;
                                } else {
                                    ChatRoomData chatRoomTemplate = chatDB.getChatRoomByTemplate(roomData.roomId);
                                    // Without a template room whose likeCount is 6, the activity's
                                    // openChatRoom helper handles the room instead.
                                    if (chatRoomTemplate == null || chatRoomTemplate.likeCount != 6) {
                                        HotelInfoHotelNotificationView2Activity.openChatRoom(this.activity, roomData, chatDB);
                                        return true;
                                    }
                                    // Bring the template room in line with the room before opening it
                                    String currentSessionOfUser = roomData.sessionId;
                                    // The session is copied only when the room has one and it
                                    // differs from the template's.
                                    if (!(currentSessionOfUser == null || currentSessionOfUser.equals(chatRoomTemplate.sessionId))) {
                                        chatDB.changeChatRoomName(chatRoomTemplate.roomId, currentSessionOfUser, "false");
                                    }
                                    // The template's viewCount is overwritten with the room's when
                                    // they differ.
                                    if (chatRoomTemplate.viewCount != roomData.viewCount) {
                                        chatDB.changeChatRoomStatus(chatRoomTemplate.roomId, roomData.viewCount, "false");
                                    }
                                    // The template's welcome entry, keyed "welcomeMessage_" plus
                                    // the template id, is made to match the room's welcome text:
                                    // deleted when the room has none, otherwise inserted, restored
                                    // or rewritten.
                                    String welcomeMsg = chatDB.getWelcomeMessageByRoomId(roomData.roomId);
                                    if (welcomeMsg == null) {
                                        try {
                                            if (chatDB.getChatEntryById("welcomeMessage_" + chatRoomTemplate.roomId) != null) {
                                                chatDB.deleteMessage("welcomeMessage_" + chatRoomTemplate.roomId);
                                            }
                                        } catch (Exception ex3) {
                                            crashlog.FileLogger.logErrorWithThrowable("HotelInfoHotelNotificationView2Activity", "Exception!!!", ex3);
                                        }
                                    } else {
                                        ChatEntry chatEntry = chatDB.getChatEntryByIdAnyRemove("welcomeMessage_" + chatRoomTemplate.roomId);
                                        if (chatEntry == null) {
                                            HotelInfoHotelNotificationView2Activity.insertWelcomeMessage(chatRoomTemplate, chatDB, welcomeMsg);
                                        } else if (welcomeMsg.equals(chatEntry.content)) {
                                            // Same text but marked removed: it is un-removed
                                            // rather than rewritten.
                                            if (chatEntry.removed != null && chatEntry.removed.equals("true")) {
                                                chatDB.setMessageIsRemoved("welcomeMessage_" + chatRoomTemplate.roomId, "false", "false");
                                            }
                                        } else {
                                            // Different text: content is replaced and the entry
                                            // un-removed, in that order.
                                            chatDB.setMessageContent("welcomeMessage_" + chatRoomTemplate.roomId, welcomeMsg);
                                            chatDB.setMessageIsRemoved("welcomeMessage_" + chatRoomTemplate.roomId, "false", "false");
                                        }
                                    }
                                    Intent chatIntent = new Intent(this.activity, CustomHolderMessagesActivity.class);
                                    // The template room is opened, not the room named in the link.
                                    chatIntent.putExtra("roomId", chatRoomTemplate.roomId);
                                    this.activity.startActivity(chatIntent);
                                    return true;
                                }
                            } catch (Exception ex4) {
                                // Chat failures are logged and swallowed with no toast, and the
                                // link still counts as handled.
                                crashlog.FileLogger.logErrorWithThrowable("HotelInfoHotelNotificationView2Activity", "Exception!!!", ex4);
                                return true;
                            }
                        } else {
                            // A node link ends in "node_<id>", e.g. "open_node_p17" splits into
                            // "open", "node", "p17"; any other shape goes to the scheme and file
                            // checks.
                            String[] pair3 = tmpUrl.split("_");
                            int length = pair3.length;
                            if (length <= 1 || !pair3[length - 2].equals("node")) {
                                if (url.toLowerCase().startsWith("tel:")) {
                                    try {
                                        // The part after the first ':' must be non-empty; "tel:"
                                        // alone yields one part, so index 1 throws and the catch
                                        // shows the same toast.
                                        String emailId = url.toLowerCase().split(":")[1];
                                        if (emailId == null || emailId.isEmpty()) {
                                            AGActionBarActivity.showToast(this.activity.getResources().getString(R.string.cannot_open_link));
                                            return true;
                                        }
                                    } catch (Exception ex5) {
                                        AGActionBarActivity.showToast(this.activity.getResources().getString(R.string.cannot_open_link));
                                        return true;
                                    }
                                    try {
                                        // DIAL only opens the dialer with the number filled in,
                                        // and the lowercased URL is what it receives.
                                        Intent dialIntent = new Intent("android.intent.action.DIAL");
                                        dialIntent.setData(Uri.parse(url.toLowerCase()));
                                        this.activity.startActivity(dialIntent);
                                    } catch (Exception ex6) {
                                        AGActionBarActivity.showToast(this.activity.getResources().getString(R.string.cannot_dial));
                                    }
                                    return true;
                                } else if (url.toLowerCase().startsWith("mailto:")) {
                                    String emailId2;
                                    try {
                                        emailId2 = url.split(":")[1];
                                        if (emailId2 == null || !emailId2.contains("@")) {
                                            AGActionBarActivity.showToast(this.activity.getResources().getString(R.string.cannot_open_link));
                                            return true;
                                        }
                                    } catch (Exception ex8) {
                                        try {
                                            AGActionBarActivity.showToast(this.activity.getResources().getString(R.string.cannot_open_link));
                                        } catch (Exception ex9) {
                                            AGActionBarActivity.showToast(this.activity.getResources().getString(R.string.cannot_send_email));
                                        }
                                        return true;
                                    }
                                    try {
                                        Intent emailIntent = new Intent("android.intent.action.SENDTO");
                                        String[] recipients = {emailId2};
                                        // SENDTO with a bare "mailto:" limits the chooser to email
                                        // apps; the address travels in EXTRA_EMAIL instead of the
                                        // data URI.
                                        emailIntent.setData(Uri.parse("mailto:"));
                                        emailIntent.putExtra("android.intent.extra.EMAIL", recipients);
                                        this.activity.startActivity(emailIntent);
                                    } catch (Exception ex7) {
                                        AGActionBarActivity.showToast(this.activity.getResources().getString(R.string.cannot_send_email));
                                    }
                                    return true;
                                } else if (url.toLowerCase().contains(".pdf")) {
                                    try {
                                        Intent pdfIntent = new Intent(this.activity, HotelInfoPdfViewActivity.class);
                                        pdfIntent.putExtra("urlForPdf", url);
                                        pdfIntent.putExtra("isHotelItem", true);
                                        this.activity.startActivity(pdfIntent);
                                    } catch (Exception e) {
                                        Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                                        this.activity.startActivity(viewIntent);
                                    }
                                    return true;
                                } else {
                                    String folder = null;
                                    if (url.toLowerCase().contains(".mp4")) {
                                        String fileName = url.substring(url.lastIndexOf("/") + 1);
                                        AppDataContainer appDataContainer = AppData.getInstance().getContainer();
                                        if (appDataContainer != null && appDataContainer.hotelMediaUrls != null && appDataContainer.hotelMediaUrls.containsKey(fileName)) {
                                            folder = "hotel_" + PreferenceStore.instance.getHotelId();
                                        } else if (!(appDataContainer == null || appDataContainer.hotelLangMediaUrls == null || !appDataContainer.hotelLangMediaUrls.containsKey(fileName))) {
                                            // Language media live in "hotel_<hotelId>_<language>",
                                            // general media in "hotel_<hotelId>", both under
                                            // AppState's storage path.
                                            folder = "hotel_" + PreferenceStore.instance.getHotelId() + "_" + PreferenceStore.instance.getHotelLanguage();
                                        }
                                        File file = null;
                                        String localPath = null;
                                        if (folder != null) {
                                            localPath = app.monitor.AppState.getStoragePath() + File.separator + folder + File.separator + fileName;
                                            file = new File(localPath);
                                        }
                                        // Play the video from local storage when it was downloaded
                                        if (folder == null || !file.exists()) {
                                            // No local copy: offline shows a toast; online the URL
                                            // goes to an external viewer or the activity's custom
                                            // tab.
                                            if (!app.monitor.AppState.isNetworkAvailable()) {
                                                AGActionBarActivity.showToast(this.activity.getString(R.string.video_unavailable));
                                            } else if (!AppData.useEmbededBrowser(url) || url.startsWith("tel:") || url.contains("mailto")) {
                                                HotelInfoHotelNotificationView2Activity.logExternalLink(this.activity, url);
                                                // A custom tab is used only on the activity's first
                                                // run for a URL not yet in loadedUrls; otherwise a
                                                // VIEW intent opens it.
                                                if (!this.activity.firstRun || this.activity.loadedUrls.contains(url)) {
                                                    Intent browserIntent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                                                    this.activity.startActivity(browserIntent);
                                                } else {
                                                    HotelInfoHotelNotificationView2Activity.openUrlInCustomTab(this.activity, url);
                                                }
                                            } else {
                                                Intent browserIntent2 = new Intent("android.intent.action.VIEW", Uri.parse(url));
                                                this.activity.startActivity(browserIntent2);
                                            }
                                            return true;
                                        }
                                        // A local copy plays inside the app through
                                        // openActivityNode, passing the path and marking it as
                                        // coming from an HTML node.
                                        HashMap<String, Object> map = new HashMap<>();
                                        map.put("videoPath", localPath);
                                        map.put("isFromHtmlCustomNode", true);
                                        this.activity.openActivityNode(".hotels.SlideShowVideoHelpActivity", map);
                                        // Applied right after the start so the new screen uses the
                                        // search-result enter and exit animations.
                                        this.activity.overridePendingTransition(com.cyrotia.audioguide.R.anim.search_result_enter, com.cyrotia.audioguide.R.anim.search_result_exit);
                                        return true;
                                    }
                                    // Every link that reaches this point needs a network; offline
                                    // only a toast is shown.
                                    if (app.monitor.AppState.isNetworkAvailable()) {
                                        if (!AppData.useEmbededBrowser(url) || url.startsWith("tel:") || url.contains("mailto")) {
                                            HotelInfoHotelNotificationView2Activity.logExternalLink(this.activity, url);
                                            // E.g. first run with an unseen plain URL opens a
                                            // custom tab; a "link-type=rss" URL or one already in
                                            // loadedUrls opens RssActivity; after the first run an
                                            // unseen plain URL opens a browser.
                                            if (!this.activity.firstRun || this.activity.loadedUrls.contains(url) || url.contains("link-type=rss")) {
                                                if (!this.activity.loadedUrls.contains(url) && !url.contains("link-type=rss")) {
                                                    Intent browserIntent3 = new Intent("android.intent.action.VIEW", Uri.parse(url));
                                                    this.activity.startActivity(browserIntent3);
                                                } else {
                                                    Intent newsIntent = new Intent(this.activity, RssActivity.class);
                                                    newsIntent.putExtra("rssLink", url);
                                                    this.activity.startActivity(newsIntent);
                                                }
                                            } else {
                                                HotelInfoHotelNotificationView2Activity.openUrlInCustomTab(this.activity, url);
                                            }
                                        } else {
                                            // When useEmbededBrowser accepts the URL it is still
                                            // opened by a VIEW intent, not in this web view.
                                            Intent browserIntent5 = new Intent("android.intent.action.VIEW", Uri.parse(url));
                                            this.activity.startActivity(browserIntent5);
                                        }
                                    } else {
                                        AGActionBarActivity.showToast(this.activity.getResources().getString(R.string.no_network_toast));
                                    }
                                    return true;
                                }
                            } else {
                                // The id is the last '_'-separated part, lowercased, and must name
                                // a partner node known to AppData.
                                String partnerId2 = pair3[length - 1];
                                Node node = AppData.getInstance().getPartnerNodeById(partnerId2);
                                if (node == null) {
                                    AGActionBarActivity.showToast(this.activity.getResources().getString(R.string.partner_not_found));
                                    return true;
                                }
                                Intent nodeIntent = null;
                                // INFO nodes from an attachment open through openActivityNode with
                                // document "0"; other INFO nodes and CUSTOM nodes get an explicit
                                // activity; any other type goes to startNodeActivity.
                                if (node.getType().equals(IHotelNode.NODE_TYPE.INFO.name())) {
                                    if (node.isFromAttachment()) {
                                        HashMap<String, Object> params = new HashMap<>();
                                        params.put("nodeId", node.getId());
                                        params.put("documentNumber", "0");
                                        params.put("activityTitle", node.getName());
                                        this.activity.openActivityNode(".hotels.HotelInfoInformationActivity", params);
                                        return true;
                                    }
                                    nodeIntent = new Intent(this.activity, HotelInfoInformationActivity.class);
                                } else if (node.getType().equals(IHotelNode.NODE_TYPE.CUSTOM.name())) {
                                    nodeIntent = new Intent(this.activity, WebActivityForHtmlCustomNode.class);
                                }
                                if (nodeIntent != null) {
                                    nodeIntent.putExtra("nodeId", partnerId2);
                                    this.activity.startActivity(nodeIntent);
                                } else {
                                    this.activity.startNodeActivity(node);
                                }
                                return true;
                            }
                        }
                    }
                    // Reached for taps dropped by the one-second debounce, which are still
                    // consumed.
                    return true;
                } catch (Exception ex10) {
                    crashlog.FileLogger.logErrorWithThrowable("HotelInfoHotelNotificationView2Activity", "Exception!!!", ex10);
                    // Any unexpected failure falls back to opening the URL in an external viewer;
                    // when no app can open it either, a toast says so.
                    try {
                        this.activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                    } catch (Exception ex11) {
                        AGActionBarActivity.showToast(this.activity.getResources().getString(R.string.cannot_open_link));
                    }
                    return true;
                }
            }
        }
        // Only null or blank URLs get here, so the WebView loads them itself.
        return false;
    }
}
