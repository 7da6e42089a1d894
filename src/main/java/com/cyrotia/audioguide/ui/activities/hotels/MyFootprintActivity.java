/*
 * Shows a menu with three entries (register a visit, my visitors, my visits), each a TextPair
 * whose label is also its click tag, in a single-column list. A tag click opens
 * MyVisitorsActivity, with or without edit mode, or MyVisitsActivity. On first creation it adds a
 * CommonServicesListFragment side panel under tag "777" unless there is no cached services file
 * and no network; after recreation it reattaches the restored fragment. Back closes the side panel
 * first when it is showing.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.CommonServicesListFragment;

import app.monitor.AppState;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class MyFootprintActivity extends AGActionBarActivity implements TagClickListener {

    /**
     * Maps each tag to its TextPair. It is filled in onCreate in step with the adapter's list.
     */
    public final HashMap menuItems = new HashMap();

    @Override
    public final void onTagClick(View view, String tag) {
        // A null view, a null tag or an unknown tag does nothing.
        if (view != null && tag != null) {
            if (tag.equals("register_visit")) {
                openVisitors();
            } else if (tag.equals("my_visitors")) {
                Intent intent = new Intent(this, MyVisitorsActivity.class);
                Bundle bundle = new Bundle();
                // Only "my_visitors" sets edit_mode_key. "register_visit" opens the same activity
                // without extras, so it starts in selection mode.
                bundle.putBoolean("edit_mode_key", true);
                intent.putExtras(bundle);
                startActivity(intent);
            } else if (tag.equals("my_visits")) {
                startActivity(new Intent(this, MyVisitsActivity.class));
            }
        }
    }

    /** Opens the visitors list to pick who takes part in a visit (not in edit mode). */
    public final void openVisitors() {
        startActivity(new Intent(this, MyVisitorsActivity.class));
    }

    public void showHelp(View v){
        return;
    }
    @Override
    public final void onBackPressed() {
        FrameLayout frame = (FrameLayout) findViewById(R.id.hideable_fragment_container);
        // The panel counts as open only when the fragment, its view and the container frame all
        // exist and the view is VISIBLE. Otherwise this is a normal back with a slide transition.
        if (sideFragment == null || sideFragment.getView() == null || sideFragment.getView().getVisibility() != View.VISIBLE || frame == null) {
            super.onBackPressed();
            overridePendingTransition(R.anim.translate_left_to_right_animation, R.anim.translate_right_to_left_animation);
            return;
        }
        hideFragmentPanel();
    }
    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        AGActionBarActivity.displayMetrics = getResources().getDisplayMetrics();
        setContentView(R.layout.activity_common_services);
        // A null bundle means first creation, so a new fragment is added. Otherwise the
        // FragmentManager has restored it, and it is found by tag "777".
        if (bundle == null) {
            String filename = AppState.getStoragePath()+ File.separator + "servicesCache.json";
            File cache = new File(filename);
            // Services are disabled only when the cache file is missing or empty and there is no
            // network. Either a non-empty cache or a connection is enough to add the panel.
            if ((!cache.exists() || cache.length() == 0) && !AppState.isNetworkAvailable()) {
                servicesEnabled = false;
            } else {
                CommonServicesListFragment servicesFragment = new CommonServicesListFragment();
                sideFragment = servicesFragment;
                servicesFragment.parentActivity = this;
                servicesFragment.cacheFile = cache;

                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.add(R.id.hideable_fragment_container,
                        sideFragment, "777");
                ft.commit();
            }
        } else {
            try {
                // If no fragment was added at first creation, the lookup returns null.
                // sideFragment is then null, and the resulting exception on the next line is
                // swallowed.
                CommonServicesListFragment servicesFragment = (CommonServicesListFragment) getSupportFragmentManager().findFragmentByTag("777");
                sideFragment = servicesFragment;
                servicesFragment.parentActivity = this;
            } catch (Exception e) {
            }
        }

        updateToolbarTitle("visits.example");
        // Insertion order here sets display order. The labels must match the tags tested in
        // onTagClick.
        ArrayList arrayList = new ArrayList();
        TextPair textPair = new TextPair();
        textPair.label = "register_visit";
        textPair.value = this.getResources().getString(R.string.mf_register_visit);
        this.menuItems.put(textPair.label, textPair);
        arrayList.add(textPair);
        textPair = new TextPair();
        textPair.label = "my_visitors";
        textPair.value = this.getResources().getString(R.string.mf_visitors);
        this.menuItems.put(textPair.label, textPair);
        arrayList.add(textPair);
        textPair = new TextPair();
        textPair.label = "my_visits";
        textPair.value = this.getResources().getString(R.string.mf_visits);
        this.menuItems.put(textPair.label, textPair);
        arrayList.add(textPair);

        final int textSize = AGActionBarActivity.layoutSizeMode;
        final float availableWidth = this.baseIconSize;
        final float padding = this.basePadding;
        HotelListAdapter hotelListAdapter = new HotelListAdapter(2);
        hotelListAdapter.items = arrayList;
        hotelListAdapter.layoutResId = R.layout.hotelinfo_list_item;
        hotelListAdapter.metrics = getResources().getDisplayMetrics();
        hotelListAdapter.textSize = textSize;
        hotelListAdapter.availableWidth = availableWidth;
        hotelListAdapter.padding = padding;
        // A span count of 1 gives a single column.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 1);
        layoutManager.setSmoothScrollbarEnabled(false);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.listView);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(hotelListAdapter);
    }
}
