package app.hotels.adapters;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.model.VisitInfo;

/**
 * Holds the views of one visit row. It has no click handling, and visitInfo is not set here.
 */
public final class VisitInfoViewHolder extends RecyclerView.ViewHolder
{
    public final TrackerVisitAdapter adapter;
    public final TextView nameView;
    public final TextView dateView;
    public final TextView durationView;
    public final View rootView;

    public VisitInfo visitInfo;

    public VisitInfoViewHolder(TrackerVisitAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
        this.rootView = itemView.findViewById(2131362127);
        dateView = (TextView) itemView.findViewById(2131362327);
        nameView = (TextView) itemView.findViewById(2131363453);
        durationView = (TextView) itemView.findViewById(2131364000);
    }
}
