/*
 * Intercepts link clicks in a hotel or city info page shown in a WebView and turns each URL into
 * an in-app action, such as opening a chat room, a node screen, a PDF or video viewer, the dialer,
 * an email app, a city loader, or a browser. shouldOverrideUrlLoading does all the routing: it
 * drops clicks that come too soon after the last accepted one, then tests the URL against a fixed
 * order of patterns, and the first one that matches handles the click. Almost every handled path
 * returns true, so the WebView itself loads only blank URLs or requests with missing parts.
 * onPageFinished sends the finished page's HTML to an RssLinkExtractor and injects a script into
 * the page. State is shared with the owning activity through its public fields and methods:
 * lastClickTimestamp, rssLinks and openLinksInApp.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.SystemClock;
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

import app.monitor.AppState;
import app.prefs.PreferenceStore;

import java.io.File;
import java.util.HashMap;
import java.util.Objects;
import crashlog.FileLogger;

/**
 * WebView client for the page shown in {@link HotelInfoHotelAndCityEnterActivity};
 * routes clicked links to the matching screens.
 */
public final class HotelPageWebViewClient extends WebViewClient {

    /**
     * Owning screen: it starts every Intent, shows the toasts, and holds the click timestamp, RSS
     * link list and in-app-browser flag that the routing reads.
     */
    public final HotelInfoHotelAndCityEnterActivity activity;
    /**
     * Node of the page being shown; the video branch uses its name as the player title, and
     * registerLinkClick receives it. The node-link branches declare a local Node with the same
     * name that hides this field.
     */
    public final Node node;

