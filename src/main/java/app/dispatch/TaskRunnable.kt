/*
 * Runs one of many small jobs chosen by kind, with target and data as that job's untyped
 * arguments: view updates, web page loading, chat startup, message polling and caching of help
 * rows. Each branch casts target and data to the types it needs, so the poster must pair each kind
 * with matching objects. Branches doing network, thread-pool or database work hand view changes
 * back through runOnUiThread, while the other branches change views directly and need to run where
 * those views may be touched. Any kind not listed falls to the help-row branch.
 */
package app.dispatch

import com.cyrotia.audioguide.R
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.HandlerThread
import android.view.View
import android.widget.ProgressBar
import android.widget.Toast
import androidx.emoji2.text.ShowWebPageRunnable
import androidx.recyclerview.widget.ViewHelpers
import app.hotels.adapters.BitmapSaveListener
import app.hotels.adapters.JournalViewHolder
import util.StringUtils
import app.prefs.PreferenceStore
import refs.UrlHolder
import crashlog.FileLogger.logErrorWithThrowable as log
import com.stfalcon.chatkit.sample.common.data.model.Message
import com.cyrotia.audioguide.data.graphhopper.GraphHopperHelper
import com.cyrotia.audioguide.data.hotels.HelpData
import com.cyrotia.audioguide.data.hotels.ResponseHolder
import com.cyrotia.audioguide.data.sqllite.PushHistoryDB
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity
import com.cyrotia.audioguide.ui.activities.ClickListener
import com.cyrotia.audioguide.ui.activities.ConfigurableWebViewClient
import com.cyrotia.audioguide.ui.activities.GotoMgcKotlinActivity
import com.cyrotia.audioguide.ui.activities.HideLayoutRunnable
import com.cyrotia.audioguide.ui.activities.PrivacyPolicyKotlinActivity
import com.cyrotia.audioguide.ui.activities.RouteDataListener
import com.cyrotia.audioguide.ui.activities.StringHolder
import com.cyrotia.audioguide.ui.activities.TermsAndConditionsActivity
import com.cyrotia.audioguide.ui.activities.TermsAndConditionsPartnerKotlinActivity
import com.cyrotia.audioguide.ui.activities.WebActivityBackOffice2
import com.cyrotia.audioguide.ui.activities.chat.ChatSessionActivity
import com.cyrotia.audioguide.ui.activities.chat.ChatStartActivity
import com.cyrotia.audioguide.ui.activities.chat.ChatEntry
import com.cyrotia.audioguide.ui.activities.chat.ChatMessagesFetchTask
import com.cyrotia.audioguide.ui.activities.chat.ChatRoomKeyManager
import com.cyrotia.audioguide.ui.activities.chat.ChatTaskRunnable
import com.cyrotia.audioguide.ui.activities.chat.ChatUploadTask
import com.cyrotia.audioguide.ui.activities.chat.CustomHolderMessagesActivity
import com.cyrotia.audioguide.ui.activities.chat.ImageLoadListener
import com.cyrotia.audioguide.ui.activities.chat.ImageSaveListener
import com.cyrotia.audioguide.ui.activities.chat.MessagePollingTask
import com.cyrotia.audioguide.ui.activities.chat.MessagesHistoryActivity
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoIntroFromMenuActivity
import com.cyrotia.audioguide.ui.activities.hotels.HotelRunnableTask
import com.cyrotia.audioguide.ui.components.FilterViewFast
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.regex.Pattern
import org.webrtc.EglBase
import rtc.signaling.RendererHolder

