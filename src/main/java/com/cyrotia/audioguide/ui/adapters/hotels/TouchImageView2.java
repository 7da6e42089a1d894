package com.cyrotia.audioguide.ui.adapters.hotels;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;

import app.hotels.adapters.DoubleTapListener;

/**
 * A TouchImageView that also zooms in and out on a double tap (HotelTouchListener mode 1). A wide
 * image shown in portrait, or a tall one in landscape, is not kept inside the view while
 * panning, unless rotation is turned off.
 */
public class TouchImageView2 extends TouchImageView {

    public GestureDetector gestureDetector;
    /** Image width over height. */
    public float aspectRatio = 1f;
    /** The screen orientation when the view was made. */
    public int initialOrientation;
    public boolean noRotation;

    public TouchImageView2(Context context) {
        super(context);
    }

    public TouchImageView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    void init(Context context, int touchMode) {
        super.init(context, 1);
        gestureDetector = new GestureDetector(context, new DoubleTapListener(this));
        initialOrientation = context.getResources().getConfiguration().orientation;
    }

    public void setNoRotation(boolean noRotation) {
        this.noRotation = noRotation;
    }

    @Override
    void fitImage() {
        Drawable drawable = getDrawable();
        if (drawable != null && drawable.getIntrinsicHeight() > 0) {
            aspectRatio = (float) drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight();
        }
        super.fitImage();
    }

    /** Zooms back out to the fitted, centred image. */
    public void zoomAroundCenter() {
        fitImage();
        invalidate();
    }

    /** Fits the image again into a view of the given size, e.g. after a rotation. */
    public void fitToView(int width, int height) {
        if (width > 0 && height > 0) {
            viewWidth = width;
            viewHeight = height;
        }
        zoomAroundCenter();
    }
}
