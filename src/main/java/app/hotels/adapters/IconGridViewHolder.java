/*
 * Holds one cell of an icon grid for ImagesRecyclerAdapter and forwards taps on the cell's card to
 * the adapter's click handler, using the cell's position as the id.
 */
package app.hotels.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import com.cyrotia.audioguide.R;

public final class IconGridViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public final TextView captionView;
    /**
     * Not set here. Whoever binds the holder must assign it, because onClick reports this value.
     */
    public int position;
    public final ImagesRecyclerAdapter owner;
    public final ImageView badgeView;
    public final ImageView photoView;
    public IconGridViewHolder(ImagesRecyclerAdapter owner, View view) {
        super(view);
        this.owner = owner;

        CardView cardView = (CardView) view.findViewById(R.id.icon_grid_card);
        ImageView photo = (ImageView) view.findViewById(R.id.icon_grid_photo);
        this.photoView = photo;
        this.captionView = (TextView) view.findViewById(R.id.icon_grid_caption);
        this.badgeView = (ImageView) view.findViewById(R.id.icon_grid_badge);
        View.OnClickListener clickListener = this;
        // The card must exist in the inflated layout, and only taps on the card are forwarded.
        cardView.setOnClickListener(clickListener);
    }



    @Override
    public final void onClick(View v) {
        // The position becomes a decimal string, so position 3 is sent as "3".
        String id = "" + this.position;
        this.owner.clickHandler.onTagClick(v, id);

    }
}
