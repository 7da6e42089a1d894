/*
 * Continues after a permission request made by the host activity. In mode 0 a grant opens the
 * offline-load dialog. In any other mode a grant marks GPS active, starts the hotel timer and
 * refreshes the progress bar. A denial does nothing in either mode.
 */
package com.cyrotia.audioguide.ui.activities;

import com.goterl.lazysodium.LazySodiumAndroid;
import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.permission.PermissionRequestListener;
import app.prefs.PreferenceStore;

public final class StartupPermissionListener extends PermissionRequestListener{
    public final AGActionBarActivity hostActivity;

    public final int mode;

    public StartupPermissionListener(final AGActionBarActivity hostActivity, final int mode) {
        this.mode = mode;
        this.hostActivity = hostActivity;
    }

    @Override
    public void onPermissionsGranted() {
        switch (mode) {
            case 0:
                onOfflineLoadGranted();
                break;
            default:
                onHotelStartGranted();
                break;
        }
    }

    @Override
    public void onPermissionsDenied() {
        switch (mode) {
            case 0:
                onOfflineLoadDenied();
                break;
            default:
                onHotelStartDenied();
                break;
        }
    }

    private void onOfflineLoadGranted() {
        final LazySodiumAndroid crypto = AGActionBarActivity.sodium;
        final AGActionBarActivity hostActivity = this.hostActivity;
        hostActivity.showOfflineLoadDialog();
    }

    private void onOfflineLoadDenied() {
    }

    private void onHotelStartGranted() {
        // The right icon switches to the active GPS image only when the host has that view.
        if (null != hostActivity.rightIconView){
            hostActivity.rightIconView.setImageResource(R.drawable.gps_active_img);
        }
        AppData.getInstance().startTimerForHotel();
        hostActivity.refreshProgressBar();
        String hotelCityId = PreferenceStore.instance.getHotelCityId();
        String destId = PreferenceStore.instance.getDestinationIdOrEmpty();

        // Standard city view mode is entered only when the destination id is non-null, equals the
        // hotel's city id and also equals one fixed id.
        if (destId != null && destId.equals(hotelCityId) && destId.equals("6013cb190c0ab3a3829adfdc")) {
            AGActionBarActivity.initStandardCityViewMode();
        }

    }

    private void onHotelStartDenied() {
    }

}
