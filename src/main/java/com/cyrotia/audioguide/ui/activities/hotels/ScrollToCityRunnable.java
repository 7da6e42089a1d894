package com.cyrotia.audioguide.ui.activities.hotels;

import android.os.Handler;

import androidx.recyclerview.widget.RecyclerView;

import app.hotels.adapters.HotelHeaderViewHolder;

/**
 * In list mode, after the list was scrolled to the stored city's country row, scrolls that row's
 * city strip to the city (the strip's cities have equal widths) and starts the scroll hint. The
 * row is looked up again every 100 ms until it is bound, for as long as the orientation stays.
 */
public final class ScrollToCityRunnable implements Runnable {
    public final HotelInfoStartPageActivity activity;
    public final int cityIndex;
    public final int countryIndex;
    public final int orientation;
    public final int citiesCount;
    public final Handler handler;

    public ScrollToCityRunnable(HotelInfoStartPageActivity activity, int cityIndex, int countryIndex, int orientation, int citiesCount, Handler handler) {
        this.activity = activity;
        this.cityIndex = cityIndex;
        this.countryIndex = countryIndex;
        this.orientation = orientation;
        this.citiesCount = citiesCount;
        this.handler = handler;
    }

    @Override
    public void run() {
        RecyclerView list = activity.recyclerView;
        if (list == null || activity.isFinishing() || activity.getResources().getConfiguration().orientation != orientation) {
            return;
        }
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(countryIndex);
        if (!(holder instanceof HotelHeaderViewHolder)) {
            handler.postDelayed(this, 100L);
            return;
        }
        HotelHeaderViewHolder row = (HotelHeaderViewHolder) holder;
        if (row.scroller != null && row.scroller.getChildCount() > 0 && citiesCount > 0) {
            int cityWidth = row.scroller.getChildAt(0).getWidth() / citiesCount;
            row.scroller.scrollTo(cityWidth * cityIndex, 0);
        }
        activity.startScrollHint();
    }
}
