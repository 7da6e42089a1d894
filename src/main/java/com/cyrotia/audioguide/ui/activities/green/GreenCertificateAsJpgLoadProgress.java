package com.cyrotia.audioguide.ui.activities.green;

import android.widget.TextView;

/**
 * Download of a certificate file; its progress is shown in a text view on the UI thread.
 */
final class GreenCertificateAsJpgLoadProgress {
    final TextView progressView;

    GreenCertificateAsJpgLoadProgress(TextView progressView) {
        this.progressView = progressView;
    }

    static void dispatchProgressUpdate(GreenCertificateAsJpgLoadProgress task, String progress) {
        task.progressView.setText(progress);
    }
}
