package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import app.hotels.adapters.HotelIntroPagerAdapter;
import app.dispatch3.CallbackHolder;
import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.ResourceProvider;
import com.cyrotia.audioguide.data.hotels.HelpData;
import com.cyrotia.audioguide.data.hotels.ResponseHolder;
import com.cyrotia.audioguide.data.sqllite.PushHistoryDB;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.CommonServicesListFragment;
import com.cyrotia.audioguide.ui.components.hotels.BottomToolbar;
import com.cyrotia.audioguide.ui.components.hotels.ScreenItem;
import app.rss.RssFetchTask;
import util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import app.prefs.PreferenceStore;
import crashlog.FileLogger;
import app.monitor.AppState;

/**
 * The introduction activity that shows the intro pages of the hotel info section.
 */
public class HotelInfoIntroActivity extends AsyncTaskActivity {

    public String activityClassName;
    public Boolean isFromMenu = false;
    public ArrayList  menuItems = null;
    public Integer    pageNumber = -1;
    /** data string passed on to the activity launched after the intro **/
    public String storedData;

    public TextView titleText;
    public TextView subtitleText;
    public TextView footerText;
    public CardView cardView;
    public final ArrayList screenItems = new ArrayList<>();
    public ViewPager pager;
    public HotelIntroPagerAdapter pagerAdapter;
    public int screenWidthPx = 0;
    public int screenWidthDp = 0;
    public int spacingPx = 0;

    public static final int DEFAULT_VALUE = 0;

    /**
     * Saves the received array of HelpData to the database. If the array is empty,
     * no operation is performed. Otherwise, the existing intro help rows are deleted
     * from the database before inserting or updating the provided data.
     *
     * @param response The response body containing an array of HelpData items to be saved.
     */
    public static void saveIntroHelp(HelpData[] response)
    {
        // An empty array returns early, so cached rows survive a fetch that returned nothing.
        if (response.length != 0)   {
            try {
                PushHistoryDB pushHistoryDB = PushHistoryDB.getInstance();
                // Old rows are deleted before inserting so entries from an earlier fetch never mix
                // with the new set. If the delete throws, the outer catch skips all inserts.
                pushHistoryDB.deleteAllRowsInIntroHelp();
                for (HelpData responseBody : response) {
                    // Each row has its own try, so one bad row is logged and the rest are still
                    // stored.
                    try {
                        pushHistoryDB.insertOrUpdateIntroHelp(responseBody);
                    } catch (Exception e) {
                        FileLogger.logErrorWithThrowable("HotelInfoIntroActivity", "Exception!!!", e);
                    }
                }
            } catch (Exception e) {
                FileLogger.logErrorWithThrowable("HotelInfoIntroActivity", "Exception!!!", e);
            }
        }
    }

    /**
     * Dynamically launch the calling into the target Activity that resides
     * below the intro pages sequence, or go back when opened with menu pages.
     */
    public final void launchTargetActivity() {
        try {
            // The target activity starts only for a first-run intro (no menu list and pageNumber
            // -1). When opened from the menu, this returns to the menu instead.
            if (menuItems == null && pageNumber == -1) {
                Class<?> clazz;
                // activityClassName must start with "." to form a valid class name, e.g.
                // ".hotels.HotelInfoStartPageActivity" gives
                // "com.cyrotia.audioguide.ui.activities.hotels.HotelInfoStartPageActivity". A
                // name that doesn't resolve throws here, is logged, and nothing is launched.
                clazz = Class.forName("com.cyrotia.audioguide.ui.activities" + this.activityClassName);
                Intent intent = new Intent(HotelInfoIntroActivity.this, clazz);
                Bundle bundle = new Bundle();
                bundle.putBoolean("isFromMenu", isFromMenu);
                bundle.putString("dataStringStoredInIntro", storedData);
                intent.putExtras(bundle);
                // finish() takes the intro off the back stack so Back from the target doesn't
                // return here. The zero transition removes the switch animation.
                startActivity(intent);
                finish();
                overridePendingTransition(0, 0);
            } else {
                onBackPressed();
            }
        }   catch (Exception e) {
            FileLogger.logErrorWithThrowable("HotelInfoIntroActivity", "Exception!!!", e);
        }
    }

