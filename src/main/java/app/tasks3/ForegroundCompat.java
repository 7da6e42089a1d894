package app.tasks3;

import android.app.ForegroundServiceStartNotAllowedException;
import android.app.Notification;
import android.app.Service;
import android.util.Log;

import androidx.work.impl.foreground.SystemForegroundService;
import androidx.work.t_2;

/**
 * Holder for the API 31+ start call. Platform refusals are logged, not rethrown.
 */
public abstract class ForegroundCompat{

    // Used on API 31 and above.
    public static void startForeground(
            Service service, int id, Notification notification, int foregroundServiceType) {
        try {
            // ForegroundServiceStartNotAllowedException exists only from API 31, so callers must
            // keep the version check.
            service.startForeground(id, notification, foregroundServiceType);
        } catch (ForegroundServiceStartNotAllowedException e) {
            t_2 logger = t_2.d();
            String tag = SystemForegroundService.f;
            if (logger.a <= 5) {
                Log.w(tag, "Unable to start foreground service", e);
            }
        } catch (SecurityException e) {
            t_2 logger = t_2.d();
            String tag = SystemForegroundService.f;
            if (logger.a <= 5) {
                Log.w(tag, "Unable to start foreground service", e);
            }
        }
    }

}
