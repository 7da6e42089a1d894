/*
 * Raises a show timeout of exactly 3000 ms to 2,000,000 ms, keeping media controls up far longer;
 * any other timeout passes through unchanged.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.Context;
import android.widget.MediaController;

public final class LongTimeoutMediaController extends MediaController {
   public LongTimeoutMediaController(Context context) {
      super(context);
   }

   @Override
   public final void show(int timeout){
      if(timeout == 3000) {
         timeout = 2000000;
      }
      super.show(timeout);
   }
}
