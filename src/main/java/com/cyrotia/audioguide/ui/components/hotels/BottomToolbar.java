/*
 * A linear layout that inflates the bottom_toolbar layout into itself and adds no behaviour of its
 * own.
 */
package com.cyrotia.audioguide.ui.components.hotels;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.cyrotia.audioguide.R;

public class BottomToolbar extends LinearLayout {

    public BottomToolbar(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.bottom_toolbar, this);

    }
}
