/*
 * Routes WebView navigation, page-finished and certificate-error events to one of several
 * behaviors chosen by the integer mode. Each mode is tied to a specific host activity type, and
 * the code casts host to that type. Modes 0 to 3 act in the WebResourceRequest overload of
 * shouldOverrideUrlLoading. Modes 4 and 5 act in the String overload, which the request overload
 * reaches through super in its default branch. onPageFinished reads and writes page-tracking
 * fields on the host, so each mode must be paired with the matching activity class or the casts
 * throw ClassCastException.
 */
package com.cyrotia.audioguide.ui.activities;

import app.monitor.AppState;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.net.http.SslError;
import android.os.SystemClock;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import app.tasks.TaskRunnable;
import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoHotelNotificationViewActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoPOIHtmlOfflineActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoServicesActivity;
import crashlog.FileLogger;

public final class ActivityWebViewClient extends WebViewClient {

    /**
     * Selects the branch in every callback; values without a case fall back to the WebViewClient
     * defaults.
     */
    public final int mode;
    /**
     * Activity that owns the WebView. Depending on mode it is cast to WebActivity (0),
     * WebActivity2 (1), WebActivityBackOffice (2), HotelInfoHotelNotificationViewActivity (3) or
     * HotelInfoPOIHtmlOfflineActivity (4); mode 5 uses it uncast.
     */
    public final AGActionBarActivity host;

