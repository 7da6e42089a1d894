/*
 * RecyclerView adapter for POI rows inflated from poi_list_row, using PlaceTextViewHolder as the
 * row holder. The row count follows the items list; maps keyed by id, date and type sit alongside
 * it as public fields.
 */
package com.cyrotia.audioguide.ui.activities;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import com.cyrotia.audioguide.R;

public final class PoiListAdapter extends RecyclerView.Adapter {

  public ArrayList items;
  public HashMap itemsById;
  public HashMap itemsByDate;
  public HashMap itemsByType;
  /** Selection, status and extra data of the rows, by id (the Wi-Fi nets list). */
  public HashMap selectedById;
  public HashMap statusById;
  public HashMap extrasById;

  @Override
  public final int getItemCount() {
    // A null items list shows as an empty list instead of failing.
    if (items == null) {
      return 0;
    }

    return items.size();
  }

  @Override
  public final void onBindViewHolder(RecyclerView.ViewHolder holder, int index) {
    PlaceTextViewHolder textHolder = (PlaceTextViewHolder) holder;

    if (items.get(index) == null) {
      throw null;
    }

    throw new ClassCastException();
  }

  @Override
  public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
    View view = androidx.recyclerview.widget.ViewHelpers.inflate(viewGroup, R.layout.poi_list_row, viewGroup, false);

    PlaceTextViewHolder holder = new PlaceTextViewHolder(view);

    // The title view is stored on the holder so that later binding can reach it without another
    // lookup.
    holder.titleView = view.findViewById(R.id.poi_list_title);

    Button playButton = view.findViewById(R.id.poi_list_play);
    Button pauseButton = view.findViewById(R.id.poi_list_pause);
    Button stopButton = view.findViewById(R.id.poi_list_stop);
    Button checkButton = view.findViewById(R.id.poi_list_check);

    return holder;
  }
}
