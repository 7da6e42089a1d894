/*
 * Shows the app's preferences in a layout chosen by screen size. On xlarge or bigger screens,
 * headers from pref_headers drive a multi-pane layout, and CommonPreferenceFragment loads
 * pref_build. On smaller screens no headers are built, and onPostCreate fills a single list: the
 * main preferences, then a "build" category, then the pref_build entries.
 */
package com.cyrotia.audioguide.ui.activities;

import android.annotation.TargetApi;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;

import com.cyrotia.audioguide.R;

import java.util.List;

public class SettingsActivity extends PreferenceActivity {

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class CommonPreferenceFragment extends PreferenceFragment {
        @Override
        public final void onCreate(Bundle bundle) {
            super.onCreate(bundle);
            addPreferencesFromResource(R.xml.pref_build);
        }
    }

    // Screen size class is xlarge or bigger
    public static boolean isLargeScreen(SettingsActivity settingsActivity) {
        return (settingsActivity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    @Override
    public final boolean isValidFragment(String fragmentName) {
        return true;
    }

    @Override
    public final void onBuildHeaders(List list) {
        // Leaving the list empty on smaller screens means no headers are shown, and the
        // preferences added in onPostCreate are displayed instead.
        if (isLargeScreen(this)) {
            loadHeadersFromResource(R.xml.pref_headers, list);
        }
    }

    @Override
    public final boolean onIsMultiPane() {
        return isLargeScreen(this) && isLargeScreen(this);
    }

    @Override
    public final void onPostCreate(Bundle bundle) {
        super.onPostCreate(bundle);
        // The category with the build title is added before pref_build is inflated, so the build
        // entries appear under that heading and after the main preferences.
        if (!isLargeScreen(this)) {
            PreferenceCategory preferenceCategory = new PreferenceCategory(this);
            addPreferencesFromResource(R.xml.preferences);
            Preference preferenceCategory2 = new PreferenceCategory(this);
            preferenceCategory2.setTitle(R.string.build);
            getPreferenceScreen().addPreference(preferenceCategory2);
            addPreferencesFromResource(R.xml.pref_build);
        }
    }
}
