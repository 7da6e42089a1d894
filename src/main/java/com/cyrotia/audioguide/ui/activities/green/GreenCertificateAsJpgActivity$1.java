package com.cyrotia.audioguide.ui.activities.green;

import android.widget.TextView;

/**
 * Download of a certificate file; its progress is shown in a text view on the UI thread.
 */
final class GreenCertificateAsJpgActivity$1 {
    final TextView progressView;

    GreenCertificateAsJpgActivity$1(TextView progressView) {
        this.progressView = progressView;
    }

    static void dispatchProgressUpdate(GreenCertificateAsJpgActivity$1 task, String progress) {
        task.progressView.setText(progress);
    }
}
