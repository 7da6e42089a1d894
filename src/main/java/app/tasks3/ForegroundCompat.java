/*
 * Starts a service in the foreground with an explicit service type and logs any start refusal or
 * SecurityException through the WorkManager Logger instead of throwing it.
 */
package app.tasks3;

import android.app.ForegroundServiceStartNotAllowedException;
import android.app.Notification;
import android.app.Service;

import androidx.work.Logger;

public abstract class ForegroundCompat{

    // Used on API 31 and above.
    public static void startForeground(
            Service service, int id, Notification notification, int foregroundServiceType) {
        // StartForegroundTask calls this only on API 31 and above, where the caught exception
        // class exists.
        try {
            service.startForeground(id, notification, foregroundServiceType);
        } catch (ForegroundServiceStartNotAllowedException e) {
            Logger.get().warning("SystemFgService", "Unable to start foreground service", e);
        } catch (SecurityException e) {
            Logger.get().warning("SystemFgService", "Unable to start foreground service", e);
        }
    }

}
