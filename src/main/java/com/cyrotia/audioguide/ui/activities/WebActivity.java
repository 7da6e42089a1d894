/*
 * Shows a web page named by the launching intent in a WebView, taking the address from the
 * "key_url" extra or from the intent data. Direct .mp4 links and YouTube embed links are treated
 * as video: they play in a landscape iframe with the header, bars and zoom hidden. Other pages
 * load normally in a WebView sized above the footer, with the toolbar title and the services side
 * list. Back presses step back through the WebView history before leaving the activity.
 */
package com.cyrotia.audioguide.ui.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.ui.components.hotels.BottomToolbar;

import java.io.File;

import app.monitor.AppState;
import util.StringUtils;

public class WebActivity extends AGActionBarActivity {
    public FrameLayout container;
    public WebView webView;
    public RelativeLayout bottomBar;

    @Override
    public final void onBackPressed() {
        if (this.webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        String url;

        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_web);
        this.showFooterPanel = false;
        this.container = (FrameLayout) this.findViewById(R.id.fragment_container);
        this.webView = (WebView) this.findViewById(R.id.webview);

        Intent intent = this.getIntent();
        url = intent.getStringExtra("key_url");
        if (url == null) {
            Uri uri = intent.getData();
            if (uri != null) {
                String scheme = intent.getScheme();
                if (scheme != null) {
                    url = uri.toString().replace(scheme, scheme.endsWith("s") ? "https" : "http");
                }
            }
        }

        if (url != null) {
            String scheme = Uri.parse(url).getScheme();
            if (scheme == null) {
                url = "https://" + url;
            }
        }
        if (url != null) {
            // mp4 files and embedded YouTube videos are shown full screen
            boolean isVideo = (url.endsWith(".mp4"));
            // The YouTube test ignores case but the .mp4 test does not, so "CLIP.MP4" is not
            // treated as video.
            boolean inc_https_youtube = url.toLowerCase().contains("www.youtube.com") || url.toLowerCase().contains("https://youtu.be");
            boolean inc_embed = url.toLowerCase().contains("embed");
            if (!isVideo) {
                // A YouTube link counts as video only if it also contains "embed", so a plain
                // watch page loads as a normal page.
                isVideo = (inc_https_youtube && inc_embed);
            }

            this.bottomBar = (RelativeLayout) this.findViewById(R.id.rl_bottom);
            if ((this.bottomBar != null) && !isVideo) {
                this.bottomBar.setVisibility(View.VISIBLE);
            }

            BottomToolbar bottomToolbar = (BottomToolbar) this.findViewById(R.id.bottom_toolbar);
            if (bottomToolbar != null && !isVideo) {
                bottomToolbar.setVisibility(View.VISIBLE);
            }

            if (isVideo) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                this.container.setLayoutParams(params);
                this.webView.setLayoutParams(params);
            } else {
                // The page height is the screen height minus baseIconSize scaled by density, minus
                // the footer. For example, a 1920 px screen, baseIconSize 56 at density 3 and a
                // 150 px footer give 1920 - 168 - 150 = 1602.
                int webViewHeight = displayMetrics.heightPixels - (int) (baseIconSize * displayMetrics.density) - (int) this.getResources().getDimension(R.dimen.footer_height);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, webViewHeight);
                this.container.setLayoutParams(params);
                this.webView.setLayoutParams(params);
                View contentView = this.getWindow().getDecorView().findViewById(android.R.id.content);
                ViewTreeObserver observer = contentView.getViewTreeObserver();
                observer.addOnGlobalLayoutListener(new LayoutAdjustListener(this, contentView));
            }
            String title = this.getString(R.string.legal_view_service_title);
            BaseBundle bundle = this.getIntent().getExtras();

            if (bundle != null) {
                title = bundle.getString("title", null);
                if (title == null) {
                    int queryIndex = url.lastIndexOf("?");
                    if (queryIndex > 0) {
                        title = url.substring(0, queryIndex);
                    } else {
                        title = url;
                    }
                }
            }

