package com.cyrotia.audioguide.ui.activities;

import android.os.Bundle;

import nav.NavigationCallback;

/**
 * Receives navigation events and ignores all of them.
 */
public final class NavigationEventListener extends NavigationCallback {

    @Override
    public final void onNavigationEvent(int aId, Bundle bundle) {
    }
}
