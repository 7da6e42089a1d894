/*
 * Holds the header views of a hotel info list and forwards taps on the header box to the hosting
 * start-page activity. The constructor stores the adapter and then looks up the header views from
 * the inflated item view. When listMode is 2 it returns before the lookup, so every view field
 * stays null, including header. onClick casts the adapter's host to HotelInfoStartPageActivity and
 * passes it the tapped view and that view's tag as a String.
 */
package app.hotels.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoStartPageActivity;

import app.adapters.ClickRouter;
import app.listeners.CountryRecord;

public final class HotelHeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
   public final HotelInfoAdapter adapter;
   public CountryRecord controller;
   public LinearLayout header;
   /**
    * Built with this holder and code 3, but no view in this class is given this router.
    */
   public final ClickRouter clickListener = new ClickRouter(this, 3);
   public LinearLayout actionRow;
   public HorizontalScrollView scroller;
   public LinearLayout contentRow;
   public ImageView flag;
   public TextView footerText;
   public LinearLayout infoRow;
   public LinearLayout photosRow;
   public ImageView photo;
   public LinearLayout topRow;
   public TextView titleText;
   public LayoutInflater inflater;

   public HotelHeaderViewHolder(final HotelInfoAdapter adapter, View itemView, int listMode) {
      super(itemView);

      this.adapter = adapter;
      // list mode 2 has no header views to bind
      if (listMode == 2) {
         // Returning here leaves every view field null, so code using this holder must handle
         // listMode 2 before touching them.
         return;
      }
      header = (LinearLayout) itemView.findViewById(R.id.box_items_header);
      topRow = (LinearLayout) itemView.findViewById(R.id.box_header_main);
      titleText = (TextView) itemView.findViewById(R.id.text_header_title);

      contentRow = (LinearLayout) itemView.findViewById(R.id.box_page_title);
      actionRow = (LinearLayout) itemView.findViewById(R.id.box_header_action);
      footerText = (TextView) itemView.findViewById(R.id.text_header_footer);
      scroller = (HorizontalScrollView) itemView.findViewById(R.id.scroll_viewport);
      photosRow = (LinearLayout) itemView.findViewById(R.id.box_viewport);
      infoRow = (LinearLayout) itemView.findViewById(R.id.box_items);
      photo = (ImageView) itemView.findViewById(R.id.image_page_cover);
      flag = (ImageView) itemView.findViewById(R.id.page_logo);

      // Only the header box is wired to onClick; no other view gets a listener here.
      this.header.setOnClickListener(this);
   }

   @Override
   public void onClick(View view) {
      // The host must be a HotelInfoStartPageActivity or null, or the cast throws; a null host
      // makes the tap do nothing.
      HotelInfoStartPageActivity host = (HotelInfoStartPageActivity) adapter.host;
      if (host != null) {
         // The view's tag must be a String or null, or the cast throws.
         host.onTagClick(view, (String) view.getTag());
      }
   }
}
