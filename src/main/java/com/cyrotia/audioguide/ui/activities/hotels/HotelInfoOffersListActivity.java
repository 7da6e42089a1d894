/*
 * Lists the special offers held by AppData under a header that states how many there are. The list
 * is loaded once in onCreate. It is handed to OffersAdapter both as the adapter's offers field and
 * through addAll. Item clicks go to an ItemClickListener built with this activity and 0.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.SpecialOffer;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;

import app.adapters.OffersAdapter;

import java.util.List;

public class HotelInfoOffersListActivity extends AGActionBarActivity{

    /*-------( Activity members )-----*/
    public List offers;
    public ListView offersListView;
    public OffersAdapter offersAdapter;

    /*-------( Activity overrides )-----*/
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotels_offers_screen);

        /*-------( set toolbar title )-----*/
        updateToolbarTitle(getResources().getString(R.string.app_menu_hotel_offers_header));

        List<SpecialOffer> specialOffers = AppData.getInstance().getSpecialOffers();
        offers = specialOffers;

        // Stays 0 when AppData returns null or an empty list, so the header count reads 0.
        int count = 0;

        if(specialOffers != null && !specialOffers.isEmpty()){
            count = offers.size();
        }

        offersListView = (ListView) findViewById(R.id.listOffers);
        offersListView.setOnItemClickListener(new ItemClickListener(this, 0));
        offersAdapter = new OffersAdapter(this, R.layout.item_list_offer, R.id.listClickOffers);
        // Sets context and offers directly on the adapter, in addition to the constructor
        // arguments.
        offersAdapter.context = this;
        offersAdapter.offers = offers;

        offersAdapter.addAll(offers);

        LayoutInflater inflater = getLayoutInflater();
        View header = inflater.inflate(R.layout.item_list_header_offers_screen_header,(ViewGroup) findViewById(R.id.offerListHeader));

        TextView headerTitle = (TextView) header.findViewById(R.id.headerTitle);
        headerTitle.setText(getString(R.string.special_offers_above_list, count + ""));
        TextView headerInfo = (TextView) header.findViewById(R.id.headerInfo);
        headerInfo.setText(R.string.special_offers_info);

        // Added before setAdapter, which older ListView versions require. False makes the header
        // unselectable, and because it holds position 0, item positions passed to the click
        // listener are one higher than the adapter's indices.
        offersListView.addHeaderView(header, null, false);
        offersListView.setAdapter(offersAdapter);
    }

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
        // Slides out to the right on back, matching the other hotel offer screens.
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
    }


}
