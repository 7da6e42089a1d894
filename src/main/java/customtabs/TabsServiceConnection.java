/*
 * Forwards the Custom Tabs service's connect and disconnect callbacks to a CustomTabsConnection
 * that is held only weakly, so the binding does not keep it alive. Both callbacks do nothing when
 * the reference is unset or already cleared.
 */
package customtabs;

import android.content.ComponentName;

import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsServiceConnection;

import java.lang.ref.WeakReference;

/** Hands the bound Custom Tabs client to the activity that asked for it, if it still exists. */
public class TabsServiceConnection extends CustomTabsServiceConnection {
    /**
     * Must be set before the service connects, or the client is never handed on.
     */
    public WeakReference<CustomTabsConnection> activityReference;

    @Override
    public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client) {
        CustomTabsConnection activity = activityReference == null ? null : activityReference.get();
        if (activity != null) {
            activity.onCustomTabsConnected(client);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        CustomTabsConnection activity = activityReference == null ? null : activityReference.get();
        if (activity != null) {
            activity.onCustomTabsDisconnected();
        }
    }
}
