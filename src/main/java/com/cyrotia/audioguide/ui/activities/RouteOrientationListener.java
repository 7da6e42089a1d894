/*
 * An orientation-sensor listener at the normal sensor rate whose reaction depends on mode. In mode
 * 0 the host is treated as a RouteActivity: while the POI player is playing, the listener marks
 * filters as applied and shows the filter layout. Any other mode forwards each orientation value
 * to HotelInfoTakePhotoActivity.updateOrientation.
 */
package com.cyrotia.audioguide.ui.activities;

import android.hardware.SensorManager;
import android.view.OrientationEventListener;
import android.view.View;

import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoTakePhotoActivity;
import guide.player.PoiPlayer;

public final class RouteOrientationListener extends OrientationEventListener {
    public final AGActionBarActivity activity;
    public final int mode;

    /**
     * activity is the host that the callback casts, and context only feeds the superclass. The
     * host must be a RouteActivity for mode 0 and a HotelInfoTakePhotoActivity otherwise, or the
     * cast throws.
     */
    public RouteOrientationListener(AGActionBarActivity activity, AGActionBarActivity context, int mode) {
        super(context, SensorManager.SENSOR_DELAY_NORMAL);
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onOrientationChanged(int value) {
        if (this.mode == 0) {
            RouteActivity routeActivity = (RouteActivity) this.activity;
            PoiPlayer player = PoiPlayer.instance;
            if (player != null && player.isPlaying() && routeActivity.filterLayout != null) {
                routeActivity.filtersApplied = true;
                routeActivity.filterLayout.setVisibility(View.VISIBLE);
            }
        } else {
            ((HotelInfoTakePhotoActivity) this.activity).updateOrientation(value);
        }
    }
}
