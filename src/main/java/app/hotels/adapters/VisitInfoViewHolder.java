/*
 * Holds the views of one visit row in a tracker list. The constructor looks up the card root and
 * the name, date and duration text views once. visitInfo is not set here.
 */
package app.hotels.adapters;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.R;
import com.cyrotia.model.VisitInfo;

public final class VisitInfoViewHolder extends RecyclerView.ViewHolder
{
    public final TrackerVisitAdapter adapter;
    public final TextView nameView;
    public final TextView dateView;
    public final TextView durationView;
    public final View rootView;

    /**
     * Stays null until code outside the constructor assigns it.
     */
    public VisitInfo visitInfo;

    public VisitInfoViewHolder(TrackerVisitAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
        this.rootView = itemView.findViewById(R.id.card_view);
        dateView = (TextView) itemView.findViewById(R.id.date);
        nameView = (TextView) itemView.findViewById(R.id.visit_name);
        durationView = (TextView) itemView.findViewById(R.id.visit_visitors);
    }
}
