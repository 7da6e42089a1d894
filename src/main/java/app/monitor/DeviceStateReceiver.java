/*
 * Turns system broadcasts into calls on its owning AppState: type 0 passes headset plug state to
 * the PlugListener methods, and any other type passes screen on and off to the ScreenListener
 * methods.
 */
package app.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A BroadcastReceiver for device state changes:
 * - plugging in and out of headset jack
 * - screen turning off
 * - screen turning on
 * Forwards each event to the owning AppState.
 */
public final class DeviceStateReceiver extends BroadcastReceiver {
    /**
     * 0 selects headset handling; every other value falls to the screen branch.
     */
    public final int type;
    public final AppState owner;

    public DeviceStateReceiver(final AppState owner, final int type) {
        this.type = type;
        this.owner = owner;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        switch (type) {
            case 0:
                if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
                    // The "state" extra is 0 for unplugged and 1 for plugged. A missing extra
                    // reads as -1 and, like any other value, is ignored.
                    final int state = intent.getIntExtra("state", -1);
                    switch (state) {
                        case 0:
                            owner.onHeadsetUnplugged();
                            break;
                        case 1:
                            owner.onHeadsetPlugged();
                            break;
                    }
                }
                break;
            default:
                // Actions other than screen off and screen on are ignored.
                if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                    owner.onScreenOff();
                } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                    owner.onScreenOn();
                }
                break;
        }
    }
}
