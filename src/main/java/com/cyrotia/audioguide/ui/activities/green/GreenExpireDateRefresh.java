package com.cyrotia.audioguide.ui.activities.green;

/**
 * Shows the expiry text again when the launch page comes back to the front, as a certificate may
 * have been stored meanwhile.
 */
final class GreenExpireDateRefresh implements Runnable {
    final GreenLaunchPageActivity activity;

    GreenExpireDateRefresh(GreenLaunchPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        refreshExpireDateText(this);
    }

    static void refreshExpireDateText(GreenExpireDateRefresh task) {
        task.activity.showExpireDate();
    }
}
