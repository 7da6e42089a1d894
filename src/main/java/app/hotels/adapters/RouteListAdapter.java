/*
 * Shows the routes list, with at most one row expanded at a time. onBindViewHolder fills the title
 * and summary from HTML and resolves a photo name through the app data container. It then switches
 * the row between collapsed and expanded views based on selectedPosition and records the bound
 * expanded row in activePosition. Each position is compared with AppData's selected route id minus
 * one to mark the current route, and the row gets RouteClickListener, PositionClickListener and
 * ClickRouter handlers that lead back to RouteViewHolder and the hosting context. routes must be
 * set before the list is laid out.
 */
package app.hotels.adapters;

import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.json.AppDataContainer;
import com.cyrotia.mtg.model.mobile.Route;

import app.adapters.ClickRouter;
import crashlog.FileLogger;

import java.util.ArrayList;
import java.util.Map;

public final class RouteListAdapter extends RecyclerView.Adapter<RouteViewHolder> {
   /**
    * Position of the last expanded row that was bound; RouteClickListener redraws it when another
    * row is expanded.
    */
   public int activePosition = 0;
   public ArrayList routes;
   /**
    * The expanded row; -1 means none, and the initial 0 expands the first row.
    */
   public int selectedPosition = 0;

   @Override
   public RouteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View itemView = androidx.recyclerview.widget.ViewHelpers.inflate(parent, R.layout.item_route, parent, false);
      return new RouteViewHolder(this, itemView);
   }

   @Override
   public void onBindViewHolder(RouteViewHolder holder, int position) {
      // get the location
      Route item = (Route) this.routes.get(position);
      String summary = item.getSummary();
      TextView descriptionLabel = holder.descriptionLabel;
      // A null summary leaves whatever text the label already holds.
      if (summary != null) {
         descriptionLabel.setText(Html.fromHtml(item.getSummary()));
      }
      String imageName;
      // The free_walk route uses its first photo entry directly as the image name, so its photo
      // array must be non-null and non-empty.
      if (item.getId().equals("free_walk")) {
         imageName = item.getPhoto()[0];
      } else {
         // Other routes need the container: the tablet photo name is looked up first in
         // hotelMediaUrls and then in cityMediaUrls, and the name becomes that base plus the photo
         // name. Example: "a_mobile.jpg" becomes "a_tablet.jpg", and if hotelMediaUrls maps it to
         // base B the name is B + "a_tablet.jpg".
         AppDataContainer container = AppData.getInstance().getContainer();
         if (container != null) {
            try {
               String photo;
               if (item.getPhoto() != null) {
                  photo = item.getPhoto()[0];
               } else {
                  photo = null;
               }
               if (photo != null) {
                  // prefer the tablet variant of the photo
                  String tabletPhoto = photo.replace("mobile", "tablet").replace("thumb", "tablet");
                  Map<String, String> hotelMediaUrls = container.hotelMediaUrls;
                  if (hotelMediaUrls != null && hotelMediaUrls.containsKey(tabletPhoto)) {
                     imageName = (String) container.hotelMediaUrls.get(tabletPhoto) + tabletPhoto;
                  } else {
                     Map<String, String> cityMediaUrls = container.cityMediaUrls;
                     if (cityMediaUrls != null && cityMediaUrls.containsKey(tabletPhoto)) {
                        imageName = (String) container.cityMediaUrls.get(tabletPhoto) + tabletPhoto;
                     } else {
                        imageName = null;
                     }
                  }
               } else {
                  imageName = null;
               }
            } catch (Exception e) {
               // Any failure while resolving the photo leaves the row without an image.
               FileLogger.error("HotelInfoRouteListMapAdapter", "Exception!!!", e);
               imageName = null;
            }
         } else {
            imageName = null;
         }
      }
      ImageView iconImage = holder.iconImage;
      ImageView coverImage = holder.coverImage;
      // With no image name, both image views are cleared.
      if (imageName != null) {
         // The cover and the icon load the same image name.
         coverImage.setImageDrawable(AppData.getInstance().getImageByName(imageName, coverImage));
         iconImage.setImageDrawable(AppData.getInstance().getImageByName(imageName, iconImage));
      } else {
         coverImage.setImageDrawable(null);
         iconImage.setImageDrawable(null);
      }
      RouteListAdapter adapter = holder.adapter;
      boolean expanded = position == adapter.selectedPosition;
      if (item.getName() != null) {
         Spanned name = Html.fromHtml(item.getName());
         TextView titleLabel = holder.titleLabel;
         // Collapsed titles are clipped to one line, and expanded titles show every line.
         if (!expanded) {
            titleLabel.setMaxLines(1);
         } else {
            titleLabel.setMaxLines(Integer.MAX_VALUE);
         }
         titleLabel.setText(name);
      }
      // The stored route id is one-based, so id 3 marks position 2 as current, and id 0 (the
      // default route) matches no row.
      boolean current = position == AppData.getInstance().getSelectedRouteId() - 1;
      coverImage.setVisibility(expanded ? View.GONE : View.VISIBLE);
      iconImage.setVisibility(expanded ? View.VISIBLE : View.GONE);
      descriptionLabel.setVisibility(expanded ? View.VISIBLE : View.GONE);
      holder.buttonsRow.setVisibility(expanded ? View.VISIBLE : View.GONE);
      ImageView prevImage = holder.prevImage;
      prevImage.setVisibility(expanded ? View.GONE : View.VISIBLE);
      ImageView nextImage = holder.nextImage;
      nextImage.setVisibility(expanded ? View.VISIBLE : View.GONE);
      holder.doneImage.setVisibility(expanded ? View.VISIBLE : View.GONE);
      holder.itemView.setActivated(expanded);
      View itemRoot = holder.itemRoot;
      if (expanded) {
         // Recorded so that the next expand or collapse can redraw this row.
         adapter.activePosition = position;
         itemRoot.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
      } else {
         // A collapsed row has the fixed route_item_height; an expanded row wraps its content.
         itemRoot.getLayoutParams().height = (int) itemRoot.getResources().getDimension(R.dimen.route_item_height);
      }
      holder.mapButton.setVisibility(View.GONE);
      // This replaces the arrow visibility set from expanded above. On the current route, prev
      // stays invisible (keeping its space) and next is gone; on other rows both show.
      prevImage.setVisibility(current ? View.INVISIBLE : View.VISIBLE);
      nextImage.setVisibility(current ? View.GONE : View.VISIBLE);
      prevImage.setImageResource(R.drawable.ic_route_arrow);
      nextImage.setImageResource(R.drawable.ic_route_arrow);
      // The arrows use actions 0 and 1 with current. The row tap uses action 2 with expanded, so
      // tapping the expanded row collapses it.
      prevImage.setOnClickListener(new RouteClickListener(holder, current, position, 0));
      nextImage.setOnClickListener(new RouteClickListener(holder, current, position, 1));
      holder.itemView.setOnClickListener(new RouteClickListener(holder, expanded, position, 2));
      // The detail button reports position + 1 as its tag.
      holder.detailButton.setOnClickListener(new PositionClickListener(position));
      // The start button goes through a ClickRouter with code 1 and this holder.
      holder.startButton.setOnClickListener(new ClickRouter(holder, 1));
   }

   @Override
   public int getItemCount() {
      return routes.size();
   }
}
