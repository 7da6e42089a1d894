package app.hotels.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Z0_2;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The views are filled in by TrackerVisitAdapter.onCreateViewHolder, not by this constructor.
 * expanded is toggled by TrackerRowClickListener.
 */
public final class TrackerViewHolder extends RecyclerView.ViewHolder implements Z0_2 {
    public ImageView iconView;
    public TextView titleView;
    public TextView subtitleView;
    public LinearLayout footerLayout;
    public boolean expanded;

    public TrackerViewHolder(final View view) {
        super(view);
    }
}
