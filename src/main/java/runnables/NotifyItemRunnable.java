package runnables;

import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoStartPageActivity;

/** Redraws the start page's country list after a country was expanded or collapsed. */
public final class NotifyItemRunnable implements Runnable {
    public final int position;
    public final int kind;
    public final HotelInfoStartPageActivity activity;

    public NotifyItemRunnable(int position, int kind, HotelInfoStartPageActivity activity) {
        this.position = position;
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.cityAdapter != null) {
            activity.cityAdapter.notifyDataSetChanged();
        }
    }
}