    public ActivityWebViewClient(AGActionBarActivity host, int mode) {
        super();
        this.mode = mode;
        this.host = host;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest)
    {

        // Returning true means this client handled the URL and the WebView will not load it; false
        // lets the WebView load it itself.
        switch (mode)
        {
        default:
            return super.shouldOverrideUrlLoading(webView, webResourceRequest);

        // Mode 0 takes over every navigation: portal app links go to an external handler, http(s)
        // links are loaded explicitly in the host's WebView, and other schemes are handed to the
        // system.
        case 0:
            {
                if (webView == null || webResourceRequest == null)
                    return false;

                String url = webResourceRequest.getUrl().toString();
                // Lower-casing makes the portal path match case-insensitive. Matches are fired as
                // ACTION_VIEW so that whichever app or browser handles those links opens them
                // instead of this WebView.
                if(url.toLowerCase().contains("portal.example/mobileapp") || url.toLowerCase().contains("portal.example/app"))
                {
                    try {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        ((Activity) webView.getContext()).startActivity(i);
                    }
                    catch (Exception ex) {
                        // If starting from the WebView's context fails, for example because that
                        // context is not an Activity, the same intent is started from host
                        // instead.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        host.startActivity(intent);
                    }
                    return true;
                }

                try {
                    // http and https URLs stay inside the app: they are loaded into the host's own
                    // WebView and true is returned.
                    if (url.startsWith("http"))
                    {
                        // A Play Store link to this particular package is not followed. A toast is
                        // shown and true is still returned, so the WebView stays on the current
                        // page.
                        if(url.contains("play.google.com/store/apps") && url.contains("com.example.travelapp"))
                        {
                            AGActionBarActivity.showToast(host.getResources().getString(R.string.alert_message_play_google));
                        }
                        else
                        {
                            ((WebActivity) host).webView.loadUrl(url);
                        }
                    }
                    else
                    {
                        // Any other scheme, such as tel: or mailto:, goes to whatever app handles
                        // it. If none does, startActivity throws and the catch returns false.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        host.startActivity(intent);
                    }
                }
                catch (Exception ex) {
                    return false;
                }

                return true;
            }

        // Mode 1 mostly lets the WebView navigate by returning false and intercepts only a few
        // links.
        case 1:
            if (webView == null || webResourceRequest == null)
                return false;

            try {
                String url = webResourceRequest.getUrl().toString();
                // URLs with the p_ link prefix and the Play Store listing for this package are
                // blocked with a toast; returning true keeps the current page.
                if(url.startsWith("https://travelapp.example/app?p_") ||(url.contains("play.google.com/store/apps") && url.contains("com.example.travelapp")))
                {
                    AGActionBarActivity.showToast(host.getResources().getString(R.string.alert_message_play_google));
                    return true;
                }
                else if(url.startsWith("https://portal.example"))
                {
                    // For portal URLs the top alert container is shown while the page loads. Mode
                    // 1 of onPageFinished hides it again once a URL other than the last finished
                    // one completes.
                    RelativeLayout alertContainer = host.findViewById(R.id.alertContainerTop);
                    if (alertContainer != null) {
                        alertContainer.setVisibility(View.VISIBLE);
                    }
                }
            }
            catch (Exception ex) {
                // the WebView keeps loading the page itself
            }
            return false;


        // Mode 2 never intercepts navigation; its page handling happens in onPageFinished.
        case 2:
            return false;

        // Mode 3 intercepts only tel: and mailto: links, opening the dialer or an e-mail app.
        // Every other non-empty URL returns false and loads normally, as do null or blank URLs.
        case 3:
            {
                if (webView != null && webResourceRequest != null && webResourceRequest.getUrl() != null) {
                    String url = webResourceRequest.getUrl().toString();
                    if ((!url.trim().isEmpty())) {
                        try {
                            if (!url.toLowerCase().startsWith("tel:") && !url.toLowerCase().startsWith("mailto:"))
                                return false;
                            // elapsedRealtime is monotonic, so a link opens only if more than 1000
                            // ms have passed since the last open recorded on the host. Example: an
                            // open at 5000 and a tap at 5600 give 600, which is not above 1000, so
                            // nothing opens but true is still returned and the tap is swallowed.
                            long now = SystemClock.elapsedRealtime();
                            if (now - ((HotelInfoHotelNotificationViewActivity) host).lastOpenTime > 1000) {

                                ((HotelInfoHotelNotificationViewActivity) host).lastOpenTime = now;
                                // The timestamp is stored before the intent is tried, so a failed
                                // attempt also starts a new 1000 ms window.
                                if (url.toLowerCase().startsWith("tel:")) {
                                    try {
                                        // The number is the lower-cased text between the first and
                                        // second colon. For a bare tel: the split drops the empty
                                        // tail, so index 1 throws and the outer catch shows a
                                        // toast.
                                        String phoneNumber = url.toLowerCase().split(":")[1];
                                        if (phoneNumber != null && !phoneNumber.isEmpty()) {
                                            try {
                                                Intent intenttel = new Intent(Intent.ACTION_DIAL);
                                                // ACTION_DIAL only fills in the dialer, so no call
                                                // permission is needed and the user still places the
                                                // call.
                                                intenttel.setData(Uri.parse(url.toLowerCase()));
                                                host.startActivity(intenttel);
                                            } catch (Exception ex) {
                                                try {
                                                    AGActionBarActivity.showToast(host.getResources().getString(R.string.alert_message_notificationview_cannot_call));
                                                } catch (Exception e2) {
                                                    FileLogger.logErrorWithThrowable("HotelInfoHotelNotificationViewActivity","Exception!!!",e2);
                                                    return false;
                                                }
                                            }
                                        } else {
                                            AGActionBarActivity.showToast(host.getResources().getString(R.string.alert_message_notificationview_invalid_email));
                                        }
                                    } catch (Exception ex) {
                                        try {
                                            AGActionBarActivity.showToast(host.getResources().getString(R.string.alert_message_notificationview_invalid_email));
                                        } catch (Exception e2) {
                                            FileLogger.logErrorWithThrowable("HotelInfoHotelNotificationViewActivity","Exception!!!",e2);
                                            return false;
                                        }
                                    }
                                } else if (url.toLowerCase().startsWith("mailto:")) {
                                    try {
                                        // Unlike in the tel: branch, the address keeps its
                                        // original case. It is the text between the first and
                                        // second colon, and it must contain @ to be used.
                                        String email = url.split(":")[1];
                                        if (email != null && email.contains("@")) {
                                            try {
                                                Intent intent =
                                                        new Intent(Intent.ACTION_SENDTO);
                                                intent.setData(Uri.parse("mailto:")); // only email apps should handle this
                                                // The recipient goes into EXTRA_EMAIL as a
                                                // one-element String array, the type that extra
                                                // expects.
                                                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
                                                host.startActivity(intent);
                                            } catch (Exception ex) {
                                                try {
                                                    AGActionBarActivity.showToast(host.getResources().getString(R.string.alert_message_notificationview_email));
                                                } catch (Exception e3) {
                                                    FileLogger.logErrorWithThrowable("HotelInfoHotelNotificationViewActivity","Exception!!!",e3);
                                                    return false;
                                                }
                                            }
                                        } else {
                                            AGActionBarActivity.showToast(host.getResources().getString(R.string.alert_message_notificationview_invalid_email));
                                        }
                                    } catch (Exception ex) {
                                        try {
                                            AGActionBarActivity.showToast(host.getResources().getString(R.string.alert_message_notificationview_invalid_email));
                                        } catch (Exception e2) {
                                            try {
                                                AGActionBarActivity.showToast(host.getResources().getString(R.string.alert_message_notificationview_email));
                                            } catch (Exception e3) {
                                                FileLogger.logErrorWithThrowable("HotelInfoHotelNotificationViewActivity","Exception!!!",e3);
                                                return false;
                                            }
                                        }
                                    }
                                } else {
                                    // neither a phone number nor an e-mail address: let the WebView load it
                                    return false;
                                }
                            }
                        } catch (Exception e) {
                            FileLogger.logErrorWithThrowable("HotelInfoHotelNotificationViewActivity","Exception!!!",e);
                            return false;
                        }
                        // Handled tel: and mailto: links, including debounced ones, return true so
                        // the WebView never tries to load those schemes itself.
                        return true;
                    }
                }
                return false;
            }
        }
    }

