/*
 * Base activity that, when destroyed, walks its content view tree. It detaches drawable callbacks
 * and removes child views so that drawables and views stop referencing each other.
 */
package com.cyrotia.audioguide.ui.activities;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

/**
 * Activity that releases as many views as possible to free memory & avoid leaks
 */
public abstract class ViewReleasingActivity extends LinkNavigationActivity {

    /**
     * setCallback(null) stops a background or ImageView drawable from holding its view as the
     * callback; child views are then released recursively, depth first.
     */
    public static void releaseViewTree(View view) {
        if (view != null) {
            if (view.getBackground() != null) {
                Drawable viewBg = view.getBackground();
                if (viewBg != null)
                    viewBg.setCallback(null);
            }
            if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
                Drawable viewBg = ((ImageView) view).getDrawable();
                if (viewBg != null)
                    viewBg.setCallback(null);
            }
            // AdapterView is skipped because its removeAllViews throws
            // UnsupportedOperationException. Children are released before removeAllViews so the
            // loop still finds them.
            if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    releaseViewTree(((ViewGroup) view).getChildAt(i));
                }
                ((ViewGroup) view).removeAllViews();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Child 0 of android.R.id.content is the layout given to setContentView. With no content
        // set it is null, and releaseViewTree then does nothing.
        ViewGroup viewGroup = findViewById(android.R.id.content);
        View view = viewGroup.getChildAt(0);
        releaseViewTree((ViewGroup) view);
    }
}
