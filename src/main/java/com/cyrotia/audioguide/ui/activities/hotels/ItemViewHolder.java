/*
 * Holds the views for one hotel list row. Type 1 rows have only a header title; every other type
 * has a card with an icon, texts and a container. Clicks are throttled through the adapter's
 * shared lastClickTime and passed on as the view's tag to HotelInfoStartHealthActivity.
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

public final class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public final HotelListAdapter adapter;
    public final TextView headerText;

    public CardView cardView;
    public ImageView iconView;

    public TextView titleView;
    public TextView subtitleView;
    public TextView detailView;
    public LinearLayout container;

    public ItemViewHolder(HotelListAdapter adapter, View v, int typeId) {
        super(v);
        this.adapter = adapter;
        // Only type 1 binds headerText. For every other type headerText is null and the card
        // fields are filled.
        if (typeId == 1) {
            headerText = (TextView) v.findViewById(R.id.header_title);
        } else {
            headerText = null;
            cardView = (CardView) v.findViewById(R.id.card_view);
            iconView = (ImageView) v.findViewById(R.id.image_view);

            titleView = (TextView) v.findViewById(R.id.title);
            subtitleView = (TextView) v.findViewById(R.id.subtitle);
            detailView = (TextView) v.findViewById(R.id.detail);
            container = v.findViewById(R.id.container);

            LinearLayout linearLayout = (LinearLayout) v.findViewById(R.id.row_layer);
            LinearLayout soldLay = (LinearLayout) v.findViewById(R.id.veil_image_view);
        }
    }

    @Override
    public final void onClick(View v) {
        if (v != null && v.getTag() != null) {

            long now = System.currentTimeMillis();
            HotelListAdapter a = adapter;
            // The timestamp lives on the adapter, so the 2000 ms window covers all of its rows. It
            // moves only on accepted clicks: clicks at 0 and 2100 ms are handled, but one at 1500
            // ms is dropped.
            if (now - a.lastClickTime < 2000) {
                return;
            }
            a.lastClickTime = now;

            Context context = v.getContext();
            // The click is forwarded only when the view's context is that activity. The tag must
            // be a String, or the cast throws.
            if (context instanceof HotelInfoStartHealthActivity) {
                ((HotelInfoStartHealthActivity)context).onTagClick(v, (String) v.getTag());
            }
        }
    }
}
