package customtabs;

import androidx.browser.customtabs.CustomTabsClient;

/** An activity that binds the Custom Tabs service through TabsServiceConnection. */
public interface CustomTabsConnection {
    void onCustomTabsConnected(CustomTabsClient client);

    void onCustomTabsDisconnected();
}
