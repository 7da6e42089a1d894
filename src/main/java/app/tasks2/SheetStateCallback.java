package app.tasks2;

import android.view.View;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

/**
 * A sliding panel listener told only when the panel comes to rest expanded or collapsed.
 */
public interface SheetStateCallback extends SlidingUpPanelLayout.PanelSlideListener {

    void expand();

    void collapse();

    @Override
    default void onPanelSlide(View panel, float slideOffset) {
    }

    @Override
    default void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
        if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
            expand();
        } else if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
            collapse();
        }
    }
}
