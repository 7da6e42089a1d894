/*
 * Callback receiving a route list position as text whenever a row is selected.
 */
package com.cyrotia.audioguide.ui.activities;

public interface RouteSelectionListener {
    void onRouteSelected(String position);
}
