package tabs;

import androidx.browser.customtabs.CustomTabsCallback;

/** Callback of the app's Custom Tabs sessions; the default handling of every event is kept. */
public class TabsCallback extends CustomTabsCallback {
}
