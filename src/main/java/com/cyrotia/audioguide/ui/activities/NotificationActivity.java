/*
 * Shows pending push notifications one at a time, finishing when there is nothing to show.
 * onCreate finishes at once when a destination id is set but the destination container was not
 * updated or is absent; otherwise it calls showNextNotification. That method takes the first id
 * from the stored notification set, looks up its history record and starts a detail screen for
 * result. A result with the matching request code calls showNextNotification again. The chain
 * therefore continues while the set is non-empty and each lookup succeeds. Reading the set and the
 * database lookup both happen under FirebaseService.lock.
 */
package com.cyrotia.audioguide.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.sqllite.PushHistoryDB;
import com.cyrotia.audioguide.services.FirebaseService;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoHotelNotificationView2Activity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoHotelNotificationViewActivity;
import com.cyrotia.model.Notification;
import app.hotels.listeners.NotificationState;
import app.prefs.PreferenceStore;

public class NotificationActivity extends Activity {

    public final void showNextNotification() {
        synchronized (FirebaseService.lock) {

            if (!PreferenceStore.instance.getNotificationsSet().isEmpty()) {

                Bundle vars = new Bundle();
                // Only element 0 is shown; the array length decides the button code further down.
                Object[] keys = PreferenceStore.instance.getNotificationsSet().toArray();

                String unreadNotification = (String) keys[0];

                if (unreadNotification != null) {
                    PushHistoryDB hotelOffer2DB = PushHistoryDB.getInstance();
                    NotificationState hotelNotificationStates = null;
                    // Locking FirebaseService.lock again while already holding it is allowed,
                    // because Java monitors are reentrant.
                    synchronized(FirebaseService.lock) {
                        hotelNotificationStates = hotelOffer2DB.getHistoryHotelNotificationItem(unreadNotification);
                    }
                    if (hotelNotificationStates != null) {
                        Intent intent;

                        // The CUSTOM view type opens the second detail activity; every other type
                        // opens the first.
                        if (hotelNotificationStates.notification.getViewType() == Notification.PUSH_VIEW_TYPE.CUSTOM) {
                            intent = new Intent(AGApplication.instance, HotelInfoHotelNotificationView2Activity.class);
                        } else {
                            intent = new Intent(AGApplication.instance, HotelInfoHotelNotificationViewActivity.class);
                        }
                        vars.putString("push_id", unreadNotification);
                        // Gives button code 2 when this is the only pending id (keys.length 1) and
                        // 1 when more remain, for example 1 when three ids are stored.
                        vars.putInt("button_code", (keys.length <= 1) ? 2 : 1);
                        intent.putExtras(vars);
                        intent.addCategory(Intent.CATEGORY_LAUNCHER);
                        // The request code must match the check in onActivityResult, which chains
                        // to the next notification.
                        startActivityForResult(intent, 5329);
                    } else {
                        finish();
                    }
                } else {
                    finish();
                }
            } else {
                finish();
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 5329) {
            showNextNotification();
        }
    }

    @Override
    public final void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        // With no destination id set, notifications are shown whatever the container state.
        if (PreferenceStore.instance.getDestinationId() != null && (!AppData.getInstance().getWasContainerUpdated() || AppData.getInstance().getContainer() == null)) {
            finish();
            return;
        }
        showNextNotification();
    }

}
