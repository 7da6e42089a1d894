package com.cyrotia.audioguide.ui.activities.green;

import android.widget.TextView;

/**
 * Download of a certificate file; its progress is shown in a text view on the UI thread.
 */
final class GreenCertificateActivity$1 {
    final TextView progressView;

    GreenCertificateActivity$1(TextView progressView) {
        this.progressView = progressView;
    }

    static void updateLoadProgress(GreenCertificateActivity$1 task, String progress) {
        task.progressView.setText(progress);
    }
}
