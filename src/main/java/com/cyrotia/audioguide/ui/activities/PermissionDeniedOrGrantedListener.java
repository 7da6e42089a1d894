/*
 * Continues a screen's setup once a permission request finishes, with mode choosing the screen and
 * data carrying its input. Mode 0 initialises the FastMapActivity map from a Bundle whether or not
 * permission was given. Any other mode runs the HotelInfoServicesActivity location check with a
 * RegionLocation.
 */
package com.cyrotia.audioguide.ui.activities;

import android.os.Bundle;

import com.cyrotia.audioguide.data.permission.PermissionRequestListener;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoServicesActivity;
import com.cyrotia.mtg.model.misc.RegionLocation;

import location2.LocationTracker;

public final class PermissionDeniedOrGrantedListener extends PermissionRequestListener {
    public final AGActionBarActivity activity;
    public final int mode;
    /**
     * Must match mode: a Bundle for mode 0 and a RegionLocation otherwise, or the casts throw.
     */
    public final Object data;

    public PermissionDeniedOrGrantedListener(AGActionBarActivity activity, Object data, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.data = data;
    }

    @Override // com.cyrotia.audioguide.data.permission.PermissionRequestListener
    public final void onPermissionsDenied() {
        switch (this.mode) {
            case 0:
                ((FastMapActivity) this.activity).initMap((Bundle) this.data);
                return;
            default:
                ((HotelInfoServicesActivity) this.activity).checkLocation((RegionLocation) this.data);
                return;
        }
    }

    @Override // com.cyrotia.audioguide.data.permission.PermissionRequestListener
    public final void onPermissionsGranted() {
        switch (this.mode) {
            case 0:
                ((FastMapActivity) this.activity).initMap((Bundle) this.data);
                return;
            default:
                // Only the granted path restarts location updates before the check; the denied
                // path checks without restarting.
                LocationTracker.instance.restartLocationUpdates(60000L);
                ((HotelInfoServicesActivity) this.activity).checkLocation((RegionLocation) this.data);
                return;
        }
    }
}