    /**
     * Updates the dot indicators for the introduction pages.
     *
     * <p>This method clears the existing dots from the layout, creates new dots
     * based on the size of {@code screenItems}, and highlights the selected dot.</p>
     *
     * @param selectedIndex The index of the dot that should be highlighted as selected.
     */
    public final void updateDots(int selectedIndex) {
        LinearLayout dotsContainer = findViewById(R.id.layoutDots);
        // Dots are rebuilt from scratch on every call, so their count always follows the current
        // screenItems size.
        dotsContainer.removeAllViewsInLayout(); // Clear existing dots

        int size = screenItems.size();
        ImageView[] dots = new ImageView[size];

        for (int i = 0; i < size; i++) {
            dots[i] = new ImageView(this);

            // spacingPx must be above 0, or createBitmap throws. onCreate sets it to screenWidthPx
            // / 30 before any page is shown, e.g. 1080 px gives a 36 px dot.
            Bitmap bitmap = Bitmap.createBitmap(spacingPx, spacingPx, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            paint.setColor(getResources().getColor(R.color.white));
            // Unselected dots are drawn semi-transparent
            if (selectedIndex != i) {
                dots[i].setAlpha(0.3f);
            }
            paint.setStyle(Paint.Style.FILL);
            float rx = spacingPx / 2f;
            float ry = spacingPx / 2f;
            float radius = spacingPx / 2f; // Radius for the circle
            canvas.drawCircle(rx, ry, radius, paint); // Draw a circle in the middle of the bitmap
            // Create LayoutParams for the ImageView with spacing
            LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // Half the dot size on each side leaves one dot-width between neighbours, e.g. 18 px +
            // 18 px for a 36 px dot.
            imageParams.setMargins((int)radius, 0, (int)radius, 0); // Add spacing between dots

            dots[i].setLayoutParams(imageParams); // Set the LayoutParams to the ImageView
            BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap); // Convert the bitmap to a BitmapDrawable
            dots[i].setBackground(drawable); // Set the background drawable
            dotsContainer.addView(dots[i]); // Add the ImageView to the container
        }
    }

    /**
     * Displays the introduction pages based on the provided array of {@link HelpData}.
     *
     * <p>This method initializes the view pager and its adapter, sets up page change
     * listeners, and updates the dot indicators for the introduction pages. It also
     * manages the visibility of various UI components related to the introduction
     * screens.</p>
     *
     * @param response The response body containing an array of {@link HelpData} items
     *                 to be displayed.
     */
    public final void showIntroPages(HelpData[] response) {
        /** Check that we don't want to show the intro info */
        if (response.length == 0) {
            launchTargetActivity();
            return;
        }

        LinearLayout loadingDataLayout = findViewById(R.id.loadingDataLayout);
        loadingDataLayout.setVisibility(View.GONE);

        // set toolbar layout in order to show bottom arrow controls + load viewpager + screenItems array
        LinearLayout introPageBar = findViewById(R.id.constraintLayout);
        introPageBar.setVisibility(View.VISIBLE);

        BottomToolbar btnNext = findViewById(R.id.btnNext);
        btnNext.setVisibility(View.GONE);

        pager.setVisibility(View.VISIBLE);

        introPageBar.setPadding(0, spacingPx, 0, 0);

        List<String> titles = new ArrayList<>();
        List<String> descriptions = new ArrayList<>();
        List<String> imageUrls = new ArrayList<>();
        for(HelpData responseBody : response) {
            try {
                titles.add(responseBody.getTitle());
                descriptions.add(responseBody.getDescription());
                imageUrls.add(responseBody.getImageUrl());
            } catch (Exception ignore) {
            }
        }

        int cnt = DEFAULT_VALUE;
        /* we create this block to pass the data for title, description, and image from the json */
        screenItems.clear();
        for (int i = 0; i < titles.size(); i++) {
            try {
                String title = titles.get(i);
                String description = descriptions.get(i);
                String imageUrl = imageUrls.get(i);
                // An item missing any of title, description or image URL is dropped entirely. cnt
                // only increases on items that are kept, so indices stay consecutive and match
                // pager positions: 5 rows with the 2nd incomplete gives indices 0–3.
                if (title == null || title.isEmpty() || description == null || description.isEmpty() || imageUrl==null || imageUrl.isEmpty())    {
                    continue;
                }
                screenItems.add(new ScreenItem(titles.get(i), cnt,
                                                              descriptions.get(i),
                                                              imageUrls.get(i)
                ));
                cnt++;
            } catch (Exception ignored) {
            }
        }

        // screenItems is passed to the adapter, which is why it is cleared and refilled above
        // instead of being replaced.
        pagerAdapter = new HotelIntroPagerAdapter(HotelInfoIntroActivity.this,
                                                  screenItems,
                                                  screenWidthDp,
                                                  AGActionBarActivity.displayMetrics.widthPixels,
                                                  spacingPx);
        pager.setAdapter(pagerAdapter);

        pager.addOnPageChangeListener(new HotelIntroPageChangeListener(HotelInfoIntroActivity.this, 0));

        // Dots are drawn for page 0 to match the pager's initial position.
        pager.setCurrentItem(0);
        // Update dots initially
        updateDots(0);
    }

