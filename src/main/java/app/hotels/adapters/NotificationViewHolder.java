/*
 * Holds one cell of the notification grid for HotelInfoRecyclerAdapter, using the icon grid layout
 * ids. A tap on the card turns into either a not-found toast or a tag click on the hosting
 * HotelInfoHotelNotificationViewActivity. The photo view's tag decides which of the two happens.
 */
package app.hotels.adapters;

import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoHotelNotificationViewActivity;

public final class NotificationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    /**
     * Assigned by whoever binds the holder; onClick sends it as the tag id.
     */
    public int position;
    public final HotelInfoRecyclerAdapter adapter;
    public final ImageView badgeView;
    public final ImageView photoView;
    public NotificationViewHolder(HotelInfoRecyclerAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;

        CardView cardView = (CardView) view.findViewById(R.id.icon_grid_card);
        ImageView photo = (ImageView) view.findViewById(R.id.icon_grid_photo);
        this.photoView = photo;
        TextView captionView = (TextView) view.findViewById(R.id.icon_grid_caption);
        this.badgeView = (ImageView) view.findViewById(R.id.icon_grid_badge);
        View.OnClickListener clickListener = this;
        cardView.setOnClickListener(clickListener);

    }




    @Override
    public final void onClick(View v) {


            // a photo tagged 404 shows a message instead of opening the item
            Object tag = this.photoView.getTag();
            if (tag != null) {
                // Any non-null tag is cast to Integer, so the photo view's tag must be an Integer
                // or null. A null tag goes straight to the normal click.
                Integer integer = (Integer) tag;
                if (integer.intValue() == 404) {
                    HotelInfoHotelNotificationViewActivity activity = (HotelInfoHotelNotificationViewActivity) this.adapter.host;
                    Resources r = activity.getResources();
                    String msg = r.getString(R.string.city_not_found);
                    AGActionBarActivity.showToast(msg);
                    return;
                }
            }


            // The adapter's host must be a HotelInfoHotelNotificationViewActivity. The position is
            // passed as a decimal string, so 5 becomes "5".
            HotelInfoHotelNotificationViewActivity activity = (HotelInfoHotelNotificationViewActivity) this.adapter.host;
            String id = "" + this.position;
            activity.onTagClick(v, id);

    }
}
