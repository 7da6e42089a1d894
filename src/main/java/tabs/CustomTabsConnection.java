package tabs;

import android.content.ComponentName;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsServiceConnection;

import com.cyrotia.audioguide.ui.activities.WebActivityBackOffice2;

import crashlog.FileLogger;

/**
 * Connection to the browser's Custom Tabs service for the back office: once connected it opens the
 * back-office page in a custom tab and keeps the binding while the tab is in front.
 */
public final class CustomTabsConnection extends CustomTabsServiceConnection {
    public final WebActivityBackOffice2 activity;

    public CustomTabsConnection(WebActivityBackOffice2 activity) {
        this.activity = activity;
    }

    @Override
    public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client) {
        try {
            client.warmup(0L);
            activity.tabsSession = client.newSession(null);
            new CustomTabsIntent.Builder(activity.tabsSession).build().launchUrl(activity, Uri.parse(activity.launchUrl));
            activity.serviceBound = true;
        } catch (Exception e) {
            FileLogger.logErrorWithThrowable("WebActivityBackOffice2", "Exception!!!", e);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        activity.tabsSession = null;
        activity.serviceBound = false;
    }
}
