/*
 * Lists special-offer advertisements in a grid. onCreate takes the title from the "activityTitle"
 * extra, or uses the promotions string, and picks the column count from the screen width. It
 * builds the item list with a heading-only placeholder first, followed by every advertisement of
 * type SPE, and gives it to a ContentAdapter. Tag clicks only play the click animation.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;

import advertisements.AdvertisementItem;
import advertisements.AdvertisementManager;
import app.hotels.adapters.ContentAdapter;

import java.util.ArrayList;
import java.util.List;

public class HotelInfoBannersListActivity extends AGActionBarActivity implements TagClickListener {

    public String activityTitle = null;

    public RecyclerView bannerList;
    public int columnCount = 1;

    public ArrayList items;
    public GridLayoutManager gridLayoutManager;

    /* Tag click listener */

    @Override
    public final void onTagClick(final View view, final String tag) {
        view.startAnimation(clickAnimation);
    }

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.anim_out_left_right, R.anim.anim_in_left_right);
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.hotel_info_banners_list);

        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            activityTitle = extras.getString("activityTitle");
        }

        updateToolbarTitle(activityTitle == null ? getResources().getString(R.string.promotions) : activityTitle);

        final DisplayMetrics dm = getResources().getDisplayMetrics();
        final float dpw = dm.widthPixels / dm.density;

        // Thresholds are strict and checked in rising order, so the last one passed wins. 411 dp
        // gives 1 column, 600 gives 2, 1000 gives 3 and 1400 gives 4.
        if (dpw > 500) columnCount = 2;
        if (dpw > 900) columnCount = 3;
        if (dpw > 1300) columnCount = 4;

        /* Items and dummy label */

        items =  new ArrayList();

        // A placeholder item holding only the heading text and priority 1, at position 0 in the
        // list.
        final AdvertisementItem dummyAdvertisement = new AdvertisementItem();
        dummyAdvertisement.title = getResources().getString(R.string.promotions_messages);
        dummyAdvertisement.priority = 1;

        items.add(dummyAdvertisement);

        // only advertisements of type SPE
        AdvertisementManager.getInstance();
        final ArrayList advertisementList = new ArrayList();
        // Items with a null type are skipped and not treated as SPE.
        for (AdvertisementItem advertisementItem : (List<AdvertisementItem>) AdvertisementManager.advertisements) {
            String type = advertisementItem.type;
            if (type != null && type.equals("SPE")) {
                advertisementList.add(advertisementItem);
            }
        }

        items.addAll(advertisementList);

        /* Labels list */

        bannerList = (RecyclerView) findViewById(R.id.gvBannerList);

        gridLayoutManager = new GridLayoutManager(this, columnCount);
        gridLayoutManager.setSpanSizeLookup(new HotelInfoSpanLookup(this, 1));

        bannerList.setLayoutManager(gridLayoutManager);

        /* Adapter */

        ContentAdapter basicAdaptivePoi = new ContentAdapter(items);
        bannerList.setAdapter(basicAdaptivePoi);
    }
}
