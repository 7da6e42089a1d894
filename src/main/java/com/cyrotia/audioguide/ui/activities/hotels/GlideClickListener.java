/*
 * Click listener that shows image information for a stored text inside a
 * HotelInfoPOIBusinessActivity via ImageInfoAndTabHelpers.showImageInfo; both switch branches make
 * the identical call, so action has no effect.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.view.View;

public final class GlideClickListener implements View.OnClickListener {
    public final int action;
    public final HotelInfoPOIBusinessActivity activity;
    /**
     * Text handed unchanged to showImageInfo on every click.
     */
    public final String text;

    // Every action passes the activity and the text to the same handler.
    public GlideClickListener(HotelInfoPOIBusinessActivity activity, String text, int action) {
        this.action = action;
        this.activity = activity;
        this.text = text;
    }

    @Override
    public void onClick(View v) {
        switch(action){
            case 1: {
                com.bumptech.glide.ImageInfoAndTabHelpers.showImageInfo( this.activity, this.text );
                break;
            }
            default:{
                com.bumptech.glide.ImageInfoAndTabHelpers.showImageInfo( this.activity, this.text );
            }
        }
    }
}
