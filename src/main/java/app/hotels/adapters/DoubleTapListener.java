/*
 * Handles gestures on a TouchImageView2: a double tap switches its zoom between the maximum and
 * the minimum, scaling the view's matrix about its centre.
 */
package app.hotels.adapters;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.cyrotia.audioguide.ui.adapters.hotels.TouchImageView2;

public final class DoubleTapListener extends GestureDetector.SimpleOnGestureListener {

    public final TouchImageView2 touchView;

    public DoubleTapListener(TouchImageView2 imageView) {
        touchView = imageView;
    }

    @Override
    public final boolean onDoubleTap(MotionEvent motionEvent) {
        TouchImageView2 imageView = touchView;
        // The old zoom is read before currentZoom changes, because the matrix needs the ratio of
        // new zoom to old. Example: zoom 1 and max 3 give a factor of 3, while zoom 3 with min 1
        // gives 1/3.
        float prevScale = imageView.currentZoom;
        float scaleFactor = imageView.maxZoom;

        if (imageView.currentZoom < imageView.maxZoom)
            imageView.currentZoom = imageView.maxZoom;
        else
            imageView.currentZoom = scaleFactor = imageView.minZoom;

        scaleFactor /= prevScale;
        imageView.matrix.postScale(scaleFactor, scaleFactor, imageView.viewWidth / 2, imageView.viewHeight / 2);
        imageView.fixTrans();
        return true;
    }

    @Override
    public final boolean onDoubleTapEvent(MotionEvent motionEvent) {
        return true;
    }

    /**
     * Returns true to report the down event as handled.
     */
    @Override
    public final boolean onDown(MotionEvent motionEvent) {
        return true;
    }
}
