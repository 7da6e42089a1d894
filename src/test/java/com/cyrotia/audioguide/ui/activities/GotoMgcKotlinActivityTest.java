package com.cyrotia.audioguide.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.cyrotia.audioguide.data.AppData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GotoMgcKotlinActivityTest {

    @Test
    public void installedCompanionAppIsLaunched() {
        AppData.getInstance().setNormalStart();
        GotoMgcKotlinActivity activity = Robolectric.buildActivity(GotoMgcKotlinActivity.class).setup().get();
        shadowOf(activity).getNextStartedActivity();

        activity.goToMgc(null);

        Intent launched = shadowOf(activity).getNextStartedActivity();
        assertEquals(activity.getPackageManager().getLaunchIntentForPackage("com.cyrotia.audioguide").getComponent(),
                launched.getComponent());
    }
}
