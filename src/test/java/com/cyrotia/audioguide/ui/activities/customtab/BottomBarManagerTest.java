package com.cyrotia.audioguide.ui.activities.customtab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsService;
import androidx.browser.customtabs.CustomTabsSessionToken;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.ui.activities.chat.ChatStartActivity;
import com.cyrotia.audioguide.ui.activities.hotels.CoroutineHelpers;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoStartPageActivity;
import com.cyrotia.audioguide.ui.activities.rss.RssActivity;
import com.cyrotia.audioguide.ui.activities.rss.RssActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BottomBarManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The device's browser (a host program) with its Custom Tabs service: takes every session and URL. */
    public static class Browser extends CustomTabsService {
        protected boolean warmup(long flags) { return true; }
        protected boolean newSession(CustomTabsSessionToken token) { return true; }
        protected boolean mayLaunchUrl(CustomTabsSessionToken token, Uri url, Bundle extras, List<Bundle> others) { return true; }
        protected Bundle extraCommand(String name, Bundle args) { return null; }
        protected boolean updateVisuals(CustomTabsSessionToken token, Bundle bundle) { return true; }
        protected boolean requestPostMessageChannel(CustomTabsSessionToken token, Uri origin) { return false; }
        protected int postMessage(CustomTabsSessionToken token, String message, Bundle extras) { return 0; }
        protected boolean validateRelationship(CustomTabsSessionToken token, int relation, Uri origin, Bundle extras) { return false; }
        protected boolean receiveFile(CustomTabsSessionToken token, Uri uri, int purpose, Bundle extras) { return false; }
    }

    private void installBrowser() {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        ComponentName page = new ComponentName("browser.example", "browser.example.Page");
        pm.addActivityIfNotPresent(page);
        IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
        view.addCategory(Intent.CATEGORY_DEFAULT);
        view.addDataScheme("http");
        pm.addIntentFilterForActivity(page, view);
        ComponentName tabs = new ComponentName("browser.example", Browser.class.getName());
        pm.addServiceIfNotPresent(tabs);
        pm.addIntentFilterForService(tabs, new IntentFilter(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION));
        shadowOf(app).setComponentNameAndServiceForBindService(tabs, new Browser().onBind(null));
    }

    private Intent tap(PendingIntent bar, int viewId) throws Exception {
        bar.send(app, 0, new Intent().putExtra(CustomTabsIntent.EXTRA_REMOTEVIEWS_CLICKED_ID, viewId));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void linkOpensInACustomTabWhoseBarOpensTheAppScreens() throws Exception {
        installBrowser();
        RssActivity activity = RssActivityTest.openFeed();
        activity.recyclerView.getChildAt(0).performClick();

        Intent tab = shadowOf(activity).getNextStartedActivity();
        assertEquals("browser.example", tab.getPackage());
        assertEquals("https://portal.example/news/spa", tab.getDataString());
        PendingIntent bar = tab.getParcelableExtra(CustomTabsIntent.EXTRA_REMOTEVIEWS_PENDINGINTENT);

        assertEquals(AppServicesActivity.class.getName(), tap(bar, R.id.layout_top_settings).getComponent().getClassName());
        Intent start = tap(bar, R.id.layout_bottom_checkin);
        assertEquals(HotelInfoStartPageActivity.class.getName(), start.getComponent().getClassName());
        assertTrue(start.getBooleanExtra("isFromMenu", false));
        assertEquals(ChatStartActivity.class.getName(), tap(bar, R.id.layout_bottom_helpdesk).getComponent().getClassName());
    }

    @Test
    public void tapsAreDroppedWithoutABrowserSession() throws Exception {
        CoroutineHelpers.cachedReference = null;
        assertNull(tap(BottomBarManager.createClickPendingIntent(app), R.id.layout_top_settings));
    }
}
