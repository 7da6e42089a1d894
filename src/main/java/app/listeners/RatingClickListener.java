/*
 * Click listener for one star of a RateView. The zero-based index given at construction becomes a
 * one-based rating: 0 sets 1, 1 sets 2, up to 3 sets 4. Any other value, including a negative one,
 * sets 5.
 */
package app.listeners;

import android.view.View;

import com.cyrotia.audioguide.ui.components.RateView;

public final class RatingClickListener implements View.OnClickListener {
    public final RateView ratingView;

    public RatingClickListener(RateView rateView, int rating) {
        this.rating = rating;
        this.ratingView = rateView;
    }

    @Override
    public void onClick(View view) {
        if (this.rating == 0) {
            RateView rateView = this.ratingView;
            rateView.setRating(1);
        } else if (this.rating == 1) {
            RateView rateView2 = this.ratingView;
            rateView2.setRating(2);
        } else if (this.rating == 2) {
            RateView rateView3 = this.ratingView;
            rateView3.setRating(3);
        } else if (this.rating == 3) {
            RateView rateView4 = this.ratingView;
            rateView4.setRating(4);
        } else {
            RateView rateView5 = this.ratingView;
            rateView5.setRating(5);
        }
    }

    /**
     * This is the zero-based star index, assigned in the constructor even though it is declared
     * after onClick.
     */
    public final int rating;
}
