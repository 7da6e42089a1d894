package com.cyrotia.audioguide.ui.adapters.hotels;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * A card image that can cast a drop shadow; the cards turn it off.
 */
public class RoundedImageView extends AppCompatImageView {

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDropShadow(boolean dropShadow) {
        setElevation(dropShadow ? 4 * getResources().getDisplayMetrics().density : 0);
    }
}
