/*
 * Checks GotoMgcKotlinActivity.goToMgc both ways. While the package com.cyrotia.audioguide has a
 * launch intent, the call starts that component. Once the package is removed from the shadow
 * package manager, a dialog appears, and its negative button starts an activity whose data is the
 * store's web page. Each test sets a normal start before building the activity.
 */
package com.cyrotia.audioguide.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GotoMgcKotlinActivityTest {

    @Test
    public void installedCompanionAppIsLaunched() {
        AppData.getInstance().setNormalStart();
        GotoMgcKotlinActivity activity = Robolectric.buildActivity(GotoMgcKotlinActivity.class).setup().get();
        // Drains what the activity started while being set up, so the next read returns only what
        // goToMgc starts.
        shadowOf(activity).getNextStartedActivity();

        activity.goToMgc(null);

        Intent launched = shadowOf(activity).getNextStartedActivity();
        assertEquals(activity.getPackageManager().getLaunchIntentForPackage("com.cyrotia.audioguide").getComponent(),
                launched.getComponent());
    }

    @Test
    public void withoutTheCompanionAppItsStorePageIsOffered() {
        AppData.getInstance().setNormalStart();
        GotoMgcKotlinActivity activity = Robolectric.buildActivity(GotoMgcKotlinActivity.class).setup().get();
        shadowOf(activity).getNextStartedActivity();
        // Removing the package means the package manager has no launch intent for it, which sends
        // goToMgc down the dialog path.
        shadowOf(activity.getPackageManager()).removePackage("com.cyrotia.audioguide");

        activity.goToMgc(null);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_negative).performClick();

        // no market app here, so the store's web page
        assertEquals("https://play.google.com/store/apps/details?id=com.cyrotia.audioguide",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
