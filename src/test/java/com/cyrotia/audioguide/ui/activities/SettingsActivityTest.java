/*
 * Runs the settings screen under Robolectric. One test checks that unticking a checkbox is written
 * through to the app's default SharedPreferences. The other checks that confirming the reset
 * dialog stores the default values and finishes the activity. Each test builds its own activity
 * with setup() and reads the result back through the same default preferences file.
 */
package com.cyrotia.audioguide.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;

import com.cyrotia.audioguide.ui.components.ResetDialogPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void showsThePreferencesAndKeepsAChange() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // a phone screen shows the preferences in one pane, the build section last
        assertFalse(activity.onIsMultiPane());
        // The key must match the preference's key on the screen, and the cast throws
        // ClassCastException if that entry is not a CheckBoxPreference.
        CheckBoxPreference vibration = (CheckBoxPreference) activity.findPreference("vibration");
        assertNotNull(activity.findPreference("build_version"));
        // It starts ticked, so the false read below can only come from the change made here.
        assertTrue(vibration.isChecked());

        vibration.setChecked(false);

        // The fallback of true means a false result has to be a stored value.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getBoolean("vibration", true));
        // This counts only the direct children of the root screen, so adding or removing a
        // top-level preference or category changes the nine.
        assertEquals(9, activity.getPreferenceScreen().getPreferenceCount());
    }

    @Test
    public void resetRestoresTheDefaultsAndClosesTheScreen() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((CheckBoxPreference) activity.findPreference("vibration")).setChecked(false);
        ((CheckBoxPreference) activity.findPreference("mute")).setChecked(true);

        ((ResetDialogPreference) activity.findPreference("reset_settings")).onClick(null, DialogInterface.BUTTON_POSITIVE);

        // Calling onClick with BUTTON_POSITIVE stands in for the user confirming the dialog.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Each fallback is the opposite of the expected value, so these checks pass only if the
        // reset stored vibration on and mute off.
        assertTrue(prefs.getBoolean("vibration", false));
        assertFalse(prefs.getBoolean("mute", true));
        assertTrue(activity.isFinishing());
    }
}
