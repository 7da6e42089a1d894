/*
 * A map toolbar that inflates bottom_toolbar_for_map and hides the indoor navigation entry when
 * the current destination has no routes.
 */
package com.cyrotia.audioguide.ui.components.hotels;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;

public class BottomToolbarForMap extends LinearLayout {

    public BottomToolbarForMap(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.bottom_toolbar_for_map, this);

        LinearLayout indoorLayout = (LinearLayout) findViewById(R.id.navToIndoor);
        LinearLayout outdoorLayout = (LinearLayout) findViewById(R.id.navToOutdoor);
        // The current destination and its route list must be non-null when this view is built.
        if (AppData.getInstance().getDestination().getRoutes().isEmpty()) {
            indoorLayout.setVisibility(GONE);
        }
    }
}
