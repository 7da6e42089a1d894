/*
 * Holds the views of one footprint card in a RecyclerView list and forwards clicks on tagged
 * views, as the view and its String tag, to MyFootprintActivity.onTagClick. A two-second debounce
 * is kept on the owning HotelListAdapter.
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

public final class FootprintViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

    /**
     * Owns lastClickTime, which every holder of this adapter shares, so the debounce spans all
     * cards.
     */
    public final HotelListAdapter adapter;

    public final CardView cardView;
    public final ImageView imageView;
    public final TextView titleView;
    public final TextView subtitleView;
    public final TextView footerView;
    public final LinearLayout container;

    public FootprintViewHolder(HotelListAdapter adapter, View itemView) {
        super(itemView);

        this.adapter   = adapter;
        this.cardView  = ( CardView ) itemView.findViewById( R.id.card_view );
        this.imageView = ( ImageView ) itemView.findViewById( R.id.intro_menu_card_image );
        this.titleView = (TextView ) itemView.findViewById( R.id.image_title );
        this.subtitleView = (TextView ) itemView.findViewById( R.id.footprint_subtitle );
        this.footerView = (TextView ) itemView.findViewById( R.id.footprint_footer );
        this.container = (LinearLayout ) itemView.findViewById( R.id.footprint_container );
        LinearLayout tagBox = itemView.findViewById( R.id.footprint_tags );
    }

    @Override
    public void onClick(View v) {
        // Untagged views are ignored; a tag must be a String, or the cast below throws.
        if( v != null && v.getTag() != null ) {
            long now = System.currentTimeMillis();

            // e.g. an accepted click at 10000 ms and the next at 11500 ms: 1500 < 2000, so it is
            // dropped and lastClickTime is unchanged; a click at 12100 ms passes.
            if (now - this.adapter.lastClickTime < 2000){
                return; // debounce: ignore rapid (<2s) repeated clicks
            }


            this.adapter.lastClickTime = now;


            Context context = v.getContext();
            if( context instanceof MyFootprintActivity ) {
                ((MyFootprintActivity)context).onTagClick( v, (String)v.getTag() );
            }
        }
    }
}
