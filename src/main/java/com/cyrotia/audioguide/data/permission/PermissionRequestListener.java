package com.cyrotia.audioguide.data.permission;

import java.util.List;

/**
 * Receives the answer to a runtime permission request (AGActionBarActivity.requestPermissionsIfNeeded,
 * PermissionWrapper.request).
 */
public class PermissionRequestListener {

    /** Every requested permission is held. */
    public void onPermissionsGranted() {
    }

    /** None of the requested permissions was granted. */
    public void onPermissionsDenied() {
    }

    /** Some were granted and some denied: by default handled as a refusal. */
    public void onPermissionsPartiallyGranted(List grantedPermissions, List deniedPermissions) {
        onPermissionsDenied();
    }
}
