/*
 * Acts as the WebView client for WebActivityForHtmlCustomNode and turns link taps in custom HTML
 * node pages into app navigation. After each page load it hides the activity's container layout,
 * passes the page's full HTML to an RssLinkExtractor callback, and injects a script that calls
 * JSInterface.startSpinner on most anchor clicks. Each navigation request is tested in a fixed
 * order: action query strings, chat room links, node links, then tel, mailto, PDF and MP4 links,
 * destination links and finally general external URLs. It reads and writes fields of the hosting
 * activity and uses the PreferenceStore, AppData and ChatDB singletons for stored state.
 */
package com.cyrotia.audioguide.ui.activities;

import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.monitor.AppState;
import app.prefs.PreferenceStore;
import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.sqllite.ChatDB;
import com.cyrotia.audioguide.json.HotelInfoDocWrapper;
import com.cyrotia.audioguide.ui.activities.chat.ChatEntry;
import com.cyrotia.audioguide.ui.activities.chat.ChatRoomData;
import com.cyrotia.audioguide.ui.activities.chat.ChatUserProfileActivity;
import com.cyrotia.audioguide.ui.activities.chat.CustomHolderMessagesActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoHotelAndCityEnterActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoInformationActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoPdfViewActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoStartPageLoadMultiCityActivity;
import com.cyrotia.audioguide.ui.activities.rss.RssActivity;
import com.cyrotia.mtg.model.hotel.IHotelNode;
import com.cyrotia.mtg.model.hotel.Node;
import crashlog.FileLogger;

import java.io.File;
import java.util.HashMap;
import java.util.Objects;

/**
 * Replaces the WebView's default link handling. Nearly every request is consumed here and routed
 * to an activity, intent or toast, so the WebView itself never follows these links.
 */
public final class WebActivityHost extends WebViewClient
{
    /**
     * The hosting activity. This client reads its containerLayout, container, partnerNode,
     * firstRun and roomIdSet, and writes its startedAt tap timestamp, so the activity must have
     * these ready before the WebView loads anything.
     */
    public final WebActivityForHtmlCustomNode activity;

    /**
     * Only stores the activity reference. No page or state is touched until the WebView calls
     * back.
     */
    public WebActivityHost(WebActivityForHtmlCustomNode activity)
    {
        this.activity = activity;
    }

    /**
     * Runs after each page load. The super call comes first, then three steps run in order: hide
     * the overlay, extract the HTML, and inject the click-listener script.
     */
    @Override public final void onPageFinished(WebView webView, String url)
    {
        super.onPageFinished(webView, url);
        // Hides the activity's container layout once the page content is ready to be seen.
        activity.containerLayout.setVisibility(View.GONE);
        // Builds a string from the inner HTML of the html element, wrapped in html tags again, and
        // hands it to RssLinkExtractor, created with this client and 0. evaluateJavascript
        // delivers the result asynchronously, so the extractor may run after the script below has
        // been injected.
        webView.evaluateJavascript("(function() { return ('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>'); })();",
                new RssLinkExtractor(this, 0));
        // Adds an each helper to Object.prototype that loops over anything with a length, then
        // attaches a click listener to every anchor element. The listener calls
        // JSInterface.startSpinner() unless the href, lower-cased, contains "mailto" or ".pdf".
        // For example, a link to page.html starts the spinner, while brochure.PDF does not. Those
        // two kinds of link open outside the page, so no spinner is shown for them. Only anchors
        // present when the page finished loading receive the listener.
        webView.loadUrl("javascript: Object.prototype.each = function (fn, bind) {\n" +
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
                "               if (href.toLowerCase().indexOf(\"mailto\")==-1 && href.toLowerCase().indexOf(\".pdf\")==-1)" +
                "               JSInterface.startSpinner();    \n" +
                "                }, false);\n" +
                "            })");
    }

    /**
     * Cancels any load that reports an SSL certificate error, so the page is neither shown nor
     * retried. The null check keeps a missing handler from throwing.
     */
    @Override public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
    {
        if(handler != null)
        {
            handler.cancel();
        }
    }

