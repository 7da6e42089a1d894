/*
 * Dialog button handler for CustomHolderMessagesActivity; the mode given at construction fixes its
 * action. Mode 0 asks the activity to request the audio-recording permission through an
 * ActivityPermissionListener. Any other mode opens the system notification settings for this app,
 * with extras chosen by SDK level. A failure to start the settings screen is logged and otherwise
 * ignored.
 */
package com.cyrotia.audioguide.ui.activities.chat;

import crashlog.FileLogger;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import com.cyrotia.audioguide.ui.activities.ActivityPermissionListener;

public final class PermissionOrSettingsClickListener implements DialogInterface.OnClickListener {

    /**
     * 0 requests the permission; every other value opens settings.
     */
    public final int mode;
    public final CustomHolderMessagesActivity activity;

    public PermissionOrSettingsClickListener(CustomHolderMessagesActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The clicked button index is ignored; only mode matters.
        switch (mode) {
            case 0 -> {
                String[] permissions = new String[]{"android.permission.RECORD_AUDIO"};
                ActivityPermissionListener listener = new ActivityPermissionListener(this, 2);
                activity.requestPermissionsIfNeeded(permissions, listener);
            }
            default -> {
                final Context ctx = activity;
                String pkgName = activity.getPackageName();
                try {
                    Intent i = new Intent();
                    int version = Build.VERSION.SDK_INT;
                    // Above API 26 the package goes in EXTRA_APP_PACKAGE with
                    // FLAG_ACTIVITY_NEW_TASK. At 26 it goes in the same extra without the flag,
                    // and below 26 in "app_package" plus "app_uid" extras.
                    if (version > Build.VERSION_CODES.O) {
                        // 8.1 and above
                        i.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                        i.putExtra(Settings.EXTRA_APP_PACKAGE, pkgName);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    } else if (version == Build.VERSION_CODES.O) {
                        // 8.0
                        i.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                        i.putExtra(Settings.EXTRA_APP_PACKAGE, pkgName);
                    } else {
                        // below 8.0
                        i.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                        i.putExtra("app_package", pkgName);
                        i.putExtra("app_uid", ctx.getApplicationInfo().uid);
                    }
                    // If no activity handles the intent, startActivity throws
                    // ActivityNotFoundException, which the catch logs.
                    ctx.startActivity(i);
                } catch (Exception e) {
                    FileLogger.logErrorWithThrowable("CustomHolderMessagesActivity", "Exception!!!", e);
                }
            }
        }
    }
}
