package com.cyrotia.audioguide.ui.activities.hotels;

import android.view.KeyEvent;
import android.widget.TextView;

public final class SearchEditorActionListener implements android.widget.TextView.OnEditorActionListener {
    public final HotelInfoPOIStaticGridActivity activity;

    public SearchEditorActionListener(HotelInfoPOIStaticGridActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onEditorAction(TextView textview, int i, KeyEvent keyevent) {
        // 6 is EditorInfo.IME_ACTION_DONE; returning true consumes it so the default handling does
        // not run.
        if (i == 6) {
            activity.searchPois(textview);
            return true;
        } else {
            return false;
        }
    }
}