    /**
     * Returns false only for a missing view or request or a blank URL, which lets the WebView
     * handle those itself. Every other path returns true, including taps ignored by the one-second
     * debounce and links whose handling fails. Branch order matters: a URL matching an earlier
     * test never reaches a later one, even if it would also match it.
     */
    @Override public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
    {
        WebActivityForHtmlCustomNode activity = this.activity;
        // A URL made up only of whitespace counts as blank after trim, so it is handed back to the
        // WebView rather than routed.
        if((view == null) || (request == null) || ((request.getUrl() == null) || (request.getUrl().toString().trim().equals("")))) return false;
        String url = request.getUrl().toString();
        try
        {
            // elapsedRealtime is monotonic and does not jump when the wall clock changes, which
            // makes it suitable for measuring the gap between taps.
            long timeStamp = SystemClock.elapsedRealtime();
            // Debounce. Only a tap more than 1000 ms after the last handled one is processed. For
            // example, with startedAt at 5000, a tap at 5600 gives a gap of 600 and is ignored,
            // though true is still returned. A tap at 6200 gives 1200, so it is handled and
            // becomes the new startedAt. The timestamp is stored before routing, so a tap whose
            // handling fails still resets the window.
            if(timeStamp - activity.startedAt > 1000L)
            {
                activity.startedAt = timeStamp;
                String lower;
                // All routing below matches on the lower-cased copy. Values taken from it, such as
                // room and node ids, are therefore lower-case too.
                if((lower = url.toLowerCase()).contains("?action=chatuserprofile"))
                {
                    try
                    {
                        // The profile screen opens only when ChatDB returns a user for this
                        // lookup. Otherwise a toast explains that no details are downloaded.
                        if(ChatDB.getInstance().getChatUserById(null) != null)
                        {
                            Intent intent = new Intent(activity, ChatUserProfileActivity.class);
                            activity.startActivity(intent);
                        }
                        else
                        {
                            AGActionBarActivity.showToast(activity.getResources().getString(R.string.no_destination_details_downloaded));
                        }
                    }
                    catch (Exception e)
                    {
                        // Any failure during the lookup or the start of the activity shows a
                        // generic error toast and is logged. True is still returned, so the
                        // WebView does not load the action URL.
                        AGActionBarActivity.showToast(activity.getResources().getString(R.string.error_happens));
                        FileLogger.logErrorWithThrowable("WebActivityForCustomNode", "Exception!!!", e);
                    }
                    return true;
                }
                else if(lower.contains("?action=partnerlocation"))
                {
                    try
                    {
                        // When offline, the partner map opens only if citiesViewMode holds "100"
                        // for the stored destination id and a hotel id is stored. A missing
                        // destination id or map entry falls through to the no-connection toast.
                        if(!AppState.isNetworkAvailable())
                        {
                            String destinationId = PreferenceStore.getInstance().getDestinationId();
                            HashMap<String,String> map = PreferenceStore.getInstance().getStringMap("citiesViewMode");
                            // The map.get null check comes before requireNonNull, so
                            // requireNonNull never throws here. The equals call runs only on a
                            // present entry.
                            if((destinationId != null) && (map.get(destinationId) != null) && Objects.requireNonNull(map.get(destinationId)).equals("100"))
                            {
                                if(PreferenceStore.getInstance().getHotelId() != null)
                                {
                                    activity.showPartnerOnMap(null);
                                }
                                else
                                {
                                    AGActionBarActivity.showToast(activity.getResources().getString(R.string.no_destination_details_downloaded));
                                }
                            }
                            else
                            {
                                AGActionBarActivity.showToast(activity.getResources().getString(R.string.dialog_no_connection));
                            }
                        }
                        else
                        {
                            // When online, the map needs only a stored hotel id. The
                            // citiesViewMode entry is not consulted.
                            if(PreferenceStore.getInstance().getHotelId() != null)
                            {
                                activity.showPartnerOnMap(null);
                            }
                            else
                            {
                                AGActionBarActivity.showToast(activity.getResources().getString(R.string.no_destination_details_downloaded));
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        AGActionBarActivity.showToast(activity.getResources().getString(R.string.error_happens));
                        FileLogger.logErrorWithThrowable("WebActivityForCustomNode", "Exception!!!", e);
                    }
                    return true;
                }
                else if(lower.contains("?action=userprofile"))
                {
                    try
                    {
                        HotelInfoDocWrapper hotelInfoDoc = AppData.getInstance().getHotelDAO();
                        // QuestionsActivity opens only when the hotel document exists and has at
                        // least one user-profile question. A null document, null list or empty
                        // list all lead to the same toast.
                        if((hotelInfoDoc != null) && (hotelInfoDoc.getUserProfileQuestions() != null) && (!hotelInfoDoc.getUserProfileQuestions().isEmpty()))
                        {
                            Intent intent = new Intent(activity, QuestionsActivity.class);
                            activity.startActivity(intent);
                        }
                        else
                        {
                            AGActionBarActivity.showToast(activity.getResources().getString(R.string.no_destination_details_downloaded));
                        }
                    }
                    catch (Exception e)
                    {
                        AGActionBarActivity.showToast(activity.getResources().getString(R.string.error_happens));
                        FileLogger.logErrorWithThrowable("WebActivityForCustomNode", "Exception!!!", e);
                    }
                    return true;
                }
                else if(lower.contains("chatroomid_"))
                {
                    try
                    {
                        String roomId = lower.substring(lower.lastIndexOf("chatroomid_") + 11);
                        ChatDB chatDB =  ChatDB.getInstance();
                        ChatRoomData chatRoomByRoomId = chatDB.getChatRoomById(roomId);
                        if(chatRoomByRoomId != null)
                        {
                            // A room whose like count is anything other than 5 opens directly by
                            // the id taken from the URL. A count of 5 sends the tap down the
                            // template path below.
                            if(chatRoomByRoomId.getLikeCount() != 5)
                            {
                                Intent intent = new Intent(activity, CustomHolderMessagesActivity.class);
                                intent.putExtra("roomId", roomId);
                                activity.startActivity(intent);
                            }
                            else
                            {
                                String roomId2 = chatRoomByRoomId.getRoomId2();
                                // Looks up the room derived from this room's roomId2. Only a
                                // result with a like count of 6 is reused; any other result goes
                                // to openRoomFromTemplate.
                                ChatRoomData chatRoomByTemplate = chatDB.getChatRoomByTemplate(roomId2);
                                if((chatRoomByTemplate != null) && (chatRoomByTemplate.getLikeCount() == 6))
                                {
                                    String name = chatRoomByTemplate.getSessionId();
                                    String name2 = chatRoomByRoomId.getSessionId();
                                    // Copies the source room's session id onto the
                                    // template-derived room when the two differ. A null source
                                    // session id leaves the name as it is.
                                    if((name2 != null) && (!name2.equals(name)))
                                    {
                                        chatDB.changeChatRoomName(chatRoomByTemplate.getRoomId2(), name2, "false");
                                    }
                                    long status1 = chatRoomByTemplate.getViewCount();
                                    long status2 = chatRoomByRoomId.getViewCount();
                                    // Copies the source room's view count onto the
                                    // template-derived room only when the two counts differ. This
                                    // avoids a write when nothing changed.
                                    if(status1 != status2)
                                    {
                                        chatDB.changeChatRoomStatus(chatRoomByTemplate.getRoomId2(), status2, "false");
                                    }
                                    // Syncs the welcome message entry, keyed "welcomeMessage_"
                                    // plus the target room id. A missing entry is inserted. An
                                    // entry with different text is rewritten and un-removed. An
                                    // entry with the same text is only un-removed if it is flagged
                                    // "true".
                                    String welcomeMessage = chatDB.getWelcomeMessageByRoomId(chatRoomByRoomId.getRoomId2());
                                    if(welcomeMessage != null)
                                    {
                                        ChatEntry chatEntry2 = chatDB.getChatEntryByIdAnyRemove("welcomeMessage_" + chatRoomByTemplate.getRoomId2());
                                        if(chatEntry2 == null)
                                        {
                                            WebActivityForHtmlCustomNode.insertWelcomeMessage(chatRoomByTemplate, chatDB, welcomeMessage);
                                        }
                                        else if(!welcomeMessage.equals(chatEntry2.getText()))
                                        {
                                            chatDB.setMessageContent("welcomeMessage_" + chatRoomByTemplate.getRoomId2(), welcomeMessage);
                                            chatDB.setMessageIsRemoved("welcomeMessage_" + chatRoomByTemplate.getRoomId2(), "false", "false");
                                        }
                                        else
                                        {
                                            String removedMessage = chatEntry2.getRemoved();
                                            if((removedMessage != null) && (removedMessage.equals("true")))
                                            {
                                                chatDB.setMessageIsRemoved("welcomeMessage_" + chatRoomByTemplate.getRoomId2(), "false", "false");
                                            }
                                        }
                                    }
                                    else
                                    {
                                        // With no welcome message for the source room, any
                                        // existing welcome entry in the target room is deleted. A
                                        // failure is only logged, so the room still opens below.
                                        try
                                        {
                                            if(chatDB.getChatEntryById("welcomeMessage_" + chatRoomByTemplate.getRoomId2()) != null)
                                            {
                                                chatDB.deleteMessage("welcomeMessage_" + chatRoomByTemplate.getRoomId2());
                                            }
                                        }
                                        catch (Exception e)
                                        {
                                            FileLogger.logErrorWithThrowable("WebActivityForCustomNode", "Exception!!!", e);
                                        }
                                    }
                                    // The room opened is the template-derived one, not the id from
                                    // the URL, after its name, status and welcome message were
                                    // brought in line above.
                                    Intent intent = new Intent(activity, CustomHolderMessagesActivity.class);
                                    intent.putExtra("roomId", chatRoomByTemplate.getRoomId2());
                                    activity.startActivity(intent);
                                }
                                else
                                {
                                    WebActivityForHtmlCustomNode.openRoomFromTemplate(activity, chatRoomByRoomId, chatDB);
                                }
                            }
                        }
                        else
                        {
                            AGActionBarActivity.showToast(activity.getResources().getString(R.string.no_destination_details_downloaded));
                        }
                    }
                    catch (Exception e)
                    {
                        // Chat failures are logged without a toast, unlike the action branches
                        // above. True is still returned.
                        FileLogger.logErrorWithThrowable("WebActivityForCustomNode", "Exception!!!", e);
                    }
                    return true;
                }
                else
                {
                    String cutUrl = url.toLowerCase();
                    String[] roomInfo = (cutUrl).split("_");
                    int size = roomInfo.length;
                    if((roomInfo.length > 1) && (roomInfo[size-2].equals("node")))
                    {
                        String partnerNodeId = roomInfo[size - 1];
                        Node partnerNode = AppData.getInstance().getPartnerNodeById(partnerNodeId);
                        Intent specificNodeActivity = null;
                        if(partnerNode != null)
                        {
                            // INFO nodes built from an attachment open through openActivityNode
                            // with document number "0" and the node name as title, then return at
                            // once. Other INFO nodes use HotelInfoInformationActivity, and CUSTOM
                            // nodes open another instance of this web activity. Any other type is
                            // left to startNodeActivity.
                            if(partnerNode.getType().equals(IHotelNode.NODE_TYPE.INFO.name()))
                            {
                                if((partnerNode.isFromAttachment()))
                                {
                                    HashMap<String, Object> extras = new HashMap<>();
                                    extras.put("nodeId", partnerNode.getId());
                                    extras.put("documentNumber", "0");
                                    extras.put("activityTitle", partnerNode.getName());
                                    activity.openActivityNode(".hotels.HotelInfoInformationActivity", extras);
                                    return true;
                                }
                                else
                                {
                                    specificNodeActivity = new Intent(activity, HotelInfoInformationActivity.class);
                                }
                            }
                            else if(partnerNode.getType().equals(IHotelNode.NODE_TYPE.CUSTOM.name()))
                            {
                                specificNodeActivity = new Intent(activity, WebActivityForHtmlCustomNode.class);
                            }
                            if(specificNodeActivity != null)
                            {
                                // The id passed on is the lower-cased one parsed from the URL, not
                                // partnerNode.getId().
                                specificNodeActivity.putExtra("nodeId", partnerNodeId);
                                activity.startActivity(specificNodeActivity);
                            }
                            else
                            {
                                activity.startNodeActivity(partnerNode);
                            }
                        }
                        else
                        {
                            AGActionBarActivity.showToast(activity.getResources().getString(R.string.no_partner_details_downloaded));
                        }
                        return true;
                    }
                    else
                    {
                        if (url.toLowerCase().startsWith("tel:"))
                        {
                            try
                            {
                                // Takes the part after the first colon. "tel:+123" yields "+123",
                                // while "tel:" splits into a single element. Reading index 1 then
                                // throws and is caught below, showing the same no-phone toast as
                                // an empty number.
                                String phoneNumber = url.toLowerCase().split(":")[1];
                                if ((phoneNumber == null) || (phoneNumber.isEmpty()))
                                {
                                    AGActionBarActivity.showToast(activity.getResources().getString(R.string.error_no_phone));
                                    return true;
                                }
                            } catch (Exception ignored)
                            {
                                AGActionBarActivity.showToast(activity.getResources().getString(R.string.error_no_phone));
                                return true;
                            }
                            try
                            {
                                // ACTION_DIAL only fills in the dialer without placing the call.
                                // If no app can handle it, startActivity throws and the catch
                                // shows a toast instead.
                                Intent intent = new Intent(Intent.ACTION_DIAL);
                                intent.setData(Uri.parse(url.toLowerCase()));
                                activity.startActivity(intent);
                            } catch (Exception ignored)
                            {
                                AGActionBarActivity.showToast(activity.getResources().getString(R.string.no_phone_app));
                            }
                        } else if (url.toLowerCase().startsWith("mailto:"))
                        {
                            String email;
                            try
                            {
                                email = url.split(":")[1];
                                if ((email == null) || (!email.contains("@")))
                                {
                                    AGActionBarActivity.showToast(activity.getResources().getString(R.string.error_no_phone));
                                    return true;
                                }
                            } catch (Exception ignored)
                            {
                                AGActionBarActivity.showToast(activity.getResources().getString(R.string.error_no_phone));
                                return true;
                            }
                            try
                            {
                                String[] TO = {email};
                                // SENDTO with a bare "mailto:" URI limits the chooser to email
                                // apps. The recipient travels in EXTRA_EMAIL as a one-element
                                // array.
                                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                                emailIntent.setData(Uri.parse("mailto:"));

                                emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
                                activity.startActivity(emailIntent);
                            } catch (Exception ignored)
                            {
                                AGActionBarActivity.showToast(activity.getResources().getString(R.string.no_email_app));
                            }
                        } else if (url.toLowerCase().contains(".pdf")) //type of url is .pdf
                        {
                            try
                            {
                                // Passes the original URL, case intact, to the in-app PDF viewer,
                                // flagged as a hotel item. If starting it throws, the URL is
                                // handed to the system viewer through ACTION_VIEW.
                                Intent intent = new Intent(activity, HotelInfoPdfViewActivity.class);
                                intent.putExtra("urlForPdf", url);
                                intent.putExtra("isHotelItem", true);
                                activity.startActivity(intent);
                            } catch (Exception ex)
                            {
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                activity.startActivity(browserIntent);
                            }
                        } else if (url.toLowerCase().contains(".mp4"))
                        {
                            String nameOfVideo = url.substring(url.lastIndexOf("/") + 1);
                            String folder = null;
                            String filepath = null;
                            File videoIsDownloaded = null;
                            // find video from hotel_media folder
                            if (activity.container != null)
                            {
                                if ((activity.container.hotelMediaUrls != null) && (activity.container.hotelMediaUrls.containsKey(nameOfVideo)))
                                {
                                    // Hotel-wide media live in "hotel_<hotelId>" and
                                    // language-specific media in "hotel_<hotelId>_<language>". The
                                    // hotel-wide map is checked first, so a name present in both
                                    // maps resolves to the hotel-wide folder.
                                    folder = "hotel_" + PreferenceStore.getInstance().getHotelId();
                                } else if ((activity.container.hotelLangMediaUrls != null) && (activity.container.hotelLangMediaUrls.containsKey(nameOfVideo)))
                                {
                                    folder = "hotel_" + PreferenceStore.getInstance().getHotelId() + "_" + PreferenceStore.getInstance().getHotelLanguage();
                                }
                            }

                            if (folder != null)
                            {
                                filepath = AppState.getStoragePath() + File.separator + folder + File.separator + nameOfVideo;
                                videoIsDownloaded = new File(filepath);
                            }

                            // videoIsDownloaded is set whenever folder is set, so the exists call
                            // runs only on a real File. A video known to the maps but not yet on
                            // disk falls through to the network path.
                            if ((folder != null) && (videoIsDownloaded.exists()))
                            {
                                HashMap<String, Object> extras = new HashMap<>();
                                extras.put("videoPath", filepath);
                                // partnerNode must be set on the activity here, since its name
                                // becomes the player's title.
                                extras.put("activityTitle", activity.partnerNode.getName());
                                extras.put("isFromHtmlCustomNode", true);
                                activity.openActivityNode(".hotels.SlideShowVideoHelpActivity", extras);
                                // The transition is overridden right after the start so the player
                                // uses these animations instead of the default ones.
                                activity.overridePendingTransition(R.anim.go_to_fron_with_delay, R.anim.google_web_text_out);
                            } else if (AppState.isNetworkAvailable())
                            {
                                // When useEmbededBrowser returns true, the URL goes to an
                                // ACTION_VIEW intent, unless it is a "tel:" link or contains "mailto".
                                if ((AppData.useEmbededBrowser(url)) && (!url.startsWith("tel:")) && (!url.contains("mailto")))
                                {
                                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                    activity.startActivity(browserIntent);
                                } else
                                {
                                    // Logs the external link against the activity's partner node
                                    // before choosing how to open it.
                                    WebActivityForHtmlCustomNode.logExternalLink(activity, url, activity.partnerNode);
                                    // The in-app opener is used only while firstRun is set and the
                                    // URL is not in roomIdSet. Otherwise the video URL goes to the
                                    // system through ACTION_VIEW.
                                    if ((activity.firstRun) && (!activity.roomIdSet.contains(url)))
                                    {
                                        WebActivityForHtmlCustomNode.openExternalUrl(activity, url);
                                    } else
                                    {
                                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                        activity.startActivity(browserIntent);
                                    }
                                }
                            } else
                            {
                                AGActionBarActivity.showToast(activity.getString(R.string.no_network));
                            }
                        } else if (AppState.isNetworkAvailable())
                        {
                            // For links the embedded-browser check flags, the system browser gets
                            // the URL. Destination links and general external links are only
                            // handled when this check does not claim them.
                            if ((AppData.useEmbededBrowser(url)) && (!url.startsWith("tel:")) && (!url.contains("mailto")))
                            {
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                activity.startActivity(browserIntent);
                            } else if (url.contains("destination="))
                            {
                                if ((url.contains("node=")) && (url.contains("&")))
                                {
                                    String[] finalResult = url.split("&");
                                    String destinationId = finalResult[0].split("=")[1];
                                    String nodeId = finalResult[1].split("=")[1];
                                    // A destination equal to the stored one opens the node within
                                    // the current city, using the same type dispatch as the
                                    // partner-node links above. getDestinationIdOrEmpty is used so
                                    // the comparison needs no null check.
                                    if (PreferenceStore.getInstance().getDestinationIdOrEmpty().equals(destinationId))
                                    {
                                        Node destinationNode = AppData.getInstance().getDestinationNodeById(nodeId);
                                        if (destinationNode != null)
                                        {
                                            Intent specificNodeActivity = null;
                                            if (destinationNode.getType().equals(IHotelNode.NODE_TYPE.INFO.name()))
                                            {
                                                if (destinationNode.isFromAttachment())
                                                {
                                                    HashMap<String, Object> extras = new HashMap<>();
                                                    extras.put("nodeId", nodeId);
                                                    extras.put("documentNumber", "0");
                                                    extras.put("activityTitle", destinationNode.getName());
                                                    activity.openActivityNode(".hotels.HotelInfoInformationActivity", extras);
                                                    return true;
                                                } else
                                                {
                                                    specificNodeActivity = new Intent(activity, HotelInfoInformationActivity.class);
                                                }
                                            } else if (destinationNode.getType().equals(IHotelNode.NODE_TYPE.CUSTOM.name()))
                                            {
                                                specificNodeActivity = new Intent(activity, WebActivityForHtmlCustomNode.class);
                                            }
                                            if (specificNodeActivity != null)
                                            {
                                                specificNodeActivity.putExtra("nodeId", nodeId);
                                                activity.startActivity(specificNodeActivity);
                                            } else
                                            {
                                                activity.startNodeActivity(destinationNode);
                                            }
                                        } else
                                        {
                                            AGActionBarActivity.showToast(activity.getResources().getString(R.string.no_destination_details_downloaded));
                                        }
                                    } else
                                    {
                                        // Switching to another destination clears the selected
                                        // currency first. It then starts the multi-city loader
                                        // with the city and node ids and finishes this screen, so
                                        // back navigation does not return to the old city's page.
                                        AppData.getInstance().setSelectedCurrencyTo(null);
                                        Intent intent = new Intent(activity, HotelInfoStartPageLoadMultiCityActivity.class);
                                        Bundle extras = new Bundle();
                                        extras.putString("cityId", destinationId);
                                        extras.putString("nodeId", nodeId);
                                        extras.putBoolean("showCityInUpperContainer", true);
                                        intent.putExtras(extras);
                                        activity.startActivity(intent);
                                        activity.finish();
                                    }
                                } else
                                {
                                    // Runs before the URL is parsed, so the bottom rectangle is
                                    // set to show even when the parse below finds nothing to open.
                                    PreferenceStore.getInstance().setHideBottomRectangle(false);
                                    String[] finalResult = url.split("=");
                                    if (finalResult.length == 2)
                                    {
                                        String destinationId = finalResult[1];
                                        if (PreferenceStore.getInstance().getDestinationIdOrEmpty().equals(destinationId))
                                        {
                                            Intent intent = new Intent(activity, HotelInfoHotelAndCityEnterActivity.class);
                                            // Reopening the current destination clears the task
                                            // and starts the city entry screen fresh. The zero
                                            // transition and finish make the swap happen without
                                            // visible animation.
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            Bundle extras = new Bundle();
                                            extras.putBoolean("showCityInUpperContainer", true);
                                            intent.putExtras(extras);
                                            activity.startActivity(intent);
                                            activity.overridePendingTransition(0, 0);
                                            activity.finish();
                                        } else
                                        {
                                            // Same switch as in the node case above, but without a
                                            // node id, so the loader opens the city itself.
                                            AppData.getInstance().setSelectedCurrencyTo(null);
                                            Intent intent = new Intent(activity, HotelInfoStartPageLoadMultiCityActivity.class);
                                            Bundle extras = new Bundle();
                                            extras.putString("cityId", destinationId);
                                            extras.putBoolean("showCityInUpperContainer", true);
                                            intent.putExtras(extras);
                                            activity.startActivity(intent);
                                            activity.finish();
                                        }
                                    }
                                }
                            } else
                            {
                                WebActivityForHtmlCustomNode.logExternalLink(activity, url, activity.partnerNode);
                                // Three outcomes: the in-app opener on a first run for a URL not
                                // in roomIdSet and not marked "link-type=rss"; the system viewer
                                // for such URLs after the first run; and RssActivity otherwise.
                                // RssActivity therefore receives both RSS-marked links and any URL
                                // already in roomIdSet.
                                if ((activity.firstRun) && (!activity.roomIdSet.contains(url)) && (!url.contains("link-type=rss")))
                                {
                                    WebActivityForHtmlCustomNode.openExternalUrl(activity, url);
                                } else if ((!activity.roomIdSet.contains(url)) && (!url.contains("link-type=rss")))
                                {
                                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                    activity.startActivity(browserIntent);
                                } else
                                {
                                    Intent intent = new Intent(activity, RssActivity.class);
                                    intent.putExtra("rssLink", url);
                                    activity.startActivity(intent);
                                }
                            }
                        } else
                        {
                            // Offline taps on ordinary web and destination links only show a
                            // toast. Nothing is queued for later.
                            AGActionBarActivity.showToast(activity.getResources().getString(R.string.dialog_no_connection));
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            // Any exception not caught by an inner handler is logged and the raw URL is handed to
            // the system viewer. A failure in that last startActivity is not caught here and
            // leaves the method.
            FileLogger.logErrorWithThrowable("WebActivityForCustomNode", "Exception!!!", e);
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
        // Reached by every handled tap and by taps ignored through the debounce, so the WebView
        // does not navigate on its own in either case.
        return true;
    }
}
