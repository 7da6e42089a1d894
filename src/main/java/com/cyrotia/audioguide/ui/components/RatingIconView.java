/*
 * Shows one tinted icon for a rating from 1 to 5, and hides itself for any other value. The
 * constructor inflates the layout into this LinearLayout and finds the icon. setRating then picks
 * the drawable and tint for that rating.
 */
package com.cyrotia.audioguide.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cyrotia.audioguide.R;

/**
 * An inline custom view that draws an icon indicating rating.
 *
 */
public class RatingIconView extends LinearLayout {

    /**
     * Holds the last value passed to setRating. It stays 0 until then, so getRating returns 0 for
     * a view that was never set.
     */
    public int rating = 0;
    /**
     * Stays null in the layout editor, because the constructor returns before the lookup.
     */
    public ImageView ratingIcon;


    public RatingIconView(final Context context, final AttributeSet attrs) {
        super(context, attrs);


        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.rating_icon_view, this);

        // In the layout editor only the inflated layout is drawn, and no child views are looked
        // up.
        if (isInEditMode()) {
            return;
        }
        // get the rating icon view
        ratingIcon = (ImageView) findViewById(R.id.rating_icon);


    }


    public int getRating() {
        return rating;
    }

    public void setRating(int qual) {
        this.rating = qual;
        // Hiding first means any value outside 1..5, such as 0 or 6, leaves the view GONE. Only a
        // matching case makes it VISIBLE again.
        setVisibility(GONE);
        switch (rating) {
            case 1:
                setVisibility(VISIBLE);
                // Each rating pairs a color with a drawable by number: rating 3 tints with
                // colorRating3 and shows rating_3.
                ratingIcon.setColorFilter(getResources().getColor(R.color.colorRating1));
                ratingIcon.setImageResource(R.drawable.rating_1);
                break;
            case 2:
                setVisibility(VISIBLE);
                ratingIcon.setColorFilter(getResources().getColor(R.color.colorRating2));
                ratingIcon.setImageResource(R.drawable.rating_2);
                break;
            case 3:
                setVisibility(VISIBLE);
                ratingIcon.setColorFilter(getResources().getColor(R.color.colorRating3));
                ratingIcon.setImageResource(R.drawable.rating_3);
                break;
            case 4:
                setVisibility(VISIBLE);
                ratingIcon.setColorFilter(getResources().getColor(R.color.colorRating4));
                ratingIcon.setImageResource(R.drawable.rating_4);
                break;
            case 5:
                setVisibility(VISIBLE);
                ratingIcon.setColorFilter(getResources().getColor(R.color.colorRating5));
                ratingIcon.setImageResource(R.drawable.rating_5);
                break;
        }
    }
}
