/*
 * Hides the activity's bottom bar when run, normally on the UI thread. Every mode value, including
 * the 1 and 2 posted by ConfigurableWebViewClient, sets the bar to GONE, and a null bar is
 * ignored.
 */
package com.cyrotia.audioguide.ui.activities

import android.view.View

class HideLayoutRunnable(val activity: TermsAndConditionsPartnerKotlinActivity, val mode: Int) : Runnable {
    override fun run() {
        when (mode) {
            1 -> {
                if (activity.bottomBar != null) {
                    activity.bottomBar!!.visibility = View.GONE
                }
            }
            2 -> {
                if (activity.bottomBar != null) {
                    activity.bottomBar!!.visibility = View.GONE
                }
            }
            else -> {
                if (activity.bottomBar != null) {
                    activity.bottomBar!!.visibility = View.GONE
                }
            }
        }
    }
}
