/*
 * Builds a start screen that lists tappable entries and routes each tap to a web page or another
 * screen. On first creation it adds a side services fragment, but only if there is a cached
 * services file or a network connection; after recreation it looks the fragment up again. Entries
 * are created in onCreate, stored by key in itemsByKey and handed to a one-column grid adapter.
 * Their labels are the same strings onTagClick compares against. Back first closes a visible side
 * panel before leaving the screen.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import app.prefs.PreferenceStore;
import app.monitor.AppState;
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

import util.StringUtils;
import app.util.AppUtils2;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Activity for showing hotel info start screen
 */
public class HotelInfoStartHealthActivity extends AGActionBarActivity implements TagClickListener {
    public final HashMap itemsByKey = new HashMap<>();

    /**
     * Does nothing if either argument is null or the tag matches no branch. External links open
     * through ACTION_VIEW with a push-left animation. Internal screens start without an animation
     * override.
     */
    @Override
    public final void onTagClick(View view, String tag) {
        if(view != null && tag != null) {
            if(tag.equals("mytrace")) {
            } else if(tag.equals("site")) {
                // The current language code is appended as the last path segment, so the link
                // changes with the app language.
                String url = "https://www.clinic.example/" + PreferenceStore.instance.getCurrentLanguage();
                Intent intent = new Intent(Intent.ACTION_VIEW, AppUtils2.parseUri(url));
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            } else if(tag.equals("mysafety")) {
                Intent intent = new Intent(this, HotelInfoSelfProtectionMainActivity.class);
                startActivity(intent);
            } else if(tag.equals("myfootprint")) {
                Intent intent = new Intent(this, MyFootprintActivity.class);
                startActivity(intent);
            } else if(tag.equals("covid")) {
                String url;
                // The language is read twice. For example, "ru" selects the first link, "de"
                // overwrites the default with its own link, and any other code such as "fr" keeps
                // the default.
                if(PreferenceStore.instance.getCurrentLanguage().equals("ru"))
                    url = "https://newtimes.ru/articles/detail/193555";
                else
                    url = "https://www.mittellaendische.ch/covid-19-analysen-von-example-author/covid-19-englische-version";
                if(PreferenceStore.instance.getCurrentLanguage().equals("de"))
                    url = "https://www.mittellaendische.ch/covid-19-analysen-von-example-author/covid-19-update-von-example-author/";
                Intent intent = new Intent(Intent.ACTION_VIEW, AppUtils2.parseUri(url));
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        }
    }

    @Override
    public final void onBackPressed() {
        FrameLayout frameLayout = (FrameLayout)findViewById(R.id.sidefragment_holder);
        // The panel is only closed when the fragment exists, its view has been created and is
        // visible, and the holder layout is present. Otherwise back leaves the activity with a
        // slide-right animation.
        if(sideFragment != null && sideFragment.getView() != null && sideFragment.getView().getVisibility() == View.VISIBLE && frameLayout != null) {
            hideFragmentPanel();
        } else {
            super.onBackPressed();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        displayMetrics = getResources().getDisplayMetrics();
        setContentView(R.layout.activity_hotels_info_start);
        if(bundle == null) {
            // The cache path is the app storage path, then a separator, then the cache file name.
            File file = new File(StringUtils.joinPath(new StringBuilder().append(AppState.getStoragePath()), File.separator, "servicesCache.json"));
            // Services are disabled only when the cache is missing or empty and there is also no
            // network. A zero-length cache while offline disables them; a non-empty cache or an
            // available network creates the fragment.
            if((!file.exists() || file.length() == 0L) && !AppState.isNetworkAvailable()) {
                servicesEnabled = false;
            } else {
                sideFragment = new CommonServicesListFragment();
                ((CommonServicesListFragment)sideFragment).parentActivity = this;
                ((CommonServicesListFragment)sideFragment).cacheFile = file;
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction beginTransaction = StringUtils.beginTransaction(fragmentManager, fragmentManager);
                // Tag "777" is the key used to find this fragment again after the activity is
                // recreated.
                beginTransaction.add(R.id.sidefragment_holder, sideFragment, "777");
                beginTransaction.commit();
            }
        } else {
            // After recreation the fragment manager restores the fragment itself, so only its
            // back-reference to this activity is reset here. Failures in the lookup, cast or
            // assignment are caught.
            try {
                sideFragment = (CommonServicesListFragment)getSupportFragmentManager().findFragmentByTag("777");
                ((CommonServicesListFragment)sideFragment).parentActivity = this;
            } catch (Exception ignored) {
            }
        }

        updateToolbarTitle(getResources().getString(R.string.closer_to_the_guest));
        // List order is header, site, self-protection, then COVID; only the items added to
        // arrayList are displayed.
        ArrayList arrayList = new ArrayList<>();
        LabelEntry item = new LabelEntry();
        // The header entry carries no label, so a tap on it would not match any branch in
        // onTagClick.
        item.count = 1;
        itemsByKey.put("header", item);
        arrayList.add(item);
        LabelEntry item2 = new LabelEntry();
        item2.label = "site";
        item2.text = getResources().getString(R.string.special_offers);
        itemsByKey.put("site", item2);
        arrayList.add(item2);
        // registered for lookup only, not shown in the list
        LabelEntry item3 = new LabelEntry();
        item3.label = "mytrace";
        item3.text = getResources().getString(R.string.mytraces_menu);
        itemsByKey.put("mytrace", item3);
        LabelEntry safetyItem = new LabelEntry();
        safetyItem.label = "mysafety";
        safetyItem.text = getResources().getString(R.string.self_protection);
        itemsByKey.put("mysafety", safetyItem);
        arrayList.add(safetyItem);
        LabelEntry covidItem = new LabelEntry();
        covidItem.label = "covid";
        covidItem.text = "COVID-19";
        itemsByKey.put("covid", covidItem);
        arrayList.add(covidItem);
        // Layout values from the base activity are copied into the adapter fields before the
        // adapter is attached.
        int i = AGActionBarActivity.layoutSizeMode;
        float f = baseIconSize;
        float f2 = this.basePadding;
        int displayColumns = 1;
        HotelListAdapter tagListAdapter = new HotelListAdapter(displayColumns);
        tagListAdapter.items = arrayList;
        tagListAdapter.layoutResId = R.layout.hotels_tag_card;
        tagListAdapter.metrics = getResources().getDisplayMetrics();
        HotelListAdapter tagListAdapter2 = tagListAdapter;
        tagListAdapter2.textSize = i;
        tagListAdapter2.availableWidth = f;
        tagListAdapter2.padding = f2;
        // The column count matches the adapter's, so the grid lays the cards out as a single
        // vertical column.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, displayColumns);
        gridLayoutManager.setSmoothScrollbarEnabled(false);
        RecyclerView recyclerView = findViewById(R.id.lstFavorites);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(tagListAdapter);
    }

    @Override
    public final void onDestroy() {
        // Saves this screen's identifier as the last page every time the activity is destroyed,
        // including recreation after a configuration change.
        super.onDestroy();
        PreferenceStore.instance.setLastPageId("class:.hotels.HotelInfoStartHealthActivity");
    }
}
