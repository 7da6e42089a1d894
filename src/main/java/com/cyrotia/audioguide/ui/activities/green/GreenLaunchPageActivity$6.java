package com.cyrotia.audioguide.ui.activities.green;

/**
 * Shows the expiry text again when the launch page comes back to the front, as a certificate may
 * have been stored meanwhile.
 */
final class GreenLaunchPageActivity$6 implements Runnable {
    final GreenLaunchPageActivity activity;

    GreenLaunchPageActivity$6(GreenLaunchPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        refreshExpireDateText(this);
    }

    static void refreshExpireDateText(GreenLaunchPageActivity$6 task) {
        task.activity.showExpireDate();
    }
}
