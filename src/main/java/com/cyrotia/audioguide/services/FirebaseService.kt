/*
 * Bridges hotel Notification items into the system notification shade and the app's own records.
 * Shown or processed items go to PushHistoryDB and to PreferenceStore's notification id set. Both
 * processNotification and showNotification skip an item whose id is already in history with the
 * same updated value, so a repeated delivery is dropped. Background work runs either on a freshly
 * started HandlerThread (notification sync, partner context refresh) or through WorkManager
 * (subscribe, unsubscribe), each gated on network availability. The service instance itself only
 * registers a connection listener with RouteController for its lifetime, while shared flags and
 * counters live in the companion object.
 */
package com.cyrotia.audioguide.services

import androidx.work.Constraints
import androidx.work.ListenableWorker
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.text.Html
import android.text.format.DateUtils
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat

import app.dispatch3.RouteController
import events.ConnectionEvent
import app.hotels.listeners.NotificationState
import app.monitor.AppState
import app.prefs.PreferenceStore
import app.tasks.TaskRunnable
import app.tasks5.ConnectionStateListener
import app.tasks5.FirebaseSyncTask
import app.util.AppUtils2
import crashlog.FileLogger
import util.StringUtils

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.cyrotia.audioguide.AGApplication
import com.cyrotia.audioguide.R
import com.cyrotia.audioguide.data.AppData
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences
import com.cyrotia.audioguide.data.sqllite.PushHistoryDB
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoHotelNotificationView2Activity
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoHotelNotificationViewActivity
import com.cyrotia.audioguide.workers.SubscribeWorker
import com.cyrotia.audioguide.workers.UnsubscribeWorker
import com.cyrotia.model.Notification

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.atomic.AtomicInteger

class FirebaseService : FirebaseMessagingService() {
    /**
     * The same instance is passed to addListener in onCreate and to removeListener in onDestroy,
     * so it is created once per service object.
     */
    val eventListener = ConnectionStateListener()

    override fun onCreate() {
        super.onCreate()
        RouteController.getInstance().addListener(ConnectionEvent::class.java, eventListener)
    }

    override fun onDestroy() {
        super.onDestroy()
        RouteController.getInstance().removeListener(ConnectionEvent::class.java, eventListener)
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
    }

    override fun onNewToken(s: String) {
    }

