/*
 * On click, marks the host view holder's HotelInfoPOIActivity as paused and opens its image view
 * at the stored position through HotelInfoPOIActivity.openImages. Every clickKind value does the
 * same.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.view.View;

public final class PoiClickListener implements View.OnClickListener {
   public final int clickKind;
   public final HotelInfoPoiViewHolder host;
   /**
    * Fixed when the listener is built; it is the index handed to openImages.
    */
   public final int position;

   public PoiClickListener(HotelInfoPoiViewHolder host, int position, int kind) {
      this.clickKind = kind;
      this.host = host;
      this.position = position;
   }

   @Override
   public final void onClick(View view) {
      switch (clickKind) {
      case 0:
         // The flag is set before openImages runs, so it is already true during that call.
         host.activity.paused = true;
         HotelInfoPOIActivity.openImages(host.activity, this.position);
         return;
      case 1:
         host.activity.paused = true;
         HotelInfoPOIActivity.openImages(host.activity, this.position);
         return;
      default:
         host.activity.paused = true;
         HotelInfoPOIActivity.openImages(host.activity, this.position);
         return;
      }
   }
}