// Runs one of several posted tasks; kind selects the task, target and data are its arguments.
class TaskRunnable(private val kind: Int, private val target: Any?, private val data: Any?) : Runnable {
    /**
     * Most casts sit outside any try block, so a kind posted with the wrong target or data type
     * throws ClassCastException out of run.
     */
    override fun run() {
        when (kind) {
            // Kind 6 needs a non-null Drawable as data; a null would fail the cast.
            6 -> ((target as ImageLoadListener).activity as JournalViewHolder).imageView.setImageDrawable(data as Drawable)
            7 -> {
                val listener = target as BitmapSaveListener
                // Kind 7 reaches the image view in two hops, from the listener's owner to its
                // activity, and the bitmap may be null.
                val holder = listener.owner as ImageLoadListener
                (holder.activity as JournalViewHolder).imageView.setImageDrawable(BitmapDrawable((holder.activity as JournalViewHolder).adapter.activity.resources, data as Bitmap?))
            }
            8 -> {
                val view = target as FilterViewFast
                view.resultCountText.text = data as String?
                val l = view.filterResultReadyListener
                // The result listener is optional; when set, it gets the view's current result
                // items after the count text is updated.
                if (l != null) (l as RouteDataListener).onRoutesLoaded(view.resultItems)
            }
            11 -> GraphHopperHelper.invokeLoadGraphStorage(target as GraphHopperHelper?, data as String?)
            12 -> {
                val activity = target as GotoMgcKotlinActivity
                val webView = data as GotoMgcKotlinActivity
                val tag = GotoMgcKotlinActivity.DEFAULT_VALUE
                try {
                    val client = ConfigurableWebViewClient(activity, webView, 0)
                    val urlHolder = UrlHolder()
                    urlHolder.url = "https://portal.example/assets/portal-google/index.html"
                    // The instance is force-unwrapped; if it is null, the NullPointerException is
                    // caught below, logged, and the load-error toast is shown.
                    val lang = PreferenceStore.instance!!.getCurrentLanguage()
                    // For any language but English, a HEAD request checks for a localized page,
                    // for example "de" gives portal-google-de/index.html, which replaces the
                    // English URL only on status 200.
                    if (lang != "en") {
                        val url = "https://portal.example/assets/portal-google-$lang/index.html"
                        var ok = false
                        try {
                            // This static switch affects HttpURLConnections created afterwards
                            // anywhere in the process; here it means a 301 or 302 leaves ok false,
                            // so the English page is kept.
                            HttpURLConnection.setFollowRedirects(false)
                            val conn = URL(url).openConnection() as HttpURLConnection
                            conn.requestMethod = "HEAD"
                            if (conn.responseCode == 200) ok = true
                        } catch (e: Exception) { log("AGActionBarActivity", "Exception!!!", e) }
                        if (ok) urlHolder.url = url
                    }
                    // The page is loaded on the UI thread, after the probe, so the network call is
                    // done before the web view is touched.
                    activity.runOnUiThread(ShowWebPageRunnable(webView, 2, client, urlHolder))
                } catch (e: Exception) { log("GotoMgcKotlinActivity", "Exception!!!", e); AGActionBarActivity.showToast(webView.resources.getString(R.string.rss_load_error)) }
            }
            13 -> {
                val activity = target as PrivacyPolicyKotlinActivity
                val privacyActivity = data as PrivacyPolicyKotlinActivity
                val tag = PrivacyPolicyKotlinActivity.DEFAULT_MODE
                try {
                    val client = ConfigurableWebViewClient(privacyActivity, activity, 1)
                    val lang = PreferenceStore.instance!!.getCurrentLanguage()
                    val urlHolder = UrlHolder()
                    urlHolder.url = "https://portal.example/agb/privacy_policy_$lang.html"
                    urlHolder.url = "https://legal.example/agbs/policy_$lang.html"
                    // The client and URL holder are built here, but loading is handed to the UI
                    // thread, with mode 3 passed to ShowWebPageRunnable.
                    activity.runOnUiThread(ShowWebPageRunnable(privacyActivity, 3, client, urlHolder))
                } catch (e: Exception) { log("PrivacyPolicyKotlinActivity", "Exception!!!", e); AGActionBarActivity.showToast(privacyActivity.resources.getString(R.string.rss_load_error)) }
            }
            14 -> {
                val activity = target as ClickListener
                val termsActivity = activity.target as TermsAndConditionsActivity
                val htmlContent = data as String?
                if (htmlContent != null && htmlContent.isNotEmpty()) {
                    val webSettings = termsActivity.webView.settings
                    // All settings are applied before loadData so the first render already uses
                    // them; JavaScript, storage, geolocation and form saving stay off for this
                    // static HTML.
                    webSettings.cacheMode = 2
                    webSettings.databaseEnabled = false
                    webSettings.domStorageEnabled = false
                    webSettings.setGeolocationEnabled(false)
                    webSettings.saveFormData = false
                    webSettings.javaScriptEnabled = false
                    webSettings.loadWithOverviewMode = true
                    webSettings.useWideViewPort = true
                    // The text zoom is 250 percent when layoutSizeMode is 0 and 130 percent for
                    // every other value.
                    if (AGActionBarActivity.layoutSizeMode == 0) webSettings.textZoom = 250 else webSettings.textZoom = 130
                    webSettings.displayZoomControls = false
                    webSettings.setBuiltInZoomControls(true)
                    webSettings.setSupportZoom(true)
                    // The fragment is wrapped in a white-background body and loaded as UTF-8 HTML.
                    termsActivity.webView.loadData(
                        StringUtils.concat("<html><body style=\"background-color:white;\">", htmlContent, "</body></html>"),
                        "text/html; charset=utf-8", "utf-8"
                    )
                }
            }
            15 -> {
                val activity = target as TermsAndConditionsPartnerKotlinActivity
                val termsActivity = data as TermsAndConditionsPartnerKotlinActivity
                try {
                    val client = ConfigurableWebViewClient(termsActivity, activity, 2)
                    val resString = activity.getString(R.string.partner_terms_urls)
                    val lang = PreferenceStore.instance!!.getCurrentLanguage()
                    // Trimming with it <= ' ' strips spaces and control characters; a blank
                    // resource skips to hiding the layout.
                    if (resString.trim { it <= ' ' }.length > 0) {
                        val urlHolder = UrlHolder()
                        urlHolder.url = ""
                        // Entries are comma-separated and trailing empty ones are dropped; with
                        // "a_en.html,b_de.html" and language "de", the loop picks b_de.html, and
                        // since it never breaks, the last matching entry wins.
                        val parts = resString.trim { it <= ' ' }.split(Pattern.compile(",").toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                        var standardFound = false
                        for (entry in parts) {
                            if (entry.contains("_" + lang + ".")) {
                                urlHolder.url = entry.trim { it <= ' ' }
                                standardFound = true
                            }
                        }
                        // With no entry for the current language, the first entry is used,
                        // trimmed.
                        if (!standardFound) urlHolder.url = parts[0].trim { it <= ' ' }
                      
                        termsActivity.runOnUiThread(ShowWebPageRunnable(activity, 4, client, urlHolder))
                        // Returning here keeps the layout from being hidden after a page was
                        // scheduled.
                        return
                    }
                        // Reached only when the resource string is blank, so no page is loaded.
                        termsActivity.runOnUiThread(HideLayoutRunnable(activity, 0))
                } catch (e: Exception) { log("TermsAndConditionsPartnerKotlinActivity", "Exception!!!", e) }
            }
            16 -> {
                val activity = target as WebActivityBackOffice2
                // Kind 16 swaps the loading layout for the error card and shows the message text
                // from the StringHolder.
                activity.loadingLayout.visibility = View.GONE
                activity.loadingLayout.invalidate()
                activity.errorCard.visibility = View.VISIBLE
                activity.errorCard.invalidate()
                activity.messageView.text = (data as StringHolder).value
            }
            17 -> {
                val activity = target as ChatSessionActivity
                val renderer = activity.remoteRenderer
                val holder = data as RendererHolder
                // The holder gets the renderer before it is released and set up again, so the
                // holder and the activity keep the same renderer object.
                holder.renderer = renderer
                renderer.clearImage()
                renderer.release()
                // A fresh EglBase is created for each call and stored on the holder; init uses its
                // context, so the renderer must not be used between release and init.
                val eglBase = EglBase.create()
                holder.eglBase = eglBase
                renderer.init(eglBase.eglBaseContext, null)
                renderer.setMirror(false)
            }
            18 -> {
                val activity = target as ChatStartActivity
                val ht = data as HandlerThread
                // Exceptions from the startup work are logged by the inner catch; only other
                // Throwables reach the outer catch, which still posts the completion task and
                // quits the thread before rethrowing.
                try {
                    try {
                        // Two threads let the message fetch and key upload run at the same time.
                        val pool = Executors.newFixedThreadPool(2)
                        try {
                        // The user found with a null id is stored in the static currentUser, which
                        // picks the order below.
                        ChatStartActivity.currentUser = activity.chatDb.getChatUserById(null)
                        val msgFuture = pool.submit(ChatMessagesFetchTask())
                        // With no current user, the upload starts only after the fetch has
                        // finished; with a user, both run together, and the branch waits for both.
                        if (ChatStartActivity.currentUser == null) {
                            msgFuture.get()
                            // In both paths the upload runs only while
                            // ChatRoomKeyManager.keysLoaded is false.
                            if (!ChatRoomKeyManager.keysLoaded) pool.submit(ChatUploadTask(null)).get()
                        } else {
                            var uploadFuture: Future<*>? = null
                            if (!ChatRoomKeyManager.keysLoaded) uploadFuture = pool.submit(ChatUploadTask(null))
                            msgFuture.get()
                            uploadFuture?.get()
                        }
                        } finally { pool.shutdown() }
                    } catch (e: Exception) { log("ChatStartActivity", "Exception!!!", e) }
                } catch (e: Throwable) { activity.runOnUiThread(ChatTaskRunnable(activity, 2)); ht.quit(); throw e }
                    // On normal completion the same completion task is posted and the handler
                    // thread is quit, matching the error path above.
                    activity.runOnUiThread(ChatTaskRunnable(activity, 2))
                    ht.quit()
            }
            19 -> {
                val tag = CustomHolderMessagesActivity.TAG
                val activity = target as CustomHolderMessagesActivity
                // The progress bar is optional; when present it is hidden before the load-error
                // toast.
                if (data != null) (data as ProgressBar?)!!.visibility = View.GONE
                AGActionBarActivity.showToast(activity.getString(R.string.rss_load_error))
            }
            // Kinds 22, 24 and 25 all show the ChatEntry given as data, and differ only in the
            // listener type used to reach the activity.
            22 -> CustomHolderMessagesActivity.showEntry((target as ImageLoadListener).activity as CustomHolderMessagesActivity, data as ChatEntry)
            23 -> {
                // Kinds 23 and 26 need an Exception as data; it is logged after the toast.
                ViewHelpers.showToast((target as ImageLoadListener).activity as CustomHolderMessagesActivity, R.string.rss_load_error)
                log("CustomHolderMessagesActivity", "Exception!!!", data as Exception)
            }
            24 -> CustomHolderMessagesActivity.showEntry((target as ImageSaveListener).activity as CustomHolderMessagesActivity, data as ChatEntry)
            25 -> CustomHolderMessagesActivity.showEntry((target as ImageLoadListener).activity as CustomHolderMessagesActivity, data as ChatEntry)
            26 -> {
                ViewHelpers.showToast((target as ImageLoadListener).activity as CustomHolderMessagesActivity, R.string.rss_load_error)
                log("CustomHolderMessagesActivity", "Exception!!!", data as Exception)
            }
            27 -> {
                val task = target as MessagePollingTask
                // Kind 27 skips messages whose id is already in loadedIds, so polling the same
                // message twice adds it only once.
                for (item in data as ArrayList<*>) {
                    val msg = item as Message
                    val activity = task.activity
                    if (!activity.loadedIds.contains(msg.id)) {
                        activity.messagesAdapter.addToStart(msg, true)
                        // Each new message is marked read with the string "true" and its id
                        // recorded before the next item is checked.
                        activity.chatDb.setMessageIsRead(msg.id, "true")
                        activity.loadedIds.add(msg.id)
                        // When the chat room status equals 6, a visible jump button is hidden
                        // after each new message.
                        if (activity.chatRoom.status == 6) {
                            val btn = activity.jumpButton
                            if (btn != null && btn.visibility == View.VISIBLE) {
                                activity.jumpButton.visibility = View.GONE
                                activity.jumpButton.invalidate()
                            }
                        }
                    }
                }
            }
            28 -> {
                val tag = MessagesHistoryActivity.loadCounter
                val activity = target as MessagesHistoryActivity
                // Kind 28 hides the optional progress bar and shows the load-error toast, like
                // kind 19.
                if (data != null) (data as ProgressBar?)!!.visibility = View.GONE
                AGActionBarActivity.showToast(activity.getString(R.string.rss_load_error))
            }
            else -> {
                // Every kind not listed above comes here, so its target must wrap a
                // HotelInfoIntroFromMenuActivity.
                val activity = (target as HotelRunnableTask).target as HotelInfoIntroFromMenuActivity
                val helpHolder = data as ResponseHolder<*>?
                if (helpHolder != null && helpHolder.getResponse() != null && helpHolder.getResponseCode() == null) {
                    val helpRows = helpHolder.getResponse() as Array<HelpData>
                    // An empty array skips the database rewrite but still reaches the display step
                    // below.
                    if (helpRows.size > 0) {
                        try {
                            val pushDb = PushHistoryDB.getInstance()
                            // All stored rows are deleted before inserting; a failing insert skips
                            // only that row, but a failing delete skips every insert.
                            pushDb.deleteAllRowsInIntroHelp()
                            for (row in helpRows) {
                                try { pushDb.insertOrUpdateIntroHelp(row) } catch (e: Exception) { log("HotelInfoIntroFromMenuActivity", "Exception!!!", e) }
                            }
                        } catch (e: Exception) { log("HotelInfoIntroFromMenuActivity", "Exception!!!", e) }
                    }
                    try {
                        // Rows read back from the database are preferred; if none are stored, the
                        // fresh rows are shown. A null result throws, is logged, and closes the
                        // screen through onBackPressed.
                        val cached = PushHistoryDB.getInstance().allIntroHelpRows
                        if (cached!!.isNotEmpty()) activity.showMenuItems(cached.toTypedArray()) else activity.showMenuItems(helpRows)
                    } catch (e: Exception) { log("HotelInfoIntroFromMenuActivity", "Exception!!!", e); activity.onBackPressed() }
                } else { activity.loadMenuFromDb() }
            }
        }
    }
}
