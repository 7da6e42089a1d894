/*
 * Responds to a toggle being switched, with the behaviour chosen by kind: kind 0 turns beacon
 * notifications on or off, and any other kind checks the chat notification channel when the toggle
 * is turned on. Two situations open a two-button dialog instead of acting: Bluetooth is missing or
 * off when beacons are requested, or the chat channel is blocked. In each case a
 * DialogClickListener is handed this listener or the checkbox, so that one dialog button can put
 * the toggle back into a consistent state. The stash and view fields carry whatever type the
 * chosen branch casts them to.
 */
package app.listeners;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.chat.CustomHolderMessagesActivity;
import com.cyrotia.audioguide.ui.activities.chat.PermissionOrSettingsClickListener;

import app.prefs.PreferenceStore;
import app.beacon.BeaconRegistry;
import app.ui.dialog.DialogManagerHolder;

public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
        /**
         * 0 selects the beacon branch; every other value falls into the chat notification branch.
         */
        public final int kind;
        /**
         * For kind 0, DialogClickListener casts this to BeaconSwitchView to reach its toggle. In
         * the chat branch it is cast to CustomHolderMessagesActivity.
         */
        public final KeyEvent.Callback view;
        /**
         * Cast to Context and AGActionBarActivity in the beacon branch, and passed on as a
         * CheckBox in the chat branch.
         */
        public final Object stash;

        public CheckedChangeListener(KeyEvent.Callback view, Object stash, int kind) {
            this.kind = kind;
            this.view = view;
            this.stash = stash;
        }

        @Override
        public final void onCheckedChanged(CompoundButton toggle, boolean isEnabled) {
            switch (kind) {
                case 0: {// BeaconSwitchView
                    if (isEnabled) {
                        // getDefaultAdapter returns null on a device without Bluetooth, so the
                        // null check must come before isEnabled.
                        if (BluetoothAdapter.getDefaultAdapter() != null
                                && BluetoothAdapter.getDefaultAdapter()
                                .isEnabled()) {
                            // The notification type is stored as "window" before the registry is
                            // enabled.
                            PreferenceStore.instance.putString(
                                    "beacon_notification_type",
                                    "window");
                            BeaconRegistry.enable();
                        } else {
                            // Beacons are not enabled here. DialogClickListener kind 0 later sets
                            // the switch to BeaconRegistry.isEnabled(), so the switch drops back
                            // to off while beacons remain disabled.
                            DialogManagerHolder.instance.createTwoButtonDialog(
                                        (Context)stash,
                                        "",
                                        ((Context)stash).getString(R.string.local_beacon_bluetooth_intro_message),
                                        ((Context)stash).getString(R.string.button_wifi_settings),
                                        ((Context)stash).getString(R.string.button_cancel),
                                        new DialogButtonListener(0),
                                        new DialogClickListener(this, 0),
                                        R.layout.ag_dialog_buttons_stacked).show();
                        }
                    } else {
                        // Disabling and refreshing beacon visibility happen only when the registry
                        // is on, so an off event for a disabled registry does nothing.
                        if (BeaconRegistry.isEnabled()) {
                            BeaconRegistry.disable();
                            ((AGActionBarActivity)stash).updateBeaconVisibility();
                        }
                    }
                break;
            }
            default: {
                // Only switching on is checked; switching off takes no action.
                if (isEnabled) {
                    String notificationChannelName = CustomHolderMessagesActivity.notificationChannelName;
                    boolean blocked = !AGActionBarActivity.isNotificationChannelEnabled((CustomHolderMessagesActivity) view,
                            AGApplication.instance.getString(R.string.chat_notification_channel_name_message));

                    if (blocked) {
                        // DialogClickListener kind 14 unchecks the CheckBox held in stash, undoing
                        // the switch-on while notifications stay blocked.
                        DialogManagerHolder.instance.createTwoButtonDialog(
                                (CustomHolderMessagesActivity) view,
                                "",
                                ((CustomHolderMessagesActivity) view).getString(R.string.chat_notifications_disabled),
                                ((CustomHolderMessagesActivity) view).getString(R.string.button_go_to_settings),
                                ((CustomHolderMessagesActivity) view).getString(R.string.button_not_now),
                                new PermissionOrSettingsClickListener((CustomHolderMessagesActivity) view, 1),
                                new DialogClickListener((CheckBox) stash, 14),
                                R.layout.ag_dialog_texts).show();
                    }
                }
                break;
            }}
        }
    }
