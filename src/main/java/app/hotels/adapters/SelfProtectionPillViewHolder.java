package app.hotels.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoSelfProtectionPillsActivity;
import com.cyrotia.audioguide.ui.activities.hotels.ServiceSection;

/**
 * Holder for one service section pill. A click forwards the section's id to the adapter's
 * activity.
 */
public final class SelfProtectionPillViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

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
        this.card = view.findViewById(2131362127);
        this.nameView = (TextView) view.findViewById(2131363135);
        this.subtitleView = (TextView) view.findViewById(2131363861);
        this.iconView = (ImageView) view.findViewById(2131363297);
        this.editIcon = (ImageView) view.findViewById(2131362339);
        this.counterView = (TextView) view.findViewById(2131361886);
    }
    @Override
    public final void onClick(View v) {

            // item must be assigned before a click arrives. With no activity on the adapter, the
            // click is dropped.
            HotelInfoSelfProtectionPillsActivity pillsActivity = this.adapter.activity;
            if (pillsActivity != null) {
                String id = this.item.id;
                pillsActivity.onTagClick(v, id);
            }

    }

}
