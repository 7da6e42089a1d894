/*
 * Holds the views of one partner row in a recycler list and passes card taps to the host activity.
 * For view types other than 1, the constructor looks up the row's cards and texts and registers
 * the holder as the card's click listener. A tap then reports the row's city id to onTagClick when
 * the host is a HotelInfoStartPageLoadPartnerActivity.
 */
package app.hotels.adapters;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.places.City;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoStartPageLoadPartnerActivity;

public final class PartnerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public final HotelInfoRecyclerAdapter adapter;
    public CardView clickableCard;
    public TextView footerText;
    public TextView detailText;
    public CardView headerCard;
    public LinearLayout footerLayout;

    /**
     * Must be set before the card is tapped, because onClick reads city.getId().
     */
    public City city;


    public PartnerViewHolder(HotelInfoRecyclerAdapter adapter, View partnerView, int viewType) {
        super(partnerView);
        this.adapter = adapter;
        // For view type 1, every view field stays null and no listener is set, so those rows do
        // not react to taps.
        if (viewType == 1) {
        } else {
            clickableCard = (CardView) partnerView.findViewById(R.id.card_view);
            headerCard = (CardView) partnerView.findViewById(R.id.partner_row_header_card);
            LinearLayout headerLayout = (LinearLayout) partnerView.findViewById(R.id.partner_row_header);
            TextView headerText2 = (TextView) partnerView.findViewById(R.id.partner_row_header_text2);
            footerLayout = (LinearLayout) partnerView.findViewById(R.id.partner_row_footer);
            footerText = (TextView) partnerView.findViewById(R.id.partner_row_footer_text);
            TextView headerText = (TextView) partnerView.findViewById(R.id.partner_row_header_text);
            detailText = (TextView) partnerView.findViewById(R.id.partner_row_detail_text);
            clickableCard.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
            Context ctx = v.getContext();
            // Taps in any other context are ignored.
            if (ctx instanceof HotelInfoStartPageLoadPartnerActivity) {
                ((HotelInfoStartPageLoadPartnerActivity)ctx).onTagClick(v,city.getId());
            }
    }
}
