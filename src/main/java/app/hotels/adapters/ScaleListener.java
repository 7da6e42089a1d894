/*
 * Drives pinch zoom for two image view types: mode 0 works on a TouchImageView and any other mode
 * on a TouchImageView2, with the same steps in both branches. Each scale event multiplies the
 * view's zoom by the gesture factor and clamps it to the view's range. It then applies the
 * resulting factor to the view's matrix and calls fixTrans. onScaleBegin first sets the view's
 * mode field to 2.
 */
package app.hotels.adapters;

import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

import com.cyrotia.audioguide.ui.adapters.hotels.TouchImageView;
import com.cyrotia.audioguide.ui.adapters.hotels.TouchImageView2;

public final class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

    public final AppCompatImageView target;
    public final int mode;

    public ScaleListener(AppCompatImageView imageView, int mode) {
        this.mode = mode;
        this.target = imageView;
    }

    @Override
    public final boolean onScale(ScaleGestureDetector scaleGestureDetector) {
        switch(this.mode) {
            case 0: {
                TouchImageView imageView = (TouchImageView) target;
                float scaleFactor = scaleGestureDetector.getScaleFactor();
                // The zoom before this event is kept so a clamped zoom can be turned back into the
                // factor actually applied. Example: zoom 2, max 3 and gesture factor 2 give 4,
                // which is clamped to 3, so the matrix is scaled by 1.5.
                float prevScale = imageView.currentZoom;
                imageView.currentZoom *= scaleFactor;

                if (imageView.currentZoom > imageView.maxZoom) {
                    imageView.currentZoom = imageView.maxZoom;
                    scaleFactor = imageView.maxZoom / prevScale;
                } else if (imageView.currentZoom < imageView.minZoom) {
                    imageView.currentZoom = imageView.minZoom;
                    scaleFactor = imageView.minZoom / prevScale;
                }

                // While the scaled content is no larger than the view in width or height, it is
                // scaled about the view's centre; only when it overflows in both does the pinch
                // focus become the pivot.
                if (imageView.contentWidth * imageView.currentZoom <= imageView.viewWidth || imageView.contentHeight * imageView.currentZoom <= imageView.viewHeight) {
                    imageView.matrix.postScale(scaleFactor, scaleFactor, imageView.viewWidth / 2, imageView.viewHeight / 2);
                } else {
                    imageView.matrix.postScale(scaleFactor, scaleFactor, scaleGestureDetector.getFocusX(), scaleGestureDetector.getFocusY());
                }

                imageView.fixTrans();
                // Returning true tells the detector the event was handled, so the next
                // getScaleFactor is measured from this event.
                return true;
            }

            default: {
                TouchImageView2 imageView = (TouchImageView2) target;
                float scaleFactor = scaleGestureDetector.getScaleFactor();
                float prevScale = imageView.currentZoom;
                imageView.currentZoom *= scaleFactor;

                if (imageView.currentZoom > imageView.maxZoom) {
                    imageView.currentZoom = imageView.maxZoom;
                    scaleFactor = imageView.maxZoom / prevScale;
                } else if (imageView.currentZoom < imageView.minZoom) {
                    imageView.currentZoom = imageView.minZoom;
                    scaleFactor = imageView.minZoom / prevScale;
                }

                if (imageView.contentWidth * imageView.currentZoom <= imageView.viewWidth || imageView.contentHeight * imageView.currentZoom <= imageView.viewHeight) {
                    imageView.matrix.postScale(scaleFactor, scaleFactor, imageView.viewWidth / 2, imageView.viewHeight / 2);
                } else {
                    imageView.matrix.postScale(scaleFactor, scaleFactor, scaleGestureDetector.getFocusX(), scaleGestureDetector.getFocusY());
                }

                imageView.fixTrans();
                return true;
            }
        }
    }

    @Override
    public final boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
        switch(this.mode) {
            case 0: {
                ((TouchImageView) target).mode = 2;
                return true;
            }
            default: {
                ((TouchImageView2) target).mode = 2;
                return true;
            }
        }
    }
}
