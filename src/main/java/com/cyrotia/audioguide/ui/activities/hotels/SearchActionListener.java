/*
 * Editor handler for the services screen's search field: in both modes, the keyboard's search
 * action calls searchPois with the field and returns true to consume it, while other actions
 * return false.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

public final class SearchActionListener implements TextView.OnEditorActionListener {

    public final int mode;

    public final HotelInfoServicesActivity activity;

    public SearchActionListener(HotelInfoServicesActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        switch (mode) {
            case 0: {
                boolean handled;
                // Only the IME search action is matched; keyEvent is ignored, so a hardware Enter
                // that arrives with another actionId is not handled here.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    this.activity.searchPois(textView);
                    handled = true;
                } else {
                    // Returning false leaves the action to the framework's default handling, such
                    // as moving focus or closing the keyboard.
                    handled = false;
                }
                return handled;
            }
            default: {
                boolean handled;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    this.activity.searchPois(textView);
                    handled = true;
                } else {
                    handled = false;
                }
                return handled;
            }
        }
    }
}
