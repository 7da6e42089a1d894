/*
 * Every mode hides the content layout. Mode 0 also loads the bundled English policy page into the
 * web view with JavaScript off. Its text zoom is 250 percent for layout size mode 0 and 130
 * percent otherwise.
 */
package com.cyrotia.audioguide.ui.activities

import android.view.View

class PrivacyPolicyRunnable(
    val activity: PrivacyPolicyKotlinActivity,
    val mode: Int
) : Runnable {

    override fun run() {
        when (mode) {
            0 -> {
                activity.contentLayout?.visibility = View.GONE
                val settings = activity.webView?.settings
                settings?.javaScriptEnabled = false
                if (AGActionBarActivity.layoutSizeMode == 0) {
                    settings?.textZoom = 250
                } else {
                    settings?.textZoom = 130
                }
                activity.webView?.loadUrl("file:///android_asset/policy_en.html")
            }
            else -> {
                activity.contentLayout?.visibility = View.GONE
            }
        }

    }
}
