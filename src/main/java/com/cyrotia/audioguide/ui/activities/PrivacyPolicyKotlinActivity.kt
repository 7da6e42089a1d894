/*
 * Shows the privacy policy screen. It inflates the layout, pads the root frame and turns on the
 * side and footer panels. On a first start it adds a services list fragment when a non-empty
 * servicesCache.json exists or the network is up; on recreation it reattaches the fragment kept
 * under tag 777 instead. It then starts a HandlerThread with a random name, posts TaskRunnable 13
 * to it and registers a back callback. onDestroy stops that thread, tears down the WebView and
 * records a last page id.
 */
package com.cyrotia.audioguide.ui.activities

import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.fragment.app.FinishOnBackCallback
import com.cyrotia.audioguide.R
import app.dispatch.TaskRunnable
import app.monitor.AppState
import app.prefs.PreferenceStore
import java.io.File
import java.util.Random

class PrivacyPolicyKotlinActivity : AGActionBarActivity() {
    var rootFrame: FrameLayout? = null
    var webView: WebView? = null
    var contentLayout: RelativeLayout? = null
    /**
     * Created in onCreate and quit in onDestroy, so each activity instance owns one thread.
     */
    private var backgroundThread: HandlerThread? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_privacy_policy_crash_handler_pending_rebootable_temporary_fixed)
        rootFrame = findViewById(R.id.rootFrame)
        webView = findViewById(R.id.wv)
        contentLayout = findViewById(R.id.contentLayout)
        if (contentLayout != null) {
            contentLayout!!.visibility = View.VISIBLE
        }
        // Sets the left and right padding to three times spacingPx, the top to spacingPx and the
        // bottom to 0.
        if (rootFrame != null) rootFrame!!.setPadding(spacingPx * 3, spacingPx, spacingPx * 3, 0)
        showLeftPanel = true
        showFooterPanel = true
        if (savedInstanceState == null) {
            val cacheFilePath = AppState.getStoragePath().toString() + File.separator + "servicesCache.json"
            val cacheFile = File(cacheFilePath)
            // && binds tighter than ||, so the fragment is added for a non-empty cache file or,
            // with no usable cache, for an available network.
            if (cacheFile.exists() && cacheFile.length() != 0L || AppState.isNetworkAvailable()) {
                sideFragment = CommonServicesListFragment()
                val sideFragment = sideFragment as CommonServicesListFragment
                sideFragment.parentActivity = this
                sideFragment.cacheFile = cacheFile
                supportFragmentManager
                    .beginTransaction()
                    .add(R.id.leftMenuFragmentContainer, sideFragment, "777")
                    .commit()
            } else {
                // With no cache and no network, no fragment is added and servicesEnabled is turned
                // off.
                servicesEnabled = false
            }
        } else {
            try {
                // A missing fragment (the !! throws) or one of another type is swallowed by the
                // empty catch, which can leave sideFragment null.
                val fragment = supportFragmentManager.findFragmentByTag("777") as CommonServicesListFragment?
                sideFragment = fragment
                fragment!!.parentActivity = this
            } catch (ex: Exception) {
            }
        }
        updateToolbarTitle(resources.getString(R.string.policy_mode_pending_hidden_unobtrusive_secure_obsolete))
        // Random lowercase name for the background thread
        val random = Random()
        val builder = StringBuilder(10)
        for (i in 0 until 10) {
            // nextFloat is in [0,1), so multiplying by 26 and truncating gives 0 to 25, and 97
            // plus that is 'a' to 'z'.
            builder.append((97 + (random.nextFloat() * 26).toInt()).toChar())
        }
        val threadId = builder.toString()
        val handlerThread = HandlerThread(threadId)
        backgroundThread = handlerThread
        handlerThread.start()
        val looper = handlerThread.looper
        val handler = Handler(looper)
        // The task runs on the background looper, not on the UI thread.
        handler.post(TaskRunnable(13, this, this))
        onBackPressedDispatcher.addCallback(
            this,
            FinishOnBackCallback(this, 3)
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // quitSafely lets messages that are already due finish before the looper stops.
        backgroundThread?.quitSafely()
        backgroundThread = null
        if (rootFrame != null && webView != null) {
            // Detaches the WebView from the hierarchy before destroying it.
            rootFrame!!.removeAllViews()
            val webView = webView as WebView
            webView.destroy()
        }
        // Stores the current showLeftPanel value inside the page id string.
        PreferenceStore.instance.setLastPageId("class:.TermsAndConditionsActivity:showMenu:" + showLeftPanel)
    }

    companion object {
        const val DEFAULT_MODE = 0
    }
}
