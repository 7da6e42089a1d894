/*
 * Draws a spinning loading ring: a 270° arc whose sweep gradient fades in from transparent, plus a
 * two-layer round dot at the centre. The whole view turns through its rotation property with an
 * endless linear animator. The animator starts on the first draw and is cancelled on detach.
 * Stroke sizes are converted from dp once in the constructor. onSizeChanged rebuilds the shaders
 * around the new centre and derives the arc's start angle from the view width.
 */
package com.cyrotia.audioguide.ui.components;

import androidx.core.content.res.ResourcesCompat;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.cyrotia.audioguide.R;

public class GradientCircularProgressBar extends View {

    /**
     * All widths and the inset are pixels, converted from fixed dp values with the screen density.
     */
    public final float strokeWidth;
    public final float arcInset;
    public final float glowWidth;
    public final float centerStrokeWidth;
    public final float dotWidth;
    public final RectF arcRect;
    public final Paint arcPaint;
    public final Paint glowPaint;
    public final Paint dotPaint;
    public final Paint centerPaint;
    public final int[] fillColors;
    public final int[] glowColors;
    public final float[] gradientPositions;
    public final ObjectAnimator rotationAnimator;
    public SweepGradient fillShader;
    public SweepGradient glowShader;
    public int startAngle = 0;

    public GradientCircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Colour int 0 is fully transparent, so each gradient runs from transparent to the colour
        // in index 1.
        glowColors = new int[2];
        glowColors[0] = 0;

        fillColors = new int[2];
        fillColors[0] = 0;

        // A software layer is needed because BlurMaskFilter is not applied under hardware
        // acceleration.
        setLayerType(android.view.View.LAYER_TYPE_SOFTWARE, null);

        fillColors[1] = ResourcesCompat.getColor(getResources(), R.color.startColor, null); // Color 1
        int glowColor = ResourcesCompat.getColor(getResources(), R.color.endColor, null); // Color 2
        int centerColor = ResourcesCompat.getColor(getResources(), R.color.progress_center_color, null);
        int dotColor = ResourcesCompat.getColor(getResources(), R.color.progress_dot_color, null);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12f, metrics);
        arcInset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30f, metrics);
        glowWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36f, metrics);
        centerStrokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, metrics);
        dotWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24f, metrics);
        arcRect = new RectF();

        arcPaint = new Paint();
        arcPaint.setAntiAlias(true);
        arcPaint.setColor(fillColors[1]);
        arcPaint.setStrokeWidth(strokeWidth);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeJoin(Paint.Join.ROUND);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);

        dotPaint = new Paint();
        dotPaint.setAntiAlias(true);
        dotPaint.setColor(dotColor);
        dotPaint.setStrokeWidth(dotWidth);
        dotPaint.setStyle(Paint.Style.STROKE);
        dotPaint.setStrokeJoin(Paint.Join.ROUND);
        dotPaint.setStrokeCap(Paint.Cap.ROUND);

        centerPaint = new Paint();
        centerPaint.setAntiAlias(true);
        centerPaint.setColor(centerColor);
        centerPaint.setStrokeWidth(centerStrokeWidth);
        centerPaint.setStyle(Paint.Style.STROKE);
        centerPaint.setStrokeJoin(Paint.Join.ROUND);
        centerPaint.setStrokeCap(Paint.Cap.ROUND);

        glowPaint = new Paint();
        glowPaint.set(arcPaint);
        glowPaint.setColor(glowColor);
        glowPaint.setStrokeWidth(glowWidth);
        // The blur radius is the arc's stroke width, 12 dp in pixels.
        glowPaint.setMaskFilter(new BlurMaskFilter(strokeWidth, BlurMaskFilter.Blur.NORMAL));

        glowColors[1] = glowColor;

        // The positions are fractions of a full turn: the colour fades in over the first 0.375 ×
        // 360 = 135° and stays solid after that.
        gradientPositions = new float[]{0f, 0.375f};
        // One full turn of the view every 1200 ms, restarting forever.
        rotationAnimator = ObjectAnimator.ofFloat(this, "rotation", 0f, 360f);
        rotationAnimator.setDuration(1200);
        rotationAnimator.setInterpolator(new LinearInterpolator());
        rotationAnimator.setRepeatMode(ObjectAnimator.RESTART);
        rotationAnimator.setRepeatCount(ObjectAnimator.INFINITE);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // Started on draw whenever it is not running. Each turn takes 1200 ms, linear and endless.
        if (!rotationAnimator.isStarted()) {
            rotationAnimator.start();
        }
        canvas.rotate(0, getWidth() / 2, getHeight() / 2);
        // The arc is drawn inside a square inset by arcInset on every side, so the 12 dp stroke
        // stays clear of the edges.
        arcRect.set(arcInset, arcInset, getWidth() - arcInset, getHeight() - arcInset);

        // Starts at startAngle and sweeps 270° clockwise, leaving a 90° gap.
        canvas.drawArc(arcRect, startAngle, 270f, false, arcPaint);
        // With round caps, each point is drawn as a disc. The 16 dp centre disc is drawn over the
        // 24 dp dot, so a ring of dot colour shows around it.
        canvas.drawPoint(getWidth() / 2, getHeight() / 2, dotPaint);
        canvas.drawPoint(getWidth() / 2, getHeight() / 2, centerPaint);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling stops the endless animation off screen. A cancelled animator reports not
        // started, so onDraw starts it again when the view is drawn later.
        rotationAnimator.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldWidth, int oldHeight) {
        super.onSizeChanged(w, h, oldWidth, oldHeight);

        // w / 2 is integer division before the float conversion, so an odd width of 101 gives a
        // centre of 50.
        float centerX = w / 2;
        float centerY = h / 2;
        fillShader = new SweepGradient(centerX, centerY, fillColors, gradientPositions);
        glowShader = new SweepGradient(centerX, centerY, glowColors, gradientPositions);

        arcPaint.setShader(fillShader);
        glowPaint.setShader(glowShader);

        // The start angle is ceil(asin(inset / radius)) degrees. For example, width 600 px and an
        // inset of 60 px give radius 240, ratio 0.25, about 14.48°, so startAngle is 15. If the
        // inset is larger than the radius, asin gives NaN and the int cast gives 0.
        float radius = w / 2f - arcInset;
        float ratio = arcInset / radius;
        double arcStart = Math.toDegrees(Math.asin(ratio));

        startAngle = (int) Math.ceil(arcStart);
    }
}
