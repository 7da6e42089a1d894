/*
 * Draws a full-window help overlay. updateGeometry works out its layout on every layout pass, and
 * onDraw reads the result; onDraw draws nothing until the first pass has built the text layouts.
 * show adds the view to the activity's decor view at full size. onTouchEvent stores each touch
 * position so the click listener can test it against the stored rectangles. dismiss, reached
 * through GridItemClickCallback.onClosed, removes the view again.
 */
package help;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;

import app.adapters.ClickRouter;
import grid.GridItemClickCallback;

/**
 * A help balloon over the whole window: the screen is dimmed, a ring marks the target view and a
 * balloon beside it shows a title, a message, a close mark and two buttons (stop the tour, next).
 * Taps are hit-tested by the click listener against the rectangles kept here.
 */
public class HelpBalloonHelper extends View {
    public final HelpBalloonBuilder balloon;
    public final GridItemClickCallback touchListener;
    /**
     * The balloon body in this view's coordinates; the button and close rectangles lie inside it.
     */
    public final Rect contentRect = new Rect();
    public final Rect closeRect = new Rect();
    public final Rect buttonRect = new Rect();
    public final Rect secondButtonRect = new Rect();
    /**
     * Set to the whole view on each geometry pass.
     */
    public final Rect dirtyBounds = new Rect();
    /**
     * 8 dp in pixels, the unit for every margin and padding and for the ring's stroke width.
     */
    public final int spacing;
    /**
     * 14 dp in pixels; the close mark's square is twice this on each side.
     */
    public final int closeRadius;
    /**
     * Centre of the target view relative to this view; null until the first layout.
     */
    public int[] anchorPosition;
    public int anchorRadius;
    public StaticLayout titleView;
    public StaticLayout bodyView;
    /**
     * Last touch position in view coordinates, written before the base class handles the event.
     */
    public float touchX;
    public float touchY;
    public boolean active = true;
    /**
     * Copied from dismissWhenTouchOutside at construction, so later changes to the builder are not
     * seen.
     */
    public boolean canHide;
    /** The ring round the target pulses from baseSize; an animation sets the other sizes. */
    public float baseSize;
    public float scaledSize;
    public float bounceSize;
    public float bounceAmplitude;
    public int fadeAlpha;
    public float currentValue;
    public float targetValue;
    public ViewOutlineProvider outlineShape;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint titlePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint bodyPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final String stopLabel;
    private final String nextLabel;

    public HelpBalloonHelper(Context context, HelpBalloonBuilder balloon, GridItemClickCallback touchListener) {
        super(context);
        this.balloon = balloon;
        this.touchListener = touchListener;
        float density = context.getResources().getDisplayMetrics().density;
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        // Dimensions come from dp via density and text sizes from sp via scaledDensity; with
        // density 2, spacing is 16 px and closeRadius 28 px.
        spacing = (int) (8 * density);
        closeRadius = (int) (14 * density);
        bounceAmplitude = 6 * density;
        canHide = balloon.dismissWhenTouchOutside;
        titlePaint.setTypeface(balloon.titleTypeface);
        // The title paint takes maxTextSize and textColorId, the body paint titleSize and
        // titleColorId; 20 sp at scaledDensity 2 gives 40 px.
        titlePaint.setTextSize(balloon.maxTextSize * scaledDensity);
        titlePaint.setColor(context.getColor(balloon.textColorId));
        bodyPaint.setTypeface(balloon.messageTypeface);
        bodyPaint.setTextSize(balloon.titleSize * scaledDensity);
        bodyPaint.setColor(context.getColor(balloon.titleColorId));
        stopLabel = context.getString(android.R.string.cancel);
        nextLabel = context.getString(android.R.string.ok);
        // Clickable, so as a full-window view it takes every touch, and views below get none while
        // it is shown.
        setClickable(true);
        // Taps are hit-tested by ClickRouter kind 28 against the rectangles kept here.
        setOnClickListener(new ClickRouter(this, 28));
    }

