/*
 * Sizes the logo, text frame and page dots from the screen width and
 * AGActionBarActivity.layoutSizeMode, then fetches intro pages under tag "G_H" when the network is
 * up, or reads cached rows otherwise. When pages exist, both paths reach showHelpItems, which
 * filters them into screenItems, binds the pager adapter and draws the dots. A fetched result
 * first replaces the cached rows and is then read back from PushHistoryDB, so the database is what
 * gets shown whenever it holds rows. onSkip, and onNext on the last page, record the intro through
 * PreferenceStore and then call openNextActivity.
 */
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
import androidx.viewpager.widget.ViewPager;

import app.hotels.adapters.HotelIntroHealthPagerAdapter;
import app.monitor.AppState;
import android.util.Log;
import app.prefs.PreferenceStore;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.ResourceProvider;
import com.cyrotia.audioguide.data.hotels.HelpData;
import com.cyrotia.audioguide.data.hotels.ResponseHolder;
import com.cyrotia.audioguide.data.sqllite.PushHistoryDB;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.CommonServicesListFragment;
import com.cyrotia.audioguide.ui.components.hotels.BottomToolbar;
import com.cyrotia.audioguide.ui.components.hotels.ScreenItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows a paged intro for the health section. Pages come from the network when it is available,
 * otherwise from cached rows in PushHistoryDB. Leaving the intro either opens the activity named
 * in the extras or goes back.
 */
public class HotelInfoIntroHealthActivity extends AsyncTaskActivity {

    /**
     * Assigned only on the path where both required extras are present, and onPrev and onNext
     * depend on it.
     */
    public ViewPager viewPager;
    /**
     * Stays null until showHelpItems runs, and onNext reads adapter.items, so paging buttons rely
     * on that call having happened.
     */
    public HotelIntroHealthPagerAdapter adapter;
    /**
     * Cleared and refilled by showHelpItems and handed to the adapter as the same list instance,
     * so its size sets both the page count and the dot count.
     */
    public final ArrayList<ScreenItem> screenItems = new ArrayList<>();
    /**
     * Comes from the extras and serves three purposes: it is the suffix of the class name in
     * openNextActivity, it is passed to PreferenceStore, and it is stored with each cached row.
     */
    public String activityClassName;
    public int screenWidthPixels = 0;
    public int screenWidthDp = 0;
    /**
     * One thirtieth of the screen width in pixels, reused as dot size, card and text margins, and
     * adapter spacing.
     */
    public int dotDiameter = 0;
    /**
     * When true, leaving the intro goes back instead of starting a new activity; getBoolean
     * defaults it to false when the extra is absent.
     */
    public Boolean fromButtonClick;

