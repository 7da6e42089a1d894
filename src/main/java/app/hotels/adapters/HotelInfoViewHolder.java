/*
 * Binds one hotel service card and reacts to taps on the whole card. The constructor looks up the
 * card views, gives the card a top margin of adapter.sizeClass pixels, and routes taps on the
 * booking row through a ClickRouter with code 2. On a tap, onClick reads the HotelServiceItem at
 * the holder's adapter position. If the layout has a link icon and the item has a non-empty url,
 * it opens that url, or shows a toast when there is no network. Otherwise it steps the item's
 * weatherType to a new value and has the adapter redraw that row.
 */
package app.hotels.adapters;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.WebActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelServiceItem;

import app.adapters.ClickRouter;
import app.monitor.AppState;
import app.util.AppUtils2;

import java.util.ArrayList;

public final class HotelInfoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
   public final HotelInfoAdapter adapter;
   public final TextView addressText;
   public final LinearLayout bookingRow;
   public final TextView bookingText;
   public final CardView card;
   public final ImageView callIcon;
   public final TextView descriptionText;
   public final TextView distanceText;
   public final TextView emailText;
   public final LinearLayout emailRow;
   public final ImageView favoriteIcon;
   public final TextView hoursText;
   public final ImageView linkIcon;
   public final ImageView mapIcon;
   public final TextView nameText;
   public final TextView phoneText;
   public final LinearLayout phoneRow;
   public final TextView ratingText;
   public final ImageView ratingIcon;
   public final ImageView photo;
   public final TextView priceText;
   public final ImageView shareIcon;
   public final TextView websiteText;
   public final LinearLayout websiteRow;

   public HotelInfoViewHolder(final HotelInfoAdapter adapter, View itemView) {
      super(itemView);

      // The listener is set before adapter is assigned below; this works because clicks are
      // delivered only after construction, when adapter is set.
      itemView.setOnClickListener(this);
      ViewGroup.MarginLayoutParams params;
      card = (CardView) itemView.findViewById(R.id.card_info);
      // These new params replace the card's inflated ones: full width, height wrapping the
      // content, and only a top margin.
      params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);

      params.setMargins(0, adapter.sizeClass, 0, 0);
      card.setLayoutParams(params);
      phoneRow = (LinearLayout) itemView.findViewById(R.id.box_phone);
      emailRow = (LinearLayout) itemView.findViewById(R.id.box_email);
      websiteRow = (LinearLayout) itemView.findViewById(R.id.box_website);

      nameText = (TextView) itemView.findViewById(R.id.text_name);
      ratingText = (TextView) itemView.findViewById(R.id.text_item_rating);
      ratingIcon = (ImageView) itemView.findViewById(R.id.image_rating_star);
      priceText = (TextView) itemView.findViewById(R.id.text_item_price);
      distanceText = (TextView) itemView.findViewById(R.id.text_item_distance);
      photo = (ImageView) itemView.findViewById(R.id.image_item_photo);

      addressText = (TextView) itemView.findViewById(R.id.text_description);
      phoneText = (TextView) itemView.findViewById(R.id.text_phone);
      emailText = (TextView) itemView.findViewById(R.id.text_email);
      websiteText = (TextView) itemView.findViewById(R.id.text_website);
      hoursText = (TextView) itemView.findViewById(R.id.text_hours);
      descriptionText = (TextView) itemView.findViewById(R.id.text_item_description);


      linkIcon = (ImageView) itemView.findViewById(R.id.icon_link);
      shareIcon = (ImageView) itemView.findViewById(R.id.icon_share);
      callIcon = (ImageView) itemView.findViewById(R.id.icon_call);
      mapIcon = (ImageView) itemView.findViewById(R.id.icon_map);
      favoriteIcon = (ImageView) itemView.findViewById(R.id.icon_favorite);

      bookingText = (TextView) itemView.findViewById(R.id.text_booking_online);
      bookingRow = (LinearLayout) itemView.findViewById(R.id.box_booking_online);
      // Some item layouts have no booking row, hence the null check.
      if (bookingRow != null) {
         bookingRow.setOnClickListener(new ClickRouter(this, 2));
      }

      this.adapter = adapter;
   }

   @Override
   public void onClick(View view) {
      // NO_POSITION means the row is no longer bound to an item (removed or pending a data
      // change), so the tap is ignored.
      int position = this.getAdapterPosition();
      if (position == RecyclerView.NO_POSITION) {
         return;
      }
      // A missing link icon or a null or empty url sends the tap to the weatherType branch below
      // instead of opening anything.
      if (this.linkIcon != null && ((HotelServiceItem) ((ArrayList) this.adapter.items).get(position)).url != null && !((HotelServiceItem) ((ArrayList) this.adapter.items).get(position)).url.isEmpty()) {
         if (!AppState.isNetworkAvailable()) {
            // With no network, only a toast is shown, using the adapter's static weatherActivity
            // for resources.
            AGActionBarActivity.showToast(HotelInfoAdapter.weatherActivity.getResources().getString(R.string.no_network));
         } else {
            Intent intent;
            // AppData decides per url: the in-app WebActivity gets the url under "key_url", and
            // anything else becomes an ACTION_VIEW intent that another app handles.
            if (AppData.useEmbededBrowser(((HotelServiceItem) ((ArrayList) this.adapter.items).get(position)).url)) {
               intent = new Intent(HotelInfoAdapter.weatherActivity, WebActivity.class);
               intent.putExtra("key_url", ((HotelServiceItem) ((ArrayList) this.adapter.items).get(position)).url);
            } else {
               intent = new Intent("android.intent.action.VIEW", AppUtils2.parseUri(((HotelServiceItem) ((ArrayList) this.adapter.items).get(position)).url));
            }

            HotelInfoAdapter.weatherActivity.startActivity(intent);
            // Called right after startActivity so that this launch uses the search-result enter
            // and exit animations.
            HotelInfoAdapter.weatherActivity.overridePendingTransition(R.anim.search_result_enter, R.anim.search_result_exit);
         }
      } else {
         // Cycle: 100–119 minus 50 gives 50–69, 50–69 becomes 1, 1 becomes position+50, and
         // anything else becomes 0. Example at position 3: 105 becomes 55, then 1, then 53, then
         // 1. At position 25, 1 becomes 75, which falls outside every range and so becomes 0, and
         // then stays 0.
         int type = ((HotelServiceItem) ((ArrayList) this.adapter.items).get(position)).weatherType;
         if (type < 100 || type >= 120) {
            if (type < 50 || type >= 70) {
               if (type == 1) {
                  type = position + 50;
               } else {
                  type = 0;
               }
            } else {
               type = 1;
            }
         } else {
            type -= 50;
         }

         ((HotelServiceItem) ((ArrayList) this.adapter.items).get(position)).weatherType = type;
         // Only this row is rebound, so its card can show the new type.
         this.adapter.notifyItemChanged(position);
      }
   }
}
