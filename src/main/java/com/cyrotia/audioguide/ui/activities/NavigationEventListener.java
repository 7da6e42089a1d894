/*
 * Custom Tabs callback that receives each navigation event and ignores it.
 */
package com.cyrotia.audioguide.ui.activities;

import android.os.Bundle;

import androidx.browser.customtabs.CustomTabsCallback;

public final class NavigationEventListener extends CustomTabsCallback {

    @Override
    public final void onNavigationEvent(int navigationEvent, Bundle extras) {
    }
}
