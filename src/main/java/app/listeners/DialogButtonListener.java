/*
 * Dialog button handler whose action is chosen by the kind code given at construction; the index
 * of the pressed button is not consulted. Kinds 0, 4 and 5 store a beacon notification type and
 * refresh the beacon registry. Kinds 1, 2, 9, 17 and 18 dismiss the dialog, and any other kind
 * does nothing.
 */
package app.listeners;

import android.content.DialogInterface;

import app.prefs.PreferenceStore;
import app.beacon.BeaconRegistry;

public final class DialogButtonListener implements DialogInterface.OnClickListener {
    public final int kind;

    public DialogButtonListener(int kind) {
        this.kind = kind;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        switch (kind) {
            default:
                break;
            // The preference is written first and the registry refreshed after, so the refresh
            // happens once the new type is already in the store.
            case 0:
                PreferenceStore.instance.putString("beacon_notification_type", "window");
                BeaconRegistry.refresh();
                break;
            case 1:
                dialog.dismiss();
                break;
            case 2:
                dialog.dismiss();
                break;
            case 3:
                break;
            case 4:
                PreferenceStore.instance.putString("beacon_notification_type", "window");
                BeaconRegistry.refresh();
                break;
            case 5:
                PreferenceStore.instance.putString("beacon_notification_type", "icon");
                BeaconRegistry.refresh();
                break;
            case 6:
            case 7:
            case 8:
                break;
            case 9:
                dialog.dismiss();
                break;
            // There is no break here: kind 17 dismisses the dialog and then falls into the empty
            // group below, so it ends the same way as kind 18.
            case 17:
                dialog.dismiss();
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
                break;
            case 18:
                dialog.dismiss();
                break;
        }
    }
}
