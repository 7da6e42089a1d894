/*
 * Map layer that listens for gestures and, on a long press, shows a toast about the routing
 * preparation state of a HotelInfoGraphHopperActivity, with the message chosen by the activity's
 * ready flag.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import org.oscim.event.Gesture;
import org.oscim.event.GestureListener;
import org.oscim.event.MotionEvent;
import org.oscim.layers.Layer;
import org.oscim.map.Map;

public final class HotelGestureLayer extends Layer implements GestureListener {
    public final HotelInfoGraphHopperActivity activity;

    public HotelGestureLayer(HotelInfoGraphHopperActivity hotelInfoGraphHopperActivity, Map map) {
        super(map);
        this.activity = hotelInfoGraphHopperActivity;
    }

    @Override
    public final boolean onGesture(Gesture gesture, MotionEvent motionEvent) {
        // Only long presses produce a toast; every other gesture passes through untouched.
        if (gesture instanceof Gesture.LongPress) {
            this.mMap.viewport().fromScreenPoint(motionEvent.getX(), motionEvent.getY());
            if (this.activity.ready) {
                this.activity.showToast("Preparation still in progress");
            } else {
                this.activity.showToast("Prepare finished but hopper not ready. This happens when there was an error while loading the files");
            }
        }
        // Returning false leaves every gesture, long presses included, to the map's other
        // listeners.
        return false;
    }
}
