/*
 * Reacts to Play in-app update progress and acts only once the update has been downloaded. It
 * first deletes the cached cities file and clears the in-memory cities info, unless the activity
 * is a HotelInfoStartPageActivity. It then branches on the activity's updateFlowState: 1 asks the
 * user to install through a one-button dialog, 2 completes the update at once, and any other value
 * does nothing more. Both branches unregister the listener through the activity.
 */
package com.cyrotia.audioguide.ui.activities;

import android.app.Dialog;

import androidx.annotation.NonNull;

import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.InstallStatus;
import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoStartPageActivity;
import app.ui.dialog.DialogManagerHolder;
import app.monitor.AppState;
import util.StringUtils;

import java.io.File;

public final class AppUpdateListener implements InstallStateUpdatedListener {

    /**
     * Shared with the activity: the listener reads and resets its updateFlowState and calls its
     * appUpdateManager.
     */
    public final AGActionBarActivity activity;

    public AppUpdateListener(AGActionBarActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onStateUpdate(@NonNull InstallState state) {
        /**
         * Here we only handle the state when the status is downloaded
         */
        if (state.installStatus() == InstallStatus.DOWNLOADED) {
            if (!(activity instanceof HotelInfoStartPageActivity)) {
                String filePath = StringUtils.join(new StringBuilder().append(AppState.getStoragePath()), File.separator, "placesCache.json");
                File citiesCacheFile = new File(filePath);
                // The delete result is ignored, so a missing file needs no check.
                citiesCacheFile.delete();
                AppData.getInstance().setCitiesInfo(null);
            }

            if (activity.updateFlowState == 1) {
                Dialog dialog = DialogManagerHolder.instance.createOneButtonDialog(
                        activity,
                        null,
                        activity.getString(R.string.app_update_ready_to_install),
                        activity.getString(R.string.app_update_install),
                        new AGActionBarDialogListener(activity, 0));
                dialog.setCanceledOnTouchOutside(false);
                // A finishing activity cannot show the dialog, so the update is completed directly
                // instead, but only if the update manager exists.
                if (!activity.isFinishing()) {
                    dialog.show();
                } else if (activity.appUpdateManager != null) {
                    activity.updateFlowState = 0;
                    activity.appUpdateManager.completeUpdate();
                }
                activity.unregisterInstallStateUpdListener();
                return;
            }

            if (activity.updateFlowState == 2) {
                activity.updateFlowState = 0;
                activity.unregisterInstallStateUpdListener();
                activity.appUpdateManager.completeUpdate();
                return;
            }
        }
    }
}
