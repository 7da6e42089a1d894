package com.cyrotia.audioguide.ui.activities;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentManager;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.data.hotels.ResponseHolder;
import com.cyrotia.audioguide.data.hotels.TokenHolderDelayed;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoPartnersHistoryActivity;
import com.cyrotia.utils.hotels.HttpRequestHelper;

import app.monitor.AppState;
import app.ui.dialog.DialogManagerHolder;
import util.StringUtils;
import app.listeners.DialogButtonListener;
import crashlog.FileLogger;
import app.prefs.PreferenceStore;
import app.tasks5.BackgroundActionTask;

import java.io.File;
import java.util.Objects;

public class WebActivityBackOffice extends AGActionBarActivity {

    public WebView webView;

    public String blankText = " ";

    public ValueCallback fileChooserCallback;

    /**
     * These volatile fields are read by onBackPressed, exitOnBack and onStop but never written in
     * this class. Being volatile, a write made on another thread is seen by the UI thread.
     */
    public volatile int currentPartnerCount;
    public volatile boolean partnerLoggedIn;
    public volatile boolean partnerSessionActive;
    public volatile boolean hotelsLoaded;
    public volatile boolean tokenChecked;
    public volatile boolean webPageShown;
    /**
     * Set to 0 in the static initializer. partnerCount starts from it and is then overwritten from
     * preferences whenever extras are present.
     */
    public static final int initialCount;
    /**
     * Number of entries in the stored partnersData map when the page opened, for example 2.
     * exitOnBack compares currentPartnerCount against it.
     */
    public int partnerCount;
    // The last page shown; ActivityWebViewClient compares each finished page with it.
    public String lastUrl = "";

