/*
 * Maps animation progress onto a curve given by evenly spaced samples over [0,1], linearly
 * interpolating between neighbours and clamping to 0 and 1 at the ends. Subclasses supply the
 * table, which needs at least two values.
 */
package app.interpolation;

import android.view.animation.Interpolator;

/**
 * 
 * Generic interpolator which interpolates between discrete points in interval [0..1]
 *
 */
public abstract class LookupInterpolator implements Interpolator{

    public final float step;
    public final float[] values;

    public LookupInterpolator(float[] values) {
        this.values = values;
        step = 1f / (values.length - 1);
    }

    @Override
    public final float getInterpolation(float progress) {
        float out;
        if(progress >= 1f) {
            out = 1f;
        }
        else if(progress <= 0.0f) {
            out = 0f;
        }
        else {
            // With 5 values the step is 0.25. Progress 0.6 gives position 2 and a fraction of
            // (0.6-0.5)/0.25=0.4, so the result is v2+0.4·(v3−v2). Math.min keeps position+1
            // inside the array.
            int position = Math.min((int) (progress * (values.length - 1)), values.length - 2);
            float current = (progress - position * step) / step;
            float next = values[position + 1];
            float prev = values[position];
            out = prev + current * (next - prev);
        }
        return out;
    }

}
