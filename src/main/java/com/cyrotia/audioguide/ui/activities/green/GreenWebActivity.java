/*
 * Shows the page named by the KEY_URL extra in one WebView and switches to a second WebView for
 * terms-and-conditions HTML that a GreenPageDownloadThread fetches. onCreate sizes the web area
 * above a bottom row of buttons, configures the main WebView and loads the URL. An "agbs" link or
 * the menu's terms item sets the static terms flag, swaps which WebView is visible, shows the
 * spinner and starts the download, whose HTML later reaches fillDescription. Back first leaves the
 * terms view, then walks the main page's history, and only then closes the activity.
 */
package com.cyrotia.audioguide.ui.activities.green;

import app.monitor.AppState;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.components.hotels.BottomToolbar;

import app.hotels.listeners.ItemInfo;
import app.hotels.listeners.MenuItemListener;
import app.hotels.listeners.MenuPopup;

import app.prefs.PreferenceStore;

import crashlog.FileLogger;

import base.BaseActivity;

/**
 * This activity is used to process links like "Nutzungsbedingungen" (terms), etc.
 */
public class GreenWebActivity extends BaseActivity {
    /**
     * Intent extra with the page to load; it also supplies the toolbar title.
     */
    public static final String KEY_URL = "key_url";
    private static final String TAG = "WebActivity";
    /**
     * Static, so it survives activity recreation: after a rotation the terms view stays up, while
     * a fresh start with no saved state clears it in onCreate.
     */
    private static boolean isTermsAtTheMoment = false;
    /**
     * Main WebView for the requested page; it runs with JavaScript, DOM storage and cookies
     * enabled.
     */
    private WebView mWebView;
    /**
     * Terms WebView; fillDescription fills it with HTML passed as a string, with JavaScript
     * switched off.
     */
    private WebView mWebView2;

    private FrameLayout mWebContainer;
    /**
     * Screen class set in onCreate: 0 for small screens, 1 when both dp sides exceed 500, 2 when
     * both are at least 650. It picks the title text size and the menu sizes.
     */
    private int size=0;
    public MenuPopup popup;
    private ImageView menu;
    /**
     * Package-private because GreenRunnableDispatcher and GreenWrappedRunnable hide it when a
     * terms download ends.
     */
    RelativeLayout spinnerRL;

