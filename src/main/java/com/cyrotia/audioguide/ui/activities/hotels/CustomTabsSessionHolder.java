package com.cyrotia.audioguide.ui.activities.hotels;

import androidx.browser.customtabs.CustomTabsSession;

import java.lang.ref.WeakReference;

/** The last Custom Tabs session an activity created, held weakly. */
public final class CustomTabsSessionHolder {
    public static WeakReference<CustomTabsSession> session;

    private CustomTabsSessionHolder() {
    }
}