            // A new services fragment is added under the tag "777" on first creation and relinked
            // after recreation. If recreation finds no fragment, the null dereference is caught
            // and sideFragment stays null.
            if (savedInstanceState == null) {
                File cacheFile = new File(StringUtils.joinPath(new StringBuilder().append(AppState.getStoragePath()), File.separator, "servicesCache.json"));
                if (cacheFile.exists() && cacheFile.length() != 0L || AppState.isNetworkAvailable()) {
                    CommonServicesListFragment fragment = new CommonServicesListFragment();
                    this.sideFragment = fragment;
                    fragment.parentActivity = this;
                    fragment.cacheFile = cacheFile;
                    FragmentManager fragmentManager = this.getSupportFragmentManager();
                    FragmentTransaction transaction = StringUtils.beginTransaction(fragmentManager, fragmentManager);
                    transaction.add(R.id.main, this.sideFragment, "777");
                    transaction.commit();
                } else {
                    this.servicesEnabled = false; // no any cached services
                }
            } else {
                try {
                    CommonServicesListFragment fragment = (CommonServicesListFragment) this.getSupportFragmentManager().findFragmentByTag("777");
                    this.sideFragment = fragment;
                    fragment.parentActivity = this;
                } catch (Exception e) {
                }
            }

            if (!isVideo) {
                this.updateToolbarTitle(title);
            }

            ActivityWebViewClient webViewClient = new ActivityWebViewClient(this, 0);
            this.webView.setWebChromeClient(new WebChromeClient());
            this.webView.setWebViewClient(webViewClient);
            WebSettings settings = this.webView.getSettings();
            // JavaScript and DOM storage are turned on, and media may start without a tap by the
            // user.
            settings.setJavaScriptEnabled(true);
            settings.setMediaPlaybackRequiresUserGesture(false);
            settings.setLoadWithOverviewMode(true);
            settings.setUseWideViewPort(true);
            settings.setBuiltInZoomControls(true);
            settings.setDisplayZoomControls(true);
            this.webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
            this.webView.setScrollbarFadingEnabled(true);
            WebView targetView = this.webView;
            CookieManager cookieManager = CookieManager.getInstance();
            // Third-party cookies are accepted for this WebView, so frames from another origin,
            // such as an embedded player, can set cookies.
            cookieManager.setAcceptThirdPartyCookies(targetView, true);
            cookieManager.setAcceptCookie(true);
            settings.setPluginState(WebSettings.PluginState.ON);
            settings.setDomStorageEnabled(true);
            if (isVideo) {
                // For video, the screen is forced to landscape, the header and status bar are
                // hidden, and zoom and padding are removed before loading.
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                this.findViewById(R.id.header_layout).setVisibility(View.GONE);
                this.webView.getSettings().setDisplayZoomControls(false);
                this.webView.getSettings().setSupportZoom(false);
                this.webView.setBackgroundColor(this.getResources().getColor(R.color.black));
                this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
                this.container.setPadding(0, 0, 0, 0);
                // The URL is HTML-escaped and set as the iframe src inside a container whose
                // 56.25% bottom padding keeps a 16:9 frame.
                String html = StringUtils.format("<style>body\n{\n    background-color: black;\n}.iframe-container{\n  position: relative;\n  width: 100%;\n  padding-bottom: 56.25%; \n  height: 0;\n}\n.iframe-container iframe{\n  position: absolute;\n  top:0;\n  left: 0;\n  width: 100%;\n  height: 100%;\n}</style><body><div class =\"iframe-container\"><iframe width=\"100%\" height=\"100%\" src=\"", TextUtils.htmlEncode(url), "\" frameborder=\"0\" allow=\"accelerometer; autoplay; encrypted-media; gyroscope; picture-in-picture\" allowfullscreen></iframe></div></body>");
                // With a null base URL, the markup loads as a standalone document and the iframe
                // fetches the video itself.
                this.webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
            } else {
                this.webView.loadUrl(url);
            }
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // The views are released after super.onDestroy, and only when both were found in the
        // layout.
        if (this.container != null && this.webView != null) {
            this.container.removeAllViews();
            this.webView.destroy();
        }
    }
}
