/*
 * Touch handler for the fast map screen whose behaviour depends on mode. Mode 0 opens the first
 * help step on a press. Any other mode animates the view and, on a press, goes back when the
 * screen was opened from a grid, or otherwise navigates to the selected node and falls back to the
 * default node. Both paths return false, so the touch is never consumed here.
 */
package com.cyrotia.audioguide.ui.activities;

import android.view.MotionEvent;
import android.view.View;

import com.cyrotia.mtg.model.hotel.Node;

public final class FastMapTouchListener implements View.OnTouchListener {
    public final int mode;
    public final FastMapActivity activity;

    public FastMapTouchListener(FastMapActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        int action;
        FastMapActivity fastMapActivity = this.activity;
        switch (this.mode) {
            case 0:
                action = motionEvent.getAction();
                // Help starts on the first touch of a gesture. Returning false leaves the event
                // to other handlers.
                if (action == MotionEvent.ACTION_DOWN) {
                    fastMapActivity.showHelpStep(0);
                }
                return false;
            default:
                // The click animation starts on every event that reaches this listener, not only
                // on the press.
                view.startAnimation(AGActionBarActivity.clickAnimation);
                action = motionEvent.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    if (fastMapActivity.getIntent().getBooleanExtra("fromGrid", false)) {
                        fastMapActivity.getOnBackPressedDispatcher().onBackPressed();
                    } else {
                        // When neither node is set, the press does nothing beyond the animation.
                        Node node = fastMapActivity.selectedNode;
                        if (node != null) {
                            fastMapActivity.navigateTo(node);
                        } else {
                            Node defaultNode = fastMapActivity.defaultNode;
                            if (defaultNode != null) {
                                fastMapActivity.navigateTo(defaultNode);
                            }
                        }
                    }
                }
                return false;
        }
    }
}
