/*
 * Opens the link behind a clickable text span in one of several ways, chosen in onClick from the
 * URL and the state of the owning DetailsView. URLs that AppData.useEmbededBrowser accepts go to
 * WebActivity. Otherwise, when the view has an activity and a context, a custom tab is tried
 * through the activity's session, with WebviewActivity used when no custom tab package is found.
 * Every other case hands the URL to an ACTION_VIEW intent. The URL is trimmed at each use.
 */
package app.hotels.listeners;

import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsSession;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.view.View;

import app.util.AppUtils2;
import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.WebActivity;
import com.cyrotia.audioguide.ui.activities.customtab.BottomBarManager;
import com.cyrotia.audioguide.ui.activities.customtab.WebviewActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoHotelAndCityEnterActivity;
import com.cyrotia.audioguide.ui.components.hotels.DetailsView;
import crashlog.FileLogger;

public final class DetailsLinkSpan extends ClickableSpan {
    public final String url;
    public final DetailsView view;

    public DetailsLinkSpan(DetailsView detailsView, String url) {
        super();
        this.view = detailsView;
        this.url = url;
    }

    @Override
    public final void onClick(View view) {
        DetailsView detailsView = this.view;
        String url = this.url;
        // The embedded browser check comes before the activity check, so such URLs reach
        // WebActivity even when the view has no activity.
        if (AppData.useEmbededBrowser(url.trim())) {
            Intent intent = new Intent(view.getContext(), WebActivity.class);
            intent.putExtra("key_url", url.trim());
            view.getContext().startActivity(intent);
        } else if (detailsView.activity != null && detailsView.context != null) {
            String trim = url.trim();
            // The cast means detailsView.activity must be an AGActionBarActivity on this path, or
            // a ClassCastException is thrown before any link opens.
            CustomTabsSession customTabsSessionOrCreateServiceHandle = ((AGActionBarActivity) detailsView.activity).getOrCreateServiceHandle();
            // stays true unless the link was opened in a custom tab or the web view
            boolean openExternally = true;
            // Custom tabs are tried only when a session exists and the activity's recordingStarted
            // flag is set; otherwise openExternally stays true and the link goes to ACTION_VIEW
            // below.
            if (customTabsSessionOrCreateServiceHandle != null && ((AGActionBarActivity) detailsView.activity).recordingStarted) {
                if (!trim.startsWith("http")) {
                    trim = "https://" + trim;
                }
                // A false result from mayLaunchUrl, or a missing service binding, skips the custom
                // tab and leaves the link to ACTION_VIEW.
                if (((AGActionBarActivity) detailsView.activity).serviceBinding != null
                        && customTabsSessionOrCreateServiceHandle.mayLaunchUrl(Uri.parse(trim), null, null)) {
                    try {
                        Uri parsedUri = Uri.parse(trim);
                        CustomTabsIntent.Builder customTabsIntentBuilder = new CustomTabsIntent.Builder(customTabsSessionOrCreateServiceHandle);
                        // OR-ing 0xff000000 forces full alpha on the main toolbar colour, while
                        // the secondary toolbar takes the resource colour with its own alpha.
                        int colorOpaque = detailsView.context.getResources().getColor(R.color.index_topbar_blue, detailsView.context.getTheme()) | 0xff000000;
                        int colorSecondary = detailsView.context.getResources().getColor(R.color.index_topbar_blue, detailsView.context.getTheme());
                        customTabsIntentBuilder.setDefaultColorSchemeParams(new CustomTabColorSchemeParams.Builder()
                                .setToolbarColor(colorOpaque).setSecondaryToolbarColor(colorSecondary).build());
                        customTabsIntentBuilder.setShowTitle(true);
                        customTabsIntentBuilder.setUrlBarHidingEnabled(true);
                        customTabsIntentBuilder.setShareState(CustomTabsIntent.SHARE_STATE_ON);
                        // The "Home" action button starts HotelInfoHotelAndCityEnterActivity in a
                        // new task; FLAG_IMMUTABLE stops the receiver from changing the wrapped
                        // intent.
                        Intent intent2 = new Intent(detailsView.activity, HotelInfoHotelAndCityEnterActivity.class);
                        intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        customTabsIntentBuilder.setActionButton(
                                BitmapFactory.decodeResource(detailsView.context.getResources(), R.drawable.ic_back_left), "Home",
                                PendingIntent.getActivity(detailsView.activity, 0, intent2, PendingIntent.FLAG_IMMUTABLE)
                        );
                        // The bottom bar's RemoteViews are built from the activity's current
                        // toolbar state, and clicks on BottomBarManager's view ids go to its
                        // PendingIntent.
                        customTabsIntentBuilder.setSecondaryToolbarViews(
                                BottomBarManager.createRemoteViews(detailsView.activity, ((AGActionBarActivity)detailsView.activity).getToolbarState()),
                                BottomBarManager.getClickableViewIds(),
                                BottomBarManager.createClickPendingIntent(detailsView.activity)
                        );
                        // Start and exit both use fade in and fade out, loaded through the
                        // application instance rather than the activity.
                        customTabsIntentBuilder.setStartAnimations(AGApplication.instance, android.R.anim.fade_in, android.R.anim.fade_out);
                        customTabsIntentBuilder.setExitAnimations(AGApplication.instance, android.R.anim.fade_in, android.R.anim.fade_out);
                        Activity activity = detailsView.activity;
                        CustomTabsIntent customTabsIntent = customTabsIntentBuilder.build();
                        // With a null package list, getPackageName looks for an installed browser
                        // that supports custom tabs and returns null when none is found.
                        String packageName = CustomTabsClient.getPackageName(activity, null);
                        if (packageName != null) {
                            customTabsIntent.intent.setPackage(packageName);
                            customTabsIntent.launchUrl(activity, parsedUri);
                        } else {
                            Intent intent = new Intent(activity, WebviewActivity.class);
                            intent.putExtra("extra.url", parsedUri.toString());
                            activity.startActivity(intent);
                        }
                        // Reached only when nothing above threw, so a failure while building or
                        // launching the tab falls through to ACTION_VIEW.
                        openExternally = false;
                    } catch (Exception e) {
                        // The exception is logged, tagged with the activity's string form, and is
                        // not rethrown.
                        FileLogger.logErrorWithThrowable(detailsView.activity.toString(), "Exception!!!", e);
                    }
                }
            }
            // Here trim holds the prefixed URL if the custom tab branch ran its prefix step, else
            // the plain trimmed URL.
            if (openExternally) {
                Intent intent = new Intent(Intent.ACTION_VIEW, AppUtils2.parseUri(trim));
                detailsView.context.startActivity(new Intent(intent));
            }
        } else {
            // With no activity or no context on the DetailsView, the clicked view's own context
            // starts the ACTION_VIEW intent.
            Intent intent = new Intent(Intent.ACTION_VIEW, AppUtils2.parseUri(url.trim()));
            view.getContext().startActivity(intent);
        }
    }
}