    @Override
    public void onPageFinished(WebView webView, String url) {

        // Mode 0 only hides the host's bottom bar. Modes 1 and 2 keep the last finished URL on the
        // host, so resizing and session checks run once per new URL rather than on every repeated
        // finish of the same page.
        switch (mode) {
            default:
                super.onPageFinished(webView, url);
                break;
            case 0:
                if (((WebActivity) host).bottomBar != null) {
                    ((WebActivity) host).bottomBar.setVisibility(View.GONE);
                }
                break;

            case 1:
                if (url == null)
                    break;

                // blankText holds the last finished URL. It must be non-null before the first page
                // finishes, since equals is called on it.
                if(!((WebActivity2) host).blankText.equals(url))
                {
                    // Height is the full display height in pixels, minus 32 raw pixels on
                    // normal-size screens. Example: a 1920-pixel display gives 1888 on normal
                    // screens and 1920 on other size classes.
                    if(AGActionBarActivity.layoutSizeMode==Configuration.SCREENLAYOUT_SIZE_NORMAL)
                        webView.getLayoutParams().height = ((WebActivity2) host).getResources().getDisplayMetrics().heightPixels - 32;
                    else
                        webView.getLayoutParams().height = ((WebActivity2) host).getResources().getDisplayMetrics().heightPixels;

                    // requestLayout is needed because changing the LayoutParams field alone does
                    // not start a new layout pass.
                    webView.requestLayout();

                    RelativeLayout alertContainer = host.findViewById(R.id.alertContainerTop);
                    if (alertContainer != null) {
                        alertContainer.setVisibility(View.GONE);
                    }
                }

                ((WebActivity2) host).blankText = url;
                super.onPageFinished(webView, url);
                break;

            case 2:
                if (url == null)
                    break;

                // flush writes the in-memory cookies to persistent storage before they are read
                // back below.
                CookieManager.getInstance().flush();

                // lastUrl must be non-null before the first page finishes. The session and resize
                // steps run only when the URL differs from the previous finished one.
                if (!((WebActivityBackOffice) host).lastUrl.equals(url))
                {
                    String cookies = null;
                    if(CookieManager.getInstance() != null)
                        cookies = CookieManager.getInstance().getCookie(url);

                    // A token cookie marks the partner session. partnerSessionActive and
                    // webPageShown change only when that state flips, so repeated pages inside or
                    // outside the session leave webPageShown untouched.
                    if(cookies!=null && cookies.contains("; token="))
                    {
                        if(!((WebActivityBackOffice) host).partnerSessionActive)
                        {
                            ((WebActivityBackOffice) host).partnerSessionActive = true;
                            ((WebActivityBackOffice) host).webPageShown = false;
                        }
                    }
                    else
                    {
                        if(((WebActivityBackOffice) host).partnerSessionActive)
                        {
                            ((WebActivityBackOffice) host).partnerSessionActive = false;
                            ((WebActivityBackOffice) host).webPageShown = true;
                        }
                    }

                    // Going from a URL containing auth/cp to one containing cp-landing starts task
                    // 21 on a new thread, but only when AppState reports a network. Without one
                    // the step is skipped and is not retried, because lastUrl is updated anyway.
                    if((((WebActivityBackOffice) host).lastUrl.contains("auth/cp")) && (url.contains("cp-landing")))
                    {
                        if(AppState.isNetworkAvailable())
                        {
                            new Thread(new TaskRunnable((WebActivityBackOffice) host, 21)).start();
                        }
                    }

                    if(AGActionBarActivity.layoutSizeMode==Configuration.SCREENLAYOUT_SIZE_NORMAL)
                        webView.getLayoutParams().height = ((WebActivityBackOffice) host).getResources().getDisplayMetrics().heightPixels - 32;
                    else
                        webView.getLayoutParams().height = ((WebActivityBackOffice) host).getResources().getDisplayMetrics().heightPixels ;
                    webView.requestLayout();
                }

                ((WebActivityBackOffice) host).lastUrl = url;
                super.onPageFinished(webView, url);

                // Unlike mode 1, mode 2 hides the top alert after every finished page, even when
                // the URL did not change.
                RelativeLayout alertContainer = host.findViewById(R.id.alertContainerTop);
                if (alertContainer != null) {
                    alertContainer.setVisibility(View.GONE);
                }

                break;
        }
    }

