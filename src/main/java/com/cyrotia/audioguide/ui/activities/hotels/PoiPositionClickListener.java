/*
 * Click listener that asks a HotelInfoPOIBusinessActivity to open its image viewer at a fixed
 * position; the switch branches are identical, so the action value does not matter.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.view.View;

public final class PoiPositionClickListener implements View.OnClickListener {
    public final int action;
    public final HotelInfoPOIBusinessActivity activity;
    /**
     * Fixed at construction, so every click opens the viewer at the same index.
     */
    public final int position;

    // Every action calls activity.openImageViewer(position).
    public PoiPositionClickListener(HotelInfoPOIBusinessActivity activity, int position, int action) {
        this.action = action;
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        switch(action){
            case 1: {
                this.activity.openImageViewer( this.position );
                break;
            }
            default:{
                this.activity.openImageViewer( this.position );
            }
        }
    }
}
