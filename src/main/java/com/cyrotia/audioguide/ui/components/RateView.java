/*
 * Five-star rating row that inflates its layout, gives each star a click listener with a 0-based
 * index, and keeps the current rating in a public field. setRating stores the value and tints only
 * the star whose 1-based position equals it, each position with its own colour. Every other star
 * gets the unset colour. A rating of 0, or any value outside 1 to 5, leaves all five stars unset.
 * The stars are looked up only outside the layout editor preview, so setRating needs a real device
 * run.
 */
package com.cyrotia.audioguide.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cyrotia.audioguide.R;

import app.listeners.RatingClickListener;

public class RateView extends LinearLayout {

    public static final int DEFAULT_RATING = 0;
    public int rating = 0;

    public ImageView starOne;
    public ImageView starTwo;
    public ImageView starThree;
    public ImageView starFour;
    public ImageView starFive;


    public RateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_rate, this);

        if (isInEditMode()) return;

        starOne = findViewById(R.id.rate_1);
        starTwo = findViewById(R.id.rate_2);
        starThree = findViewById(R.id.rate_3);
        starFour = findViewById(R.id.rate_4);
        starFive = findViewById(R.id.rate_5);

        // Star indexes go from 0 to 4, one per star, in the order the stars appear.
        starOne.setOnClickListener(new RatingClickListener(this, 0));
        starTwo.setOnClickListener(new RatingClickListener(this, 1));
        starThree.setOnClickListener(new RatingClickListener(this, 2));
        starFour.setOnClickListener(new RatingClickListener(this, 3));
        starFive.setOnClickListener(new RatingClickListener(this, 4));

    }

    public int getRating() {
        return rating;
    }

    /**
     * Only one star is tinted, not every star up to the rating. For example, rating 3 colours just
     * the third star and leaves stars 1, 2, 4 and 5 in the unset colour.
     */
    public void setRating(int rating) {
        this.rating = rating;
        int defaultColor = getResources().getColor(R.color.star_unset_color);

        int colorStar1 = rating == 1 ? getResources().getColor(R.color.star_1_set_color) : defaultColor;
        starOne.setColorFilter(colorStar1);

        int colorStar2 = rating == 2 ? getResources().getColor(R.color.star_2_set_color) : defaultColor;
        starTwo.setColorFilter(colorStar2);

        int colorStar3 = rating == 3 ? getResources().getColor(R.color.star_3_set_color) : defaultColor;
        starThree.setColorFilter(colorStar3);

        int colorStar4 = rating == 4 ? getResources().getColor(R.color.star_4_set_color) : defaultColor;
        starFour.setColorFilter(colorStar4);

        int colorStar5 = rating == 5 ? getResources().getColor(R.color.star_5_set_color) : defaultColor;
        starFive.setColorFilter(colorStar5);
    }
}
