/*
 * Entry screen of the self-protection section. On a visit with network available, and while this
 * screen's name is missing from a stored set, it hands over to an intro screen and finishes.
 * Otherwise it sets up the optional services side panel and a one-column list of three topic
 * pills. Taps come back through onTagClick, which opens the pills list or a topic screen titled
 * from `topics`. Back closes a visible side panel before leaving, and onDestroy records this
 * screen as the last page.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import app.monitor.AppState;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.prefs.PreferenceStore;
import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.CommonServicesListFragment;
import util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

public class HotelInfoSelfProtectionMainActivity extends AGActionBarActivity implements TagClickListener {
    /**
     * Keyed by pill id and filled in onCreate. onTagClick reads titles from it, so any tag that
     * reaches the topic branch must be a key here, or requireNonNull throws.
     */
    public final HashMap<String, PillItem> topics = new HashMap<>();


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AGActionBarActivity.displayMetrics = getResources().getDisplayMetrics();
        setContentView(R.layout.activity_hotel_info_self_protection_main);

        Set<String> files = ((SharedPreferences) PreferenceStore.instance.preferences).getStringSet("intro_health_files_set", new HashSet<>());
        // Without network the intro is skipped, so the screen still opens offline even if the
        // intro has never been shown.
        if (AppState.isNetworkAvailable() && !files.contains(".hotels.HotelInfoSelfProtectionMainActivity")) {
            Intent intent = new Intent(this, HotelInfoIntroHealthActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("activityClassName", ".hotels.HotelInfoSelfProtectionMainActivity");
            bundle.putString("url", "https://tours.example/rest/site/onboarding/5ed0c3290c0af6a300f3d4ff/");
            intent.putExtras(bundle);
            startActivity(intent);
            // Finishing with no transition removes this screen from the back stack, and the return
            // skips the rest of the setup.
            finish();
            overridePendingTransition(0, 0);
            return;
        }


        // On a fresh start the panel is created only when the cache file has content or the
        // network is up; otherwise services are disabled. On re-creation the fragment manager has
        // kept the fragment under tag "777", so only its parentActivity is re-linked. If none was
        // added, the lookup gives null, the field assignment throws, and the exception is
        // swallowed, which leaves sideFragment null.
        if (savedInstanceState == null) {
            File servicesCache = new File(StringUtils.concat(new StringBuilder().append(AppState.getStoragePath()), File.separator, "servicesCache.json"));
            if ((!servicesCache.exists() || servicesCache.length() == 0L) && !AppState.isNetworkAvailable()) {
                servicesEnabled = false;
            } else {
                sideFragment = new CommonServicesListFragment();
                ((CommonServicesListFragment) sideFragment).parentActivity = this;
                ((CommonServicesListFragment) sideFragment).cacheFile = servicesCache;

                FragmentManager supportFragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = StringUtils.beginTransaction(supportFragmentManager, supportFragmentManager);
                // The "777" tag is the key that the re-creation branch above looks up.
                transaction.add(R.id.popUpPanel, sideFragment, "777");
                transaction.commit();
            }
        } else {
            try {
                sideFragment = (CommonServicesListFragment) getSupportFragmentManager().findFragmentByTag("777");
                ((CommonServicesListFragment) sideFragment).parentActivity = this;
            } catch (Exception ignore) {
            }
        }


        String title = "shield.example";



        updateToolbarTitle(title);

        // The three pills are listed in the order settings, reminders, pills, and each id is also
        // registered in `topics` so onTagClick can find its title.
        ArrayList<PillItem> attackTypeList = new ArrayList<>();
        PillItem pillItem = new PillItem();
        pillItem.id = "settings";
        pillItem.title = getResources().getString(R.string.pill_settings);
        topics.put("settings", pillItem);
        attackTypeList.add(pillItem);

        pillItem = new PillItem();
        pillItem.id = "reminders";
        pillItem.title = getResources().getString(R.string.button_reminders);
        topics.put("reminders", pillItem);
        attackTypeList.add(pillItem);

        pillItem = new PillItem();
        pillItem.id = "pills";
        pillItem.title = getResources().getString(R.string.software_pills_header);
        topics.put("pills", pillItem);
        attackTypeList.add(pillItem);

        int dimension = AGActionBarActivity.layoutSizeMode;

        HotelListAdapter adapter = new HotelListAdapter(0);
        adapter.items = attackTypeList;
        adapter.layoutResId = R.layout.pill_cell_simple;
        adapter.metrics = getResources().getDisplayMetrics();
        adapter.textSize = dimension;
        adapter.availableWidth = baseIconSize;
        adapter.padding = basePadding;

        // A GridLayoutManager with one span lays the pills out in a single column.
        LinearLayoutManager mLayoutManager = new GridLayoutManager(this, 1);
        mLayoutManager.setSmoothScrollbarEnabled(false);
        RecyclerView mAffinityList = findViewById(R.id.affinityList);
        mAffinityList.setNestedScrollingEnabled(false);
        mAffinityList.setLayoutManager(mLayoutManager);
        mAffinityList.setAdapter(adapter);


    }


    /**
     * Null arguments are ignored and "contacts" does nothing. "pills" opens the pills list, and
     * any other tag opens the topic screen with the tag as "topic" and the stored title as
     * "title".
     */
    @Override
    public final void onTagClick(View barView, String tag) {
        if (barView == null || tag == null) {
            return;
        }
        if (tag.equals("contacts")) {
            // contacts are not opened from this screen
        } else if (tag.equals("pills")) {
            startActivity(new Intent(this, HotelInfoSelfProtectionPillsActivity.class));
        } else {
            Intent intent = new Intent(this, HotelInfoSelfProtectionActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("topic", tag);
            PillItem ret = topics.get(tag);
            bundle.putString("title", Objects.requireNonNull(ret).title);
            intent.putExtras(bundle);
            startActivity(intent);

        }

    }

    /**
     * While the side panel's view is visible, back only hides the panel; the screen is left only
     * when the panel is absent or hidden.
     */
    @Override
    public final void onBackPressed() {

        FrameLayout popUpPanel = findViewById(R.id.popUpPanel);
        if (sideFragment != null && sideFragment.getView() != null && sideFragment.getView().getVisibility() == View.VISIBLE && popUpPanel != null) {
            hideFragmentPanel();
        } else {

            super.onBackPressed();
            overridePendingTransition(R.anim.in_left, R.anim.out_right);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Stored as "class:" followed by this screen's relative class name.
        PreferenceStore.instance.setLastPageId("class:" + ".hotels.HotelInfoSelfProtectionMainActivity");
    }


    /**
     * Unlike the automatic redirect in onCreate, this opens the intro with "isFromButtonClick" set
     * and does not finish this screen, so back returns here.
     */
    public void showHelp(View ignoredView) {
        Intent intent;
        intent = new Intent(this, HotelInfoIntroHealthActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("activityClassName", ".hotels.HotelInfoSelfProtectionMainActivity");
        bundle.putBoolean("isFromButtonClick", true);

        bundle.putString("url", "https://tours.example/rest/site/onboarding/5ed0c3290c0af6a300f3d4ff/");

        intent.putExtras(bundle);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

}
