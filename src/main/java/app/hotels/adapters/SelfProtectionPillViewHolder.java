/*
 * Holds the views of one service pill row for PillsRecyclerAdapter. A tap is reported to the
 * adapter's HotelInfoSelfProtectionPillsActivity along with the id of the bound ServiceSection.
 */
package app.hotels.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoSelfProtectionPillsActivity;
import com.cyrotia.audioguide.ui.activities.hotels.ServiceSection;

public final class SelfProtectionPillViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    /**
     * Set when the row is bound. onClick reads its id whenever the adapter has an activity, so the
     * row must be bound before it is tapped.
     */
    public ServiceSection item;
    public final TextView counterView;
    public final TextView nameView;
    public final TextView subtitleView;
    public final ImageView iconView;
    public final ImageView editIcon;
    public final View card;
    public final PillsRecyclerAdapter adapter;
    public SelfProtectionPillViewHolder(PillsRecyclerAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;
        this.card = view.findViewById(R.id.card_view);
        this.nameView = (TextView) view.findViewById(R.id.item_name);
        this.subtitleView = (TextView) view.findViewById(R.id.item_subtitle);
        this.iconView = (ImageView) view.findViewById(R.id.item_icon);
        this.editIcon = (ImageView) view.findViewById(R.id.item_edit);
        this.counterView = (TextView) view.findViewById(R.id.item_counter);
    }
    @Override
    public final void onClick(View v) {

            HotelInfoSelfProtectionPillsActivity pillsActivity = this.adapter.activity;
            // When the adapter has no activity, the tap is ignored.
            if (pillsActivity != null) {
                String id = this.item.id;
                pillsActivity.onTagClick(v, id);
            }

    }

}
