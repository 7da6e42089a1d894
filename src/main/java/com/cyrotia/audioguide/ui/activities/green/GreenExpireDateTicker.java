package com.cyrotia.audioguide.ui.activities.green;

/**
 * Shows the certificate's expiry on the launch page, and again every minute while the page is
 * shown, so the text turns to "expired" when the time has come.
 */
final class GreenExpireDateTicker implements Runnable {
    final GreenLaunchPageActivity activity;

    GreenExpireDateTicker(GreenLaunchPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        refreshExpireDateText(this);
    }

    static void refreshExpireDateText(GreenExpireDateTicker task) {
        task.activity.showExpireDate();
        task.activity.handler.postDelayed(new GreenWrappedRunnable(task, 0), 60000L);
    }
}
