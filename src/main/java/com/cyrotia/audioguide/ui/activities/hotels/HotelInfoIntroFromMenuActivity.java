/*
 * Shows intro help entries as a one-column menu list and opens HotelInfoIntroActivity at the page
 * whose entry is tapped. onCreate attaches the services side fragment, then either posts loadTask
 * to a dedicated HandlerThread when the network is available, or reads rows from PushHistoryDB
 * through loadMenuFromDb, which calls showMenuItems. showMenuItems fills menuItems and pageItems
 * from the same rows, and onTagClick hands pageItems on with a page number. onDestroy drops
 * pending work on the handler, quits the thread and records this activity as the last page.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.hotels.adapters.HotelIntroMenuAdapter;
import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.hotels.HelpData;
import com.cyrotia.audioguide.data.sqllite.PushHistoryDB;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.CommonServicesListFragment;
import com.cyrotia.audioguide.ui.components.hotels.ScreenItem;
import util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import app.prefs.PreferenceStore;
import crashlog.FileLogger;
import app.monitor.AppState;

/**
 * Tag clicks arrive in onTagClick, where the tag string is parsed as a one-based page number.
 */
public class HotelInfoIntroFromMenuActivity extends AGActionBarActivity implements TagClickListener {


    public HotelInfoIntroFromMenuActivity self;
    /** the background thread that runs the load task **/
    public HandlerThread handlerThread;
    /**
     * Bound to handlerThread's looper, so anything posted to it runs off the main thread.
     */
    public Handler handler;
    public static final int DEFAULT_VALUE = 0;
    /**
     * Rows shown in the menu: a generic entry at index 0 with idx 0, then one entry per complete
     * help row with idx counting from 1.
     */
    public ArrayList menuItems;
    /**
     * The same complete rows as menuItems without the generic entry, with idx counting from 0;
     * passed to HotelInfoIntroActivity as "mListFromMenu".
     */
    public ArrayList pageItems;

