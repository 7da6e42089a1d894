/*
 * Supplies partner offer cards to a RecyclerView; each item is a ParamTriple whose second value is
 * shown as the title and whose third names the image fetched through AppData. The card width is
 * computed once in the constructor from the screen width and AGActionBarActivity.layoutSizeMode.
 * OfferCardViewHolder reads that width, the display metrics and the shared lastClickTime to size
 * cards and to debounce taps. There is one view type, and any exception during binding is logged
 * instead of thrown.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;


import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;

import java.util.ArrayList;
import crashlog.FileLogger;

public final class PartnerOffersAdapter extends RecyclerView.Adapter {
   public final HotelInfoStartPageLoadPartnerActivity activity;
   public final DisplayMetrics metrics;
   /**
    * Milliseconds of the last accepted tap on any card; it starts at 0, so the first tap always
    * passes the two-second check.
    */
   public long lastClickTime;
   public final float itemWidth;
   public final ArrayList items;

   /**
    * activity is kept for the holders, while context is used only for its display metrics; both
    * are the same activity type.
    */
   public PartnerOffersAdapter(HotelInfoStartPageLoadPartnerActivity activity, HotelInfoStartPageLoadPartnerActivity context, ArrayList items) {
      super();
      this.activity = activity;
      this.items = items;
      this.metrics = context.getResources().getDisplayMetrics();
      // Screen width in dp, found by dividing pixels by density.
      float screenWidth = metrics.widthPixels / metrics.density;
      // Subtracts 56 dp in mode 1, 68 dp in mode 2 and 36 dp otherwise, converts back to pixels
      // and takes 66.7%; 1080 px at density 3 in the default mode gives (360 - 36) * 3 = 972 px,
      // times 0.667, which is about 648 px.
      itemWidth = (AGActionBarActivity.layoutSizeMode == 1 ? (screenWidth - 56.0F) * metrics.density : (
              AGActionBarActivity.layoutSizeMode == 2 ? (screenWidth - 68.0F) * metrics.density :
                      (screenWidth - 36.0F) * metrics.density
      )) * 0.667F;
   }

   @Override
   public final int getItemCount() {
      return this.items.size();
   }

   @Override
   public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
      OfferCardViewHolder holder = (OfferCardViewHolder)viewHolder;
      TextView title = holder.title;
      View card = holder.card;
      PartnerOffersAdapter adapter = holder.adapter;
      ImageView image = holder.image;

      try {
         // Items must be ParamTriple; any other type throws here, which the catch below logs,
         // leaving the holder unbound.
         holder.selectedOffer = (ParamTriple)adapter.items.get(position);
         float size;
         // The bottom margin is 18 dp by default, 28 dp in mode 1 and 34 dp in mode 2; mode 2 at
         // density 3 gives 102 px.
         if (AGActionBarActivity.layoutSizeMode == 1) {
            size = 28.0F;
         } else {
            size = 18.0F;
         }

         if (AGActionBarActivity.layoutSizeMode == 2) {
            size = 34.0F;
         }

         ViewGroup.LayoutParams layoutParams = card.getLayoutParams();
         if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams)layoutParams).bottomMargin = (int)(size * adapter.metrics.density);
            card.requestLayout();
         }

         // The image is cleared in three ways first, so a recycled holder does not keep the
         // previous offer's picture when getImageByName returns null.
         image.setImageResource(0);
         image.setImageDrawable(null);
         image.setImageURI(null);
         Drawable imageDrawable = AppData.getInstance().getImageByName(holder.selectedOffer.third, image);
         if (imageDrawable != null) {
            image.setImageDrawable(imageDrawable);
         }

         String selectedHotelName = holder.selectedOffer.second;
         title.setText(selectedHotelName);
         // The title size in sp depends on mode and name length: default mode gives 14 above 22
         // characters, else 18; mode 1 gives 28 above 26, else 34; mode 2 gives 36 above 30, else
         // 40. A 25-character name in mode 1 is shown at 34.
         if (selectedHotelName.length() > 22) {
            size = 14.0F;
         } else {
            size = 18.0F;
         }

         if (AGActionBarActivity.layoutSizeMode == 1) {
            if (selectedHotelName.length() > 26) {
               size = 28.0F;
            } else {
               size = 34.0F;
            }
         }

         if (AGActionBarActivity.layoutSizeMode == 2) {
            if (selectedHotelName.length() > 30) {
               size = 36.0F;
            } else {
               size = 40.0F;
            }
         }

         title.setTextSize(size);
      } catch (Exception e) {
         FileLogger.error("HotelInfoStartPageLoadPartnerActivity", "Exception!!!", e);
      }
   }

   @Override
   public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View view = androidx.recyclerview.widget.ViewHelpers.inflate(parent, R.layout.start_hotel_fragment, parent, false);
      return new OfferCardViewHolder(this, view);
   }

   @Override
   public final int getItemViewType(int position) {
      // Every position uses the single view type 0, matching the one layout inflated in
      // onCreateViewHolder.
      return 0;
   }
}
