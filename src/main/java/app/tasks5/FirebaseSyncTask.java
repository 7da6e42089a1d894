/*
 * Runs one of three jobs chosen by mode. Mode 0 fetches notifications newer than the stored
 * timestamp, shows or processes those from enabled owners, and rolls the timestamp back on
 * failure; mode 1 optionally resets the chat date, fetches chat messages when hotel conditions
 * allow, then refreshes app data. Any other mode, set as 2 by the view constructor, shows the soft
 * keyboard. Modes 0 and 1 get a HandlerThread as target and quit it at the end, and shared
 * notification state is touched under the Firebase service lock.
 */
package app.tasks5;

import android.content.SharedPreferences;
import android.os.HandlerThread;
import android.view.View;

import app.monitor.AppState;
import app.prefs.PreferenceStore;

import com.google.android.material.internal.ViewUtils;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.data.hotels.ResponseHolder;
import com.cyrotia.audioguide.data.sqllite.ChatDB;
import com.cyrotia.audioguide.json.JsonRequestHelper;
import com.cyrotia.audioguide.services.FirebaseService;
import com.cyrotia.audioguide.ui.activities.chat.ChatMessagesFetchTask;
import com.cyrotia.audioguide.ui.activities.chat.ChatParticipantInfo;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoParentForLoadPartnerActivity;
import com.cyrotia.model.Notification;
import com.cyrotia.model.NotificationCriteria;
import com.cyrotia.model.NotificationList;
import com.cyrotia.utils.hotels.HttpRequestHelper;