    /**
     * Height of the bottom button row in dp, either 45 or 80. It is subtracted from the available
     * height both in onCreate and in the global layout listener.
     */
    float buttonSizeInDp ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.green_fragment_web);

        mWebContainer = (FrameLayout) findViewById(R.id.green_view_web_container);
        mWebView = (WebView) findViewById(R.id.green_view_web_content);
        mWebView2 = (WebView) findViewById(R.id.green_view_web_content2);

        // Only a fresh launch resets the flag; a recreation keeps it, so the terms view and its
        // reload further down survive rotation.
        if (savedInstanceState == null) {
            isTermsAtTheMoment = false;
        }

        if (isTermsAtTheMoment) {
            mWebView.setVisibility(View.GONE);
            mWebView2.setVisibility(View.VISIBLE);
        }
        else{
            mWebView.setVisibility(View.VISIBLE);
            mWebView2.setVisibility(View.GONE);
        }

        try {

            final DisplayMetrics  dm = getResources().getDisplayMetrics();
            // Sizes are converted to dp. For example, 1080x1920 px at density 3 gives 360x640 dp,
            // which takes the small branch: 45 dp buttons and padding 5.
            float width = dm.widthPixels / dm.density;
            float height = dm.heightPixels / dm.density;;
            buttonSizeInDp = 45f;
            float padding = 26f;

            if (width >= 650 && height >= 650){
                buttonSizeInDp = 80f;
                size = 2;
            }
            else if(width > 500 && height > 500){
                buttonSizeInDp = 80f;
                size = 1;
            }
            else{
                padding = 5f;
            }

            // This local shadows the field and holds the button row height in px. For example, 80
            // dp at density 2 is 160 px, so the web area gets the screen height minus 160.
            int size = (int) (buttonSizeInDp * dm.density);
            FrameLayout.LayoutParams webLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,  (dm.heightPixels-size));
            mWebContainer.setLayoutParams(webLayoutParams);
            mWebView.setLayoutParams(webLayoutParams);

            // The height set above ignores system bars; the layout listener then corrects it from
            // the real content height.
            setListenerToRootView();

            BottomToolbar toolbar = findViewById(R.id.bottomToolbar);
            if (toolbar != null)
               toolbar.setVisibility(View.GONE);

            TextView titleView = findViewById(R.id.toolbar_title);

            Intent intent = getIntent();
            final String url = intent.getStringExtra(KEY_URL);
            String titleStr;
            // The title falls back to the portal address when no URL extra is given.
            if (url == null)
                titleStr = "https://portal.example";
            else
                titleStr = url;

            if (titleView != null){
                // The query string is cut from the title, so "a/b?x=1" shows as "a/b". Requiring
                // index > 0 leaves a string that starts with "?" whole.
                int index = titleStr.lastIndexOf("?");
                if (index > 0)
                    titleStr = titleStr.substring(0, index);
                titleView.setText(titleStr);
                // The title gets 70% of the screen width in px.
                titleView.getLayoutParams().width = (int) (dm.widthPixels * 0.7f);
                if (this.size == 2)
                    titleView.setTextSize(28.0f);
                else if (this.size == 1)
                    titleView.setTextSize(24.0f);
                else titleView.setTextSize(20.0f);
            }

            LinearLayout bottomPanelLeft =  findViewById(R.id.menuPanelLeft);
            if (bottomPanelLeft != null){
                bottomPanelLeft.setVisibility(View.VISIBLE);
                bottomPanelLeft.setBackgroundResource(R.drawable.menu_panel_lt);
            }
            LinearLayout bottomPanel =  findViewById(R.id.menuPanel);
            if (bottomPanel != null){
                bottomPanel.setVisibility(View.VISIBLE);
                bottomPanel.setBackgroundResource(R.drawable.menu_panel_lt);
            }
            LinearLayout bottomPanelRight =  findViewById(R.id.menuPanelRight);
            if (bottomPanelRight != null){
                bottomPanelRight.setVisibility(View.VISIBLE);
                bottomPanelRight.setBackgroundResource(R.drawable.menu_panel_lt);
            }

            // Only the 80 dp layouts resize the three bottom buttons, with 26 dp padding scaled
            // per side. The back button gets full side padding and 0.9 top and bottom; home and
            // menu get 0.9 and 0.8. Small screens keep the layout's own sizes.
            if (buttonSizeInDp > 45){
                int psize = (int) (padding * dm.density);
                int hsize = (int) (buttonSizeInDp * dm.density);
                LinearLayout.LayoutParams hlp =  new LinearLayout.LayoutParams(hsize,hsize);

                ImageView imageView = findViewById(R.id.goback);
                if (imageView != null) {
                    imageView.setLayoutParams(hlp);
                    imageView.setPadding(psize,(int)(psize*0.9f),psize,(int)(psize*0.9f));
                }

                imageView = findViewById(R.id.home);
                if (imageView != null) {
                    imageView.setLayoutParams(hlp);
                    imageView.setPadding((int)(psize*0.9f),(int)(psize*0.8f),(int)(psize*0.9f),(int)(psize*0.8f));
                }

                imageView = findViewById(R.id.menu);
                if (imageView != null) {
                    imageView.setLayoutParams(hlp);
                    imageView.setPadding((int)(psize*0.9f),(int)(psize*0.8f),(int)(psize*0.9f),(int)(psize*0.8f));
                }
            }

            // The spinner stays visible until the main page finishes loading or until a terms
            // download reports back.
            spinnerRL = findViewById(R.id.spinnerLayout);
            if (spinnerRL != null)
                spinnerRL.setVisibility(View.VISIBLE);

            WebViewClient client = new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    if (spinnerRL != null)
                        spinnerRL.setVisibility(View.GONE);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    String url = request.getUrl().toString();

                    // Play Store links are handed to whatever app handles ACTION_VIEW. If no app
                    // can take them, the id query parameter is rebuilt into the Play Store web
                    // page, which loads in place.
                    if (url.toLowerCase().contains("play.google.com")){
                        try{
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(url));
                            ((Activity) view.getContext()).startActivity(intent);
                            return true;
                        }
                        catch(ActivityNotFoundException e){
                            Uri uri = Uri.parse(url);
                            final String appPackageName = uri.getQueryParameter("id");
                            String webUrl = "https://play.google.com/store/apps/details?id="+appPackageName;
                            view.loadUrl(webUrl);
                            return true;
                        }
                    }

                    // Links containing "agbs" open in the terms view instead of navigating the
                    // main page.
                    if (url.contains("agbs")) {
                        onTermsPressedAtTheBottomOfPage(url);
                        return true;
                    }
                    return false;
                }
            };

            mWebView.setWebChromeClient(new WebChromeClient());
            mWebView.setWebViewClient(client);

            WebSettings settings = mWebView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setAllowFileAccess(true);
            settings.setJavaScriptCanOpenWindowsAutomatically(true);
            settings.setMediaPlaybackRequiresUserGesture(false);
            // Mixed content modes exist from API 21; compatibility mode lets an https page load
            // some http resources.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }
            settings.setLoadWithOverviewMode(true);
            settings.setUseWideViewPort(true);

            final CookieManager cookieManager = CookieManager.getInstance();
            // Third-party cookie acceptance exists only from API 21, which is why it sits in a
            // separate method marked NewApi.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
                setAcceptCookiesNewApi(cookieManager);

            cookieManager.setAcceptCookie(true);

            if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.FROYO) {
                settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
                settings.setDomStorageEnabled(true);
            }
            // The page is loaded from the extra on every onCreate, recreations included.
            final String currentUrl = intent.getStringExtra(KEY_URL);
            mWebView.loadUrl(currentUrl);
            // A recreation that kept the terms flag requests the terms again, because the new
            // second WebView has no content yet.
            if (isTermsAtTheMoment) {
                if (spinnerRL != null)
                    spinnerRL.setVisibility(View.VISIBLE);
                final String lang = PreferenceStore.instance.getCurrentLanguage();
                String language;
                // Only de and ru have their own terms pages; "ru" requests agb_RU.html, and any
                // other language uses EN.
                if (lang.equals("de") || lang.equals("ru")){
                    language = lang.toUpperCase();
                }
                else language = "EN";

                setTermsAndConditionsFromServerAsync("https://portal.example/agbs/agb_"+language+".html");
            }

        } catch (Exception e) {
            AGActionBarActivity.showToast(getResources().getString(R.string.msg_wrong_data));
            FileLogger.logErrorWithThrowable(TAG, "Exception!!!", e);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The container's children are removed to detach the views before the main WebView is
        // destroyed.
        if (mWebContainer != null && mWebView != null) {
            mWebContainer.removeAllViews();
            mWebView.destroy();
        }
        if (mWebView2 != null)
            mWebView2.destroy();
    }

    @SuppressLint("NewApi")
    private void setAcceptCookiesNewApi(CookieManager cookieManager) {
        cookieManager.setAcceptThirdPartyCookies(mWebView, true);
    }

    /**
     * Keeps the web area equal to the content root height minus the button row, so it also follows
     * the keyboard or bar changes. For example, a 1800 px root with 80 dp at density 2 gives 1640.
     * The equality check skips setting layout params again, since setting them would start yet
     * another layout pass.
     */
    private void setListenerToRootView(){
        final View activityRootView = getWindow().getDecorView().findViewById(android.R.id.content);
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
            @Override
            public void onGlobalLayout(){
                DisplayMetrics metrics = getResources().getDisplayMetrics();
                int px = (int) (buttonSizeInDp * metrics.density);
                int webHeight = (activityRootView.getHeight()-px);
                if (mWebContainer.getLayoutParams() != null && mWebContainer.getLayoutParams().height == webHeight)
                    return;
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, webHeight);
                lp.gravity = Gravity.CENTER_HORIZONTAL;
                mWebContainer.setLayoutParams(lp);
                mWebView.setLayoutParams(lp);
            }
        });
    }

    /**
     * Back works on three levels. Leaving the terms view restores the main page with its history
     * untouched; otherwise the web history steps back; only with no history left does the activity
     * close.
     */
    @Override
    public void onBackPressed() {
        if (isTermsAtTheMoment) {
            isTermsAtTheMoment = false;
            mWebView.setVisibility(View.VISIBLE);
            mWebView2.setVisibility(View.GONE);
        } else if (mWebView != null && mWebView.canGoBack())
            mWebView.goBack();
        else
            closeActivity();
    }

    /**
     * Calls the superclass back handling directly, so the override above is not entered again.
     */
    public void closeActivity() {
        if (spinnerRL != null)
            spinnerRL.setVisibility(View.GONE);
        super.onBackPressed();
    }

    /**
     * CLEAR_TOP brings an existing launch page forward and drops the activities above it; finish
     * closes this one as well.
     */
    public void goHome(View view){
        Intent intent = new Intent(this, GreenLaunchPageActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }


    /**
     * The bottom-bar back button, which uses the same three-level back logic.
     */
    public void levelUp(View view){
        onBackPressed();

    }

    /**
     * Builds a new popup on every tap with a single terms entry, sized by the screen class.
     */
    public void menuToggle(View view){

        if (menu != null && menu.getTag() != null && String.valueOf(menu.getTag()).equals("menu_icon")){
            menu.setTag("menue_close_icon");
            menu.setImageResource(R.drawable.ic_cross_mgreen_2x);
        }

        popup = new MenuPopup(this, size, true, R.layout.main_menu, menu);

        // This local shadows the field; the icon size is 50, 60 or 70 for classes 0, 1 and 2.
        int size = 50 + this.size*10;
        popup.addResourceItem(20, R.string.green_terms, R.drawable.green_p12_terms, size, size, 0);

        popup.itemClickListener = new MenuItemListener() {
            @Override
            public boolean onMenuItemClick(ItemInfo item, View anchor) {

                // Case 20 is the terms entry added above. It is recoloured and the grid adapter
                // refreshed before the popup is dismissed and the terms open.
                switch (item.rating){

                    case 20:
                        item.stars = R.color.colorPrimary;
                        popup.adapter.notifyDataSetChanged();
                        popup.gridView.setAdapter(popup.adapter);
                        if (popup.window != null)
                            popup.window.dismiss();
                        onTermsPressed(anchor);
                        break;
                }

                return true;
            }
        };
        popup.showAtAnchor(this.size, getResources().getConfiguration().orientation, R.color.mgreen, view);
    }

    /**
     * Link-driven entry into the terms view. Nothing changes while terms are already showing or
     * when there is no network, so the main page stays visible.
     */
    private void onTermsPressedAtTheBottomOfPage(String url){
        if (isTermsAtTheMoment)
            return;

        if (!AppState.isNetworkAvailable()){
            AGActionBarActivity.showToast(getResources().getString(R.string.msg_check_internet));
            return;
        }

        isTermsAtTheMoment = true;
        mWebView.setVisibility(View.GONE);
        mWebView2.setVisibility(View.VISIBLE);
        if (spinnerRL != null)
            spinnerRL.setVisibility(View.VISIBLE);

        setTermsAndConditionsFromServerAsync(url);

    }

    /**
     * Menu-driven entry into the terms view. Each early return dismisses the popup, so menuToggle
     * must have set popup first.
     */
    public void onTermsPressed(View view){
        if (isTermsAtTheMoment) {
            popup.window.dismiss();
            return;
        }

        if (!AppState.isNetworkAvailable()){
            AGActionBarActivity.showToast(getResources().getString(R.string.msg_check_internet));
            popup.window.dismiss();
            return;
        }

        isTermsAtTheMoment = true;
        mWebView.setVisibility(View.GONE);
        mWebView2.setVisibility(View.VISIBLE);
        if (spinnerRL != null)
            spinnerRL.setVisibility(View.VISIBLE);

        final String lang = PreferenceStore.instance.getCurrentLanguage();
            final String language = (lang.equals("de") || lang.equals("ru")) ? lang.toUpperCase() : "EN";
            setTermsAndConditionsFromServerAsync("https://portal.example/agbs/agb_"+language+ ".html");
    }

    /**
     * GreenRunnableDispatcher's default case passes the HTML from a GreenPageDownloadThread to
     * fillDescription. GreenWrappedRunnable's default case shows a connection error; both hide the
     * spinner.
     */
    private void setTermsAndConditionsFromServerAsync(String urlAsString){
        new GreenPageDownloadThread(this, urlAsString, this).start();
    }

    /**
     * Null or empty HTML leaves the terms view as it was. The settings turn off cache, database
     * and DOM storage, geolocation, form saving and JavaScript for the terms view.
     */
    final void fillDescription(final String htmlContent) {
        if (htmlContent == null || htmlContent.isEmpty())
            return;

        WebSettings settings = mWebView2.getSettings();
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setDatabaseEnabled(false);
        settings.setDomStorageEnabled(false);
        settings.setGeolocationEnabled(false);
        settings.setSaveFormData(false);
        settings.setJavaScriptEnabled(false);


        final DisplayMetrics  dm = getResources().getDisplayMetrics();
        float width = dm.widthPixels / dm.density;
        float height = dm.heightPixels / dm.density;

        // Font size is 24 when both dp sides exceed 500 and 18 otherwise, the same threshold as
        // screen class 1 in onCreate.
        if (width > 500 && height > 500)
            settings.setDefaultFontSize(24);
        else
            settings.setDefaultFontSize(18);

        // The HTML is passed directly as data instead of being loaded from its address.
        mWebView2.loadData(htmlContent, "text/html; charset=utf-8", "utf-8");
    }

}
