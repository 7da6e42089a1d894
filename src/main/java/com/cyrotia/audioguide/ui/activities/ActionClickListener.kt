/*
 * Handles a dialog button press by running one of five actions chosen by the action code given at
 * construction. Each action is tied to one activity type, and target is cast to that type. Codes 0
 * and 1 open the system notification settings for this app, code 2 opens the app's store page,
 * code 3 records a received prize and hides its card, and any other code shares a slideshow video.
 * The dialog and the index of the pressed button are never read; only action decides what happens.
 */
package com.cyrotia.audioguide.ui.activities

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.view.View
import androidx.cardview.widget.CardView
import com.cyrotia.audioguide.R
import com.cyrotia.audioguide.data.questions.QuestionsHelper
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoInformationActivity
import com.cyrotia.audioguide.ui.activities.hotels.SlideShowVideoHelpActivity
import crashlog.FileLogger
import app.monitor.AppState

class ActionClickListener(
    val target: ViewReleasingActivity,
    val action: Int
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        // Each branch casts target before doing anything else. The cast sits outside any try
        // block, so a listener built with a code that does not match its activity type throws a
        // ClassCastException from onClick.
        when (action) {
            0 -> {
                val activity = target as AnimatedIntro2Activity
                val packageName = activity.packageName
                try {
                    val intent = Intent()
                    val sdkInt = Build.VERSION.SDK_INT
                    // Above API 26 the intent also gets FLAG_ACTIVITY_NEW_TASK. At exactly API 26
                    // it uses the same action and package extra without the flag. Older releases
                    // pass the package and uid under the plain app_package and app_uid extra keys
                    // instead.
                    if (sdkInt > Build.VERSION_CODES.O) {
                        intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS")
                        intent.putExtra("android.provider.extra.APP_PACKAGE", packageName)
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    } else if (sdkInt == Build.VERSION_CODES.O) {
                        intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS")
                        intent.putExtra("android.provider.extra.APP_PACKAGE", packageName)
                    } else {
                        intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS")
                        intent.putExtra("app_package", packageName)
                        intent.putExtra("app_uid", activity.applicationInfo.uid)
                    }
                    activity.startActivity(intent)
                } catch (e: Exception) {
                    FileLogger.logErrorWithThrowable(activity.TAG, "Exception!!!", e)
                }
            }
            // Builds the same settings intent as code 0, but for the first intro screen.
            1 -> {
                val context = target as AnimatedIntroActivity
                val packageName = context.packageName
                try {
                    val intent = Intent()
                    val sdkInt = Build.VERSION.SDK_INT
                    if (sdkInt > Build.VERSION_CODES.O) {
                        intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS")
                        intent.putExtra("android.provider.extra.APP_PACKAGE", packageName)
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    } else if (sdkInt == Build.VERSION_CODES.O) {
                        intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS")
                        intent.putExtra("android.provider.extra.APP_PACKAGE", packageName)
                    } else {
                        intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS")
                        intent.putExtra("app_package", packageName)
                        intent.putExtra("app_uid", context.applicationInfo.uid)
                    }
                    context.startActivity(intent)
                } catch (e: Exception) {
                    FileLogger.logErrorWithThrowable("WebActivity2", "Exception!!!", e)
                }
            }
            2 -> {
                val context = target as GotoMgcKotlinActivity
                val packageManager = context.applicationContext.packageManager
                val uri = Uri.parse("market://details?id=com.cyrotia.audioguide")
                val intent = Intent("android.intent.action.VIEW").setData(uri)
                // Falls back to the web store page when no market app can handle the link
                val storeUri = if (intent.resolveActivity(packageManager) == null)
                    Uri.parse("https://play.google.com/store/apps/details?id=com.cyrotia.audioguide") else uri
                context.startActivity(Intent("android.intent.action.VIEW", storeUri))
            }
            3 -> {
                val activity = target as HotelInfoInformationActivity
                var id = activity.node.id
                val lastIndexOf = activity.node.id.lastIndexOf("-")
                // Keeps only the text after the last hyphen when that hyphen is past the first
                // character: "12-345" gives "345", while "-5" and "345" stay whole.
                if (lastIndexOf > 0) {
                    id = activity.node.id.substring(lastIndexOf + 1)
                }
                // The prize is stored locally under the shortened id with an empty JSON object.
                // The server is sent the full node id instead, and only when a network is
                // available at that moment.
                QuestionsHelper.addToPrizeReceivedTable(id, "{}")
                if (AppState.isNetworkAvailable()) {
                    QuestionsHelper.sendPrizedReceivedToServer(activity.node.id)
                }
                val view = activity.findViewById<CardView>(R.id.prize_card)
                // The card lookup returns null when the layout has no prize card, and hiding is
                // skipped then.
                if (view != null) {
                    view.visibility = View.GONE
                }
            }
            else -> {
                // Every action value not matched above lands here, including negative ones.
                val activity = target as SlideShowVideoHelpActivity
                activity.copyAndShareVideo(activity.videoPath)
            }
        }
    }

}