    /**
     * Loads intro help data from the database.
     *
     * <p>This method retrieves all intro help rows from the database. If the retrieved
     * list is empty, it displays a toast message and either launches the target activity
     * (flagging that the intro went wrong) or navigates back. If data is available, it
     * converts the rows to an array of {@link HelpData} and calls
     * {@link #showIntroPages(HelpData[])} to display the retrieved data.</p>
     */
    public final void loadIntroFromDb() {
        List<HelpData> helpDataList;
        helpDataList = PushHistoryDB.getInstance().getAllIntroHelpRows();
        if (helpDataList.isEmpty()) {
            String msgNoInternetAndNoCachedData = getString(R.string.labels_hotels_info_no_intro);
            AGActionBarActivity.showToast(msgNoInternetAndNoCachedData);
            try {
                if (menuItems == null && pageNumber == -1) {
                    Class<?> clazz;
                    clazz = Class.forName("com.cyrotia.audioguide.ui.activities" + this.activityClassName);
                    Intent intent = new Intent(HotelInfoIntroActivity.this, clazz);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isFromMenu", isFromMenu);
                    // This tells the target activity that no intro could be shown: there was no
                    // network and no cached rows.
                    bundle.putBoolean("isWrongInIntro", true);
                    bundle.putString("dataStringStoredInIntro", storedData);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(0, 0);
                } else {
                    onBackPressed();
                }
            }   catch (Exception e) {
                FileLogger.logErrorWithThrowable("HotelInfoIntroActivity", "Exception!!!", e);
            }
        } else {
            // The rows are copied into an array because showIntroPages takes HelpData[].
            HelpData[] helpDataResponse = new HelpData[helpDataList.size()];
            for (int i = 0; i < helpDataList.size(); i++) {
                helpDataResponse[i] = helpDataList.get(i);
            }
            showIntroPages(helpDataResponse);
        }
    }

