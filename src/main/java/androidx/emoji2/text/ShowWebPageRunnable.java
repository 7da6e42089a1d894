/*
 * Loads the URL a background job picked into the WebView of the screen that kind names, after
 * preparing that view for its screen. The activity is cast according to kind, so kind and activity
 * type must match, or run() throws ClassCastException. Only kind 2 adds a script bridge, and only
 * kinds 2 and 3 enable JavaScript.
 */
package androidx.emoji2.text;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cyrotia.audioguide.ui.activities.GotoMgcKotlinActivity;
import com.cyrotia.audioguide.ui.activities.PrivacyPolicyKotlinActivity;
import com.cyrotia.audioguide.ui.activities.TermsAndConditionsPartnerKotlinActivity;
import com.cyrotia.audioguide.ui.activities.WebMgcBridge;

import refs.UrlHolder;

/**
 * UI-thread step that shows a page a background job picked; kind says which screen.
 * 2: the companion-app page of GotoMgcKotlinActivity, whose "get the app" links call
 * JSInterface.startMgc(); 3: the privacy policy; 4: the partner's terms.
 */
public final class ShowWebPageRunnable implements Runnable {
    public final Object activity;
    public final int kind;
    public final WebViewClient client;
    public final UrlHolder page;

    public ShowWebPageRunnable(Object activity, int kind, WebViewClient client, UrlHolder page) {
        this.activity = activity;
        this.kind = kind;
        this.client = client;
        this.page = page;
    }

    @Override
    public void run() {
        WebView webView;
        switch (kind) {
            case 2: {
                GotoMgcKotlinActivity gotoMgc = (GotoMgcKotlinActivity) activity;
                webView = gotoMgc.getWebView();
                // The bridge is added before the loadUrl call below, because WebView exposes an
                // added interface only to pages loaded after it.
                webView.getSettings().setJavaScriptEnabled(true);
                webView.addJavascriptInterface(new WebMgcBridge(gotoMgc), "JSInterface");
                break;
            }
            case 3:
                webView = ((PrivacyPolicyKotlinActivity) activity).getWebView();
                webView.getSettings().setJavaScriptEnabled(true);
                break;
            // Any kind other than 2 or 3 is treated as the partner terms screen, and its
            // JavaScript setting is left as it is.
            default:
                webView = ((TermsAndConditionsPartnerKotlinActivity) activity).webView;
                break;
        }
        // The client is set before loadUrl, so it already receives this first load's callbacks.
        webView.setWebViewClient(client);
        webView.loadUrl(page.url);
    }
}