    companion object {
        @JvmField
        val lock = Any()
        val emptyLock: Any? = null
        @JvmField
        @Volatile
        var syncInProgress = false
        /**
         * Reset to 0 by synchronizeNotifications whenever a sync cannot start.
         */
        @JvmField
        @Volatile
        var notificationUpdateCount = AtomicInteger()
        /**
         * Reset to 0 by refreshPartnerContext whenever a refresh cannot start.
         */
        @JvmField
        @Volatile
        var partnerRequestCount = AtomicInteger()
        /** 0 idle, 1 notices loading at start, 3 loaded and NotificationActivity still to open. */
        @JvmField
        val notificationsState = AtomicInteger()
        /** 1 while the stored partner is in alter mode (its context values are polled). */
        @JvmField
        val alterModeState = AtomicInteger()

        @JvmStatic
        fun processNotification(item: Notification) {

            // An item counts as already handled when history holds its id with an equal updated
            // value; a changed updated value lets an edited notification through again.
            val historyHotelNotificationItem = PushHistoryDB.getInstance().getHistoryHotelNotificationItem(item.id)
            if (historyHotelNotificationItem != null &&
                    historyHotelNotificationItem.notification.updated == item.updated) {
                return
            }
            // getNotificationsSet must not return null here, as !! would throw; the id is added
            // only if absent.
            if (!PreferenceStore.instance.getNotificationsSet()!!.contains(item.id)) {
                PreferenceStore.instance.addNotification(item.id)
            }
            // Unlike showNotification, no system notification is posted; the item is only
            // recorded.
            saveHistoryNotification(item)
        }

        @JvmStatic
        fun refreshPartnerContext() {
            // Work starts only with a network, a stored hotel id and a non-empty token; otherwise
            // the partner request counter is zeroed instead.
            if (AppState.isNetworkAvailable() && PreferenceStore.instance.getHotelId() != null &&
                    !HotelInfoPreferences.getToken().isEmpty()) {
                // Each refresh gets its own started HandlerThread, named from a random string, and
                // the task is posted to that thread's looper, with the thread handed to
                // TaskRunnable together with the value 3.
                val threadName = StringUtils.concat(AppData.getInstance().randomString, "_makeRequestForPartnerContextValues")
                val handlerThread = HandlerThread(threadName)
                handlerThread.start()
                Handler(handlerThread.looper).post(TaskRunnable(handlerThread, 3))
            } else {
                partnerRequestCount.set(0)
            }
        }

        @JvmStatic
        fun saveHistoryNotification(item: Notification?) {
            // Each call builds a new unread history entry whose roomId is the current time in
            // milliseconds.
            val notificationState = NotificationState(0)
            notificationState.roomId = Date().time
            notificationState.read = false
            notificationState.notification = item
            PushHistoryDB.getInstance().insertHotelNotification(notificationState, null)
        }

        @JvmStatic
        fun cancelNotifications(id: Int, notificationId: String) {

            // A null NotificationManager skips all cancelling.
            val notificationManager = AGApplication.instance
                    .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
            if (notificationManager != null) {
                notificationManager.cancel(id)
                try {
                    // After cancelling by numeric id, active notifications are also scanned so
                    // that ones posted under a tag, which cancel(id) alone does not reach, are
                    // removed too.
                    val activeNotifications = notificationManager.activeNotifications
                    if (activeNotifications != null) {
                        for (statusBarNotification in activeNotifications) {
                            // For id 5551, every notification whose tag begins with
                            // "cyrotia_chatRoom" is cancelled, whatever notificationId is.
                            if (id == 5551) {
                                if (statusBarNotification != null && statusBarNotification.tag != null) {
                                    if (statusBarNotification.tag
                                                    .startsWith("cyrotia_chatRoom")) {
                                        notificationManager.cancel(statusBarNotification.tag, statusBarNotification.id)
                                    }
                                }
                            } else if (statusBarNotification != null && statusBarNotification
                                            .toString().contains(notificationId)) {
                                notificationManager.cancel(statusBarNotification.tag, statusBarNotification.id)
                            }
                        }
                    }
                } catch (e: Throwable) {
                    FileLogger.logErrorWithThrowable("FirebaseService", "Exception!!!", e)
                }

            }
        }

        @JvmStatic
        fun enqueueSubscribe() {
            enqueueWorker(SubscribeWorker::class.java)
        }

        @JvmStatic
        fun enqueueWorker(clazz: Class<out ListenableWorker>) {
            // Create a OneTimeWorkRequest for the worker class
            val request = OneTimeWorkRequest.Builder(clazz)
                    .setConstraints(Constraints.Builder() // Check for network connectivity
                            .setRequiredNetworkType(NetworkType.CONNECTED)
                            .build()).build()
            WorkManager.getInstance(AGApplication.instance)
                    .enqueue(request).result
        }

        @JvmStatic
        fun synchronizeNotifications(forceSync: Boolean) {
            // Sync starts only when at least one push owner is stored, a network is available and
            // the token is non-empty; otherwise the update counter is reset to 0.
            if (PreferenceStore.instance.getEnPushOwners()!!.isNotEmpty() &&
                    AppState.isNetworkAvailable() && !HotelInfoPreferences.getToken().isEmpty()) {
                val threadName = StringUtils.concat("synchronizedNotificationsUpdate", AppUtils2.randomLetters())
                val handlerThread = HandlerThread(threadName)
                handlerThread.start()
                // The forceSync flag and the running thread are passed to FirebaseSyncTask, which
                // runs on that thread's looper rather than the caller's.
                Handler(handlerThread.looper).post(FirebaseSyncTask(forceSync, handlerThread, 0))

            } else {
                notificationUpdateCount.set(0)
            }
        }

        @JvmStatic
        fun enqueueUnsubscribe() {
            enqueueWorker(UnsubscribeWorker::class.java)
        }

        @JvmStatic
        fun showNotification(item: Notification) {

            // Declared outside try so the catch block can take the id back out of the notification
            // set.
            var id: String? = null

            try {
                id = item.id
                val historyHotelNotificationItem = PushHistoryDB.getInstance().getHistoryHotelNotificationItem(item.id)
                if (historyHotelNotificationItem != null &&
                        historyHotelNotificationItem.notification.updated == item.updated) {
                    return
                }

                // cancel the notification with the same is form previous one if exists
                cancelNotifications(item.id.hashCode(), item.id)


                val views = RemoteViews(AGApplication.instance.packageName, R.layout.push_notification_body)
                var ownerName = AGApplication.instance.getString(R.string.app_name)
                // Falls back to the app name when the item has no ownerInfo.
                if (item.ownerInfo != null) {
                    ownerName = item.ownerInfo
                }
                views.setTextViewText(R.id.ownerInfo, ownerName)
                views.setTextViewText(R.id.title, item.title)
                // The description is parsed as HTML, so markup in it is rendered rather than shown
                // as text.
                views.setTextViewText(R.id.description, Html.fromHtml(item.description, Html.FROM_HTML_MODE_LEGACY))
                // Assign date and time
                val dbDate = System.currentTimeMillis()
                // The date part is always yyyy-MM-dd, while the time part follows the device's
                // locale and clock setting; both describe when the notification is posted, not any
                // time carried by the item.
                val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.GERMAN)
                val finalDate = dateFormat.format(dbDate)
                val timeString = DateUtils.formatDateTime(AGApplication.instance,
                        dbDate, DateUtils.FORMAT_SHOW_TIME)
                views.setTextViewText(R.id.time, "$finalDate $timeString")
                var intent: Intent? = null
                // CUSTOM view types open the View2 activity; every other type opens the other one.
                if (item.getViewType() == Notification.PUSH_VIEW_TYPE.CUSTOM) {
                    intent = Intent(AGApplication.instance, HotelInfoHotelNotificationView2Activity::class.java)
                } else {
                    intent = Intent(AGApplication.instance, HotelInfoHotelNotificationViewActivity::class.java)

                }

                intent.action = Intent.ACTION_MAIN
                val args = Bundle()
                args.putBoolean("onCloseJustReturnBack", true)
                args.putString("push_id", id)
                args.putString("owner_id", item.ownerId)
                args.putString("activityTitle", item.getTitle())
                intent.putExtras(args)
                intent.addCategory(Intent.CATEGORY_LAUNCHER)
                // This check runs before the item's id is added below, so when the set was empty
                // the activity is launched with NEW_TASK alone; once any id is stored, CLEAR_TOP
                // is added.
                if (PreferenceStore.instance.getNotificationsSet()!!.isEmpty()) {
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                } else {
                    // avoid second instance
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                }
                if (!PreferenceStore.instance.getNotificationsSet()!!.contains(id)) {
                    PreferenceStore.instance.addNotification(id)
                }

                // The request code equals the notification id, keeping one PendingIntent per item;
                // FLAG_UPDATE_CURRENT refreshes its extras if the item is shown again, and
                // FLAG_ONE_SHOT lets it fire only once.
                val pendingIntent = PendingIntent.getActivity(AGApplication.instance, item.id.hashCode(), intent,
                        PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
                val channelId = AGApplication.instance.getString(R.string.default_notification_channel_id)
                val sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
                val notificationBuilder = NotificationCompat.Builder(AGApplication.instance, channelId)
                notificationBuilder.setAutoCancel(true)
                // The notification sound, played as a notification (sonification) on the default stream.
                notificationBuilder.setSound(sound)

                notificationBuilder.setStyle(NotificationCompat.DecoratedCustomViewStyle())
                notificationBuilder.setContentIntent(pendingIntent)
                notificationBuilder.setCustomContentView(views)
                notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH)

                // The small icon switches to the app-specific drawable whenever the
                // hotelIdWithSpecialAppIcon preference holds any value.
                if (PreferenceStore.instance.getString2("hotelIdWithSpecialAppIcon") == null) {
                    notificationBuilder.setSmallIcon(R.drawable.ic_stat_onesignal_default)
                } else {
                    notificationBuilder.setSmallIcon(R.drawable.push_small_icon_specific_app)
                }
                val notificationManager = AGApplication.instance
                        .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                // The channel is created on every call with the item's title as its name;
                // re-creating an existing channel id does not reset the user's settings for it.
                val channel = NotificationChannel(channelId, item.getTitle(), NotificationManager.IMPORTANCE_HIGH)
                notificationManager.createNotificationChannel(channel)
                notificationManager.notify(item.id.hashCode(), notificationBuilder.build())
                // History is written only after notify succeeds, so a failure earlier leaves no
                // history entry and the item is not treated as already shown next time.
                saveHistoryNotification(item)

            } catch (e: Exception) {
                FileLogger.logErrorWithThrowable("FirebaseService", "Exception!!!", e)
                // Removes the id added to the notification set above, so a failed post does not
                // leave the item counted.
                if (id != null) PreferenceStore.instance.getNotificationsSet()!!.remove(id)
            }

        }
    }
}