    /**
     * Adds the view to the decor view with MATCH_PARENT both ways, so the overlay covers the whole
     * window; the next layout runs the first geometry pass.
     */
    public static HelpBalloonHelper show(Activity activity, HelpBalloonBuilder balloon, GridItemClickCallback listener) {
        HelpBalloonHelper helper = new HelpBalloonHelper(activity, balloon, listener);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(helper,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return helper;
    }

    /**
     * Rounds the straight-line distance down: (0,0) to (3,4) gives 5, and (0,0) to (1,1) gives 1.
     */
    public static int distance(int x1, int y1, int x2, int y2) {
        return (int) Math.hypot(x2 - x1, y2 - y1);
    }

    /** Places the ring, the balloon, its buttons and its close mark for the current sizes. */
    public void updateGeometry() {
        int[] own = new int[2];
        int[] target = new int[2];
        // Both positions are taken on screen, so their difference is the target's offset inside
        // this view whatever lies between them in the hierarchy.
        getLocationOnScreen(own);
        balloon.target.getLocationOnScreen(target);
        int centerX = target[0] - own[0] + balloon.target.getWidth() / 2;
        int centerY = target[1] - own[1] + balloon.target.getHeight() / 2;
        anchorPosition = new int[]{centerX, centerY};
        // Half the target's longer side plus one spacing: a 100 by 60 px target with spacing 16
        // gives 66.
        anchorRadius = Math.max(balloon.target.getWidth(), balloon.target.getHeight()) / 2 + spacing;
        // Only the first pass seeds the ring sizes; later layouts keep whatever values have been
        // set since.
        if (baseSize == 0) {
            baseSize = anchorRadius;
            bounceSize = anchorRadius;
        }

        // The text is at most 320 dp wide and leaves three spacings on each side; at density 2 on
        // a 1080 px view that is min(984, 640) = 640. The floor of 1 keeps the width positive on
        // very narrow views.
        int textWidth = Math.max(1, Math.min(getWidth() - 6 * spacing, (int) (320 * getResources().getDisplayMetrics().density)));
        titleView = new StaticLayout(balloon.title, titlePaint, textWidth, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
        // A null message is laid out as empty text, so the body still has a height.
        bodyView = new StaticLayout(balloon.message == null ? "" : balloon.message, bodyPaint, textWidth,
                Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
        // Sums the title, a three-spacing gap to the body (matching the translate in onDraw), the
        // body, one spacing above the buttons and one top padding. That is the title and body
        // heights plus five spacings.
        int textHeight = titleView.getHeight() + spacing + spacing * 3 + bodyView.getHeight() + spacing;
        // Buttons are one body line tall plus a spacing above and below.
        int buttonHeight = (int) (bodyPaint.getTextSize() + 2 * spacing);
        int width = textWidth + 2 * spacing;
        int height = textHeight + buttonHeight + 2 * spacing;

        // Centres the balloon on the target, shifts it by offsetX, then clamps it one spacing
        // inside the view. With width 672, view width 1080 and centre 540, left = 204. A balloon
        // wider than the view less two spacings gets left = spacing.
        int left = Math.max(spacing, Math.min(getWidth() - width - spacing, centerX - width / 2 + balloon.offsetX));
        // Position 0 puts the top one spacing below the ring; any other value puts the bottom one
        // spacing above it. offsetY shifts either.
        int top = balloon.position == 0 ? centerY + anchorRadius + spacing + balloon.offsetY
                : centerY - anchorRadius - spacing - height + balloon.offsetY;
        // Clamped like left, so a balloon that would run off the top or bottom is pushed back into
        // view.
        top = Math.max(spacing, Math.min(getHeight() - height - spacing, top));
        contentRect.set(left, top, left + width, top + height);

        int buttonTop = top + textHeight;
        int stopWidth = (int) bodyPaint.measureText(stopLabel) + 2 * spacing;
        int nextWidth = (int) bodyPaint.measureText(nextLabel) + 2 * spacing;
        buttonRect.set(left + spacing, buttonTop, left + spacing + stopWidth, buttonTop + buttonHeight);
        // The second button starts half the first button's width to the right of it.
        secondButtonRect.set(buttonRect.right + stopWidth / 2, buttonTop, buttonRect.right + stopWidth / 2 + nextWidth,
                buttonTop + buttonHeight);
        // A square of side 2*closeRadius in the balloon's top right corner.
        closeRect.set(contentRect.right - 2 * closeRadius, contentRect.top, contentRect.right, contentRect.top + 2 * closeRadius);
        dirtyBounds.set(0, 0, getWidth(), getHeight());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        updateGeometry();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn before the first layout has built the text layouts and anchorPosition.
        if (titleView == null) {
            return;
        }
        Context context = getContext();
        int balloonColor = context.getColor(balloon.balloonColorId);
        // Dims everything beneath with translucent black.
        canvas.drawColor(0xB0000000);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(spacing / 2f);
        paint.setColor(context.getColor(balloon.backgroundColorId));
        canvas.drawCircle(anchorPosition[0], anchorPosition[1], bounceSize, paint);
        // The outer fading ring is drawn only once scaledSize is positive, using fadeAlpha; alpha
        // is set back to opaque after it.
        if (scaledSize > 0) {
            paint.setAlpha(fadeAlpha);
            canvas.drawCircle(anchorPosition[0], anchorPosition[1], scaledSize, paint);
            paint.setAlpha(255);
        }

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(balloonColor);
        canvas.drawRoundRect(new RectF(contentRect), spacing, spacing, paint);

        canvas.save();
        // The text origin is one spacing inside the balloon. The body is then moved down by the
        // title's height and three spacings, as the height in updateGeometry assumes.
        canvas.translate(contentRect.left + spacing, contentRect.top + spacing);
        titleView.draw(canvas);
        canvas.translate(0, titleView.getHeight() + spacing * 3);
        bodyView.draw(canvas);
        canvas.restore();

        // Button outlines use the title text colour.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        paint.setColor(titlePaint.getColor());
        canvas.drawRect(buttonRect, paint);
        canvas.drawRect(secondButtonRect, paint);
        // Ascent is negative, so this baseline centres the text line vertically in the button row;
        // the close mark uses the same rule inside closeRect.
        float baseline = buttonRect.centerY() - (bodyPaint.ascent() + bodyPaint.descent()) / 2;
        canvas.drawText(stopLabel, buttonRect.left + spacing, baseline, bodyPaint);
        canvas.drawText(nextLabel, secondButtonRect.left + spacing, baseline, bodyPaint);
        canvas.drawText("\u00d7", closeRect.centerX() - bodyPaint.measureText("\u00d7") / 2,
                closeRect.centerY() - (bodyPaint.ascent() + bodyPaint.descent()) / 2, bodyPaint);
    }

    /** Removes the balloon from the window. */
    public void hideBalloon(boolean cancelled) {
        // active is cleared even when the view was already removed.
        active = false;
        ViewGroup parent = (ViewGroup) getParent();
        // A second call finds no parent and removes nothing.
        if (parent != null) {
            parent.removeView(this);
        }
    }

    /**
     * The entry point used by GridItemClickCallback.onClosed.
     */
    public void dismiss(boolean cancelled) {
        hideBalloon(cancelled);
    }
}