import crashlog.FileLogger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public final class FirebaseSyncTask implements Runnable {

    public final int mode;
    /**
     * Holds a HandlerThread for modes 0 and 1 and a View for the keyboard mode; run casts it by
     * mode, so a mismatched pair throws ClassCastException.
     */
    public final Object target;
    /**
     * In mode 0 chooses showing notifications over processing them; in mode 1 it clears the chat
     * date; in the keyboard mode it is passed to the keyboard helper.
     */
    public final boolean forceSync;

    public FirebaseSyncTask(View view, boolean forceSync) {
        mode = 2;
        this.forceSync  = forceSync;
        target = view;
    }

    public FirebaseSyncTask(boolean forceChatSync, HandlerThread thread, int mode) {
        this.mode = mode;
        forceSync = forceChatSync;
        target = thread;

    }

    @Override
    public final void run() {
        switch(mode) {
            case 0:
                HandlerThread thread = (HandlerThread) target;
                Object lock = FirebaseService.lock;
                NotificationCriteria criteria = new NotificationCriteria();
                long oldTimeStamp;
                // Criteria are built and the stored timestamp advanced to now under the service
                // lock, so a sync starting meanwhile reads the advanced value; the old value is
                // kept to restore on failure.
                synchronized (lock) {

                    // A missing key yields 0, so the first sync asks for notifications from time
                    // zero onward.
                    oldTimeStamp = ((SharedPreferences) PreferenceStore.instance.preferences).getLong("last_notification_time_stamp", 0L);
                    criteria.setTimestampFrom(oldTimeStamp);
                    criteria.setLanguage(PreferenceStore.instance.getDestinationLanguage());
                    Set owners = PreferenceStore.instance.getEnPushOwners();

                    Iterator ownerIterator = owners.iterator();

                    while(ownerIterator.hasNext()) {
                        String id = (String)ownerIterator.next();
                        criteria.getOwnerIds().add(id);
                    }

                    // When a hotel is set and both its city and the destination equal the one
                    // fixed id, the hotel language replaces the destination language chosen above.
                    if (PreferenceStore.instance.getHotelId() != null && PreferenceStore.instance.getHotelCityId().equals("6013cb190c0ab3a3829adfdc") && PreferenceStore.instance.getDestinationIdOrEmpty().equals("6013cb190c0ab3a3829adfdc")) {
                        criteria.setLanguage(PreferenceStore.instance.getHotelLanguage());
                    }

                    PreferenceStore.instance.setLastNotificationTimeStamp(System.currentTimeMillis());
                }

                HttpRequestHelper.setToken(HotelInfoPreferences.getToken());
                ResponseHolder result = HttpRequestHelper.sendHttpRequest("https://api.example/rest/notifications/getnew", criteria, NotificationList.class);
                NotificationList nl;
                // A non-null holder with no response code counts as success; a present code or a
                // null holder takes the branches below, which restore the old timestamp and zero
                // the update count.
                if (result != null && result.getResponseCode() == null) {

                    lock = FirebaseService.lock;
                    synchronized (lock) {
                        try {
                            boolean isHotelExist = false;
                            nl = (NotificationList) result.getResponse();
                            List<Notification> notList = nl.getNotifications();
                            String destinationId;
                            if (notList != null && !notList.isEmpty()) {

                                for (Notification notification : notList) {
                                    destinationId = notification.getOwnerId();
                                    // The enabled-owner set is reread here, so a notification
                                    // whose owner left the set after the request is skipped.
                                    if (PreferenceStore.instance.getEnPushOwners().contains(destinationId)) {
                                        // Each notification has its own try, so one that fails to
                                        // show or process is logged and the rest still run.
                                        try {
                                            if (PreferenceStore.instance.getHotelId() != null && PreferenceStore.instance.getHotelId().equals(destinationId)) {
                                                isHotelExist = true;
                                            }

                                            if (forceSync) {
                                                FirebaseService.showNotification(notification);
                                            } else {
                                                FirebaseService.processNotification(notification);
                                            }
                                        } catch (Exception ex) {
                                            FileLogger.logErrorWithThrowable("FirebaseService", "Exception!!!", ex);
                                        }
                                    }
                                }

                                // An app data update runs only in force mode and only when at
                                // least one accepted notification came from the current hotel.
                                if (isHotelExist && forceSync) {
                                    AppData.getInstance().synchronizedAppDataUpdate();
                                }
                            }

                            // The count becomes 3 only on a non-forced sync with stored
                            // notifications left; otherwise it is 0.
                            if (!forceSync && !PreferenceStore.instance.getNotificationsSet().isEmpty()) {
                                FirebaseService.notificationUpdateCount.set(3);
                            } else {
                                FirebaseService.notificationUpdateCount.set(0);
                            }
                        } catch (Exception ex) {
                            // Rolling back the timestamp lets the next sync request the same
                            // window again.
                            PreferenceStore.instance.setLastNotificationTimeStamp(oldTimeStamp);
                            FirebaseService.notificationUpdateCount.set(0);
                            FileLogger.logErrorWithThrowable("FirebaseService", "Exception!!!", ex);
                        }
                    }
                } else if (result != null && result.getResponseCode() != null) {
                    PreferenceStore.instance.setLastNotificationTimeStamp(oldTimeStamp);
                    FirebaseService.notificationUpdateCount.set(0);
                    FileLogger.logError("FirebaseService", "Exception!!!, result.getResponseCode() = " + result.getResponseCode());
                } else if (result == null) {
                    PreferenceStore.instance.setLastNotificationTimeStamp(oldTimeStamp);
                    FirebaseService.notificationUpdateCount.set(0);
                    FileLogger.logError("FirebaseService", "Exception!!!, result = null");
                }

                // Reached after every result branch; quitSafely lets messages already due finish
                // before the looper stops.
                thread.quitSafely();
                break;
            case 1:
                boolean forceChatSync = forceSync;
                HandlerThread chatThread = (HandlerThread) target;

                try {
                    if (forceChatSync) {
                        SharedPreferences preferences = ((SharedPreferences) PreferenceStore.instance.preferences);
                        // A forced sync resets the stored chat date to 0 before any fetch below
                        // runs.
                        preferences.edit().putLong("chat_last_date_get_messages", 0L).apply();
                    }

                    boolean networkAvailable;
                    // The labeled block lets each path jump straight to the data refresh: with
                    // fewer than two active-chat hotels, a token and network, messages are fetched
                    // once; with two or more, a fetch also needs a current hotel id.
                    chatFetch: {
                        networkAvailable = AppState.isNetworkAvailable();
                        if (PreferenceStore.instance.getHotelsWithActiveChatCount() < 2 && !HotelInfoPreferences.getToken().isEmpty() && networkAvailable) {
                            try {
                                (new ChatMessagesFetchTask()).call();
                            } catch (Exception ex) {
                                FileLogger.logErrorWithThrowable("HotelInfoParentForLoadPartnerActivity", "Exception!!!", ex);
                            }
                            break chatFetch;
                        }

                        // Reached only when the first test failed; any of these exits without
                        // fetching, e.g. one active hotel with no network fails the first test,
                        // then count below 2 exits here.
                        if (PreferenceStore.instance.getHotelsWithActiveChatCount() < 2 || HotelInfoPreferences.getToken().isEmpty() || !networkAvailable || !(PreferenceStore.instance.getHotelId() != null)) {
                            break chatFetch;
                        }

                        try {
                            ArrayList hotels = ChatDB.getInstance().getAllAllowedHotels();
                            Iterator hotelIterator = hotels.iterator();
                            boolean hotelFound = false;

                            while(hotelIterator.hasNext()) {
                                ChatParticipantInfo h = (ChatParticipantInfo)hotelIterator.next();
                                if (PreferenceStore.instance.getHotelId().equals(h.id)) {
                                    hotelFound = true;
                                    break;
                                }
                            }

                            // fetch only when the current hotel is not among the allowed ones
                            if (!hotelFound) {
                                (new ChatMessagesFetchTask()).call();
                            }
                        } catch (Exception ex) {
                            FileLogger.logErrorWithThrowable("HotelInfoParentForLoadPartnerActivity", "Exception!!!", ex);
                        }
                    }

                    // The refresh runs whichever way the chat block exits, unless an exception
                    // escapes to the outer catch.
                    JsonRequestHelper.fillAppDataContainer(AppData.getInstance().getContainer(), true, false);
                } catch (Exception ex) {
                    FileLogger.logErrorWithThrowable("HotelInfoParentForLoadPartnerActivity", "Exception!!!", ex);
                } finally {
                    // Being in finally, the quit request reaches the chat thread even when the
                    // refresh throws.
                    chatThread.quitSafely();
                }
                break;
            default:
                // Only this default branch handles mode 2, which the view constructor sets.
                ViewUtils.showKeyboard((View) target, this.forceSync);
                break;
        }
    }
}
