/*
 * Looks up and holds the views of one media thumbnail item for HotelImagesAdapter: a container
 * frame, the media image, a name label and a second image. It also keeps a reference to the owning
 * adapter and sets no click handling.
 */
package app.hotels.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.R;

public final class HotelMediaViewHolder extends RecyclerView.ViewHolder {
   public final HotelImagesAdapter owner;
   public final ImageView icon;
   public final RelativeLayout container;
   public final TextView label;
   public final ImageView badge;

   public HotelMediaViewHolder(final HotelImagesAdapter adapter, View itemView) {
      super(itemView);

      this.owner = adapter;

      container = (RelativeLayout) itemView.findViewById(R.id.frame_item_thumb);
      icon = (ImageView) itemView.findViewById(R.id.image_media_item);
      label = (TextView) itemView.findViewById(R.id.label_item_name);
      badge = (ImageView) itemView.findViewById(R.id.image_thumb);

   }

}
