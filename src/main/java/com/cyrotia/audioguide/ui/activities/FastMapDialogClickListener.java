/*
 * Handles a dialog button in FastMapActivity using the Bundle captured when the dialog was built.
 * Mode 0 requests the location permissions and passes the bundle to a
 * PermissionDeniedOrGrantedListener. Every other mode continues without location using that same
 * bundle.
 */
package com.cyrotia.audioguide.ui.activities;

import android.content.DialogInterface;
import android.os.Bundle;

public final class FastMapDialogClickListener implements android.content.DialogInterface.OnClickListener {
    public final int mode ;
    public final FastMapActivity activity ;
    public final Bundle bundle ;

    public FastMapDialogClickListener(FastMapActivity activity, Bundle bundle ,int mode) {
        this.mode = mode ;
        this.activity = activity ;
        this.bundle = bundle ;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.mode) {
            // default is written first, but the switch still sends 0 to its own case. Every other
            // value reaches this branch.
            default:
                FastMapActivity mapActivity = this.activity;
                Bundle extras = this.bundle ;
                mapActivity.continueWithoutLocation(extras);
                return ;
            case 0:
                FastMapActivity permissionActivity = this.activity;
                Bundle permissionExtras = this.bundle ;
                permissionActivity.requestPermissionsIfNeeded(com.cyrotia.audioguide.ui.activities.AGActionBarActivity.locationPermissions
                        , new com.cyrotia.audioguide.ui.activities.PermissionDeniedOrGrantedListener(permissionActivity , permissionExtras , 0));
                return ;
        }
    }
}
