/*
 * Keeps one Matrix as the whole image transform, and the touch and scale listeners that init
 * installs are handed this view together with a touch mode. Measuring refits the image to the
 * view, fitImage derives the fitted size, scale and centring offset, and fixTrans clamps the
 * matrix's translation on each axis so the zoomed content stays in bounds.
 */
package com.cyrotia.audioguide.ui.adapters.hotels;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

import app.hotels.adapters.HotelTouchListener;
import app.hotels.adapters.ScaleListener;

/**
 * An image that can be pinch-zoomed (ScaleListener) and panned (HotelTouchListener mode 0). At
 * zoom 1 the image fits the view and is centred; contentWidth and contentHeight are its fitted
 * size.
 */
public class TouchImageView extends AppCompatImageView {

    /**
     * The transform handed to setImageMatrix; fitImage rebuilds it from scratch and fixTrans only
     * shifts it.
     */
    public Matrix matrix = new Matrix();
    /** 0 idle, 1 dragging, 2 zooming. */
    public int mode;
    public PointF lastTouch = new PointF();
    public PointF startTouch = new PointF();
    public float minZoom = 1f;
    public float maxZoom = 3f;
    public float currentZoom = 1f;
    public int viewWidth;
    public int viewHeight;
    public float contentWidth;
    public float contentHeight;
    public ScaleGestureDetector scaleDetector;

    public TouchImageView(Context context) {
        super(context);
        init(context, 0);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, 0);
    }

    /**
     * The mode given here goes to both listeners; the constructors pass 0, and an override may
     * substitute its own mode.
     */
    void init(Context context, int touchMode) {
        setClickable(true);
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener(this, touchMode));
        setImageMatrix(matrix);
        // MATRIX scale type makes the view draw with the matrix instead of its own scaling.
        setScaleType(ScaleType.MATRIX);
        setOnTouchListener(new HotelTouchListener(this, touchMode));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int oldWidth = viewWidth;
        int oldHeight = viewHeight;
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        // Refits when the size changed or the image is not zoomed, so a zoomed image keeps its
        // transform across re-measures of the same size; a zero size is skipped to avoid a zero
        // scale.
        if ((oldWidth != viewWidth || oldHeight != viewHeight || currentZoom == 1f) && viewWidth > 0 && viewHeight > 0) {
            fitImage();
        }
    }

    /** Scales the image to fit the view, centred, and sets the zoom back to 1. */
    void fitImage() {
        Drawable drawable = getDrawable();
        // Without a drawable or an intrinsic size the matrix is left as it is.
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        float imageWidth = drawable.getIntrinsicWidth();
        float imageHeight = drawable.getIntrinsicHeight();
        // The smaller ratio makes the whole image fit: view 1080x1920, image 2000x1000 gives
        // ratios 0.54 and 1.92, scale 0.54, content 1080x540, offset (0, 690).
        float scale = Math.min(viewWidth / imageWidth, viewHeight / imageHeight);
        contentWidth = scale * imageWidth;
        contentHeight = scale * imageHeight;
        currentZoom = 1f;
        matrix.setScale(scale, scale);
        matrix.postTranslate((viewWidth - contentWidth) / 2, (viewHeight - contentHeight) / 2);
        setImageMatrix(matrix);
    }

    /** Keeps the zoomed image from being dragged past its edges. */
    public void fixTrans() {
        float[] values = new float[9];
        matrix.getValues(values);
        // The zoomed size is taken as the fitted size times currentZoom.
        float fixX = fixTrans(values[Matrix.MTRANS_X], viewWidth, contentWidth * currentZoom);
        float fixY = fixTrans(values[Matrix.MTRANS_Y], viewHeight, contentHeight * currentZoom);
        if (fixX != 0 || fixY != 0) {
            matrix.postTranslate(fixX, fixY);
        }
    }

    /**
     * Returns the shift that brings trans into the allowed range: content smaller than the view
     * must lie inside it, larger content must cover it; view 1080, content 2160, trans 100 gives
     * range -1080..0 and returns -100.
     */
    static float fixTrans(float trans, float viewSize, float contentSize) {
        float minTrans;
        float maxTrans;
        if (contentSize <= viewSize) {
            minTrans = 0;
            maxTrans = viewSize - contentSize;
        } else {
            minTrans = viewSize - contentSize;
            maxTrans = 0;
        }
        if (trans < minTrans) return minTrans - trans;
        if (trans > maxTrans) return maxTrans - trans;
        return 0;
    }
}
