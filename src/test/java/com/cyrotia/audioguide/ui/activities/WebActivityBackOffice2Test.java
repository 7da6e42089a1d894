package com.cyrotia.audioguide.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.ui.activities.customtab.BottomBarManagerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebActivityBackOffice2Test {

    @Test
    public void backOfficeOpensInTheBrowsersCustomTab() {
        Application app = RuntimeEnvironment.getApplication();
        BottomBarManagerTest.installBrowser(app);
        AppData.getInstance().setNormalStart();
        Intent intent = new Intent(app, WebActivityBackOffice2.class)
                .putExtra("key_url", "https://account.portal.example/v2/#/mob?u=user-5");
        WebActivityBackOffice2 activity = Robolectric.buildActivity(WebActivityBackOffice2.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        Intent tab = shadowOf(activity).getNextStartedActivity();
        assertEquals("browser.example", tab.getPackage());
        assertEquals("https://account.portal.example/v2/#/mob?u=user-5", tab.getDataString());
        assertTrue(tab.hasExtra("android.support.customtabs.extra.SESSION"));
        assertTrue(activity.serviceBound);
    }
}
