/*
 * Shows labelled images, each with a thumbnail and a title, for a FastMapActivity; its fields are
 * filled from outside, and images must be set before the count is asked. Each bind wires the row's
 * click to a ClickHandler and its title to a TextSizeFitListener.
 */
package app.hotels.adapters;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.clicks.ClickHandler;
import app.listeners.TagSelectListener;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.ui.activities.FastMapActivity;
import com.cyrotia.mtg.model.mobile.ILabelledImage;

import java.util.ArrayList;

public final class ImageListAdapter extends RecyclerView.Adapter {

    public ArrayList images;
    public TagSelectListener data;
    public FastMapActivity activity;
    public int mode;
    public float density;

    @Override
    public final int getItemCount() {
        return images.size();
    }

    @Override
    public final int getItemViewType(int position) {
        return 0;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ImageItemViewHolder holder = (ImageItemViewHolder) viewHolder;
        ILabelledImage labelledImage = (ILabelledImage) images.get(position);
        if (labelledImage != null) {
            View view = holder.container;
            if (view == null) {
                return;
            }
            ImageListAdapter adapter = holder.adapter;
            // Side padding is twice the density, truncated to whole pixels; a density of 2.75
            // gives 5 px.
            int density = (int) (adapter.density * 2.0f);
            view.setPadding(density, 0, density, 0);
            // An entry with this id uses the built-in comment icon instead of a loaded thumbnail.
            boolean areEqual = labelledImage.getId().equals("userThisDayComments");
            ImageView imageView = holder.imageView;
            if (areEqual) {
                imageView.setImageResource(R.drawable.comment);
            } else {
                // Tablet and mobile names both map to the thumbnail name, so x-tablet.png and
                // x-mobile.png both load x-thumb.png.
                imageView.setImageDrawable(AppData.getInstance().getImageByName(labelledImage.getImg().replace("-tablet.png", "-thumb.png").replace("-mobile.png", "-thumb.png"), holder.imageView, adapter.activity, (Drawable) null, true));
            }
            holder.titleView.setText(labelledImage.getName());
            // The size is reset on each bind, so a recycled row does not keep a size fitted to an
            // earlier title; mode 2 starts at 18 instead of 14.
            holder.titleView.setTextSize(14.0f);
            if (adapter.mode == 2) {
                holder.titleView.setTextSize(18.0f);
            }
            holder.titleView.addOnLayoutChangeListener(new TextSizeFitListener(holder, 0));
            view.setOnClickListener(new ClickHandler(1, holder, labelledImage));
            return;
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new ImageItemViewHolder(this, androidx.recyclerview.widget.ViewHelpers.inflate(viewGroup, R.layout.row_hotel_image, viewGroup, false));
    }
}
