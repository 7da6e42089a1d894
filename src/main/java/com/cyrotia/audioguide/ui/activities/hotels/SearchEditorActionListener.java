/*
 * Starts a POI search on the static grid screen when the keyboard's Done action is pressed in its
 * search field, passing the text view to searchPois. Other editor actions return false and keep
 * their default handling.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

public final class SearchEditorActionListener implements android.widget.TextView.OnEditorActionListener {
    public final HotelInfoPOIStaticGridActivity activity;

    public SearchEditorActionListener(HotelInfoPOIStaticGridActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onEditorAction(TextView textview, int actionId, KeyEvent keyevent) {
        // Returning true consumes the done action so the default handling does not run.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            activity.searchPois(textview);
            return true;
        } else {
            return false;
        }
    }
}
