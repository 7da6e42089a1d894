/*
 * On click, opens image info for the stored url in the host view holder's activity through
 * ImageInfoAndTabHelpers.showImageInfo. Every clickKind value takes this same action.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.view.View;

public final class ImageLoadClickListener implements View.OnClickListener {
   public final int clickKind;
   public final HotelInfoPoiViewHolder host;
   /**
    * The url is passed unchanged to showImageInfo.
    */
   public final String url;

   public ImageLoadClickListener(HotelInfoPoiViewHolder host, String url, int kind) {
      this.clickKind = kind;
      this.host = host;
      this.url = url;
   }

   @Override
   public final void onClick(View view) {
      switch (clickKind) {
      case 0:
         com.bumptech.glide.ImageInfoAndTabHelpers.showImageInfo(this.host.activity, this.url);
         return;
      default:
         com.bumptech.glide.ImageInfoAndTabHelpers.showImageInfo(this.host.activity, this.url);
         return;
      }
   }
}
