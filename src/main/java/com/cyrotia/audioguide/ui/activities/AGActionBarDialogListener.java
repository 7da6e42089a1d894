/*
 * Handles a button press in a dialog owned by AGActionBarActivity, picking the action from the
 * mode fixed at construction. Mode 0 resets the activity's update flow state and has its app
 * update manager complete the update. Any other mode does one of two things by platform version:
 * on R and later it runs the offline hotel setup, and on older versions it first asks for external
 * storage write permission.
 */
package com.cyrotia.audioguide.ui.activities;

import android.content.DialogInterface;
import android.widget.ImageView;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import app.prefs.PreferenceStore;

public final class AGActionBarDialogListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final com.cyrotia.audioguide.ui.activities.AGActionBarActivity activity;

    public AGActionBarDialogListener(com.cyrotia.audioguide.ui.activities.AGActionBarActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // Mode 0 is the only case. Every other value, including negatives, takes the default
        // branch.
        switch (this.mode) {
            case 0:
                com.cyrotia.audioguide.ui.activities.AGActionBarActivity updatingActivity = this.activity;
                updatingActivity.updateFlowState = 0;
                updatingActivity.appUpdateManager.completeUpdate();
                return;
            default:
                com.cyrotia.audioguide.ui.activities.AGActionBarActivity hostActivity = this.activity;
                // From R (API 30) the storage permission is not requested, and the icon, timer and
                // progress bar are updated right away. Below R, only the permission request runs
                // here, and its outcome goes to a StartupPermissionListener with mode 1.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
                    ImageView iconView = hostActivity.rightIconView;
                    if (iconView != null) {
                        // The icon is optional. A null view skips only the image change, and the
                        // timer and progress refresh still run.
                        iconView.setImageResource(R.drawable.city_offline);
                    }
                    AppData.getInstance().startTimerForHotel();
                    hostActivity.refreshProgressBar();
                    String string = PreferenceStore.instance.getHotelCityId();
                    String destinationId = PreferenceStore.instance.getDestinationIdOrEmpty();
                    // Checking destinationId for null first also guards the equals calls. The
                    // standard city view mode is started only when the hotel city id and the
                    // destination id both equal this one fixed id.
                    if (destinationId != null && destinationId.equals(string) && destinationId.equals("6013cb190c0ab3a3829adfdc")) {
                        AGActionBarActivity.initStandardCityViewMode();
                    }
                } else {
                    hostActivity.requestPermissionsIfNeeded(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, new StartupPermissionListener(hostActivity, 1));
                    return;
                }
        }
    }
}
