/*
 * Compound view that inflates a picture card layout into itself and exposes the card, image, title
 * and two info containers as public fields for callers to fill. In the layout editor preview, the
 * constructor stops right after inflating, so those fields stay null there. hide takes the view
 * out of layout with GONE instead of just making it invisible.
 */
package com.cyrotia.audioguide.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.cyrotia.audioguide.R;

public class PoiPictureView extends LinearLayout {

    public ImageView pictureView;
    public CardView card;
    public LinearLayout secondContainer;
    public LinearLayout firstContainer;
    public TextView titleView;

    public PoiPictureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_poi_picture, this);

        if (isInEditMode()) return;

        card = findViewById(R.id.poiPictureCard);
        pictureView = findViewById(R.id.poiPicture);
        titleView = findViewById(R.id.poiPictureTitle);
        firstContainer = findViewById(R.id.firstContainerInfo);
        secondContainer = findViewById(R.id.secondContainerInfo);
    }

    public final void hide() {
        setVisibility(GONE);
    }
}
