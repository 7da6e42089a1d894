package app.tasks3;

import android.app.Notification;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.work.impl.foreground.SystemForegroundService;

import tabs.TabsCallback;
import tabs.TabsCallbackBridge;

/**
 * One runnable for two unrelated jobs. Kind is fixed by whichever constructor is used, and it
 * decides both which branch of run() executes and how the shared fields are read.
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
    public StartForegroundTask(SystemForegroundService target, int id, Notification notification, int foregroundServiceType) {
        this.kind = 0;

        this.target = target;
        this.id = id;
        this.extra = notification;
        this.value = foregroundServiceType;
    }

    /**
     * Kind 1: id carries the request code, value the result code and extra the Bundle.
     */
    public StartForegroundTask(TabsCallbackBridge target, int requestCode, int resultCode, Bundle data) {
        this.kind = 1;

        this.target = target;
        this.id = requestCode;
        this.value = resultCode;
        this.extra = data;
    }


    @Override
    public final void run() {
        switch (kind) {
            case 0:
                SystemForegroundService service = (SystemForegroundService) target;
                int foregroundServiceType = value;
                Notification notification = (Notification) extra;
                int id = this.id;
                // API 31+ goes through a helper that logs start refusals. 29–30 use the API 29
                // helper. Older releases take no type argument, so the type is dropped.
                if (Build.VERSION.SDK_INT >= 31) {
                    ForegroundCompat.startForeground(service, id, notification, foregroundServiceType);
                } else if (Build.VERSION.SDK_INT >= 29) {
                    ForegroundCompatApi29.startForeground(service, id, notification, foregroundServiceType);
                } else {
                    service.startForeground(id, notification);
                }

                break;
            case 1:
                TabsCallback listener = ((TabsCallbackBridge) target).callback;
                listener.onActivityResized(this.id, value, (Bundle) extra);
                break;
        }
    }
}
