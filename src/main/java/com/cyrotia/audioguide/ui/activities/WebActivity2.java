package com.cyrotia.audioguide.ui.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentManager;

import com.cyrotia.audioguide.R;

import app.monitor.AppState;
import util.StringUtils;

import java.io.File;
import java.util.Objects;

public class WebActivity2 extends AGActionBarActivity {

    public WebView webView;
    public FrameLayout container;

    public boolean hideToolbar = false;
    public String blankText = " ";

    /**
     * Not assigned in this class; onActivityResult delivers one result to it and then clears it,
     * so a second result is not delivered to the same callback.
     */
    public ValueCallback fileChooserCallback;

    public void noAction(View v) { return; }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web_2);

        showFooterPanel = false;

        container = findViewById(R.id.content);

        String title = getString(R.string.txt_info);
        String url = "";
        boolean noZoom = false;
        Bundle extras = getIntent().getExtras();
        // Without extras the title falls back to the info string and the URL stays empty. With
        // extras the side and footer panels are also switched off and started is reset.
        if(extras != null) {
            title = extras.getString("title", title);
            url = extras.getString("key_url", "");
            noZoom = extras.getBoolean("key_no_zoom", false);
            hideToolbar = extras.getBoolean("key_hide_toolbar", false);

            showLeftPanel = false;
            showFooterPanel = false;
            started = false;
        }

        // On a fresh start the fragment is created only if a non-empty services cache file exists
        // or the network is up; otherwise services are disabled. After recreation the fragment
        // manager has already restored it, so it is looked up by tag and re-linked instead of
        // being added a second time.
        if(savedInstanceState == null) {
            File cacheFile = new File(StringUtils.concatPath(new StringBuilder().append(AppState.getStoragePath()), File.separator, "servicesCache.json"));
            if ((cacheFile.exists() && cacheFile.length() != 0) || AppState.isNetworkAvailable()) {
                CommonServicesListFragment f = new CommonServicesListFragment();
                sideFragment = f;
                f.parentActivity = this;
                f.cacheFile = cacheFile;
                final FragmentManager fragmentManager = getSupportFragmentManager();
                StringUtils.beginTransaction(fragmentManager, fragmentManager).
                        add(R.id.left_sidebar, sideFragment, "777").
                        commit();
            } else {
                servicesEnabled = false;
            }
        } else {
            // A failed cast leaves sideFragment unchanged, and a missing fragment leaves it null;
            // both throw here and are ignored.
            try {
                sideFragment = (CommonServicesListFragment)getSupportFragmentManager().findFragmentByTag("777");
                Objects.requireNonNull(sideFragment).parentActivity = this;
            } catch (Exception ignored) {
            }
        }

        updateToolbarTitle(title);
        // Without network no WebView is created, so webView stays null and onResume, onDestroy and
        // back handling skip their WebView work.
        if(AppState.isNetworkAvailable()) {
            webView = new WebView(this);
            ViewGroup.LayoutParams webViewLayout = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            webView.setLayoutParams(webViewLayout);
            webView.getSettings().setDomStorageEnabled(true);


            // With zoom allowed the page is fitted to the screen width and built-in zoom is
            // enabled. With noZoom the zoom button and zoom panel are hidden if the layout has
            // them.
            if(!noZoom) {
                webView.getSettings().setLoadWithOverviewMode(true);
                webView.getSettings().setUseWideViewPort(true);
                webView.getSettings().setBuiltInZoomControls(true);
            } else {
                View b = findViewById(R.id.btn_zoom);
                if(b != null)
                    b.setVisibility(View.GONE);
                b = findViewById(R.id.panel_zoom);
                if(b != null)
                    b.setVisibility(View.GONE);
            }

            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
            webView.getSettings().setJavaScriptEnabled(true);
            ActivityWebViewClient webViewClient = new ActivityWebViewClient(this, 1);
            webView.setWebViewClient(webViewClient);
            webView.setWebChromeClient(new FileChooserChromeClient(this, 0));

            container.addView(webView);
            String fullUrl;
            String scheme = Uri.parse(url).getScheme();
            if(scheme == null)
                fullUrl = StringUtils.prefixWith("https://", url);
            else
                fullUrl = url;

            webView.loadUrl(fullUrl);

            // The loading panel is shown here; nothing in this class hides it again.
            RelativeLayout layoutApp = findViewById(R.id.loadingPanel);
            if (layoutApp != null) {
                layoutApp.setVisibility(View.VISIBLE);
            }

        } else {
            showToast(getResources().getString(R.string.lstr_internet_required));
        }
    }

    @Override
    public final void onStart() {
        super.onStart();

        if(hideToolbar) {
            View v = findViewById(R.id.toolbar);
            if(v != null)
                v.setVisibility(View.GONE);
        }
    }


    @Override
    public final void onResume() {
        super.onResume();

        if(webView != null) {
            ViewGroup.LayoutParams p = webView.getLayoutParams();
            DisplayMetrics dm = getResources().getDisplayMetrics();
            // Replaces the WRAP_CONTENT height from onCreate with the display height in pixels on
            // every resume, for example 2400 on a 1080×2400 screen.
            p.height = dm.heightPixels;

            webView.requestLayout();
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        // The WebView is detached from its container before destroy. Both null checks matter
        // because webView is null when there was no network at creation.
        if(container != null && webView != null) {
            container.removeAllViews();
            webView.destroy();
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 100 is routed here. parseResult turns the result code and intent into
        // the Uri array the callback expects, or null on cancel, and the callback is then cleared
        // so it runs once.
        if (requestCode == 100) {
            if (fileChooserCallback != null) {
                fileChooserCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
                fileChooserCallback = null;
            }
        }
    }

    @Override
    public final void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    public void goBack(View v) {
        onBackPressed();
    }

    /**
     * Leaves through the superclass back handling directly, ignoring the WebView history.
     */
    public void closeWebActivity(View v) {
        super.onBackPressed();
    }
}
