/*
 * Looks up, once per inflated row, the views a service list row needs: its side containers, frame,
 * title and subtitle, marker icon, arrow, badge and card. The adapter then fills and reuses them
 * while binding, so the findViewById calls are not repeated on each bind. The constructor also
 * keeps the owning adapter so click listeners can reach its activity.
 */
package app.hotels.adapters;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import com.cyrotia.audioguide.R;

public final class ServiceViewHolder extends RecyclerView.ViewHolder {
    public final ServiceListAdapter adapter;
    /**
     * Holds the same view as the inherited itemView field and hides it inside this class.
     */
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
        this.leftContainer = (LinearLayout) view.findViewById(R.id.service_left);
        this.rightContainer = (LinearLayout) view.findViewById(R.id.service_right);
        this.frame = (FrameLayout) view.findViewById(R.id.service_frame);
        this.titleView = (TextView) view.findViewById(R.id.service_title);
        this.subtitleView = (TextView) view.findViewById(R.id.service_subtitle);
        this.iconView = (ImageView) view.findViewById(R.id.marker_icon);
        this.arrowView = (ImageView) view.findViewById(R.id.service_arrow);
        this.badgeView = (ImageView) view.findViewById(R.id.service_badge);
        ImageView image = (ImageView) view.findViewById(R.id.service_image);
        ImageView image2 = (ImageView) view.findViewById(R.id.service_image);
        this.model = (CardView) view.findViewById(R.id.service_card);
    }
}
