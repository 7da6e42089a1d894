/*
 * ScrollView that always names itself as the focused view from findFocus, whichever child actually
 * holds focus.
 */
package com.cyrotia.audioguide.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView {
    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final View findFocus() {
        return this;
    }
}
