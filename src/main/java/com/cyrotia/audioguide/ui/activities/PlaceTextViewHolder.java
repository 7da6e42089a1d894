/*
 * Row holder for POI lists; PoiListAdapter assigns titleView after construction.
 */
package com.cyrotia.audioguide.ui.activities;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class PlaceTextViewHolder extends RecyclerView.ViewHolder {

  public TextView titleView;

  public PlaceTextViewHolder(View v) {
    super(v);
  }
}
