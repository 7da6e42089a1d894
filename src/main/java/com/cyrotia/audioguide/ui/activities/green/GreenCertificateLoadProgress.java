package com.cyrotia.audioguide.ui.activities.green;

import android.widget.TextView;

/**
 * Download of a certificate file; its progress is shown in a text view on the UI thread.
 */
final class GreenCertificateLoadProgress {
    final TextView progressView;

    GreenCertificateLoadProgress(TextView progressView) {
        this.progressView = progressView;
    }

    static void updateLoadProgress(GreenCertificateLoadProgress task, String progress) {
        task.progressView.setText(progress);
    }
}
