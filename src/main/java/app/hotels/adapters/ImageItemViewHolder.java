/*
 * Keeps the owning ImageListAdapter and the title container, icon and title views of one image
 * row. They are found once at creation, so ImageListAdapter and TextSizeFitListener can read them
 * while binding and resizing.
 */
package app.hotels.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.R;

public final class ImageItemViewHolder extends RecyclerView.ViewHolder {

    public final ImageListAdapter adapter;
    public final LinearLayout container;
    public final ImageView imageView;
    public final TextView titleView;

    public ImageItemViewHolder(ImageListAdapter imageListAdapter, View view) {
        super(view);
        adapter = imageListAdapter;
        container = view.findViewById(R.id.title_container);
        imageView = view.findViewById(R.id.marker_icon);
        titleView = view.findViewById(R.id.image_title);
    }
}
