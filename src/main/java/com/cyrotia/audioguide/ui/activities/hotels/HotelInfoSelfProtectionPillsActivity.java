/*
 * Lists the user's pill entries stored in PushHistoryDB and opens the editor for a new or an
 * existing one. onCreate sets up the services side panel in the same way as the section's main
 * screen. onStart rebuilds the whole list each time the screen becomes visible, so changes made in
 * the editor appear on return. When exactly one pill exists and the user has not been asked
 * before, a one-time dialog about notifications is shown. It offers a button for the first
 * power-manager settings screen that resolves on the device, and plain information when none does.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import app.monitor.AppState;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.hotels.adapters.PillsRecyclerAdapter;
import app.prefs.PreferenceStore;
import app.ui.dialog.DialogManager;
import app.ui.dialog.DialogManagerHolder;
import app.listeners.DialogButtonListener;
import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.hotels.SelfProtectionData;
import com.cyrotia.audioguide.data.sqllite.PushHistoryDB;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.CommonServicesListFragment;
import com.cyrotia.audioguide.ui.activities.DialogClickListener4;
import util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HotelInfoSelfProtectionPillsActivity extends AGActionBarActivity implements TagClickListener {
    /**
     * Replaced with a fresh list on every onStart.
     */
    public ArrayList pills;
    public RecyclerView pillList;
    /**
     * One shared database instance, fetched when the class is loaded.
     */
    public static final PushHistoryDB pushHistoryDb = PushHistoryDB.getInstance();


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wasLoaded = false;
        setContentView(R.layout.activity_hotel_info_self_protection_pills);

        AGActionBarActivity.displayMetrics = getResources().getDisplayMetrics();

        pillList = findViewById(R.id.pillList);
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


        String title = getResources().getString(R.string.software_pills_header);
        updateToolbarTitle(title);

    }

    /**
     * Opens the editor with no "pillId" extra, which distinguishes a new pill from an edited one.
     */
    public void newPill(View view) {
        startActivity(new Intent(this, HotelInfoSelfProtectionPillEditActivity.class));
    }

    /**
     * The tag is the pill's id and is passed on as "pillId".
     */
    @Override
    public final void onTagClick(View barView, String tag) {
        Intent intent = new Intent(this, HotelInfoSelfProtectionPillEditActivity.class);
        Bundle bundle = new Bundle();
        String pillId = tag;
        bundle.putString("pillId", pillId);
        intent.putExtras(bundle);
        startActivity(intent);
    }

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
        PreferenceStore.instance.setLastPageId("class:" + ".hotels.HotelInfoSelfProtectionPillsActivity");
    }

    @Override
    public final void onStart() {
        super.onStart();
        pills = new ArrayList<>();
        ServiceSection serviceSection;
        // Each "pillsetting" row becomes a section. param1 equal to "on" marks it expanded, and
        // anything else, null included, leaves it collapsed. param2 is the description and param4
        // the title. param3 is split on a literal "|", so "08:00|20:00" gives ["08:00", "20:00"];
        // a null or empty param3 leaves the section's items as created.
        for (SelfProtectionData item : pushHistoryDb.getAllSelfProtectionItems("pillsetting")) {
            serviceSection = new ServiceSection();
            serviceSection.id = item.getId();
            if (item.getParam1() != null && item.getParam1().equals("on")) {
                serviceSection.expanded = true;
            } else {
                serviceSection.expanded = false;
            }
            if (item.getParam2() != null) {
                serviceSection.description = item.getParam2();
            }
            if (item.getParam3() != null && !item.getParam3().isEmpty()) {
                // The list is copied into an ArrayList because the list from Arrays.asList has a
                // fixed size.
                List<String> items = Arrays.asList(item.getParam3().split("\\|"));
                serviceSection.items = new ArrayList<>(items);

            }
            if (item.getParam4() != null) {
                serviceSection.title = item.getParam4();
            }

            pills.add(serviceSection);
        }
        // Old child views are cleared before the new layout manager and adapter are attached,
        // since onStart runs again on every return.
        pillList.removeAllViews();
        GridLayoutManager mLayoutManager;
        mLayoutManager = new GridLayoutManager(this, 1);
        pillList.setLayoutManager(mLayoutManager);
        PillsRecyclerAdapter adapter = new PillsRecyclerAdapter();
        adapter.imageDir = StringUtils.concat(new StringBuilder().append(AppState.getStoragePath()), File.separator, "RESTImageCache");
        adapter.contextActivity = this;
        adapter.items = pills;
        adapter.activity = this;
        pillList.setAdapter(adapter);
        SharedPreferences sharedPreferences = (SharedPreferences) PreferenceStore.instance.preferences;
        // The flag is written before the dialog is shown, so the prompt appears at most once even
        // if it is dismissed. It fires only when exactly one pill exists.
        if (!sharedPreferences.getBoolean("is_asked_for_health_notifications", false)) {
            if (pills.size() == 1) {

                sharedPreferences.edit().putBoolean("is_asked_for_health_notifications", true).apply();

                Intent intent = null;

                // The first intent in the list that resolves to an activity is used; if none does,
                // the one-button dialog below is shown instead.
                for (Intent hotIntent : AGApplication.powerManagerIntents) {
                    if (getPackageManager().resolveActivity(hotIntent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                        intent = hotIntent;
                        break;
                    }
                }

                DialogManager dialogManager = DialogManagerHolder.instance;
                if (intent != null) {
                    // The message text depends on whether the chosen intent's string form contains
                    // "StartupNormalAppListActivity".
                    dialogManager.createThreeButtonDialog(this,
                            R.string.pills_msg16,
                            intent.toString().contains("StartupNormalAppListActivity") ? R.string.pills_msg17 : R.string.pills_msg18,
                            R.string.do_request,
                            android.R.string.no,
                            new DialogClickListener4(6, this, intent)
                    ).show();
                } else
                    dialogManager.createOneButtonDialog(this, getString(R.string.pills_msg16), getString(R.string.pills_msg19), getString(R.string.button_ok), new DialogButtonListener(26)).show();


            }
        }
    }

}
