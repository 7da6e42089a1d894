/*
 * Wraps a target in a Runnable that acts on it according to kind. Kinds 0 and 1 refresh the expiry
 * date text of a ticker or refresh object. Any other kind treats the target as a
 * GreenPageDownloadThread and reports a failed download on its web activity.
 */
package com.cyrotia.audioguide.ui.activities.green;

import android.view.View;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;

public final class GreenWrappedRunnable implements Runnable {
    public final Runnable target;
    public final int kind;

    public GreenWrappedRunnable(Runnable runnable, int kind) {
        this.kind = kind;
        target = runnable;
    }

	@Override
	public final void run() {
		switch (kind) {
        // Any kind other than 0 and 1 shows the connection error toast and hides the spinner,
        // leaving the terms view without new content.
        default:
            final GreenPageDownloadThread downloadThread = (GreenPageDownloadThread) target;
            AGActionBarActivity.showToast(downloadThread.webActivity.getResources().getString(R.string.msg_connection_error));
            if (downloadThread.webActivity.spinnerRL != null)
                downloadThread.webActivity.spinnerRL.setVisibility(View.GONE);
            return;
        case 0:
            GreenExpireDateTicker.refreshExpireDateText((GreenExpireDateTicker) target);
            return;
        case 1:
            GreenExpireDateRefresh.refreshExpireDateText((GreenExpireDateRefresh) target);
            return;
		}
	}
}
