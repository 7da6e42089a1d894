/*
 * Shows one POI's title and a page derived from its HTML body, both found in AppData by the poiId
 * extra. The first link in the body, or the raw body when it has no link, becomes pageUrl. When
 * online, that URL loads in a WebView with cache-first settings and JavaScript; when offline, a
 * cached page.jpg from the POI's cache folder is shown, or the WebView is hidden with a toast.
 * RatingHelper supplies the stored rating for both the icon and the rate dialog. showOnMap opens
 * FastMapActivity for this poiId, subject to an offline map check.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.rating.RatingHelper;
import com.cyrotia.audioguide.ui.activities.ActivityWebViewClient;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.FastMapActivity;
import com.cyrotia.audioguide.ui.activities.IconProvider;
import com.cyrotia.audioguide.ui.components.RateView;
import com.cyrotia.audioguide.ui.components.RatingIconView;
import com.cyrotia.mtg.model.mobile.Poi;

import app.hotels.adapters.HotelTouchListener;
import app.ui.dialog.DialogManagerHolder;
import app.listeners.DialogClickListener;
import app.guide.model.PoiMapItem;
import app.monitor.AppState;
import app.prefs.PreferenceStore;

import java.io.File;
import java.util.HashMap;

import org.apache.commons.text.StringEscapeUtils;

public class HotelInfoPOIHtmlOfflineActivity extends AGActionBarActivity implements IconProvider {

    public WebView webView;
    public String poiId;
    public int routeId;

    public RateView rateView;
    public RatingIconView ratingIconView;
    /**
     * These start as empty strings. Bundle.getString can still set activityTitle to null when the
     * bundle exists but lacks the key.
     */
    public String activityTitle = "";
    public String pageUrl = "";

    @Override
    public final void onBackPressed() {

        // Back first walks the WebView's own history, and the activity closes only when none is
        // left.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
            overridePendingTransition(R.animator.slide_in_from_start, R.animator.slide_out_to_end);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // wasLoaded is set before super.onCreate runs.
        wasLoaded = true;

        super.onCreate(savedInstanceState);
        setContentView(R.layout.hotel_html_offline_activity);

        Bundle activityParams = getIntent().getExtras();
        if (activityParams != null) {
            poiId = activityParams.getString("poiId");
            activityTitle = activityParams.getString("activityTitle");
        }

        // background color behind the picture
        ImageView view = (ImageView) findViewById(R.id.poi_image);
        if (view != null) {
            view.setBackgroundColor(getResources().getColor(R.color.white_opaque));
        }
        TextView title = (TextView) findViewById(R.id.tv_poi_title);

        // With an unknown poiId the whole block is skipped, pageUrl stays empty and the default
        // padding and size are kept.
        PoiMapItem mapItem = AppData.getInstance().getPoiById(poiId);
        if (mapItem != null) {
            // The base padding is 12 dp, and layout modes 1 and 2 override it with larger values.
            // For example, mode 2 at density 2 gives 44 px left and top and 52 px bottom.
            int padding = (int) (displayMetrics.density * 12.0F);
            title.setPadding(padding, padding, 0, padding);
            int textSize = 22;
            if (layoutSizeMode == 2) {
                textSize = 26;
                float density = displayMetrics.density;
                title.setPadding((int) (22 * density), (int) (22 * density), (int) (8 * density), (int) (26 * density));
            } else if (layoutSizeMode == 1) {
                textSize = 24;
                float density = displayMetrics.density;
                title.setPadding((int) (14 * density), (int) (14 * density), (int) (6 * density), (int) (14 * density));
            }
            title.setTextSize(textSize);
            Poi poi = mapItem.poi;
            // Java escape sequences in the stored title are unescaped, so a literal backslash-n
            // becomes a line break.
            title.setText(StringEscapeUtils.unescapeJava(poi.getTitle().trim()));
            String url = poi.getBody();
            // Html.fromHtml turns the body into spans. If it has at least one link, the first
            // link's target is used; otherwise the raw body text itself is loaded as the URL.
            Spanned spannedHTML = Html.fromHtml(url);
            URLSpan[] emails = new SpannableStringBuilder(spannedHTML).getSpans(0, spannedHTML.length(), URLSpan.class);
            if (emails.length != 0) {
                pageUrl = emails[0].getURL();
            } else {
                pageUrl = url;
            }
        }

        // The offline cache folder is <storage>/cache/<poiId>/, and the page.jpg path below is
        // built from it.
        String cacheDirPath = AppState.getStoragePath() + File.separator + "cache" + File.separator;
        cacheDirPath += poiId + File.separator;

        webView = (WebView) findViewById(R.id.webView);

        ratingIconView = (RatingIconView) findViewById(R.id.rate_icon);
        // The same stored rating is read again in onRatePressed for the dialog.
        int resource = RatingHelper.getRating(poiId);
        ratingIconView.setRating(resource);

        if (AppState.isNetworkAvailable()) {
            WebSettings webSettings = webView.getSettings();
            // Cache-first loading with DOM storage and JavaScript, applied only when the network
            // is reported available.
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            webSettings.setDatabaseEnabled(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setSaveFormData(true);
            webSettings.setUserAgentString("Android");
            webSettings.setJavaScriptEnabled(true);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            webSettings.setDefaultFontSize(16);
            ActivityWebViewClient webViewClient = new ActivityWebViewClient(HotelInfoPOIHtmlOfflineActivity.this, 4);
            Toast.makeText(this, R.string.loading_page_online_intro, Toast.LENGTH_LONG).show();
            webView.setWebViewClient(webViewClient);
            webView.setWebChromeClient(new HotelWebChromeClient());
            DisplayMetrics display = this.getResources().getDisplayMetrics();
            // Pixels are converted to dp. A screen over 500 dp in both directions, such as
            // 1600x2560 px at density 2 (800x1280 dp), gets font size 20; any other gets 16,
            // replacing the 16 set above.
            float dpHeight = display.heightPixels / display.density;
            float dpWidth = display.widthPixels / display.density;
            if (dpWidth > 500 && dpHeight > 500) {
                webSettings.setDefaultFontSize(20);
            } else {
                webSettings.setDefaultFontSize(16);
            }
            webView.loadUrl(pageUrl);
        } else {
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setLoadWithOverviewMode(true);
            // When offline, only a page.jpg saved in the POI cache folder can be shown. Without it
            // the WebView is hidden and the method ends after setting the title.
            File pageFile = new File(cacheDirPath + File.separator + "page" + ".jpg");
            if (!pageFile.exists()) {
                webView.setVisibility(View.GONE);
                updateToolbarTitle(activityTitle);
                Toast.makeText(this, R.string.no_connectivity_error_message, Toast.LENGTH_LONG).show();
                return;
            }
            webView.loadUrl("file:///" + cacheDirPath + File.separator + "page" + ".jpg");
            // The touch listener is attached only to the offline image page.
            webView.setOnTouchListener(new HotelTouchListener(this, 4));
        }

        updateToolbarTitle(activityTitle);
    }

    public void onRatePressed(View v) {

        // The confirm button goes to DialogClickListener with code 15, and there is no cancel
        // listener. The RateView inside the created dialog is preset with the stored rating before
        // the dialog is shown.
        Dialog d = DialogManagerHolder.instance.createTwoButtonDialog(this, "",
                getString(R.string.invite_rate_message),
                getString(R.string.invite_to_rate_ok),
                getString(R.string.invite_cancel),
                new DialogClickListener(this, 15),
                null,
                R.layout.rate_dialog);
        rateView = (RateView) d.findViewById(R.id.rate_view);
        int resource = RatingHelper.getRating(poiId);
        rateView.setRating(resource);

        d.show();
    }

    @Override
    public final void onRestart() {
        super.onRestart();
    }
    
     @SuppressWarnings("unused")
     public void showOnMap(View view) {

        // When offline, the map opens only if there is no current destination or if its
        // citiesViewMode entry equals "100".
        if (!AppState.isNetworkAvailable()) {
            String currentDestinationId = PreferenceStore.instance.getDestinationId();
            HashMap<String, String> viewMode = PreferenceStore.instance.getStringMap("citiesViewMode");
            // is map for this destination loaded?
            if (currentDestinationId != null && (viewMode.get(currentDestinationId) == null || ! viewMode.get(currentDestinationId).equals("100"))) {
                showToast(getResources().getString(R.string.no_connectivity_error_message));
                return;
            }
        }
        Intent intent = new Intent(this, FastMapActivity.class);
        Bundle bundle = new Bundle();
        // searchItemOpened comes from the base activity and adds a search_item flag to the map
        // request.
        if (searchItemOpened) {
            bundle.putBoolean("search_item", true);
        }

        bundle.putInt("key_route_id", 0);
        bundle.putString("poiId", poiId);
        intent.putExtras(bundle);

        startActivity(intent);
    }
     
    @SuppressWarnings("unused")
    public void showOnMapOrAnimation(View view) {
        
        // A null view does nothing. Otherwise the click animation starts and the map opens right
        // away, without waiting for the animation to end.
        if(view == null) {
            return;
        }

        view.startAnimation(AGActionBarActivity.clickAnimation);
        showOnMap(view);
    }

    @Override
    public final Drawable getIcon() {
        // No icon is provided for IconProvider.
        return null;
    }
    
}
