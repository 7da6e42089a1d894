/*
 * Global-layout listener with two behaviours, chosen by which constructor was used. Kind 0
 * unregisters itself on the first layout pass and then calls the LayoutOffsetCalculator once. Kind
 * 1 stays registered and, on every pass, sizes the WebActivity's container and web view to the
 * observed view's height minus a density-scaled icon size and the toolbar height.
 */
package com.cyrotia.audioguide.ui.activities;

import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.cyrotia.audioguide2.R;

public final class LayoutAdjustListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final int kind;
    /**
     * Holds either a LayoutOffsetCalculator (kind 0) or a WebActivity (kind 1) and is cast back
     * according to kind.
     */
    public final Object target;
    public final View view;

    public LayoutAdjustListener(RelativeLayout viewContainer, LayoutOffsetCalculator offsetCalculator) {
        this.kind = 0;
        this.view = viewContainer;
        this.target = offsetCalculator;
    }

    public LayoutAdjustListener(WebActivity parentActivity, View mainContainerView) {
        this.kind = 1;
        this.target = parentActivity;
        this.view = mainContainerView;
    }

    @Override
    public final void onGlobalLayout() {
            switch (this.kind) {
                case 0:
                    // Removing the listener before invoking makes the calculation run only once,
                    // even if invoke triggers another layout.
                    this.view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    ((LayoutOffsetCalculator)this.target).invoke();
                    return;

                default:
                    // both views get the view's height minus the scaled offset and the toolbar height
                    WebActivity activity = (WebActivity)this.target;
                    // Density turns the dp-style baseIconSize into pixels; getDimension already
                    // returns pixels for the toolbar height.
                    DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
                    // Example: a view 2000 px high, baseIconSize 40 at density 2.5 (100 px) and a 150
                    // px toolbar gives 1750 px.
                    int height = (this.view.getHeight() - ((int)(AGActionBarActivity.baseIconSize * displayMetrics.density))) - ((int)activity.getResources().getDimension(R.dimen.toolbar_height));
                    // Both views share this one params object.
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
                    // Centers the shortened views horizontally inside their FrameLayout parent.
                    params.gravity = Gravity.CENTER_HORIZONTAL;
                    
                    activity.container.setLayoutParams(params);
                    activity.webView.setLayoutParams(params);
                    return;
            }
        }
}
