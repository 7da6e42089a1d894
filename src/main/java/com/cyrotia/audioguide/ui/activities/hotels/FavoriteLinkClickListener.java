/*
 * On the dialog click, builds a favorite POI from the stored coordinates and name and hands it to
 * AppData, then stores the link on the activity and asks the activity for that destination.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.DialogInterface;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.favorites.FavoritesHelper;
import app.guide.model.PoiMapItem;

public final class FavoriteLinkClickListener implements DialogInterface.OnClickListener {
    public final HotelInfoStartPageActivity activity;
    public final double latitude;
    public final double longitude;
    public final String name;
    public final String link;

    public FavoriteLinkClickListener(HotelInfoStartPageActivity activity, double latitude, double longitude, String name, String link) {
        this.activity = activity;
        this.latitude = latitude;
        this.longitude = longitude;
        this.name = name;
        this.link = link;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // createAGPoi receives only the coordinates and name; the link is kept on the activity,
        // not on the POI item.
        PoiMapItem favoriteItem = FavoritesHelper.createAGPoi(latitude, longitude, name);
        AppData.getInstance().setFavoritePoiFromLink(favoriteItem);
        // Both link fields are set before requestDestination, so they are already in place when it runs.
        activity.destinationIdFromLink = link;
        activity.pendingDestinationId = link;
        activity.requestDestination(link);
    }
}