    /**
     * Initializes the activity, sets up the layout, and fetches necessary data from the intent.
     *
     * <p>This method retrieves extras passed from a Bundle and initializes UI components.
     * If pages from the menu are passed in, it sets up the ViewPager and its adapter.
     * If not, it fetches intro help data from the server or database, based on network
     * availability.</p>
     *
     * @param savedInstanceState The previously saved instance state, or null if this is the first time
     *                           the activity is being created.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_hotel_info_intro);

        this.activityClassName = ".hotels.HotelInfoStartPageActivity";
        // Defaults apply when there are no extras. The intro then behaves as a first-run intro
        // leading to the hotel start page.
        Bundle extras = super.getIntent().getExtras();
        if(extras != null)   {
            this.activityClassName = extras.getString("activityClassName", ".hotels.HotelInfoStartPageActivity");
            this.isFromMenu = extras.getBoolean("isFromMenu", false);
            this.menuItems = extras.getParcelableArrayList("mListFromMenu");
            this.pageNumber = extras.getInt("pageNbr", -1);
            this.storedData = extras.getString("dataStringStoredInIntro", null);
        }

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        screenWidthPx = displayMetrics.widthPixels;
        // Example: 1080 px at density 2.625 gives 411 dp. The dp width chooses the text sizes
        // below.
        screenWidthDp = (int) (screenWidthPx / displayMetrics.density);

        if(menuItems != null || pageNumber != -1)  {

            if (savedInstanceState == null) {
                File servicesFile = new File(StringUtils.joinPath(new StringBuilder().append(AppState.getStoragePath()), File.separator, "servicesCache.json"));
                // && binds tighter than ||, so the services panel is created when a non-empty
                // cache file exists, or whenever the network is available.
                if (servicesFile.exists() && servicesFile.length() != 0 || AppState.isNetworkAvailable()) {
                    CommonServicesListFragment servicesFragment = new CommonServicesListFragment();
                    sideFragment = servicesFragment;
                    servicesFragment.parentActivity = this;
                    servicesFragment.cacheFile = servicesFile;
                    FragmentManager fragmentManager = super.getSupportFragmentManager();
                    FragmentTransaction fragTransaction = StringUtils.beginTransaction(fragmentManager, fragmentManager);
                    // The tag "777" is what the recreated activity uses below to find this same
                    // fragment again.
                    fragTransaction.add(R.id.fragment_container, sideFragment, "777");
                    fragTransaction.commit();
                } else {
                    servicesEnabled = false;
                }
            } else {
                try {
                    // After recreation, the fragment manager restores the fragment. It is looked
                    // up by tag and bound to this new activity instead of being added a second
                    // time.
                    CommonServicesListFragment servicesFragment = (CommonServicesListFragment) getSupportFragmentManager().findFragmentByTag("777");
                    sideFragment = servicesFragment;
                    servicesFragment.parentActivity = this;
                } catch (Exception ignored) {
                }
            }

            super.updateToolbarTitle(ResourceProvider.getStringForCurrentLocale(R.string.view_hotels_home_info_button_info));

            LinearLayout linearLayoutTopToolbar = findViewById(R.id.lnrLayout_HeaderIcons);
            linearLayoutTopToolbar.setVisibility(View.VISIBLE);

            ImageView leftArrow = findViewById(R.id.imageView_HeaderExitByArrow);
            ImageView exitAppByX = findViewById(R.id.imageView_HeaderExitByX);
            if (leftArrow != null) {
                leftArrow.setVisibility(View.VISIBLE);
            }

            if (exitAppByX != null) {
                exitAppByX.setVisibility(View.VISIBLE);
            }

            LinearLayout introPageBar = findViewById(R.id.constraintLayout);
            introPageBar.setVisibility(View.GONE);

            LinearLayout loadingDataLayout = findViewById(R.id.loadingDataLayout);
            loadingDataLayout.setVisibility(View.GONE);

            BottomToolbar bottomToolbar = findViewById(R.id.btnNext);
            if(isFromMenu) {
                bottomToolbar.setVisibility(View.VISIBLE);
            } else {
                bottomToolbar.setVisibility(View.GONE);
            }

            pager = findViewById(R.id.screen_viewpager);
            pager.setVisibility(View.VISIBLE);

            // The same spacing rule as the loading path: 1/30 of the screen width.
            spacingPx = (int) (screenWidthPx / 30f);
            pagerAdapter = new HotelIntroPagerAdapter(this,
                                                      menuItems,
                                                      screenWidthDp,
                                                      AGActionBarActivity.displayMetrics.widthPixels,
                                                      spacingPx);
            pager.setAdapter(pagerAdapter);
            pager.addOnPageChangeListener(new HotelIntroPageChangeListener(this, 1));
            // pageNumber is the 0-based page chosen in the menu.
            pager.setCurrentItem(pageNumber);

            ImageView leftArrowCheck = findViewById(R.id.imageView_HeaderExitByArrow);
            if (leftArrowCheck != null) {
                leftArrowCheck.setVisibility(View.VISIBLE);
            }

            if (pageNumber == 0 && leftArrowCheck != null) {
                leftArrowCheck.setVisibility(View.GONE);
            }

        }   else  {
            // Size the image shown while the intro data is loading
            ImageView loadingImage = findViewById(R.id.loadingDataImage);
            int sizeMode = AGActionBarActivity.layoutSizeMode;
            float imageRatio;
            // Image width as a fraction of screen width: 0.5 by default, 0.4 for size mode 1, 0.3
            // for size mode 2.
            if (sizeMode == 1) {
                imageRatio = 0.4f;
            } else {
                imageRatio = 0.5f;
            }
            if (sizeMode == 2) {
                imageRatio = 0.3f;
            }
            loadingImage.getLayoutParams().width = (int) (screenWidthPx * imageRatio);
            // In portrait the image is 1.42 times taller than wide, e.g. 1080 px × 0.5 gives 540 ×
            // 766 px. In landscape it is square.
            loadingImage.getLayoutParams().height = (int) (screenWidthPx * imageRatio * 1.42f);
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                loadingImage.getLayoutParams().height = (int) (screenWidthPx * imageRatio);
            }

            titleText = findViewById(R.id.textAlertDialogTitle);
            subtitleText = findViewById(R.id.textAlertDialogMessage);
            footerText = findViewById(R.id.textFooterDialogMessage);
            pager = findViewById(R.id.screen_viewpager);
            cardView = findViewById(R.id.cardEndOfCampaign);
            spacingPx = (int) (screenWidthPx / 30f);
            LinearLayout buttonLayout = findViewById(R.id.buttonLayout);
            // Set layout width to 70% of the screen width
            int buttonLayoutWidth = (int) (displayMetrics.widthPixels * 0.7f);
            if(AGActionBarActivity.layoutSizeMode == 1) {
                buttonLayoutWidth = (int) (displayMetrics.widthPixels * 0.6f);// Set layout width to 60% of the screen width
            }
            if (AGActionBarActivity.layoutSizeMode == 2) {
                buttonLayoutWidth = (int) (displayMetrics.widthPixels * 0.5f);
            }
            // Create new LayoutParams for buttonLayout
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    buttonLayoutWidth,  // Set the new width
                    ViewGroup.LayoutParams.WRAP_CONTENT // Wrap the content height
            );
            params.setMargins(0, 0, 0, spacingPx*2);
            // Apply the LayoutParams to buttonLayout
            buttonLayout.setLayoutParams(params);
            titleText.setAlpha(0.3f);
            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) cardView.getLayoutParams();
            marginParams.setMargins(0, spacingPx, 0, spacingPx);
            cardView.requestLayout();
            subtitleText.setPadding(0, spacingPx,0, spacingPx);
            subtitleText.setTextSize(20);
            titleText.setTextSize(20);
            footerText.setTextSize(20);
            // Text sizes by width: under 500 dp all 20; from 500 dp all 24; from 800 dp title and
            // footer 28, subtitle stays 24.
            if (screenWidthDp>=500) {
                subtitleText.setTextSize(24);
                titleText.setTextSize(24);
                footerText.setTextSize(24);
            }
            if (screenWidthDp>=800) {
                subtitleText.setTextSize(24);
                titleText.setTextSize(28);
                footerText.setTextSize(28);
            }

            // Without network, the intro comes straight from the database cache.
            if(AppState.isNetworkAvailable())  {
                String languageCode = PreferenceStore.instance.getCurrentLanguage();
                RssFetchTask rssTask = new RssFetchTask(languageCode, 2);
                // Fetch the intro help in the background; the result arrives in onPostExecute
                io.reactivex.Observable.fromCallable(rssTask)
                             .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                             .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                             .subscribe(new CallbackHolder(this, 15));
            } else {
                loadIntroFromDb();
            }
        }
    }

    /**
     * Releases resources before the activity is destroyed.
     *
     * <p>If the activity was opened from the menu, the menu activity is recorded
     * as the last page.</p>
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        // When opened from the menu, the menu screen is saved as the last page, not this pager, so
        // a restore returns to the menu.
        if (isFromMenu) {
            PreferenceStore.instance.setLastPageId("class:" + "." + "hotels" + "." + "HotelInfoIntroFromMenuActivity");
        }
    }

    /**
     * Handles the action to move to the next intro page.
     *
     * <p>On the last page, it marks the intro as seen and launches the target activity.
     * On the first page, it scrolls to the second page. Otherwise, it scrolls right
     * to the next page.</p>
     *
     * @param view The view that triggered the action.
     */
    public void onNext(View view) {
        int position = pager.getCurrentItem();
        // On the last page, the intro is recorded as seen for the target class before leaving, so
        // it is not shown again.
        if (position == pagerAdapter.screens.size()-1) {
            PreferenceStore.instance.addIntroFile(this.activityClassName);
            launchTargetActivity();
        }   else if (position == 0) {
            pager.setCurrentItem(1, true);
        }   else {
            pager.arrowScroll(View.FOCUS_RIGHT);
        }
    }