    /**
     * Splits the rows into parallel title, description and image lists, then builds both item
     * lists from them; an empty array goes back instead of showing an empty menu.
     */
    public final void showMenuItems(HelpData[] response) {
        /** Check that we don't want to show the intro info */
        if (response.length==DEFAULT_VALUE) {
            onBackPressed();
            return;
        }

        // set menu items layout
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setNestedScrollingEnabled(false);

        List<String> titles = new ArrayList<>();
        List<String> descriptions = new ArrayList<>();
        List<String> imageUrls = new ArrayList<>();
        for(HelpData responseBody : response) {
            try {
                titles.add(responseBody.getTitle());
                descriptions.add(responseBody.getDescription());
                imageUrls.add(responseBody.getImageUrl());
            } catch (Exception e) {
                FileLogger.logErrorWithThrowable("HotelInfoIntroFromMenuActivity", "Exception!!!", e);
            }
        }

        /* we create this block to pass the data for title, description, and image from the json */
        String title;
        String description;
        String imageUrl;
        if (menuItems == null) {
            menuItems = new ArrayList<>();
        }
        menuItems.clear();
        if (pageItems == null) {
            pageItems = new ArrayList<>();
        }
        pageItems.clear();
        String genericDescription = null;
        // cnt grows only for accepted rows, so skipped rows leave no gap. Rows [A, B, C with empty
        // title, D] give menuItems generic(0), B(1), D(2) and pageItems B(0), D(1); row A is never
        // listed.
        for (int i = 0, cnt = 1; i < titles.size(); i++) {
            try {
                title = titles.get(i);
                description = descriptions.get(i);
                // The first row's description is kept for the generic entry even when that row
                // would fail the completeness check.
                if (i == 0) {
                    genericDescription = description;
                }
                imageUrl = imageUrls.get(i);
                if (i == 0 || title == null || title.isEmpty() || description == null || description.isEmpty() || imageUrl==null || imageUrl.isEmpty())    {
                     continue;
                }
                menuItems.add(new ScreenItem(titles.get(i), cnt,
                                                            descriptions.get(i),
                                                            imageUrls.get(i)
                ));
                // cnt-1 makes each page item's idx equal its position in pageItems.
                pageItems.add(new ScreenItem(titles.get(i), cnt-1,
                                                            descriptions.get(i),
                                                            imageUrls.get(i)
                ));
                cnt++;
            } catch (Exception e) {
                FileLogger.logErrorWithThrowable("HotelInfoIntroFromMenuActivity", "Exception!!!", e);
            }
        }
        // Create and add the new item at the beginning of the list
        ScreenItem genericItem = new ScreenItem();
        genericItem.idx = 0;
        genericItem.title = null;
        genericItem.description = genericDescription;
        genericItem.imageUrl = null;
        genericItem.type = 1;
        // Inserted after the loop, so every built entry shifts down by one and the entry at menu
        // position k carries idx k.
        menuItems.add(0, genericItem); // Add at index 0
        HotelIntroMenuAdapter menuAdapter = new HotelIntroMenuAdapter(this,
                                                                      menuItems,
                                                                      AGActionBarActivity.layoutSizeMode,
                                                                      baseIconSize,
                                                                      basePadding);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 1);
        gridLayoutManager.setSmoothScrollbarEnabled(false);
        // Setting the LayoutManager
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(menuAdapter);
    }

    /**
     * Loads menu items from the local database.
     *
     * <p>This method retrieves help data from the database and checks if the
     * result is empty. If there are no items, it shows a message and invokes
     * back navigation. Otherwise, it converts the retrieved list into an array
     * and passes it to {@link #showMenuItems(HelpData[])} to display the menu.</p>
     */
    public final void loadMenuFromDb() {
          List<HelpData> helpDataList;
          helpDataList = PushHistoryDB.getInstance().getAllIntroHelpRows();
          // With no cached rows there is nothing to list, so a toast is shown and the activity
          // goes back.
          if (helpDataList.isEmpty()) {
              String msgNoInternetAndNoCachedData = getString(R.string.labels_hotels_info_no_intro);
              AGActionBarActivity.showToast(msgNoInternetAndNoCachedData);
              onBackPressed();
              return;
          }   else {
              HelpData[] helpDataResponse = new HelpData[helpDataList.size()];
              for (int i = 0; i < helpDataList.size(); i++) {
                  helpDataResponse[i] = helpDataList.get(i);
              }
              showMenuItems(helpDataResponse);
          }
    }


    /**
     * Handles tag clicks within the menu.
     *
     * <p>When a tag is clicked, this method creates an intent to navigate to the
     * HotelInfoIntroActivity, passing relevant data to the next activity.</p>
     *
     * @param itemView The view of the clicked item.
     * @param tag The tag indicating which page to navigate to.
     */
    @Override
    public final void onTagClick(View itemView, String tag) {
        if (tag != null) {
            Intent intent = new Intent(HotelInfoIntroFromMenuActivity.this, HotelInfoIntroActivity.class);
            // pass the page items to the next activity using bundle extras
            Bundle bundle = new Bundle();
            try {
                // A tag of "2" gives page 1, the second entry of pageItems. A non-numeric tag
                // throws NumberFormatException, which is caught, and nothing is launched.
                int pageNumber = Integer.parseInt(tag) - 1;
                bundle.putParcelableArrayList("mListFromMenu", pageItems);
                bundle.putInt("pageNbr", pageNumber);
                bundle.putBoolean("isFromMenu", true);
                intent.putExtras(bundle);
                startActivity(intent);
            } catch (Exception ignore) {
            }
        }
    }

    @Override
    public final void onBackPressed() {
        FrameLayout fragmentContainer = findViewById(R.id.fragment_container);
        // A visible services panel is hidden instead of leaving the activity; this also applies
        // when showMenuItems or loadMenuFromDb call onBackPressed on empty data.
        if (sideFragment != null && sideFragment.getView() != null && sideFragment.getView().getVisibility() == View.VISIBLE && fragmentContainer != null) {
            hideFragmentPanel();
        } else {
            super.onBackPressed();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_hotel_info_intro_from_menu);

        // On first creation the fragment is added under tag "777" only if a non-empty cache file
        // exists or the network is up (&& binds before ||); otherwise services are disabled. After
        // recreation the same tag is used to find it again.
        if (savedInstanceState == null) {
            File servicesFile = new File(StringUtils.joinPath(new StringBuilder().append(AppState.getStoragePath()), File.separator, "servicesCache.json"));
            if (servicesFile.exists() && servicesFile.length() != 0 || AppState.isNetworkAvailable()) {
                CommonServicesListFragment servicesFragment = new CommonServicesListFragment();
                sideFragment = servicesFragment;
                servicesFragment.parentActivity = this;
                servicesFragment.cacheFile = servicesFile;
                FragmentManager fragmentManager = super.getSupportFragmentManager();
                FragmentTransaction fragTransaction = StringUtils.beginTransaction(fragmentManager, fragmentManager);
                fragTransaction.add(R.id.fragment_container, sideFragment, "777");
                fragTransaction.commit();
            } else {
                servicesEnabled = false;
            }
        } else {
            try {
                // If no fragment was saved under the tag, the null result makes the field write
                // throw; the exception is swallowed and sideFragment stays null.
                CommonServicesListFragment servicesFragment = (CommonServicesListFragment) getSupportFragmentManager().findFragmentByTag("777");
                sideFragment = servicesFragment;
                servicesFragment.parentActivity = this;
            } catch (Exception ignored) {
            }
        }

        super.updateToolbarTitle(getResources().getString(R.string.view_hotels_home_info_button_info));

        self = this;
        /** We need to check that this thread hasnt running before **/
        if(AppState.isNetworkAvailable()) {
            // The thread and handler are created at most once per instance, and loadTask is posted
            // to run on that thread.
            if(handlerThread==null)  {
                handlerThread = new HandlerThread("HotelInfoIntroFromMenuActivity");
                handlerThread.start();
                handler = new Handler(handlerThread.getLooper());
                handler.post(loadTask);
            }
        } else  {
            loadMenuFromDb();
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        /** release the background handler and thread */
        try {
            if(handler!=null)  {
                // Passing null removes every pending callback and message, so a loadTask that has
                // not started yet never runs after destruction.
                handler.removeCallbacksAndMessages(null);
            }
        } catch (Exception e) {
            FileLogger.logErrorWithThrowable("HotelInfoIntroFromMenuActivity", "Exception!!!", e);
        } finally {
            handler = null;
        }
        try {
            if(handlerThread!=null)  {
                // quit stops the looper; the fields are cleared in finally so they are reset even
                // if a call throws.
                handlerThread.quit();
            }
        } catch (Exception e) {
            FileLogger.logErrorWithThrowable("HotelInfoIntroFromMenuActivity", "Exception!!!", e);
        } finally {
            handlerThread = null;
        }
        // Recorded on every destroy here, while HotelInfoIntroActivity records the same id only
        // when opened from the menu.
        PreferenceStore.instance.setLastPageId("class:" + "." + "hotels" + "." + "HotelInfoIntroFromMenuActivity");
    }

    /**
     * Created together with the activity instance, so it already exists when onCreate posts it.
     */
    public final HotelRunnableTask loadTask = new HotelRunnableTask(this, 1);
}
