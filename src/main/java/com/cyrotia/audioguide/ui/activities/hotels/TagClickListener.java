package com.cyrotia.audioguide.ui.activities.hotels;

import android.view.View;

// Receives clicks on views that carry a string tag
public interface TagClickListener {
    /**
     * Receives the clicked view and its tag, already cast to String.
     */
    void onTagClick(View view, final String filter);
}
