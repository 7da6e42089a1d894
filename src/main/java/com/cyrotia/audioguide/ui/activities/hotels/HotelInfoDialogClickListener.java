/*
 * Handles dialog button clicks for HotelInfoServicesActivity, with the action picked by id. Id 0
 * sends the user to the Play Store page for Google TTS, 1 and 2 open the system location settings,
 * 3 and 5 subscribe the current hotel to push messages, and 4 unsubscribes it. Any other id
 * subscribes and also hides the handicap layout. Subscribing and unsubscribing edit
 * PreferenceStore's owner lists for the current hotel id and then queue the work in
 * FirebaseService.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.services.FirebaseService;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;

import crashlog.FileLogger;
import app.ui.dialog.DialogManagerHolder;
import app.monitor.AppState;
import app.prefs.PreferenceStore;

/**
 * Listener for dialog buttons.
 */
public final class HotelInfoDialogClickListener implements DialogInterface.OnClickListener {

    /**
     * Selects the branch in onClick: ids 0 to 5 have their own cases, and any other value falls to
     * default.
     */
    public final int id;
    public final HotelInfoServicesActivity activity;

    public HotelInfoDialogClickListener(HotelInfoServicesActivity activity, int id) {
        this.id = id;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.id) {
            case 0: {
                try {
                    // Request code 103 identifies this launch in the activity's result callback.
                    // If no app can open the market link, the error is only logged.
                    this.activity.startActivityForResult(
                            new Intent("android.intent.action.VIEW").setData(Uri.parse("market://details?id=com.google.android.tts")),
                            103);
                    return;
                } catch (ActivityNotFoundException e) {
                    FileLogger.logErrorWithThrowable(
                            "HotelInfoServicesActivity",
                            "Failed ti install Google TTS from Google Play",
                            e);
                    return;
                }
            }

            case 3: {
                // Subscribes to the hotel's messages, asking first when the permission check fails.
                // Subscribing and unsubscribing both need the network. Offline, they only show a
                // toast and leave the stored owner lists unchanged.
                if (!AppState.isNetworkAvailable()) {
                    AGActionBarActivity.showToast(
                            this.activity
                                    .getResources()
                                    .getString(R.string.no_network_toast));
                } else if (!AGActionBarActivity.hasPermission(this.activity, AGApplication.instance.getString(R.string.notifications_permission))) {
                    // Answering yes uses listener id 5, which subscribes and then opens the
                    // notification settings. The negative button has no listener.
                    DialogManagerHolder.manager.createTwoButtonDialog(
                            this.activity,
                            "",
                            this.activity.getString(R.string.notifications_disabled),
                            this.activity.getString(R.string.open_settings),
                            this.activity.getString(R.string.dest_no),
                            new HotelInfoDialogClickListener(this.activity, 5),
                            null,
                            R.layout.ag_dialog_texts).show();
                } else {
                    // Marks the hotel as one that must receive pushes and removes it from the
                    // disabled list before queuing the subscribe.
                    PreferenceStore.instance
                            .addMustBePushOwner(PreferenceStore.instance.getHotelId());
                    PreferenceStore.instance
                            .removeDisPushOwner(PreferenceStore.instance.getHotelId());
                    FirebaseService.enqueueSubscribe();
                }
                return;
            }
            case 1:
                // Starts the settings screen with no result callback, unlike case 2.
                this.activity.startActivity(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
                return;
            case 2: {
                // Opens the location settings through the activity's result launcher.
                Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
                this.activity.locationSettingsLauncher.launch(intent);
                return;
            }
            case 4:
                // Mirrors case 3: the hotel joins the disabled list and leaves the enabled and
                // must-be lists, and the owner to unsubscribe is reset to null before the queue
                // call.
                if (AppState.isNetworkAvailable()) {
                    PreferenceStore.instance
                            .addDisPushOwner(PreferenceStore.instance.getHotelId());
                    PreferenceStore.instance
                            .removeEnPushOwner(PreferenceStore.instance.getHotelId());
                    PreferenceStore.instance
                            .removeMustBePushOwner(PreferenceStore.instance.getHotelId());
                    PreferenceStore.instance.setOwnerIdToUnsubscribe(null);
                    FirebaseService.enqueueUnsubscribe();
                    return;
                } else {
                    AGActionBarActivity.showToast(
                            this.activity
                                    .getResources()
                                    .getString(R.string.no_network_toast));
                    return;
                }
            // Unlike case 3, this case makes no network or permission check before subscribing.
            case 5:
                PreferenceStore.instance
                        .addMustBePushOwner(PreferenceStore.instance.getHotelId());
                PreferenceStore.instance
                        .removeDisPushOwner(PreferenceStore.instance.getHotelId());
                FirebaseService.enqueueSubscribe();
                this.activity.openNotificationSettings(this.activity);
                return;
            default:
                PreferenceStore.instance
                        .addMustBePushOwner(PreferenceStore.instance.getHotelId());
                PreferenceStore.instance
                        .removeDisPushOwner(PreferenceStore.instance.getHotelId());
                FirebaseService.enqueueSubscribe();

                // The handicap layout may be absent from the current view, hence the null check.
                View handicapContainer = this.activity.findViewById(R.id.layout_handicap);
                if (handicapContainer != null) {
                    handicapContainer.setVisibility(View.GONE);
                }

                this.activity.openNotificationSettings(this.activity);
                return;
        }
    }
}
