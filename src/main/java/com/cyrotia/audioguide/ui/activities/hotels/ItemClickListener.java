/*
 * Routes item clicks from several adapter views by clickKind, casting owner to the type each kind
 * needs. Kind 0 opens HotelInfoOfferActivity for the tapped SpecialOffer. Kind 1 hands the tapped
 * DropdownPopup item to that popup's listener. Kind 2 reports the tapped room item and its
 * on-screen rectangle to a GuidePopup callback and shows or hides its hint. Any other kind flips
 * the selected flag of a child image in the grid, redraws the grid and dismisses the popup through
 * its callback.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import app.hotels.listeners.DropdownPopup;
import app.hotels.listeners.GuidePopup;
import app.hotels.listeners.ItemGridAdapter;
import popups.ItemSelectedListener;
import app.hotels.listeners.ListItem;
import app.hotels.listeners.PopupCallback;
import app.hotels.listeners.ViewHolder2;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.SpecialOffer;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;

public final class ItemClickListener implements AdapterView.OnItemClickListener {
   public final int clickKind;
   /**
    * owner must fit clickKind: a HotelInfoOffersListActivity for 0, a DropdownPopup for 1, a
    * GuidePopup for 2 and an ItemGridAdapter otherwise; a mismatch throws ClassCastException.
    */
   public final Object owner;

   public ItemClickListener(Object owner, int kind) {
      this.clickKind = kind;
      this.owner = owner;
   }

   @Override
    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
      switch (this.clickKind) {
      case 0: {
         view.startAnimation(AGActionBarActivity.clickAnimation);
         SpecialOffer specialOffer = (SpecialOffer) adapterView.getItemAtPosition(position);
         HotelInfoOffersListActivity activity = (HotelInfoOffersListActivity)this.owner;
         Intent intent = new Intent(activity, HotelInfoOfferActivity.class);
         Bundle bundle = new Bundle();
         // The offer is sent as a Parcelable under the key "specialOffer", which the started
         // activity has to read under the same key.
         bundle.putParcelable("specialOffer", specialOffer);
         intent.putExtras(bundle);
         activity.startActivity(intent);
         // Called right after startActivity so the fade-in and exit-to-left animations apply to
         // this transition.
         activity.overridePendingTransition(R.anim.fade_in, R.anim.exit_to_left);
         return;
      }
      case 1: {
         DropdownPopup popup = (DropdownPopup) this.owner;
         ItemSelectedListener listener = popup.listener;
         // Without a listener the click has no effect.
         if (listener != null) {
            listener.onItemSelected((ListItem) popup.items.get(position));
            return;
         }

         return;
      }
      case 2: {
         GuidePopup popup = (GuidePopup) this.owner;
         int[] location = new int[2];
         view.getLocationOnScreen(location);
         int left = location[0];
         int top = location[1];
         int width = view.getWidth();
         int y = location[1];
         int height = view.getHeight();
         // The rectangle is in screen coordinates; a view at (100, 400) sized 200 by 50 gives
         // Rect(100, 400, 300, 450).
         Rect rect = new Rect(left, top, width + left, y + height);
         PopupCallback callback = popup.listener;
         if(callback != null) {
            callback.onItemRect((ListItem)popup.roomList.get(position), rect);
         }

         // The hint depends only on whether itemsById holds any entry, not on the tapped item.
         if(popup.itemsById.size() > 0) {
            popup.hintView.setVisibility(View.VISIBLE);
         } else {
            popup.hintView.setVisibility(View.GONE);
         }
         return;
      }
      default: {
         // The row's tag must be a ViewHolder2 whose subtitle is a key in popup.itemsById; the
         // parent item found there holds the tapped child at the same index in its images list.
         ViewHolder2 viewHolder = (ViewHolder2)view.getTag();
         int[] xy = new int[2];
         view.getLocationOnScreen(xy);
         GuidePopup popup = ((ItemGridAdapter)this.owner).popup;
         // toggle the selection of the tapped child item
         if(((ListItem) ((ListItem) popup.itemsById.get(viewHolder.subtitle)).images.get(position)).selected) {
            ((ListItem) ((ListItem) popup.itemsById.get(viewHolder.subtitle)).images.get(position)).selected = false;
         } else {
            ((ListItem) ((ListItem) popup.itemsById.get(viewHolder.subtitle)).images.get(position)).selected = true;
         }

         int x = xy[0];
         int y = xy[1];
         int width = view.getWidth();
         int top = xy[1];
         int height = view.getHeight();
         new Rect(x, y, x + width, top + height);
         popup.gridAdapter.notifyDataSetChanged();
         // The grid adapter is notified and attached to the list view again so the changed
         // selection is redrawn.
         popup.listView.setAdapter(popup.gridAdapter);

         PopupCallback callback = popup.listener;
         if(callback != null) {
            callback.dismiss();
         }

         return;
      }
      }
   }
}
