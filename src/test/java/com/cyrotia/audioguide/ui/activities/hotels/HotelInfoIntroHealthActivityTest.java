/*
 * Covers the health intros that come before the self-protection menu and the contact-tracing
 * screen. In the first test the menu forwards to the intro and finishes, and skipping the intro
 * starts the menu again, which then stays open. In the second test each screen's intro loads its
 * pages from the stub server and is laid out at a phone's size, so its first page title can be
 * found in the view tree. In the third test both screens are marked as seen in preferences, so
 * each screen's Help button opens the intro while the screen stays open, and skipping that intro
 * only finishes it.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;

import app.prefs.PreferenceStore;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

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
        // With its intro not yet seen, the menu starts the intro and finishes itself at once.
        Intent toIntro = shadowOf(first).getNextStartedActivity();
        assertTrue(first.isFinishing());
        assertEquals(HotelInfoIntroHealthActivity.class.getName(), toIntro.getComponent().getClassName());

        // The intro is built from the exact intent recorded from the menu.
        HotelInfoIntroHealthActivity intro = Robolectric.buildActivity(HotelInfoIntroHealthActivity.class, toIntro).setup().get();
        intro.findViewById(R.id.intro_health_skip).performClick();

        Intent toMenu = shadowOf(intro).getNextStartedActivity();
        assertEquals(HotelInfoSelfProtectionMainActivity.class.getName(), toMenu.getComponent().getClassName());
        HotelInfoSelfProtectionMainActivity menu =
                Robolectric.buildActivity(HotelInfoSelfProtectionMainActivity.class, toMenu).setup().get();
        // After the skip the menu no longer forwards to the intro, so this second instance stays
        // open.
        assertFalse(menu.isFinishing());
    }

    /** The intros show their pages from the server: the self-protection menu's and the contact tracing's. */
    @Test
    public void theIntrosShowTheirPagesFromTheServer() throws Exception {
        stubserver.ReplacementServer.start();
        AppData.getInstance().setNormalStart();
        String[] firstPages = {"Protect yourself", "Contact tracing"};
        List<Class<? extends Activity>> screens = List.of(HotelInfoSelfProtectionMainActivity.class, HotelInfoContactTracingActivity.class);
        // Index s pairs each screen with the first page title expected in its intro.
        for (int s = 0; s < screens.size(); s++) {
            Activity screen = Robolectric.buildActivity(screens.get(s)).setup().get();
            HotelInfoIntroHealthActivity intro = Robolectric.buildActivity(HotelInfoIntroHealthActivity.class,
                    shadowOf(screen).getNextStartedActivity()).setup().get();
            // Polls for up to 600 × 50 ms = 30 s, idling the main looper each turn so the loaded
            // pages get handled; on timeout the assertion below fails.
            for (int i = 0; i < 600 && intro.screenItems.isEmpty(); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // the pager makes its pages when laid out, on a phone's screen
            View root = intro.getWindow().getDecorView();
            // EXACTLY specs force a 1080 × 1920 layout; the pager builds its pages only once laid
            // out.
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            // The first argument, the texts found in the tree, is the failure message, so a miss
            // shows what was on screen.
            assertNotNull(HotelFixture.texts(root), HotelFixture.find(root, firstPages[s]));
            assertFalse(intro.isFinishing());
        }
    }

    /** Each health screen's Help button opens its intro again, which goes back to the screen when skipped. */
    @Test
    public void theHelpButtonsOpenTheIntroWhichGoesBack() throws Exception {
        new HotelInfoSelfProtectionMainActivityTest().introSeen();
        Intent toSettings = HotelInfoSelfProtectionMainActivityTest.topic("settings");
        ((SharedPreferences) PreferenceStore.instance.preferences).edit().putStringSet("intro_health_files_set", new HashSet<>(Arrays.asList(
                ".hotels.HotelInfoSelfProtectionMainActivity", ".hotels.HotelInfoContactTracingActivity"))).commit();
        // With both class names already in "intro_health_files_set", the screens open without
        // forwarding to their intro.
        Activity[] screens = {Robolectric.buildActivity(HotelInfoSelfProtectionMainActivity.class).setup().get(),
                Robolectric.buildActivity(HotelInfoSelfProtectionActivity.class, toSettings).setup().get(),
                Robolectric.buildActivity(HotelInfoContactTracingActivity.class).setup().get()};
        // Kept after the loop, so it ends as the intent from the last screen, the contact-tracing
        // one.
        Intent toIntro = null;
        for (Activity screen : screens) {
            HotelFixture.find(screen.getWindow().getDecorView(), screen.getString(R.string.help)).performClick();
            toIntro = shadowOf(screen).getNextStartedActivity();
            assertEquals(HotelInfoIntroHealthActivity.class.getName(), toIntro.getComponent().getClassName());
            // The intro is told which screen opened it in the same ".hotels." plus simple-name
            // form used in the preference set.
            assertEquals(".hotels." + screen.getClass().getSimpleName(), toIntro.getStringExtra("activityClassName"));
            // Help opens the intro on top, leaving the screen open to return to.
            assertFalse(screen.isFinishing());
        }

        HotelInfoIntroHealthActivity intro = Robolectric.buildActivity(HotelInfoIntroHealthActivity.class, toIntro).setup().get();
        intro.findViewById(R.id.intro_health_skip).performClick();
        assertTrue(intro.isFinishing());
        // Skipping starts nothing and only finishes the intro, so the screen below it shows again.
        assertNull(shadowOf(intro).getNextStartedActivity());
    }
}