    /**
     * Navigates to the previous intro page.
     *
     * @param view The view that triggered the action.
     */
    public void onPrev(View view) {
        pager.arrowScroll(View.FOCUS_LEFT);
    }

    /**
     * Skips the app information and proceeds to the next activity.
     *
     * <p>This method is invoked when the user chooses to skip the introductory screens
     * and navigate directly to the next activity defined by {@link #activityClassName}.</p>
     *
     * @param view The view that triggered the action.
     */
    public void onSkip(View view) {
        /** LOGIC TO SKIP APP INFO LAUNCHING FOR APP INFO SCREENS PRIOR TO NEW SCREEN **/
        PreferenceStore.instance.addIntroFile(this.activityClassName);
        launchTargetActivity();
    }

    /**
     * Handles the post-execution of the introduction help data retrieval.
     * This method is called after the data has been retrieved and processes
     * the response accordingly.
     *
     * @param response The response body containing the intro help data.
     * @param responseUrl The path of the response, used to determine the context.
     *                    If it equals "G_H", it processes the response.
     */
    @Override
    public final void onPostExecute(Object response, String responseUrl) {
        ResponseHolder responseHolder = (ResponseHolder) response;
        if (responseHolder != null) {
            // A non-null response code marks a failed request, so the cached intro from the
            // database is shown instead.
            if (responseHolder.getResponseCode() != null) {
                /** the request failed -> fall back to the intro stored in the database */
                loadIntroFromDb();
                return;
            }   else {
                /** the request succeeded -> check that the response isn't null */
                if (responseHolder.getResponse() != null) {
                    HelpData[] response1;
                    // Only the "G_H" response is handled. Any other URL with a body leaves the
                    // screen unchanged.
                    if (responseUrl.equals("G_H")) {
                        response1 = (HelpData[]) responseHolder.getResponse();
                        // An empty result is not saved, so the previous cached rows stay and are
                        // shown below.
                        if (response1.length > 0) {
                            saveIntroHelp(response1);
                        }

                        try {
                            // The rows are read back from the database rather than shown straight
                            // from the response. If the read returns nothing, the fetched array is
                            // shown instead. If both are empty, showIntroPages goes straight to
                            // the target activity.
                            List<HelpData> helpDataList = PushHistoryDB.getInstance().getAllIntroHelpRows();
                            if (!helpDataList.isEmpty()) {
                                HelpData[] helpDataResponse = new HelpData[helpDataList.size()];
                                for (int i = 0; i < helpDataList.size(); i++) {
                                    helpDataResponse[i] = helpDataList.get(i);
                                }
                                showIntroPages(helpDataResponse);
                            } else {
                                showIntroPages(response1);
                            }
                        } catch (Exception e) {
                            FileLogger.logErrorWithThrowable("HotelInfoIntroActivity", "Exception!!!", e);
                            // If the database read fails, the intro is skipped and the target is
                            // opened.
                            launchTargetActivity();
                        }

                    }
                } else {
                    loadIntroFromDb();
                }
            }
        } else {
            loadIntroFromDb();
        }
    }
}
