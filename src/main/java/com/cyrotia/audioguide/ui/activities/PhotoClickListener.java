/*
 * A click listener bound to a RoutePoiPanel and an image url; each click passes the panel's
 * activity and that url to showImageInfo.
 */
package com.cyrotia.audioguide.ui.activities;

import android.view.View;

/**
 * Handles clicks on a photo.
 */
public final class PhotoClickListener implements View.OnClickListener {

    public final RoutePoiPanel host;
    public final String url;

    public PhotoClickListener(RoutePoiPanel host, String url) {
        this.host = host;
        this.url = url;
    }

    @Override
    public final void onClick(View view) {
        com.bumptech.glide.ImageInfoAndTabHelpers.showImageInfo(this.host.activity, this.url);
    }
}
