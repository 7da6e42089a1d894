/*
 * Holds one partner offer card in PartnerOffersAdapter's list and handles taps on it. The card and
 * title heights come from the adapter's itemWidth, and onBindViewHolder fills selectedOffer before
 * any tap can read it. A tap is accepted only if at least two seconds have passed since the last
 * accepted tap on any card of the adapter and the network is available. An accepted tap records
 * the hotel id on HotelInfoStartPageLoadPartnerActivity and shows a two-button dialog about that
 * partner hotel. Without a network, a toast is shown instead.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.dialog.DialogManagerHolder;
import app.listeners.DialogButtonListener;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.DialogChoiceListener;
import app.monitor.AppState;

public final class OfferCardViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
   public final CardView card;
   public final ImageView image;
   public final PartnerOffersAdapter adapter;
   public final TextView title;
   /**
    * Set on each bind. Its first value is used as the hotel id, its second as the hotel name and
    * its third as the image name.
    */
   public ParamTriple selectedOffer;

   public OfferCardViewHolder(PartnerOffersAdapter adapter, View view) {
      super(view);
      this.adapter = adapter;
      this.card = view.findViewById(R.id.offer_card);
      this.image = view.findViewById(R.id.rss_image);
      this.title = view.findViewById(R.id.rss_title);
      // Heights are set once, when the holder is created; an itemWidth of 600 px gives a 600 px
      // card and a 187 px title (600 / 3.2 = 187.5, truncated).
      this.card.getLayoutParams().height = (int)adapter.itemWidth;
      this.title.getLayoutParams().height = (int)(adapter.itemWidth / 3.2F);
      this.card.setOnClickListener(this);
   }

   @Override
   public final void onClick(View view) {
      long now = System.currentTimeMillis();
      PartnerOffersAdapter adapter = this.adapter;
      // ignore repeated taps within two seconds
      if (now - adapter.lastClickTime >= 2000L) {
         // The time is stored on the adapter and only for accepted taps, so one window covers all
         // cards and ignored taps do not extend it.
         adapter.lastClickTime = now;
         if (AppState.isNetworkAvailable()) {
            HotelInfoStartPageLoadPartnerActivity activity = this.adapter.activity;
            String hotelId = this.selectedOffer.first;
            activity.selectedHotelId = hotelId;
            String hotelName = this.selectedOffer.second;
            String cityId = activity.selectedCityId;
            if (AppState.isNetworkAvailable()) {
               String message = activity.getString(R.string.HOTEL_PARTNER_QUESTION, hotelName);
               String webButton = activity.getString(R.string.WEBPAGE_BUTTON);
               String startButton = activity.getString(R.string.HOTEL_START_BUTTON);
               // The choice listener gets the city and hotel ids directly, together with kind 1;
               // the second button's listener is built with kind 22.
               DialogChoiceListener choiceListener = new DialogChoiceListener(activity, cityId, hotelId, 1);
               DialogButtonListener buttonListener = new DialogButtonListener(22);
               Dialog dialog = DialogManagerHolder.instance.createTwoButtonDialog(activity, null, message, webButton, startButton, choiceListener, buttonListener, R.layout.ag_dialog_custom_buttons);
               // Touching outside does not close the dialog, so it stays until one of its buttons
               // or back is used.
               dialog.setCanceledOnTouchOutside(false);
               dialog.show();
            } else {
               AGActionBarActivity.showToast(activity.getString(R.string.ERROR_NO_NETWORK));
            }
         } else {
            AGActionBarActivity.showToast(adapter.activity.getString(R.string.ERROR_NO_NETWORK));
         }

      }
   }
}
