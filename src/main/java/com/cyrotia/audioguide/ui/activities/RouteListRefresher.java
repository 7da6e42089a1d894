package com.cyrotia.audioguide.ui.activities;

import java.util.function.Supplier;

/**
 * Refreshes the favourite routes of a screen's route list (RouteListFragment2) after a favourite
 * route was removed; the fragment is looked up at each call, as the screen may recreate it.
 */
public final class RouteListRefresher {

    public final Supplier<RouteListFragment2> fragment;

    public RouteListRefresher(Supplier<RouteListFragment2> fragment) {
        this.fragment = fragment;
    }

    public void notifyChanged() {
        RouteListFragment2 list = fragment.get();
        if (list != null && list.favoritesList != null) {
            list.populateFavorites();
        }
    }
}
