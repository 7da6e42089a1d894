/*
 * Route selection listener that ignores every selection. RouteListFragment uses it whenever no
 * activity is attached.
 */
package com.cyrotia.audioguide.ui.activities;

public final class NoOpRouteSelectionListener implements RouteSelectionListener {
    @Override // com.cyrotia.audioguide.ui.activities.RouteSelectionListener
    public final void onRouteSelected(String position) {
    }
}
