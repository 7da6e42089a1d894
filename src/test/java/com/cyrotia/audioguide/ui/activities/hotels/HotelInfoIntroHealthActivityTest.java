package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Health: the self-protection menu shows its intro first; skipping the intro marks it seen and opens the menu. */
@RunWith(RobolectricTestRunner.class)
public class HotelInfoIntroHealthActivityTest {

    @Test
    public void theIntroComesFirstAndSkippingItOpensTheMenu() {
        AppData.getInstance().setNormalStart();
        HotelInfoSelfProtectionMainActivity first =
                Robolectric.buildActivity(HotelInfoSelfProtectionMainActivity.class).setup().get();
        Intent toIntro = shadowOf(first).getNextStartedActivity();
        assertTrue(first.isFinishing());
        assertEquals(HotelInfoIntroHealthActivity.class.getName(), toIntro.getComponent().getClassName());

        HotelInfoIntroHealthActivity intro = Robolectric.buildActivity(HotelInfoIntroHealthActivity.class, toIntro).setup().get();
        intro.findViewById(R.id.p12_intro_health_skip).performClick();

        Intent toMenu = shadowOf(intro).getNextStartedActivity();
        assertEquals(HotelInfoSelfProtectionMainActivity.class.getName(), toMenu.getComponent().getClassName());
        HotelInfoSelfProtectionMainActivity menu =
                Robolectric.buildActivity(HotelInfoSelfProtectionMainActivity.class, toMenu).setup().get();
        assertFalse(menu.isFinishing());
    }
}