    @Override
    public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
        
        // Modes 1 to 3 cancel the load on any certificate error, so the page is not shown; other
        // modes use the default handling.
        switch (mode) {
            default:
                super.onReceivedSslError(webView, sslErrorHandler, sslError);
                break;

            case 1:
                if (sslErrorHandler != null)
                    sslErrorHandler.cancel();
                break;

            case 2:
                if (sslErrorHandler != null)
                    sslErrorHandler.cancel();
                break;

            case 3:
                if (sslErrorHandler != null)
                    sslErrorHandler.cancel();
                break;
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Only modes 4 and 5 have their own handling here, and both always return true. The
        // request overload forwards them through its default super call.
        switch(mode) {
        case 0:
        case 1:
        case 2:
        case 3:
        default:
            return super.shouldOverrideUrlLoading(view, url);
        // Mode 4 keeps http(s) links in the host's WebView and sends other schemes to the system.
        // If no app handles them, the failure is only logged.
        case 4:
            if (url.startsWith("http")) {
                ((HotelInfoPOIHtmlOfflineActivity) this.host).webView.loadUrl(url);
            } else {
                try {
                    ((HotelInfoPOIHtmlOfflineActivity) this.host).startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    FileLogger.logErrorWithThrowable("ActivityWebViewClient","Exception!!!",e);
                }
            }

            return true;
        case 5:
            // Mode 5 opens http(s) links that AppData.useEmbededBrowser accepts in a new
            // WebActivity, passing the URL as the key_url extra. All other URLs go to an external
            // ACTION_VIEW handler.
            if (url.startsWith("http") && AppData.useEmbededBrowser(url)) {
                Intent intent = new Intent(this.host, WebActivity.class);
                intent.putExtra("key_url", url);
                this.host.startActivity(intent);
            } else {
                try {
                    this.host.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    FileLogger.logErrorWithThrowable("ActivityWebViewClient","Exception!!!",e);
                }
            }

            return true;
        }
    }
}