    public void noAction(View v) { return; }

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web_backoffice);

        showFooterPanel = false;
        started = false;

        partnerCount = initialCount;
        webView = findViewById(R.id.webView);

        String title = "";
        String url = "";
        boolean hideToolbar = false;
        Bundle extras = getIntent().getExtras();
        // Without extras there is no URL to show, so the activity finishes and returns before the
        // WebView is touched.
        if(extras != null) {
            title = extras.getString("title", "");
            url = extras.getString("key_url", "");
            hideToolbar = extras.getBoolean("key_hide_toolbar", false);
            // If the stored map later grows, currentPartnerCount can exceed this snapshot.
            // exitOnBack treats that case as a reason to open the partner history.
            partnerCount = PreferenceStore.instance.getStringMap("partnersData").size();

        } else {
            finish();
            return;
        }

        // A hidden toolbar also disables services and skips the side fragment entirely. Otherwise,
        // on a fresh start the fragment is added when a non-empty services cache exists or the
        // network is up. After recreation it is found by tag "777" and re-linked, and any failure
        // in that lookup is ignored.
        if(hideToolbar) {
            servicesEnabled = false;
            View v = findViewById(R.id.toolbar);
            if(v != null)
                v.setVisibility(View.GONE);
        } else {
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
                try {
                    sideFragment = (CommonServicesListFragment) getSupportFragmentManager().findFragmentByTag("777");
                    Objects.requireNonNull(sideFragment).parentActivity = this;
                } catch (Exception ignored) {
                }
            }
        }

        updateToolbarTitle(title);
        // Toolbar colours are applied only when a hotel id is stored.
        if(PreferenceStore.instance.getHotelId() != null)
            applyToolbarColors();

        webView.getSettings().setDomStorageEnabled(true);
        String ua = "YourAppName";
        // The default user agent string is replaced entirely by this fixed value.
        webView.getSettings().setUserAgentString(ua);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);

        ActivityWebViewClient webViewClient = new ActivityWebViewClient(this, 2);
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(new FileChooserChromeClient(this, 1));

        String scheme = Uri.parse(url).getScheme();
        String fullUrl;
        if (scheme == null) {
            fullUrl = StringUtils.prefixWith("https://", url);
        } else {
            fullUrl = url;
        }

        webView.loadUrl(fullUrl);

        RelativeLayout layoutApp = findViewById(R.id.loadingPanel);
        if (layoutApp != null) {
            layoutApp.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public final void onBackPressed() {
        // Once the page is shown and no partner session is active, the WebView history is skipped
        // and the exit checks run at once. Otherwise the WebView steps back, and the exit checks
        // run only when there is no history left.
        if(webPageShown && !partnerSessionActive) {
            exitOnBack();
            return;
        }
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            exitOnBack();
        }
    }

    /**
     * May leave, show a dialog, open the partner history, or do nothing. The outcome depends on
     * the throttle, the login flag, the partner counters and the stored "hidAndCid" value.
     */
    public final void exitOnBack() {
        long period = 5000L;
        long currentTime = SystemClock.elapsedRealtime();
        // Calls made within 5000 ms of startedAt return with no effect. For example, with
        // startedAt at 10000, a call at 13000 is ignored, while one at 16000 proceeds and moves
        // startedAt to 16000. startedAt is inherited, so its first value comes from the
        // superclass.
        boolean performExit = (currentTime - startedAt) > period;
        if(performExit) {
            startedAt = currentTime;
        } else {
            return;
        }

        // A user without a partner login leaves through the normal back handling.
        if(!partnerLoggedIn) {
            super.onBackPressed();
            return;
        }

        // A logged-in partner leaves directly only when a partner count was known at creation, the
        // current count equals it, and both the hotels and token checks have completed.
        if(    partnerCount > 0
            && currentPartnerCount == partnerCount
            && hotelsLoaded
            && tokenChecked
        ) {
            super.onBackPressed();
            return;
        }

        // When a "hidAndCid" value is stored, a one-button dialog is shown instead of leaving. If
        // building or showing the dialog fails, that value is cleared, the error is logged and the
        // activity leaves anyway.
        String lastPartnerId = PreferenceStore.instance.getString2("hidAndCid");
        if(lastPartnerId != null) {
            try {
                String title = getString(R.string.str_new_message);
                String message = getString(R.string.exit_publishing_mode_message);
                String btnText = getString(R.string.str_ok);

                Dialog dlg = DialogManagerHolder.instance.createOneButtonDialog(this, title, message, btnText, new DialogButtonListener(10));
                dlg.setOnDismissListener(new NoOpDismissListener(3));
                dlg.setOnCancelListener(new CancelHandler(this, 2));
                // Cancelable, so the back key can cancel the dialog; cancelling runs the
                // CancelHandler set above.
                dlg.setCancelable(true);
                dlg.show();
            } catch (Exception | Error e) {
                PreferenceStore.instance.putString("hidAndCid", null);
                FileLogger.logErrorWithThrowable("WebActivityBackOffice", "Exception!!!", e);

                super.onBackPressed();
            }
        } else {
            // With no stored value, a partner count that grew since creation opens the partner
            // history and closes this screen without animation. In every other case the back press
            // has no effect.
            if(currentPartnerCount > partnerCount) {
                startActivity(new Intent(AGApplication.instance, HotelInfoPartnersHistoryActivity.class));
                finish();
                overridePendingTransition(0, 0);
            }
        }
    }

    public void goBack(View v) {
        onBackPressed();
    }

    public void closeWebActivity(View v) {
        // Applies the same throttled exit checks as the back key, but never walks the WebView
        // history.
        exitOnBack();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 100 reaches the chooser callback. parseResult yields the selected
        // Uris, or null on cancel, and the callback is cleared after one delivery.
        if (requestCode == 100) {
            if (fileChooserCallback != null) {
                fileChooserCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
                fileChooserCallback = null;
            }
        }
    }

    @Override
    public final void onPause() {
        super.onPause();

        // Pausing and resuming the WebView together with the activity suspends page work, such as
        // timers and animations, while the screen is hidden.
        if(webView != null) {
            webView.onPause();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        if(webView != null) {
            webView.onResume();
        }
    }

    @Override
    public final void onStop() {
        super.onStop();

        // Runs only after a page was shown or while a partner session is active.
        if(webPageShown || partnerSessionActive) {
            // waits until a running partner session sync has released the lock
            synchronized (WebActivityBackOffice.class) {}
            // The background task is started on its own thread, and only when the network is up,
            // so onStop returns without waiting for it.
            if (AppState.isNetworkAvailable()) {
                Thread background = new Thread(new BackgroundActionTask(4));
                background.start();
            }
        }
    }

    /**
     * Posts the stored user id as JSON with the stored token and waits for the reply, so it is a
     * blocking network call. An error code, a missing response or any empty field among email,
     * hotels, token and user id clears the stored partner id. A complete reply stores the hotels
     * value, subject to the character check below. Exceptions and errors are only logged and leave
     * the stored id as it was.
     */
    public static void syncPartnerSession() {
        String serverMethod = "https://server.example/rest/userpublic/mobuserinfo";
        String token = HotelInfoPreferences.getToken();
        String userId = HotelInfoPreferences.getUserId();

        ResponseHolder<TokenHolderDelayed> respHolder = null;
        try {
            // For example, user id 42 gives {"mobUserId":"42"}.
            String jsonParam = "{\"mobUserId\":\"" + userId + "\"}";
            HttpRequestHelper.setToken(token);
            respHolder = HttpRequestHelper.sendHttpRequest2(serverMethod, jsonParam, TokenHolderDelayed.class, true);

            // Storing happens under WebActivityBackOffice.class, the same lock that
            // fetchLoggedPartner in WebActivityBackOffice2 takes while storing, so the two updates
            // never interleave.
            synchronized (WebActivityBackOffice.class) {
                if (respHolder != null) {
                    // Any non-null response code is treated as a failed reply.
                    if (respHolder.getResponseCode() != null) {
                        PreferenceStore.instance.setBackofficeLoginPartnerId(null);
                    } else if (respHolder.getResponse() != null) {
                        String email = respHolder.getResponse().getEmail();
                        String partnerHash = respHolder.getResponse().getHotels();
                        String veryShortToken = respHolder.getResponse().getToken();
                        String userId2 = respHolder.getResponse().getUserId();
                        if( email == null || email.isEmpty() ||
                            partnerHash == null || partnerHash.isEmpty() ||
                            veryShortToken == null || veryShortToken.isEmpty() ||
                            userId2 == null || userId2.isEmpty()
                        ) {
                            PreferenceStore.instance.setBackofficeLoginPartnerId(null);
                        } else {
                            // a partner id with other than letters or digits leaves the stored id untouched
                            boolean isUUID = true;
                            char[] partnerChars = partnerHash.toCharArray();
                            for (char partnerChar : partnerChars) {
                                if (!Character.isLetterOrDigit(partnerChar)) {
                                    isUUID = false;
                                    break;
                                }
                            }
                            if (isUUID)
                                PreferenceStore.instance.setBackofficeLoginPartnerId(partnerHash);
                        }
                    } else {
                        PreferenceStore.instance.setBackofficeLoginPartnerId(null);
                    }
                } else {
                    PreferenceStore.instance.setBackofficeLoginPartnerId(null);
                }
            }
        } catch (Exception | Error e) {
            FileLogger.logErrorWithThrowable("WebActivityBackOffice", "Exception!!!", e);
        }
    }


    static {
        initialCount = 0;
    }

}
