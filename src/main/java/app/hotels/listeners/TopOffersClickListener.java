/*
 * Sends a button click to a TopOffersView: mode 0 calls prevButtonClick and any other mode calls
 * nextButtonClick, passing the clicked view on.
 */
package app.hotels.listeners;

import android.view.View;

import com.cyrotia.audioguide.ui.components.hotels.TopOffersView;

public final class TopOffersClickListener implements View.OnClickListener {
    public final int mode;
    public final TopOffersView offersView;

    public TopOffersClickListener(TopOffersView topOffersView, int clickMode){
        this.mode = clickMode;
        this.offersView = topOffersView;
    }

    @Override
    public void onClick(View v)
    {
        switch (this.mode) {
            case 0 -> this.offersView.prevButtonClick(v);
            default -> this.offersView.nextButtonClick(v);
        }
    }
}
