/*
 * Handles the buttons of the hotel notification dialogs by action code. Action 0 subscribes the
 * current hotel to pushes, action 1 unsubscribes it, and any other code subscribes and opens the
 * system notification settings for the app. Subscribe and unsubscribe both check the network first
 * and, without one, only show an error toast. Subscribing also checks the promotion notification
 * channel; if the channel is off, it shows a dialog whose settings button is a new listener with
 * action 2.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.services.FirebaseService;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;

import app.ui.dialog.DialogManagerHolder;
import crashlog.FileLogger;
import app.monitor.AppState;
import app.prefs.PreferenceStore;

public final class InformationDialogClickListener implements DialogInterface.OnClickListener {
    public final int action; // 0 = subscribe, 1 = unsubscribe, otherwise subscribe and go to settings
    public final HotelInfoInformationActivity activity;

    public InformationDialogClickListener(HotelInfoInformationActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (action) {
            case 0: {
                // Handle subscribe action
                if (!AppState.isNetworkAvailable()) {
                    AGActionBarActivity.showToast(activity.getResources().getString(R.string.app_msg_error_no_network));
                } else if (!AGActionBarActivity.isNotificationChannelEnabled(activity, AGApplication.instance.getString(R.string.notification_channel_id_promotion))) {
                    DialogManagerHolder.instance.createTwoButtonDialog(activity, "",
                            activity.getString(R.string.hotel_notification_is_disabled_on_app),
                            activity.getString(R.string.common_settings), activity.getString(R.string.common_cancel),
                            new InformationDialogClickListener(activity, 2),
                            null, R.layout.cyrotia_dialog_normal).show();
                } else {
                    // The hotel id joins the must-be-push owners and leaves the dis-push owners
                    // before FirebaseService.enqueueSubscribe is called.
                    PreferenceStore.instance.addMustBePushOwner(PreferenceStore.instance.getHotelId());
                    PreferenceStore.instance.removeDisPushOwner(PreferenceStore.instance.getHotelId());
                    FirebaseService.enqueueSubscribe();
                }
                break;
            }
            case 1: {
                // Handle unsubscribe action
                if (!AppState.isNetworkAvailable()) {
                    AGActionBarActivity.showToast(activity.getResources().getString(R.string.app_msg_error_no_network));
                } else {
                    // The reverse of subscribing: the hotel id joins the dis-push owners and
                    // leaves the en-push and must-be-push owners, and
                    // setOwnerIdToUnsubscribe(null) runs before enqueueUnsubscribe.
                    PreferenceStore.instance.addDisPushOwner(PreferenceStore.instance.getHotelId());
                    PreferenceStore.instance.removeEnPushOwner(PreferenceStore.instance.getHotelId());
                    PreferenceStore.instance.removeMustBePushOwner(PreferenceStore.instance.getHotelId());
                    PreferenceStore.instance.setOwnerIdToUnsubscribe(null);
                    FirebaseService.enqueueUnsubscribe();
                }
                break;
            }
            default: {
                // Handle navigate to settings
                PreferenceStore.instance.addMustBePushOwner(PreferenceStore.instance.getHotelId());
                PreferenceStore.instance.removeDisPushOwner(PreferenceStore.instance.getHotelId());
                FirebaseService.enqueueSubscribe();

                Context context = activity;
                String packageName = context.getPackageName();
                try {
                    Intent intent = new Intent();
                    int sdkInt = android.os.Build.VERSION.SDK_INT;
                    // Above API 26 the intent also gets FLAG_ACTIVITY_NEW_TASK; at API 26 it
                    // carries only the package extra.
                    if (sdkInt > 26) { // after Android O
                        intent.setAction(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                        intent.putExtra(Settings.EXTRA_APP_PACKAGE, packageName);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    } else if (sdkInt == 26) { // Android O
                        intent.setAction(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                        intent.putExtra(Settings.EXTRA_APP_PACKAGE, packageName);
                    } else {
                        // Below API 26 the package name and the app's uid are passed in the
                        // "app_package" and "app_uid" extras.
                        intent.setAction(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                        intent.putExtra("app_package", packageName);
                        intent.putExtra("app_uid", context.getApplicationInfo().uid);
                    }
                    context.startActivity(intent);
                } catch (Exception e) {
                    // If the settings screen cannot be started, the failure is logged, and the
                    // subscription enqueued above stays in place.
                    FileLogger.logErrorWithThrowable("HotelInfoInformationActivity", "Exception!!!", e);
                }
                break;
            }
        }
    }
}
