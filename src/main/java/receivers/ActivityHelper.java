package receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cyrotia.audioguide.ui.activities.RefreshProvidersRunnable;
import com.cyrotia.audioguide.ui.activities.WifiActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoLoginActivity;

import wifi.BroadcastAction;

/**
 * The Wi-Fi screen's receiver (kind 1): new Wi-Fi nets reload the providers list, a connection
 * event refreshes the screen. Kind 4 is the login screen's receiver of "custom-event-name", which
 * the social sign-in that sent it no longer does; it ignores the event.
 */
public final class ActivityHelper extends BroadcastReceiver {

    public final WifiActivity activity;
    public final int kind;

    public ActivityHelper(WifiActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    public ActivityHelper(HotelInfoLoginActivity activity, int kind) {
        this.activity = null;
        this.kind = kind;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (kind == 4) {
            return;
        }
        if (BroadcastAction.TG_UPDATE_NETS.name().equals(intent.getAction())) {
            activity.runOnUiThread(new RefreshProvidersRunnable(activity, 1));
        } else if (BroadcastAction.TG_CONNECT_EVENT.name().equals(intent.getAction())) {
            activity.runOnUiThread(activity::refreshView);
        }
    }
}
