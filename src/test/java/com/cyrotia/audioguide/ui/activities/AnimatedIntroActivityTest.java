/*
 * Opens AnimatedIntroActivity and, after its intro has played, clicks the panels and checks the
 * screen each one starts. The portal opens in WebActivity2, and the back office opens in
 * WebActivityBackOffice2 with the stored user id in its URL. The companion screen opens with its
 * top bar hidden. With an empty user id, the back-office and companion views start nothing.
 */
package com.cyrotia.audioguide.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AnimatedIntroActivityTest {

    private AnimatedIntroActivity activity;

    @Before
    public void openAndPlayTheIntro() {
        AppData.getInstance().setNormalStart();
        activity = Robolectric.buildActivity(AnimatedIntroActivity.class).setup().get();
        // Two seconds of looper time let the intro animation finish so the panels are visible.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }

    private Intent click(int viewId) {
        activity.findViewById(viewId).performClick();
        // One second of looper time for click handling; getNextStartedActivity returns null if
        // nothing was started.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void panelsAppearAndEachOneOpensItsScreen() {
        assertEquals(View.VISIBLE, activity.panelA.getVisibility());
        assertEquals(View.VISIBLE, activity.panelF.getVisibility());

        Intent portal = click(R.id.view1);
        assertEquals(WebActivity2.class.getName(), portal.getComponent().getClassName());
        assertEquals("https://portal.example/en/", portal.getStringExtra("key_url"));

        // Stored between clicks, which shows the back-office URL is built at click time from the
        // current id.
        HotelInfoPreferences.storeUserId("user-9");
        Intent office = click(R.id.view2);
        assertEquals(WebActivityBackOffice2.class.getName(), office.getComponent().getClassName());
        assertEquals("https://office.portal.example/v2/#/mob?u=user-9", office.getStringExtra("key_url"));

        Intent companion = click(R.id.view3);
        assertEquals(GotoMgcKotlinActivity.class.getName(), companion.getComponent().getClassName());
        assertTrue(companion.getBooleanExtra("hideTopBar", false));
    }

    @Test
    public void backOfficeAndCompanionAppWaitForTheUserId() {
        // An empty id makes both clicks below start nothing.
        HotelInfoPreferences.storeUserId("");
        assertNull(click(R.id.view2));
        assertNull(click(R.id.view3));
    }
}
