package com.cyrotia.audioguide.ui.activities.green;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Blurred background of the launch page.
 */
final class GreenBlurredBackground {

    private GreenBlurredBackground() {
    }

    /** Shows the bitmap blurred: shrunk to an eighth and stretched back with filtering. */
    static void setBlurImageBitmap(ImageView imageView, Bitmap bitmap) {
        if (bitmap == null)
            return;
        Bitmap small = Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() / 8), Math.max(1, bitmap.getHeight() / 8), true);
        imageView.setImageBitmap(Bitmap.createScaledBitmap(small, bitmap.getWidth(), bitmap.getHeight(), true));
    }
}