    /**
     * Static, so the value is shared by every instance; it is reset to null when there are no
     * extras, which makes onCreate finish.
     */
    public static String introUrl;
    public CardView cardView;
    public TextView headerText, footerText, bodyText;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_ips_intro);

        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            activityClassName = bundle.getString("activityClassName", null);
            fromButtonClick = bundle.getBoolean("isFromButtonClick", false);
            int pageNbr = bundle.getInt("pageNbr", -1);
            introUrl = bundle.getString("url", null);
        }else{

            introUrl = null;
        }

        // Both "url" and "activityClassName" are required; without either, the else branch
        // finishes the activity immediately.
        if (introUrl != null && activityClassName != null) {

            // On a fresh start the fragment is added. On recreation the fragment manager has
            // already restored it under tag "777", so it is looked up rather than added twice.
            if (savedInstanceState == null) {
                // The side fragment is shown when a non-empty services cache exists or the network
                // is up. Otherwise services are turned off.
                File cacheFile = new File(AppState.getStoragePath() + File.separator + "servicesCache.json");

                if ((cacheFile.exists() && cacheFile.length() != 0) || AppState.isNetworkAvailable()) {
                    sideFragment = new CommonServicesListFragment();
                    sideFragment.parentActivity = this;
                    sideFragment.cacheFile = cacheFile;
                    // The tag "777" must match the lookup used after recreation.
                    getSupportFragmentManager().beginTransaction().add(R.id.advertContentLayout, sideFragment, "777").commit();
                } else {
                    servicesEnabled = false;
                }
            } else {
                try {
                    sideFragment = (CommonServicesListFragment) this.getSupportFragmentManager().findFragmentByTag("777");
                    // parentActivity is set again on the restored instance. If the lookup returns
                    // null, this assignment throws, the catch absorbs it, and the screen continues
                    // without the side list.
                    sideFragment.parentActivity = this;
                } catch (Exception ex) {
                    // fragment not restored, keep going without it
                }
            }

            updateToolbarTitle(ResourceProvider.getStringForCurrentLocale(R.string.DOWNLOAD_HEALTH));
            ((LinearLayout) findViewById(R.id.layout_svc)).setVisibility(View.VISIBLE);
            ((BottomToolbar) findViewById(R.id.bottombartoolbar)).setVisibility(View.VISIBLE);

            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            screenWidthPixels = displayMetrics.widthPixels;
            // Converts pixels to dp; for example, 1080 px at density 3.0 gives 360 dp, which is
            // the value the text-size thresholds below are compared against.
            screenWidthDp = (int) (screenWidthPixels / displayMetrics.density);

            ImageView logo = findViewById(R.id.logo);
            // The logo width ratio is 0.5 by default, 0.4 in size mode 1 and 0.3 in size mode 2.
            float logoWidthRatio = 0.5f;

            if (AGActionBarActivity.layoutSizeMode == 1) {
                logoWidthRatio = 0.4f;
            }

            if (AGActionBarActivity.layoutSizeMode == 2) {
                logoWidthRatio = 0.3f;
            }

            ViewGroup.LayoutParams params = logo.getLayoutParams();
            params.width = (int) (screenWidthPixels * logoWidthRatio);
            // In portrait the logo is 1.42 times as tall as it is wide; for example, 1080 px in
            // the default mode gives width 540 and height 766 (from 766.8).
            params.height = (int) (screenWidthPixels * logoWidthRatio * 1.42f);

            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // In landscape the height is set equal to the width, giving a square logo.
                params.height = (int) (screenWidthPixels * logoWidthRatio);
            }

            viewPager = findViewById(R.id.viewpager);
            cardView = findViewById(R.id.cardView);
            headerText = findViewById(R.id.header);
            bodyText = findViewById(R.id.body);
            footerText = findViewById(R.id.footer);
            dotDiameter = (int) (screenWidthPixels / 30.0f);

            // Adjust text frame width to the layout size mode
            LinearLayout textbounds = findViewById(R.id.text_bounds);
            // The text frame takes 70%, 60% or 50% of the width for the default mode, mode 1 and
            // mode 2; for example, 1080 px in the default mode gives 756.
            int width = (int) (screenWidthPixels * 0.7f);

            if (AGActionBarActivity.layoutSizeMode == 1) {
                width = (int) (screenWidthPixels * 0.6f);
            }

            if (AGActionBarActivity.layoutSizeMode == 2) {
                width = (int) (screenWidthPixels * 0.5f);
            }

            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
            // The bottom margin is two dot diameters, so 72 px when dotDiameter is 36.
            params2.setMargins(0, 0, 0, dotDiameter * 2);
            textbounds.setLayoutParams(params2);

            headerText.setAlpha(0.3f);

            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) cardView.getLayoutParams();
            layoutParams.setMargins(0, dotDiameter, 0, dotDiameter);
            cardView.requestLayout();

            bodyText.setPadding(0, dotDiameter, 0, dotDiameter);

            // Set initial text size
            bodyText.setTextSize(18.0f);
            headerText.setTextSize(18.0f);
            footerText.setTextSize(18.0f);

            // The checks run in sequence, so a later match overrides an earlier one. Below 500 dp
            // everything stays at 18; from 500 to 799 dp all three are 24; at 800 dp or more the
            // body stays 24 while header and footer become 28.
            if (screenWidthDp >= 500) {
                // Increase text size for screens 500dp or wider
                bodyText.setTextSize(24.0f);
                headerText.setTextSize(24.0f);
                footerText.setTextSize(24.0f);
            }

            if (screenWidthDp >= 800) {
                // Further increase text size for screens 800dp or wider
                bodyText.setTextSize(24.0f);
                headerText.setTextSize(28.0f);
                footerText.setTextSize(28.0f);
            }

            // Only the network path refreshes the database cache. Offline, whatever rows are
            // already cached are shown.
            if (AppState.isNetworkAvailable()) {

                // The task result comes back through onPostExecute, which only processes responses
                // carrying this same "G_H" tag.
                executeTask(new HotelRequestTask(2), "", "G_H");

            } else {

                loadHelpFromDatabase();
            }
        } else {
            finish();
        }
    }

    public void onSkip(View view) {

        // Records that the intro was seen for this activityClassName before leaving.
        PreferenceStore.instance.addIntroHealthFile(activityClassName);
        openNextActivity();

    }

    public void onPrev(View view) {

        viewPager.arrowScroll(ViewPager.FOCUS_LEFT);

    }

    public void onNext(View view) {

        // The last page index is size minus one; with three items, pressing next on item 2 marks
        // the intro seen and leaves instead of scrolling.
        if (viewPager.getCurrentItem() == adapter.items.size() - 1) {

            PreferenceStore.instance.addIntroHealthFile(activityClassName);
            openNextActivity();

        } else
            viewPager.arrowScroll(ViewPager.FOCUS_RIGHT);
    }

    /**
     * Has two exits: start the activity named by activityClassName and finish, or, when
     * fromButtonClick is true, behave like back. Any failure, such as Class.forName not finding
     * the class, is logged and leaves this screen open.
     */
    public final void openNextActivity() {

        try {

            if (!fromButtonClick) {

                Class<?> nextActivityClass = Class.forName("com.cyrotia.audioguide.ui.activities" + activityClassName);
                Intent intent = new Intent(this, nextActivityClass);
                Bundle bundle = new Bundle();
                intent.putExtras(bundle);
                startActivity(intent);
                finish();
                // Called after finish so that neither the close nor the new activity plays a
                // transition animation.
                overridePendingTransition(0, 0);

            } else {

                this.onBackPressed();
            }

        } catch (Exception ex) {

            Log.e("HotelInfoIntroHealthActivity", "Exception!!!", ex);
        }
    }

    public final void buildPageDots(int selectedIndex) {

        /*
          define page indicator and it's default attributes
          we add these indicators dynamically depending on number of pages
          so the values could differ.
         */
        LinearLayout indicator = (LinearLayout) findViewById(R.id.layout_indicator);
        // Existing dots are removed first, so each call redraws the whole indicator rather than
        // appending to it.
        indicator.removeAllViewsInLayout();
        Bitmap bitmap;
        Canvas canvas;
        Paint paint = new Paint();
        ImageView dots[] = new ImageView[screenItems.size()];

        for (int i = 0; i < dots.length; i++) {
            dots[i] = new ImageView(this);
            // Each dot gets its own dotDiameter-square bitmap, with a filled circle of radius
            // dotDiameter/2 drawn at its centre.
            bitmap = Bitmap.createBitmap(dotDiameter, dotDiameter, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
            paint.setColor(getResources().getColor(R.color.dot_color));

            // Only the dot at selectedIndex keeps full opacity; the others are drawn at 30%.
            if (selectedIndex != i)
                dots[i].setAlpha(0.3f);

            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(dotDiameter / 2.0f, dotDiameter / 2.0f, dotDiameter / 2.0f, paint);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // Half a diameter on each side puts one full diameter between neighbouring dots.
            params.setMargins((int) (dotDiameter / 2.0f), 0, (int) (dotDiameter / 2.0f), 0);
            dots[i].setLayoutParams(params);
            dots[i].setBackground(new BitmapDrawable(getResources(), bitmap));
            indicator.addView(dots[i]);

        }
    }

    public final void showHelpItems(HelpData[] items) {

        if (items.length == 0) {

            openNextActivity();
        }

        ((LinearLayout) findViewById(R.id.pbVeil)).setVisibility(View.GONE);
        LinearLayout header = (LinearLayout) findViewById(R.id.list_view_helptext_header);
        header.setVisibility(View.VISIBLE);

        viewPager.setVisibility(View.VISIBLE);

        header.setPadding(0, dotDiameter, 0, 0);

        ArrayList<String> title = new ArrayList<String>();
        ArrayList<String> description = new ArrayList<String>();
        ArrayList<String> link = new ArrayList<String>();

        // Each getter call is wrapped on its own, so an entry whose accessors throw is left out
        // instead of aborting the page build.
        for (HelpData hItem : items) {

            try {
                title.add(hItem.getTitle());
                description.add(hItem.getDescription());
                link.add(hItem.getImageUrl());
            } catch (Exception ex) {
                // skip items that cannot be read
            }
        }

        screenItems.clear();

        int counter = 0;

        for (int i = 0; i < title.size(); i++) {
            try {
                // Entries are kept only if title, description and image URL are non-null and the
                // URL is non-empty. counter numbers the kept entries consecutively; for example,
                // inputs A, B with an empty URL, and C become pages 0 and 1.
                if (title.get(i) != null && description.get(i) != null && link.get(i) != null && !link.get(i).isEmpty()) {
                    screenItems.add(new ScreenItem(title.get(i), counter, description.get(i), link.get(i)));
                    counter++;
                }
            } catch (Exception ex) {
                // skip items that cannot be read
            }
        }

        HotelIntroHealthPagerAdapter pagerAdapter = new HotelIntroHealthPagerAdapter();
        pagerAdapter.activity = this;
        pagerAdapter.items = screenItems;
        pagerAdapter.screenWidthDp = screenWidthDp;
        // imageWidth is taken from AGActionBarActivity.displayMetrics, not from the
        // screenWidthPixels computed locally.
        pagerAdapter.imageWidth = AGActionBarActivity.displayMetrics.widthPixels;
        pagerAdapter.spacing = dotDiameter;
        AppState.isNetworkAvailable();
        adapter = pagerAdapter;
        viewPager.setAdapter(adapter);

        viewPager.addOnPageChangeListener(new HotelIntroPageChangeListener(this, 2));

        viewPager.setCurrentItem(0);

        // Starts with the first dot selected, matching setCurrentItem(0).
        buildPageDots(0);
    }

    public final void loadHelpFromDatabase() {

        // Reads whatever rows were cached by an earlier successful fetch.
        List<HelpData> items = PushHistoryDB.getInstance().getAllIntroHealthHelpRows();

        // With no cached rows there is nothing to page through, so a toast is shown and the intro
        // is left.
        if (items.isEmpty()) {

            AGActionBarActivity.showToast(getString(R.string.no_data_error));
            openNextActivity();

        } else {

            HelpData[] texts = new HelpData[items.size()];

            for (int i = 0; i < items.size(); i++) {

                texts[i] = items.get(i);
            }

            showHelpItems(texts);
        }
    }

    @Override
    public final void onPostExecute(Object result, String tag) {

        // Routing by case: a null holder, a non-null response code, or a null response all fall
        // back to cached rows. A "G_H" response with data is processed below, and any other tag
        // returns without showing anything.
        ResponseHolder responseHolder = (ResponseHolder) result;

        if (responseHolder != null) {

            if (responseHolder.getResponseCode() != null) {

                loadHelpFromDatabase();
                return;
            }

            if (responseHolder.getResponse() != null) {

                if (tag.equals("G_H")) {

                    HelpData[] helpTexts = (HelpData[]) responseHolder.getResponse();

                    // An empty fetched array leaves the cache untouched, so older rows are still
                    // shown by the read-back below.
                    if (helpTexts.length > 0) {

                        try {

                            if (helpTexts.length != 0) {

                                PushHistoryDB db = PushHistoryDB.getInstance();

                                // The old rows are deleted before inserting, so the cache ends up
                                // holding only this fetch; a row that fails to insert is logged
                                // and skipped.
                                db.deleteAllRowsInIntroHealthHelp();

                                for (HelpData text : helpTexts) {

                                    try {

                                        db.insertOrUpdateIntroHealthHelp(text, activityClassName);

                                    } catch (Exception ex) {

                                        Log.e("HotelInfoIntroHealthActivity", "Exception!!!", ex);
                                    }
                                }
                            }
                        } catch (Exception ex) {

                            Log.e("HotelInfoIntroHealthActivity", "Exception!!!", ex);
                        }
                    }

                    try {

                        // The display reads back from the database rather than the fetched array.
                        // If that read returns nothing, for example because every insert failed,
                        // the fetched array is shown directly.
                        List<HelpData> items = PushHistoryDB.getInstance().getAllIntroHealthHelpRows();

                        if (items.isEmpty()) {

                            showHelpItems(helpTexts);

                        } else {

                            HelpData[] texts = new HelpData[items.size()];

                            for (int i = 0; i < items.size(); i++) {

                                texts[i] = items.get(i);
                            }

                            showHelpItems(texts);
                        }
                    } catch (Exception ex) {

                        Log.e("HotelInfoIntroHealthActivity", "Exception!!!", ex);

                        // If reading the cache throws, the intro is left rather than shown
                        // half-built.
                        openNextActivity();
                    }
                }

                return;
            }

            loadHelpFromDatabase();

        } else {

            loadHelpFromDatabase();
        }
    }

}
