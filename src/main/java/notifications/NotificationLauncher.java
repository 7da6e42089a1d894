package notifications;

import android.content.Intent;

import com.cyrotia.audioguide.services.FirebaseService;
import com.cyrotia.audioguide.ui.activities.NotificationActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoStartPageActivity;
import com.cyrotia.audioguide.ui.activities.hotels.SlideShowVideoHelpActivity;

import app.prefs.PreferenceStore;
import crashlog.FileLogger;
import subscriptions.SubscriptionThread;

/**
 * Background job chosen by kind.
 * 2: a revoked subscription is reported to the server, which drops it from the stored
 * subscriptions, so the paywall offers a new one.
 * 4: the start page waits while the notices are still loading (state 1); once they are loaded
 * (state 3) the state is reset and the queued notices open in NotificationActivity.
 * 5: the help video starts playing.
 */
public final class NotificationLauncher extends Thread {
    public final Object target;
    public final int kind;

    public NotificationLauncher(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 2:
                SubscriptionThread.registerSubscriptions(true);
                break;
            case 4: {
                HotelInfoStartPageActivity activity = (HotelInfoStartPageActivity) target;
                try {
                    while (FirebaseService.notificationsState.get() == 1 && !activity.isFinishing())
                        Thread.sleep(500L);
                } catch (InterruptedException e) {
                    FileLogger.logErrorWithThrowable("HotelInfoStartPageActivity", "Exception!!!", e);
                    return;
                }
                if (FirebaseService.notificationsState.compareAndSet(3, 0)
                        && !PreferenceStore.instance.getNotificationsSet().isEmpty()) {
                    Intent intent = new Intent(activity, NotificationActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    activity.startActivity(intent);
                }
                break;
            }
            case 5: {
                SlideShowVideoHelpActivity activity = (SlideShowVideoHelpActivity) target;
                activity.runOnUiThread(activity::startPlayback);
                break;
            }
            default:
                break;
        }
    }
}
