package app.tasks3;

import android.app.Notification;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;

import android.app.Service;


/**
 * Starts a service in the foreground (kind 0). The library kind that was merged in is kept in
 * StartForegroundTask.MergedKinds.txt.
 */
public final class StartForegroundTask implements Runnable{

    public final Object target;
    public final int id;
    public final Parcelable extra;
    public final int value;

public final int kind;

    /**
     * Kind 0: id is the notification id, extra the Notification and value the foreground service
     * type.
     */
    public StartForegroundTask(Service target, int id, Notification notification, int foregroundServiceType) {
        this.kind = 0;

        this.target = target;
        this.id = id;
        this.extra = notification;
        this.value = foregroundServiceType;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                Service service = (Service) target;
                int foregroundServiceType = value;
                Notification notification = (Notification) extra;
                int id = this.id;
                // API 31+ goes through a helper that logs start refusals. 29–30 pass the type
                // directly. Older releases take no type argument, so the type is dropped.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    ForegroundCompat.startForeground(service, id, notification, foregroundServiceType);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    service.startForeground(id, notification, foregroundServiceType);
                } else {
                    service.startForeground(id, notification);
                }

                break;
        }
    }
}
