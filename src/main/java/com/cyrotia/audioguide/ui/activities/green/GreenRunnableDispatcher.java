/*
 * Carries a target and an argument into a Runnable that acts on them according to kind. Kinds 0
 * and 1 pass a progress string to a certificate loader. Kind 2 sets a bitmap on an ImageView
 * through GreenBlurredBackground. Any other kind hands an HTML string to the download thread's web
 * activity. The casts only succeed when the target and argument types match the kind they were
 * built with.
 */
package com.cyrotia.audioguide.ui.activities.green;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

public final class GreenRunnableDispatcher implements Runnable {
    public final Object argument;
    public final Object target;
    public final int kind;

    public GreenRunnableDispatcher(int kind, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

	@Override
	public final void run() {
		switch (kind) {
        case 0:
            GreenCertificateLoadProgress.updateLoadProgress((GreenCertificateLoadProgress) target, (String) argument);
            return;
        case 1:
            GreenCertificateAsJpgLoadProgress.dispatchProgressUpdate((GreenCertificateAsJpgLoadProgress) target, (String) argument);
            return;
        case 2:
            final android.widget.ImageView imageView = (ImageView) target;
            Bitmap finalBitmap = (Bitmap) argument;
            GreenBlurredBackground.setBlurImageBitmap(imageView, finalBitmap);
            return;
		// Any kind other than 0 to 2 ends up here. The spinner is hidden even when fillDescription
		// ignores a null or empty string.
		default:
            final GreenPageDownloadThread downloadThread = (GreenPageDownloadThread) target;
            downloadThread.webActivity.fillDescription((String)argument);
            if (downloadThread.webActivity.spinnerRL != null)
                downloadThread.webActivity.spinnerRL.setVisibility(View.GONE);
		}
	}
}
