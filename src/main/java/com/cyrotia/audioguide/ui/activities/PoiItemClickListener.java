/*
 * On a list tap, reads the PoiMapItem at the tapped position from the adapter and asks the shared
 * NavigationNotifier to navigate to that POI's id. The adapter must hold PoiMapItem entries, or
 * the cast throws ClassCastException.
 */
package com.cyrotia.audioguide.ui.activities;

import android.view.View;
import android.widget.AdapterView;

import app.dispatch3.NavigationNotifier;
import app.guide.model.PoiMapItem;

/**
 * Handles clicks on the Poi list.
 */
public final class PoiItemClickListener implements AdapterView.OnItemClickListener {

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NavigationNotifier navigationNotifier = NavigationNotifier.instance;
        PoiMapItem adapterView = (PoiMapItem) parent.getItemAtPosition(position);
        String poiId = adapterView.poi.getId();
        navigationNotifier.navigateToPoi(poiId);
    }
}
