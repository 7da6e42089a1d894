/*
 * Shows a screen that can hide its top bar on request, starts a one-off task on a temporary
 * handler thread, and offers to launch a package. goToMgc checks the package with the package
 * manager and launches it if it has a launch intent; otherwise it shows a toast. If the package is
 * missing, the user gets a yes/no dialog. Its positive button is handled by ActionClickListener
 * code 2, which requires the target to be this activity type.
 */
package com.cyrotia.audioguide.ui.activities

import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.cyrotia.audioguide.R
import app.ui.dialog.DialogManagerHolder
import app.dispatch.TaskRunnable
import app.monitor.AppState
import java.util.Random

class GotoMgcKotlinActivity : AGActionBarActivity() {

    var webView: WebView? = null
    var contentLayout: RelativeLayout? = null

    fun goBack(view: View?) {
        this.onBackPressed()
    }

    fun goToMgc(view: View?) {
        try {
            val nameOfMgcPackage = "com.cyrotia.audioguide"
            val pm = packageManager
            // getPackageInfo is called only for its side effect: it throws NameNotFoundException
            // when the package is absent, which sends control to the store dialog below. API 33
            // and later need the overload that takes a flags object.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                pm.getPackageInfo(nameOfMgcPackage, PackageManager.PackageInfoFlags.of(0))!!
            } else {
                @Suppress("DEPRECATION")
                pm.getPackageInfo(nameOfMgcPackage, 0)!!
            }
            val mgcLaunchIntent = packageManager.getLaunchIntentForPackage(nameOfMgcPackage)
            if (mgcLaunchIntent != null) {
                startActivity(mgcLaunchIntent)
            } else {
                showToast(resources.getString(R.string.can_not_launch_mgc))
            }

        } catch (e: PackageManager.NameNotFoundException) {
            // The store dialog is offered only when a network connection is available; offline,
            // the user gets a toast instead.
            if (AppState.isNetworkAvailable()) {
                val builder = DialogManagerHolder.instance.createTwoButtonDialog(
                    this,
                    "",
                    getString(R.string.this_is_mgc_activity),
                    getString(R.string.yes),
                    getString(R.string.no),
                    ActionClickListener(this, 2),
                    DialogClickListener2(1),
                    R.layout.custom_dialog_laya
                )
                builder.show()
            } else {
                showToast(resources.getString(R.string.no_data_connection))
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_privacy_policy)
        val gotoMgcLayout = findViewById<FrameLayout>(R.id.gotoMgcLl)
        this.webView = findViewById(R.id.webView)
        this.contentLayout = findViewById(R.id.contentLayout)

        this.contentLayout?.visibility = View.VISIBLE
        this.contentLayout?.invalidate()

        servicesEnabled = false

        this.updateToolbarTitle("tours-backend.example")

        val bundleForHidingTopBar = intent.extras
        // hideTopBar defaults to false, so the toolbar is hidden only when a caller explicitly
        // passes true. The alternate app bar layout is then shown if the layout has one.
        if (bundleForHidingTopBar != null) {
            val hideTopBar = bundleForHidingTopBar.getBoolean("hideTopBar", false)
            if (hideTopBar) {
                val toolbarAppbar = findViewById<LinearLayout>(R.id.toolbar_appbar)
                toolbarAppbar.visibility = View.GONE
                val layoutAppbar = findViewById<LinearLayout>(R.id.layout_appbar)
                if (layoutAppbar != null) {
                    layoutAppbar.visibility = View.VISIBLE
                }
            }
        }

        val random = Random()
        val randomName = StringBuilder(10)
        // Builds a ten-letter thread name. Each step maps nextFloat, which lies in [0,1), into
        // 97..122 and converts it to a lowercase letter. For example, 0.5 gives 97 + 13 = 110,
        // which is 'n'.
        for (i in 0 until 10) {
            randomName.append((97 + (random.nextFloat() * (122 - 97 + 1)).toInt()).toChar())
        }
        val threadName: String = randomName.toString()

        val privacyPolicyKotlinActivityHandlerThread = HandlerThread(threadName)
        privacyPolicyKotlinActivityHandlerThread.start()
        val privacyPolicyKotlinActivityHandlerThreadLooper = privacyPolicyKotlinActivityHandlerThread.looper
        val privacyPolicyKotlinActivityHandlerThreadRunnable = Handler(privacyPolicyKotlinActivityHandlerThreadLooper)

        privacyPolicyKotlinActivityHandlerThreadRunnable.post(
            TaskRunnable(
                12,
                this,
                this
            )
        )
        // quitSafely lets the looper finish the messages already due, so the task posted just
        // above still runs before the thread ends. Nothing further can be posted to the thread
        // after this.
        privacyPolicyKotlinActivityHandlerThread.quitSafely()

    }

    companion object {
        @JvmField
        val DEFAULT_VALUE = 0
    }

}
