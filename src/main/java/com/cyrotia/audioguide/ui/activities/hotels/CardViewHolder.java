/*
 * Holds the views of one card row and turns a tap on the card into a call to the hosting
 * activity's onTagClick with the id that the adapter stores as the card's tag when binding. Clicks
 * are debounced through a timestamp kept on the shared adapter, so a handled tap on any card
 * blocks taps on every card of that adapter for two seconds.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.R;

public final class CardViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
{
  public final HotelListAdapter adapter;
  public final CardView cardView;
  public final ImageView imageView;
  public final TextView titleView;
  public final TextView subtitleView;
  public final TextView detailView;
  public final LinearLayout extraLayout;

  public CardViewHolder(HotelListAdapter adapter, View view)
  {
    super(view);
    this.adapter = adapter;
    cardView = view.findViewById(R.id.item_cardView);
    imageView = view.findViewById(R.id.item_image);
    titleView = view.findViewById(R.id.item_label1);
    subtitleView = view.findViewById(R.id.item_label2);
    detailView = view.findViewById(R.id.item_label3);
    extraLayout = view.findViewById(R.id.item_extra);
    LinearLayout footer = view.findViewById(R.id.item_footer);
  }

  @Override
  public void onClick(View view)
  {
    // Untagged views carry no id to report, so they are dropped before the debounce clock is
    // touched.
    if (view == null || view.getTag() == null)
    {
      return;
    }

    // Ignore clicks that come within 2000 milliseconds of the last handled one
    long currentTime = System.currentTimeMillis();
    final HotelListAdapter dataAdapter = adapter;

    // lastClickTime starts at 0, so a first click passes; with a last click at 10000 ms, one at
    // 11500 is dropped (1500) and one at 12000 is handled, since 2000 is not below the limit.
    if (currentTime - dataAdapter.lastClickTime < 2000)
    {
      return;
    }

    // The timestamp is recorded before the context check, so a click inside any other activity
    // still starts the two-second window.
    dataAdapter.lastClickTime = currentTime;
    Context ctx = view.getContext();

    if (ctx instanceof HotelInfoSelfProtectionMainActivity)
    {
      String id = (String) view.getTag();
      HotelInfoSelfProtectionMainActivity mainActivity = (HotelInfoSelfProtectionMainActivity) ctx;
      mainActivity.onTagClick(view, id);
    }
  }
}
