package app.hotels.adapters;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Holds the views of one service row. adapter gives click listeners a route to the list's
 * activity.
 */
public final class ServiceViewHolder extends RecyclerView.ViewHolder {
    public final ServiceListAdapter adapter;
    public final View itemView;
    public final LinearLayout leftContainer;
    public final LinearLayout rightContainer;
    public final FrameLayout frame;
    public final TextView titleView;
    public final TextView subtitleView;
    public final ImageView iconView;
    public final ImageView arrowView;
    public final ImageView badgeView;
    public final CardView model;

    public ServiceViewHolder(ServiceListAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;
        this.itemView = view;
        // Each view is looked up once here, so binding needs no further tree searches.
        this.leftContainer = (LinearLayout) view.findViewById(2131362987);
        this.rightContainer = (LinearLayout) view.findViewById(2131362583);
        this.frame = (FrameLayout) view.findViewById(2131363424);
        this.titleView = (TextView) view.findViewById(2131363581);
        this.subtitleView = (TextView) view.findViewById(2131363576);
        this.iconView = (ImageView) view.findViewById(2131362774);
        this.arrowView = (ImageView) view.findViewById(2131363577);
        this.badgeView = (ImageView) view.findViewById(2131363414);
        ImageView image = (ImageView) view.findViewById(2131362172);
        ImageView image2 = (ImageView) view.findViewById(2131362172);
        this.model = (CardView) view.findViewById(2131362569);
    }
}
