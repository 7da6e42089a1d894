/*
 * Binds one row of the pill list and opens a follow-up screen when the row is tapped. Rows of view
 * type 1 get no views or click listener, so their view fields stay null. A tap on any other row
 * opens the pill editor when the row's pill has an id, and otherwise opens the self-protection
 * settings topic with a localized title.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import crashlog.FileLogger;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.hotels.adapters.HotelInfoAdapter;
import com.cyrotia.audioguide.R;

public final class PillViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
{
  public final HotelInfoAdapter holder;
  /**
   * Not set by the constructor; a click while it is null throws inside the try block and is only
   * logged.
   */
  public PillItem pill;
  public TextView titleView;
  public TextView subtitleView;
  public TextView detailView;
  public LinearLayout pillLayout;
  public LinearLayout extraLayout;
  public ImageView iconView;
  public ImageView arrowView;

  public PillViewHolder(final HotelInfoAdapter holder, View view, int viewType)
  {
    super(view);
    this.holder = holder;

    if (viewType == 1)
    {
      return;
    }

    pillLayout = view.findViewById(R.id.item_cardView);
    titleView = view.findViewById(R.id.item_label1);
    subtitleView = view.findViewById(R.id.item_label2);
    detailView = view.findViewById(R.id.item_label3);
    extraLayout = view.findViewById(R.id.item_container);
    iconView = view.findViewById(R.id.item_icon);
    arrowView = view.findViewById(R.id.leftArrowView);
    pillLayout.setOnClickListener(this);
  }

  @Override
  public void onClick(View view)
  {
    try
    {
      String pillId = pill.pillId;

      // A null or empty pillId sends the tap to the settings topic instead of the editor.
      if (pillId != null && !pillId.isEmpty())
      {
        // The adapter's host builds the intent and its resource starts it; both are cast to
        // HotelInfoSelfProtectionActivity, and a failed cast is caught and logged with the other
        // errors.
        final Intent intent = new Intent((HotelInfoSelfProtectionActivity) holder.host, HotelInfoSelfProtectionPillEditActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("pillId", pill.pillId);
        intent.putExtras(bundle);
        ((HotelInfoSelfProtectionActivity) holder.resource).startActivity(intent);
      }
      else
      {
        final Intent intent = new Intent((HotelInfoSelfProtectionActivity) holder.host, HotelInfoSelfProtectionActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("topic", "settings");
        HotelInfoSelfProtectionActivity resource = (HotelInfoSelfProtectionActivity) holder.resource;
        bundle.putString("title", resource.getResources().getString(R.string.pill_self_protection));
        intent.putExtras(bundle);
        resource.startActivity(intent);
      }
    }
    catch (Exception e)
    {
      FileLogger.error("HotelInfoSelfProtectionActivity", "Exception!!!", e);
    }
  }
}
