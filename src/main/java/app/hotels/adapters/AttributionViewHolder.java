/*
 * Holds the views of one attribution row for HotelImagesAdapter in mode 0. They are looked up once
 * when the holder is built, so binding can reach the container, title and thumbnail without
 * searching the layout again.
 */
package app.hotels.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.R;

public final class AttributionViewHolder extends RecyclerView.ViewHolder {

    public final HotelImagesAdapter adapter;
    public final LinearLayout container;
    public final TextView titleView;
    public final ImageView imageView;

    public AttributionViewHolder(HotelImagesAdapter imagesAdapter, View view) {
        super(view);
        adapter = imagesAdapter;
        container = view.findViewById(R.id.mainContainer);
        titleView = view.findViewById(R.id.textView);
        imageView = view.findViewById(R.id.imageView);
    }
}
