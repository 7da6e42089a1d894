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
import com.cyrotia.mtg.model.hotel.Node;

import crashlog.FileLogger;
import app.ui.dialog.DialogManagerHolder;
import app.monitor.AppState;
import app.prefs.PreferenceStore;

/**
 * Listener for dialog buttons.
 */
public final class HotelInfoDialogClickListener implements DialogInterface.OnClickListener {

    /**
     * Selects the action: 0 opens the store page for TTS, 1 and 2 open location settings, 3
     * subscribes and 4 unsubscribes. 5 and any other id subscribe and then open notification
     * settings.
     */
    public final int id;
    public final HotelInfoServicesActivity activity;

    public HotelInfoDialogClickListener(HotelInfoServicesActivity hotelInfoServices, int i) {
        this.id = i;
        this.activity = hotelInfoServices;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.id) {
            case 0: {
                try {
                    HotelInfoServicesActivity hotelInfoServices =
                            this.activity;
                    // 103 is the request code the activity receives when the store page returns.
                    hotelInfoServices.startActivityForResult(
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
                HotelInfoServicesActivity hotelInfoServices3 = this.activity;
                HotelInfoServicesActivity.GpsState state3 = HotelInfoServicesActivity.gpsState;
                // Subscribing and unsubscribing both need the network. Offline, they only show a
                // toast and leave the stored owner lists unchanged.
                if (!AppState.isNetworkAvailable()) {
                    AGActionBarActivity.showToast(
                            hotelInfoServices3
                                    .getResources()
                                    .getString(2131887017));
                } else if (!AGActionBarActivity.hasPermission(hotelInfoServices3, AGApplication.instance.getString(2131886175))) {
                    // This dialog's button handler is id 5, which subscribes anyway and then opens
                    // notification settings.
                    DialogManagerHolder.manager.createTwoButtonDialog(
                            hotelInfoServices3,
                            "",
                            hotelInfoServices3.getString(2131886165),
                            hotelInfoServices3.getString(2131886648),
                            hotelInfoServices3.getString(R.string.dest_no),
                            new HotelInfoDialogClickListener(hotelInfoServices3, 5),
                            null,
                            R.layout.ag_dialog_texts).show();
                } else {
                    // Marks the hotel as required and no longer disabled, then queues the
                    // subscribe.
                    PreferenceStore.instance
                            .addMustBePushOwner(PreferenceStore.instance.getHotelId());
                    PreferenceStore.instance
                            .removeDisPushOwner(PreferenceStore.instance.getHotelId());
                    FirebaseService.enqueueSubscribe();
                }
                return;
            }
            // Case 2 sends the same settings intent through locationSettingsLauncher instead of
            // starting it directly.
            case 1:
                this.activity.startActivity(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
                return;
            case 2: {
                // Opens the location settings through the activity's result launcher.
                Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
                this.activity.locationSettingsLauncher.launch(intent);
                return;
            }
            case 4:
                HotelInfoServicesActivity hotelInfoServices5 = this.activity;
                HotelInfoServicesActivity.GpsState state5 = HotelInfoServicesActivity.gpsState;
                if (AppState.isNetworkAvailable()) {
                    // Reverses the subscribe steps: the hotel becomes disabled and is dropped from
                    // the enabled and required lists. The pending unsubscribe owner is cleared
                    // before the job is queued.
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
                            hotelInfoServices5
                                    .getResources()
                                    .getString(2131887017));
                    return;
                }
            // Same subscribe steps as case 3, but without the network and permission checks.
            case 5:
                PreferenceStore.instance
                        .addMustBePushOwner(PreferenceStore.instance.getHotelId());
                PreferenceStore.instance
                        .removeDisPushOwner(PreferenceStore.instance.getHotelId());
                FirebaseService.enqueueSubscribe();
                HotelInfoServicesActivity hotelInfoServices6 = this.activity;
                hotelInfoServices6.openNotificationSettings(hotelInfoServices6);
                return;
            default:
                PreferenceStore.instance
                        .addMustBePushOwner(PreferenceStore.instance.getHotelId());
                PreferenceStore.instance
                        .removeDisPushOwner(PreferenceStore.instance.getHotelId());
                FirebaseService.enqueueSubscribe();

                // The handicap layout may be absent, so it is hidden only when found.
                View handicapContainer123 = this.activity.findViewById(R.id.layout_handicap);
                if (handicapContainer123 != null) {
                    HotelInfoServicesActivity hotelInfoServices123 = this.activity;
                    Node node = hotelInfoServices123.node;
                    handicapContainer123.setVisibility(View.GONE);
                }

                HotelInfoServicesActivity hotelInfoServices7 = this.activity;
                hotelInfoServices7.openNotificationSettings(hotelInfoServices7);
                return;
        }
    }
}