    public HotelPageWebViewClient(HotelInfoHotelAndCityEnterActivity activity, Node nd) {
        super();
        this.activity = activity;
        this.node = nd;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Runs a script that rebuilds the whole document as an "<html>...</html>" string and
        // passes that string to RssLinkExtractor as the evaluation callback, built with this
        // client and mode 1.
        view.evaluateJavascript(
                "(function() { return ('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>'); })();",
                new RssLinkExtractor(this, 1));
        // Adds an each helper to Object.prototype so the script can loop over the anchor
        // collection, then gives every <a> a click listener that reads its href attribute; the
        // script falls back to attachEvent and onclick when addEventListener is missing.
        view.loadUrl("javascript: Object.prototype.each = function (fn, bind) {\n" +
                "                console.log(bind);\n" +
                "                for (var i = 0; i < this.length; i++) {\n" +
                "                    if (i in this) {\n" +
                "                        fn.call(bind, this[i], i, this);\n" +
                "                    }\n" +
                "                }\n" +
                "            };\n" +
                "\n" +
                "            var _addListener = document.addEventListener || document.attachEvent,\n" +
                "                _eventClick = window.addEventListener ? 'click' : 'onclick';\n" +
                "\n" +
                "            var elements = document.getElementsByTagName(\"a\");\n" +
                "\n" +
                "            elements.each(function (el) {\n" +
                "               _addListener.call(el, _eventClick, function () {\n" +
                "               const href = el.getAttribute('href'); \n" +
                "                }, false);\n" +
                "            })");
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        if (handler != null) {
            // Any SSL error cancels the load, and super is never called, so pages with certificate
            // problems never show.
            handler.cancel();
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // When the view, request or URL is null, or the URL is only whitespace, execution drops to
        // return false and the WebView loads the URL itself.
        if (view != null && request != null && request.getUrl() != null) {
            String url = request.getUrl().toString();
            if (!url.trim().isEmpty()) {
                try {
                    long timestamp = SystemClock.elapsedRealtime();
                    // ignore repeated clicks within one second
                    if (timestamp - HotelInfoHotelAndCityEnterActivity.getTimestamp(activity) <= 1000) {
                        return true;
                    }
                    // The timestamp is stored only after a click passes the check. Example: a
                    // click accepted at 5000 ms elapsed makes a click at 5800 return true with no
                    // action, while one at 6001 is handled and becomes the new reference.
                    activity.lastClickTimestamp = timestamp;

                    // Every pattern check below runs on this lowercased copy, so they ignore case;
                    // values cut from it, such as chat room and node ids, come out in lowercase
                    // too.
                    String lowerCaseUrlValue = url.toLowerCase();
                    // Action links are tested before the generic patterns: any URL containing
                    // "chatroomid_" or ending in a "_node_<id>" part is handled here and never
                    // reaches the tel, mailto, pdf, mp4 or browser branches.
                    if (lowerCaseUrlValue.contains("?action=chatuserprofile")) {

                        // sprawdzenie, czy profil uzytkownika czata istnieje
                        try {
                            // Opens the chat user profile only when getChatUserById(null) returns
                            // a user; otherwise it shows the not-found toast. Any exception gives
                            // an error toast and is logged.
                            if (ChatDB.getInstance().getChatUserById(null) != null) {
                                Intent intent = new Intent(activity, ChatUserProfileActivity.class);
                                activity.startActivity(intent);
                            } else {
                                String toastText = activity.getResources().getString(R.string.error_document_not_found);
                                AGActionBarActivity.showToast(toastText);
                            }
                        } catch (Exception ex) {
                            String toastText = activity.getResources().getString(R.string.error_while_opening_link);
                            AGActionBarActivity.showToast(toastText);
                            FileLogger.logErrorWithThrowable("HotelInfoHotelAndCityEnterActivity", "Exception!!!", ex);
                        }

                        // Returning true in every outcome keeps the WebView from trying to load
                        // the action URL as a page.
                        return true;

                    } else if (lowerCaseUrlValue.contains("?action=partnerlocation")) {

                        try {
                            // Offline, the partner map is allowed only when the stored
                            // citiesViewMode map has an entry for the current destination id whose
                            // value equals "100". A missing destination id, a missing entry or any
                            // other value shows the local-hotel-not-loaded toast and stops here.
                            boolean networkAvailable = AppState.isNetworkAvailable();
                            if (!networkAvailable) {
                                String currentDestinationId = PreferenceStore.getInstance().getDestinationId();
                                HashMap citiesViewMode = PreferenceStore.getInstance().getStringMap("citiesViewMode");
                                if (currentDestinationId != null && citiesViewMode.get(currentDestinationId) != null) {
                                    String cityViewModeValue = (String) citiesViewMode.get(currentDestinationId);
                                    if (!Objects.requireNonNull(cityViewModeValue).equals("100")) {
                                        String toastText = activity.getResources().getString(R.string.error_local_hotel_not_loaded);
                                        AGActionBarActivity.showToast(toastText);
                                        return true;
                                    }
                                } else {
                                    String toastText = activity.getResources().getString(R.string.error_local_hotel_not_loaded);
                                    AGActionBarActivity.showToast(toastText);
                                    return true;
                                }
                            }
                            // Online, or offline with the required view mode, the map opens only
                            // if a hotel id is stored; showPartnerOnMap receives null.
                            String hotelId = PreferenceStore.getInstance().getHotelId();
                            if (hotelId != null) {
                                activity.showPartnerOnMap(null);
                            } else {
                                String toastText = activity.getResources().getString(R.string.error_document_not_found);
                                AGActionBarActivity.showToast(toastText);
                            }
                        } catch (Exception ex) {
                            String toastText = activity.getResources().getString(R.string.error_while_opening_link);
                            AGActionBarActivity.showToast(toastText);
                            FileLogger.logErrorWithThrowable("HotelInfoHotelAndCityEnterActivity", "Exception!!!", ex);
                        }

                        return true;

                    } else if (lowerCaseUrlValue.contains("?action=userprofile")) {

                        try {
                            // Opens the questions screen only when the hotel data exists and has
                            // at least one user profile question; a null or empty list shows the
                            // not-found toast.
                            HotelInfoDocWrapper hotelInfoAlldata = AppData.getInstance().getHotelDAO();
                            if (hotelInfoAlldata != null && (hotelInfoAlldata.getUserProfileQuestions() != null && !hotelInfoAlldata.getUserProfileQuestions().isEmpty())) {
                                Intent intent = new Intent(activity, QuestionsActivity.class);
                                activity.startActivity(intent);
                            } else {
                                String toastText = activity.getResources().getString(R.string.error_document_not_found);
                                AGActionBarActivity.showToast(toastText);
                            }
                        } catch (Exception ex) {
                            String toastText = activity.getResources().getString(R.string.error_while_opening_link);
                            AGActionBarActivity.showToast(toastText);
                            FileLogger.logErrorWithThrowable("HotelInfoHotelAndCityEnterActivity", "Exception!!!", ex);
                        }

                        return true;

                    } else if (lowerCaseUrlValue.contains("chatroomid_")) {

                        try {
                            // The room id is everything after the last "chatroomid_", whose length
                            // is 11. Example: "page?x=chatroomid_AB12" lowercases to
                            // "...chatroomid_ab12", and substring at index+11 gives "ab12".
                            String chatRoomId = lowerCaseUrlValue.substring(lowerCaseUrlValue.lastIndexOf("chatroomid_") + 11);

                            ChatDB chatDb = ChatDB.getInstance();
                            ChatRoomData chatRoom1 = chatDb.getChatRoomById(chatRoomId);

                            if (chatRoom1 != null) {

                                // A room whose like count is 5 is not opened directly; the code
                                // looks up the room tied to it through getChatRoomByTemplate with
                                // its getRoomId2 value, and any other count opens the room id as
                                // it is.
                                if (chatRoom1.getLikeCount() == 5) {
                                    ChatRoomData chatRoom2 = chatDb.getChatRoomByTemplate(chatRoom1.getRoomId2());

                                    // Only a linked room with like count 6 is reused; if it is
                                    // missing or has another count, a new room is built from the
                                    // template in the else branch.
                                    if (chatRoom2 != null && chatRoom2.getLikeCount() == 6) {
                                        String sessionId2 = chatRoom2.getSessionId();
                                        String sessionId1 = chatRoom1.getSessionId();
                                        // Copies room1's session id onto room2 through
                                        // changeChatRoomName when room1 has a session id and the
                                        // two differ; a null session on room1 leaves room2
                                        // unchanged.
                                        if (sessionId1 != null && !sessionId1.equals(sessionId2)) {
                                            chatDb.changeChatRoomName(chatRoom2.getRoomId2(), sessionId1, "false");
                                        }

                                        long chatRoomViewCount = chatRoom2.getViewCount();
                                        long newRoom1ViewCount = chatRoom1.getViewCount();
                                        // Copies room1's view count onto room2 whenever the two
                                        // differ, so both rooms hold the same value before room2
                                        // is opened.
                                        if (chatRoomViewCount != newRoom1ViewCount) {
                                            chatDb.changeChatRoomStatus(chatRoom2.getRoomId2(), newRoom1ViewCount, "false");
                                        }

                                        // The welcome text is read from room1's getRoomId2 value,
                                        // but the message entry it controls is keyed
                                        // "welcomeMessage_" plus room2's getRoomId2 value.
                                        String welcomeMessageContent = chatDb.getWelcomeMessageByRoomId(chatRoom1.getRoomId2());
                                        if (welcomeMessageContent != null) {

                                            // sprawdzenie, czy posiada juz wiadomosc powitalna
                                            ChatEntry welcomeMessageEntry = chatDb.getChatEntryByIdAnyRemove("welcomeMessage_" + chatRoom2.getRoomId2());
                                            // Three cases keep room2's welcome entry in line with
                                            // the text: no entry inserts one; different text
                                            // overwrites it and clears the removed flags; the same
                                            // text with removed equal to "true" only clears the
                                            // flags. The same text that is not removed needs no
                                            // change.
                                            if (welcomeMessageEntry == null) {
                                                WebActivityForHtmlCustomNode.insertWelcomeMessage(chatRoom2, chatDb, welcomeMessageContent);
                                            } else if (!welcomeMessageContent.equals(welcomeMessageEntry.getText())) {
                                                chatDb.setMessageContent("welcomeMessage_" + chatRoom2.getRoomId2(), welcomeMessageContent);
                                                chatDb.setMessageIsRemoved("welcomeMessage_" + chatRoom2.getRoomId2(), "false", "false");
                                            } else if (welcomeMessageEntry.getRemoved() != null && welcomeMessageEntry.getRemoved().equals("true")) {
                                                chatDb.setMessageIsRemoved("welcomeMessage_" + chatRoom2.getRoomId2(), "false", "false");
                                            }

                                        } else {
                                            // When room1 has no welcome text, any existing welcome
                                            // entry for room2 is deleted. A failure here is only
                                            // logged, so the room still opens afterwards.
                                            try {
                                                // ewentualnie usuniecie wiadomosci powitalnej
                                                if (chatDb.getChatEntryById("welcomeMessage_" + chatRoom2.getRoomId2()) != null) {
                                                    chatDb.deleteMessage("welcomeMessage_" + chatRoom2.getRoomId2());
                                                }
                                            } catch (Exception ex) {
                                                FileLogger.logErrorWithThrowable("HotelInfoHotelAndCityEnterActivity", "Exception!!!", ex);
                                            }

                                        }

                                        // Opens the linked room under its getRoomId2 value, not
                                        // the id taken from the URL.
                                        Intent intent = new Intent(activity, CustomHolderMessagesActivity.class);
                                        intent.putExtra("roomId", chatRoom2.getRoomId2());
                                        activity.startActivity(intent);
                                    } else {
                                        // Room creation and navigation are left to the activity's
                                        // static helper, which receives the template room and the
                                        // database.
                                        HotelInfoHotelAndCityEnterActivity.createChatRoomFromTemplate(activity, chatRoom1, chatDb);
                                    }
                                } else {
                                    // For a room whose like count is not 5, the lowercased id from
                                    // the URL is passed as the room id.
                                    Intent intent = new Intent(activity, CustomHolderMessagesActivity.class);
                                    intent.putExtra("roomId", chatRoomId);
                                    activity.startActivity(intent);
                                }

                            } else {
                                // show info about the id
                                String toastText = activity.getResources().getString(R.string.error_document_not_found);
                                AGActionBarActivity.showToast(toastText);
                            }
                        } catch (Exception ex) {
                            FileLogger.logErrorWithThrowable("HotelInfoHotelAndCityEnterActivity", "Exception!!!", ex);
                        }

                        return true;
                    }

                    String[] idMidelPart = lowerCaseUrlValue.split("_");
                    if (idMidelPart.length > 1 && idMidelPart[idMidelPart.length - 2].equals("node")) {
                        String nodeId = idMidelPart[idMidelPart.length - 1];
                        // This local node hides the node field; the branch below uses only the
                        // node that was looked up.
                        Node node = AppData.getInstance().getNodeById(nodeId);
                        if (node != null) {
                            Intent intent = null;

                            // INFO nodes from an attachment open through openActivityNode with
                            // document number "0" and the node name as title; other INFO nodes
                            // open HotelInfoInformationActivity, and CUSTOM nodes open
                            // WebActivityForHtmlCustomNode. Both of these receive the node id as
                            // an extra.
                            if (node.getType().equals(IHotelNode.NODE_TYPE.INFO.name())) {
                                if (node.isFromAttachment()) {
                                    HashMap<String, Object> intentExtras = new HashMap<>();
                                    intentExtras.put("nodeId", node.getId());
                                    intentExtras.put("documentNumber", "0");
                                    intentExtras.put("activityTitle", node.getName());
                                    activity.openActivityNode(".hotels.HotelInfoInformationActivity", intentExtras);
                                    return true;
                                } else {
                                    intent = new Intent(activity, HotelInfoInformationActivity.class);
                                }
                            } else if (node.getType().equals(IHotelNode.NODE_TYPE.CUSTOM.name())) {
                                intent = new Intent(activity, WebActivityForHtmlCustomNode.class);
                            }

                            if (intent != null) {
                                intent.putExtra("nodeId", nodeId);
                                activity.startActivity(intent);
                                return true;
                            } else {
                                // Node types other than INFO and CUSTOM leave intent null and are
                                // handed to the activity's generic startNodeActivity.
                                activity.startNodeActivity(node);
                                return true;
                            }
                        }
                    }

                    // The tel, mailto, pdf and mp4 checks use the original URL lowercased again,
                    // and they are tried in this order, so the first match wins.
                    if (url.toLowerCase().startsWith("tel:")) {

                        try {
                            // split drops trailing empty strings, so "tel:" gives ["tel"] and
                            // index 1 throws; the catch below then shows the contact-not-defined
                            // toast instead of opening the dialer.
                            String phoneNumber = url.toLowerCase().split(":")[1];

                            if (phoneNumber == null || phoneNumber.isEmpty()) {
                                String toastText = activity.getResources().getString(R.string.error_contact_data_not_defined);
                                AGActionBarActivity.showToast(toastText);
                                return true;
                            }
                        } catch (Exception ex) {
                            String toastText = activity.getResources().getString(R.string.error_contact_data_not_defined);
                            AGActionBarActivity.showToast(toastText);
                            return true;
                        }

                        try {
                            // ACTION_DIAL only fills in the number in the dialer and does not
                            // place the call; a start failure shows the cannot-dial toast.
                            Intent intent = new Intent(Intent.ACTION_DIAL);
                            intent.setData(Uri.parse(url.toLowerCase()));
                            activity.startActivity(intent);
                        } catch (Exception ex) {
                            String toastText = activity.getResources().getString(R.string.error_cannot_dial_number);
                            AGActionBarActivity.showToast(toastText);
                        }

                        return true;

                    } else if (url.toLowerCase().startsWith("mailto:")) {

                        String emailAddress;
                        try {
                            // The address is the part after the first colon of the original-case
                            // URL; "mailto:" alone makes index 1 throw, and a part without "@" is
                            // rejected with the contact-not-defined toast.
                            String[] splitUrl = url.split(":");
                            emailAddress = splitUrl[1];

                            if (emailAddress == null || !emailAddress.contains("@")) {
                                String toastText = activity.getResources().getString(R.string.error_contact_data_not_defined);
                                AGActionBarActivity.showToast(toastText);
                                return true;
                            }
                        } catch (Exception ex2) {
                            try {
                                String toastText = activity.getResources().getString(R.string.error_contact_data_not_defined);
                                AGActionBarActivity.showToast(toastText);
                            } catch (Exception ex3) {
                                String toastText = activity.getResources().getString(R.string.error_email_not_sent);
                                AGActionBarActivity.showToast(toastText);
                            }
                            return true;
                        }

                        try {
                            String[] recipients = new String[]{emailAddress};
                            Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                            emailIntent.setData(Uri.parse("mailto:")); // only email apps should handle this

                            // The recipient travels in EXTRA_EMAIL as a one-element array, because
                            // the intent data is only the bare "mailto:" scheme.
                            emailIntent.putExtra(Intent.EXTRA_EMAIL, recipients);

                            activity.startActivity(emailIntent);
                        } catch (Exception ex) {
                            String toastText = activity.getResources().getString(R.string.error_email_not_sent);
                            AGActionBarActivity.showToast(toastText);
                        }

                        return true;

                    } else if (url.toLowerCase().contains(".pdf")) {
                        try {
                            Intent pdfViewIntent = new Intent(activity, HotelInfoPdfViewActivity.class);
                            pdfViewIntent.putExtra("urlForPdf", url);
                            pdfViewIntent.putExtra("isHotelItem", true);
                            activity.startActivity(pdfViewIntent);
                            return true;

                        } catch (Exception ex) {
                            // If the viewer cannot be started, the URL opens with ACTION_VIEW, and
                            // the method then returns true at the end.
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            activity.startActivity(browserIntent);
                        }
                    } else if (url.toLowerCase().contains(".mp4")) {

                        // The file name is the text after the last "/" of the URL. Example:
                        // ".../media/intro.mp4" gives "intro.mp4", which is looked up as a key in
                        // the container's hotel media maps.
                        String fileName = url.substring(url.lastIndexOf("/") + 1);
                        String folderName = null;
                        AppDataContainer container = AppData.getInstance().getContainer();
                        if (container != null) {
                            if (container.hotelMediaUrls != null && container.hotelMediaUrls.containsKey(fileName)) {
                                folderName = "hotel_" + PreferenceStore.getInstance().getHotelId();
                            } else if (container.hotelLangMediaUrls != null && container.hotelLangMediaUrls.containsKey(fileName)) {
                                folderName = "hotel_" + PreferenceStore.getInstance().getHotelId() + "_" + PreferenceStore.getInstance().getHotelLanguage();
                            }
                        }
                        File videoFile = null;
                        String fileAbsolutePath = null;
                        if (folderName != null) {
                            // Example: hotel id 12 and language "en" give
                            // "<storage>/hotel_12/intro.mp4" for a plain hotel media file, or
                            // "<storage>/hotel_12_en/intro.mp4" for a language-specific one.
                            fileAbsolutePath = AppState.getStoragePath() + File.separator + folderName + File.separator + fileName;
                            videoFile = new File(fileAbsolutePath);
                        }

                        // A downloaded copy plays from disk with no network check; videoFile is
                        // set only when folderName is set, so the exists call runs only when the
                        // file name matched a map.
                        if (folderName != null && videoFile.exists()) {
                            HashMap<String, Object> intentExtras = new HashMap<>();
                            intentExtras.put("videoPath", fileAbsolutePath);
                            intentExtras.put("activityTitle", node.getName());
                            intentExtras.put("isFromHtmlCustomNode", true);

                            activity.openActivityNode(".hotels.SlideShowVideoHelpActivity", intentExtras);
                            activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                            return true;
                        } else {
                            // Without a local copy, the video streams from the URL itself and only
                            // when the network is available; otherwise a video-loading error toast
                            // is shown.
                            boolean networkAvailable = AppState.isNetworkAvailable();
                            if (networkAvailable) {
                                HashMap<String, Object> intentExtras = new HashMap<>();
                                intentExtras.put("videoPath", url);
                                intentExtras.put("activityTitle", node.getName());
                                intentExtras.put("isFromHtmlCustomNode", true);

                                activity.openActivityNode(".hotels.SlideShowVideoHelpActivity", intentExtras);
                                activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                            } else {
                                String toastText = activity.getString(R.string.error_video_loading);
                                AGActionBarActivity.showToast(toastText);
                            }
                            return true;
                        }

                    } else {

                        // Every link that reaches this point needs the network; offline, it shows
                        // the local-hotel-not-loaded toast and does nothing else.
                        boolean networkAvailable = AppState.isNetworkAvailable();
                        if (networkAvailable) {
                            // URLs that useEmbededBrowser accepts go to an external browser,
                            // unless they are "tel:" links or contain "mailto".
                            if (AppData.useEmbededBrowser(url) && (!url.startsWith("tel:") && !url.contains("mailto"))) {
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                activity.startActivity(browserIntent);
                            } else {

                                // URLs containing "destination=" switch to a city, and they also
                                // open a node in it when they contain "node=" and "&".
                                if (url.contains("destination=")) {

                                    if (url.contains("node=") && url.contains("&")) {
                                        String[] splitUrl = url.split("&");

                                        String[] cityStuff = splitUrl[0].split("=");
                                        String cityId = cityStuff[1];

                                        String[] nodeStuff = splitUrl[1].split("=");
                                        String nodeId = nodeStuff[1];

                                        String currentCity = PreferenceStore.getInstance().getDestinationIdOrEmpty();

                                        // When the link targets the city already selected, the
                                        // node is looked up among destination nodes and opened by
                                        // the same type rules as node links; an unknown id shows
                                        // the not-found toast.
                                        if (currentCity.equals(cityId)) {
                                            Node node = AppData.getInstance().getDestinationNodeById(nodeId);
                                            if (node != null) {
                                                Intent intent = null;

                                                if (node.getType().equals(IHotelNode.NODE_TYPE.INFO.name())) {
                                                    if (node.isFromAttachment()) {
                                                        HashMap<String, Object> intentExtras = new HashMap<>();
                                                        intentExtras.put("nodeId", nodeId);
                                                        intentExtras.put("documentNumber", "0");
                                                        intentExtras.put("activityTitle", node.getName());
                                                        activity.openActivityNode(".hotels.HotelInfoInformationActivity", intentExtras);
                                                        return true;
                                                    } else {
                                                        intent = new Intent(activity, HotelInfoInformationActivity.class);
                                                    }
                                                } else if (node.getType().equals(IHotelNode.NODE_TYPE.CUSTOM.name())) {
                                                    intent = new Intent(activity, WebActivityForHtmlCustomNode.class);
                                                }

                                                if (intent != null) {
                                                    intent.putExtra("nodeId", nodeId);
                                                    activity.startActivity(intent);
                                                    return true;
                                                } else {
                                                    activity.startNodeActivity(node);
                                                    return true;
                                                }
                                            } else {
                                                String toastText = activity.getResources().getString(R.string.error_document_not_found);
                                                AGActionBarActivity.showToast(toastText);
                                                return true;
                                            }
                                        } else {
                                            // nie pobieraj currencyTo
                                            AppData.getInstance().setSelectedCurrencyTo(null);

                                            // For another city, the multi-city loader gets the
                                            // city and node ids and this activity is finished, so
                                            // Back does not come back to the old city page.
                                            Intent intent = new Intent(activity, HotelInfoStartPageLoadMultiCityActivity.class);

                                            Bundle bundle = new Bundle();
                                            bundle.putString("cityId", cityId);
                                            bundle.putString("nodeId", nodeId);
                                            // ustaw, aby po wczytaniu wrocic do startowej gornej paski z nazwa miasta a nie hotelu(LOCAL HOTEL)
                                            bundle.putBoolean("showCityInUpperContainer", true);

                                            intent.putExtras(bundle);
                                            activity.startActivity(intent);
                                            activity.finish();
                                            return true;
                                        }

                                    } else {
                                        // Without a node, the bottom rectangle is shown again
                                        // before the city switch.
                                        PreferenceStore.getInstance().setHideBottomRectangle(false);

                                        String[] splitUrl = url.split("=");
                                        // The whole URL is split on "=", so only a URL with
                                        // exactly one "=" is handled; a URL with more matches no
                                        // branch and only returns true.
                                        if (splitUrl.length == 2) {
                                            String idOfCity = splitUrl[1];

                                            String currentCityId = PreferenceStore.getInstance().getDestinationIdOrEmpty();

                                            // Selecting the current city again restarts this
                                            // activity in a fresh task with NEW_TASK and
                                            // CLEAR_TASK and no transition animation, with the
                                            // city shown in the upper container.
                                            if (currentCityId.equals(idOfCity)) {
                                                Intent hotelIntent = new Intent(activity, HotelInfoHotelAndCityEnterActivity.class);
                                                hotelIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                Bundle bundle = new Bundle();
                                                bundle.putBoolean("showCityInUpperContainer", true);
                                                hotelIntent.putExtras(bundle);
                                                activity.startActivity(hotelIntent);
                                                activity.overridePendingTransition(0, 0);
                                                activity.finish();
                                                return true;
                                            } else {
                                                // nie pobieraj currencyTo
                                                AppData.getInstance().setSelectedCurrencyTo(null);

                                                // For another city, the loader gets only the city
                                                // id, so no node opens after loading.
                                                Intent intent = new Intent(activity, HotelInfoStartPageLoadMultiCityActivity.class);
                                                Bundle bundle = new Bundle();
                                                bundle.putString("cityId", idOfCity);
                                                bundle.putBoolean("showCityInUpperContainer", true);
                                                intent.putExtras(bundle);
                                                activity.startActivity(intent);
                                                activity.finish();
                                            }
                                        }
                                    }
                                } else {
                                    // Plain links are recorded with the page node first. RSS
                                    // links, meaning those found in activity.rssLinks or
                                    // containing "link-type=rss", always open RssActivity, even
                                    // when openLinksInApp is set.
                                    HotelInfoHotelAndCityEnterActivity.registerLinkClick(activity, url, node);
                                    // Other links open in the in-app browser when openLinksInApp
                                    // is true, and in an external browser through ACTION_VIEW when
                                    // it is false.
                                    if (activity.openLinksInApp && (!activity.rssLinks.contains(url) && !url.contains("link-type=rss"))) {
                                        activity.openInAppBrowser(url);
                                    } else if (!activity.rssLinks.contains(url) && !url.contains("link-type=rss")) {
                                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                        activity.startActivity(browserIntent);
                                    } else {
                                        Intent rssIntent = new Intent(activity, RssActivity.class);
                                        rssIntent.putExtra("rssLink", url);
                                        activity.startActivity(rssIntent);
                                    }
                                }
                            }
                        } else {
                            String toastText = activity.getResources().getString(R.string.error_local_hotel_not_loaded);
                            AGActionBarActivity.showToast(toastText);
                        }
                    }

                    // Every handled click, including pattern matches where nothing could be done,
                    // is consumed here so the WebView never navigates away from the page.
                    return true;
                } catch (Exception ex) {
                    // Any unexpected exception in the routing is logged, and the original URL is
                    // then handed to ACTION_VIEW as a last resort.
                    FileLogger.logErrorWithThrowable("HotelInfoHotelAndCityEnterActivity", "Exception!!!", ex);
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    activity.startActivity(browserIntent);
                    return true;
                }

            }
        }
        // Reached only for null arguments or a blank URL; false lets the WebView load the request
        // itself.
        return false;
    }
}
