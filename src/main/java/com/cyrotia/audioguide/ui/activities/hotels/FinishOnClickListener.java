/*
 * Dialog button listener that dismisses the dialog and then finishes the given multi-city
 * activity. Every action value, whether 0, 1 or anything else, takes the same two steps, so the
 * action passed to the constructor does not change the outcome.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.DialogInterface;

public final class FinishOnClickListener implements DialogInterface.OnClickListener {
   public final HotelInfoStartPageLoadMultiCityActivity activity;
   public final int action;

   public FinishOnClickListener(HotelInfoStartPageLoadMultiCityActivity activity, int action) {
      this.action = action;
      this.activity = activity;
   }

   public final void onClick(DialogInterface dialog, int which) {
       switch (action) {
           case 0 :
               dialog.dismiss();
               this.activity.finish();
               return;
           case 1 :
               dialog.dismiss();
               this.activity.finish();
               return;
           default :
               dialog.dismiss();
               this.activity.finish();
       }
   }


}
