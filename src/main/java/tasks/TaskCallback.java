package tasks;

import android.view.View;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

/**
 * A sliding panel listener (RoutePoiPanel registers PanelLayoutListener on its panel) with a
 * success and a failure callback: the panel coming to rest shown is a success, hidden a failure.
 */
public interface TaskCallback extends SlidingUpPanelLayout.PanelSlideListener {

    void onSuccess();

    void onFailure();

    @Override
    default void onPanelSlide(View panel, float slideOffset) {
    }

    @Override
    default void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
        if (newState == SlidingUpPanelLayout.PanelState.HIDDEN) {
            onFailure();
        } else if (newState != SlidingUpPanelLayout.PanelState.DRAGGING) {
            onSuccess();
        }
    }
}
