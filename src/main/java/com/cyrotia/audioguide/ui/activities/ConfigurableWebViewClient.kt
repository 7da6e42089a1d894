/*
 * A WebViewClient shared by three screens, chosen by the mode given at construction: 0 for
 * GotoMgcKotlinActivity, 1 for PrivacyPolicyKotlinActivity, and the other values for
 * TermsAndConditionsPartnerKotlinActivity. When a page finishes, it posts a screen-specific
 * runnable to the UI thread. On load errors, mode 1 may post a fallback runnable and mode 2 posts
 * a HideLayoutRunnable. Mode 1 also reloads a missing policy_ page from the English URL and hands
 * mailto links to an email app. The stored activities are cast to the mode's activity type, so
 * activities of any other type throw ClassCastException.
 */
package com.cyrotia.audioguide.ui.activities

import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import app.prefs.PreferenceStore
import tasks.ActivityRunnable
import java.util.Locale

public class ConfigurableWebViewClient : WebViewClient {
    private var hostActivity: AGActionBarActivity? = null
    private var secondaryActivity: AGActionBarActivity? = null
    /**
     * Fixed after construction, it picks the branch in every callback below.
     */
    private var mode = 0

    /**
     * Both activities are nullable here, but the callbacks cast them with as to non-null types, so
     * the ones a mode uses must be non-null.
     */
    constructor(
        hostActivity: AGActionBarActivity?, secondaryActivity: AGActionBarActivity?,
        mode: Int
    ) {
        this.mode = mode
        this.hostActivity = hostActivity
        this.secondaryActivity = secondaryActivity
    }

    public override fun onPageFinished(view: WebView, url: String) {
        when (mode) {
            0 -> {
                super.onPageFinished(view, url)
                (hostActivity as GotoMgcKotlinActivity).runOnUiThread(
                        ActivityRunnable(
                                secondaryActivity as GotoMgcKotlinActivity,
                                19
                        )
                )
                // Walks the anchors from last to first and rewrites every anchor whose HTML
                // contains 'google' into a link that calls JSInterface.startMgc(), keeping its
                // text. This only works if the page exposes a JavaScript interface named
                // JSInterface.
                view.loadUrl("javascript:(function(){ var els = document.getElementsByTagName('a');for (var i = els.length - 1; i >= 0; i--){if (els[i].outerHTML.includes('google')) {var t = els[i].innerText; els[i].outerHTML = \"<a href='javascript:JSInterface.startMgc()' class='block_myguideCity__content-button'>\"+t+\"</a>\";}}})()")
            }

            // The roles are swapped here: runOnUiThread goes through secondaryActivity, while the
            // runnable receives hostActivity.
            1 -> {
                super.onPageFinished(view, url)
                (secondaryActivity as PrivacyPolicyKotlinActivity).runOnUiThread(
                        PrivacyPolicyRunnable(hostActivity as PrivacyPolicyKotlinActivity, 1)
                )
            }

            else -> {
                // Every mode other than 0 and 1 lands here, including 2, and the runnable is
                // always given mode 1.
                super.onPageFinished(view, url)
                (hostActivity as TermsAndConditionsPartnerKotlinActivity).runOnUiThread(
                        HideLayoutRunnable(
                                secondaryActivity as TermsAndConditionsPartnerKotlinActivity,
                                1
                        )
                )
            }
        }
    }

    public override fun onReceivedError(
        view: WebView?, request: WebResourceRequest,
        error: WebResourceError
    ) {
        when (mode) {
            1 -> {
                super.onReceivedError(view, request, error)
                // PrivacyPolicyRunnable mode 0 is posted only when no cached policy is recorded.
                // When the flag is true, only the super call runs.
                if (!(PreferenceStore.instance.sharedPrefs as SharedPreferences)
                        .getBoolean("policy_was_cached", false)
                ) {
                    (secondaryActivity as PrivacyPolicyKotlinActivity).runOnUiThread(
                            PrivacyPolicyRunnable(
                                    hostActivity as PrivacyPolicyKotlinActivity,
                                    0
                            )
                    )
                }
            }

            // Mode 2 skips the super call and posts HideLayoutRunnable with mode 2. Modes 0 and 3
            // or higher fall through to the default handler.
            2 -> (hostActivity as TermsAndConditionsPartnerKotlinActivity).runOnUiThread(
                    HideLayoutRunnable(
                            secondaryActivity as TermsAndConditionsPartnerKotlinActivity,
                            2
                    )
            )

            else -> super.onReceivedError(view, request, error)
        }
    }

    override fun onReceivedHttpError(
        view: WebView,
        request: WebResourceRequest?, errorResponse: WebResourceResponse
    ) {
        when (mode) {
            1 -> {
                super.onReceivedHttpError(view, request, errorResponse)
                // Only a 404 on a URL containing policy_ clears the cache flag and loads the
                // English page. If request is null, the url string becomes "null" and nothing
                // happens.
                if (errorResponse.statusCode == 404) {
                    if (request?.url.toString().contains("policy_")) {
                        (PreferenceStore.instance.sharedPrefs as SharedPreferences).edit().putBoolean(
                                "policy_was_cached", false
                        ).apply()
                        // If the activity's webView is still null, no reload takes place.
                        val webView =
                                (hostActivity as PrivacyPolicyKotlinActivity).webView
                        webView?.loadUrl("https://service.example/agbs/city/policy_en.html")
                    }
                }
            }

            else -> super.onReceivedHttpError(view, request, errorResponse)
        }
    }

    override fun shouldOverrideUrlLoading(
        view: WebView,
        request: WebResourceRequest
    ): Boolean {
        when (mode) {
            // Returning false lets the WebView load the URL itself.
            0 -> return false

            1 -> {
                run {
                    if (request.getUrl() != null) {
                        val url = request.getUrl().toString()
                        // A blank URL is left to the WebView.
                        if (url.trim { it <= ' ' }.isEmpty()) {
                            return false
                        }
                        if (url.lowercase(Locale.getDefault()).startsWith("mailto:")) {
                            try {
                                // Takes the text after the first colon as the address, so
                                // "mailto:name" gives "name". A bare "mailto:" leaves a single
                                // piece once the trailing empty one is dropped, so parts[1] throws
                                // and the catch below handles it.
                                val parts = url.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                                val emailAddress = arrayOf(parts[1].trim())
                                val intent = Intent(Intent.ACTION_SENDTO)
                                // With data set to just "mailto:", ACTION_SENDTO matches email
                                // apps, and the address travels in EXTRA_EMAIL.
                                intent.setData(Uri.parse("mailto:"))
                                intent.putExtra(Intent.EXTRA_EMAIL, emailAddress)

                                (hostActivity as PrivacyPolicyKotlinActivity).startActivity(intent)
                                return true
                            } catch (e: Exception) {
                                // Returns true even on failure, such as no email app or no
                                // address, so the WebView never navigates to the mailto URL.
                                return true
                            }
                        }
                    }
                }
                // Non-mailto URLs and a null URL are loaded by the WebView.
                return false
            }

            else -> return false
        }
    }
}
