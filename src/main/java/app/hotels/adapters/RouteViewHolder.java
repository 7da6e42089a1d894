/*
 * Holds the views of one route row and performs route selection for RouteClickListener. Both
 * selection methods redraw the whole list and pass the choice to the view's context, which must
 * implement TagClickListener. The choice is sent as a string tag: "0" for the default route, and
 * position + 1 for any other row.
 */
package app.hotels.adapters;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.ui.activities.hotels.TagClickListener;

public final class RouteViewHolder extends RecyclerView.ViewHolder {
   public final RouteListAdapter adapter;
   public final LinearLayout buttonsRow;
   public final Button detailButton;
   public final View itemRoot;
   public final ImageView coverImage;
   public final Button mapButton;
   public final Button startButton;
   public final ImageView iconImage;
   public final ImageView prevImage;
   public final ImageView nextImage;
   public final ImageView doneImage;
   public final TextView titleLabel;
   public final TextView descriptionLabel;

   public RouteViewHolder(final RouteListAdapter adapter, View itemView) {
      super(itemView);
      this.adapter = adapter;
      // itemRoot is the row view itself; the adapter sets its height to collapse or expand the
      // row.
      this.itemRoot = itemView;
      this.titleLabel = (TextView) itemView.findViewById(R.id.text_route_title);
      this.descriptionLabel = (TextView) itemView.findViewById(R.id.text_route_description);
      this.iconImage = (ImageView) itemView.findViewById(R.id.image_route_icon);
      this.buttonsRow = (LinearLayout) itemView.findViewById(R.id.box_route_buttons);
      this.detailButton = (Button) itemView.findViewById(R.id.button_route_id);
      this.coverImage = (ImageView) itemView.findViewById(R.id.image_route_cover);
      this.mapButton = (Button) itemView.findViewById(R.id.button_route_map);
      this.startButton = (Button) itemView.findViewById(R.id.button_route_start);
      this.prevImage = (ImageView) itemView.findViewById(R.id.image_route_prev);
      this.nextImage = (ImageView) itemView.findViewById(R.id.image_route_next);
      this.doneImage = (ImageView) itemView.findViewById(R.id.image_route_done);
   }

   /**
    * Stores id 0 in AppData, so no row counts as current at the next bind, then reports tag "0"
    * and rebinds every row.
    */
   public void selectDefaultRoute(View view) {
      Context context = view.getContext();
      AppData.getInstance().setSelectedRouteId(0);
      ((TagClickListener) context).onTagClick(view, "0");
      adapter.notifyDataSetChanged();

   }

   /**
    * Unlike selectDefaultRoute, this does not store a route id itself; it only sends the one-based
    * tag, e.g. "3" for position 2.
    */
   public void selectRoute(final int position, View view) {
      Context context = view.getContext();
      // select route if not active route
      adapter.notifyDataSetChanged();
      ((TagClickListener) context).onTagClick(view, "" + (position + 1));
   }
}
