/*
 * Plain data holder for the whole favorites state as one object, the shape FavoritesHelper
 * serializes with Gson into its favorites JSON file and parses back when loading.
 */
package com.cyrotia.audioguide.data.favorites;

import app.guide.model.PoiMapItem;

import com.cyrotia.mtg.model.mobile.favorites.UserRoute;

import java.util.ArrayList;

public class FavoritesContainer {
    /**
     * Full point objects for user-created favorites, as opposed to favoritePoiIds, which hold only
     * ids that the helper resolves through AppData.
     */
    private ArrayList<PoiMapItem>   userFavoritePois = new ArrayList<PoiMapItem>();
    private ArrayList<String>       favoritePoiIds = new ArrayList<String>();
    private ArrayList<UserRoute>    favoriteRoutes = new ArrayList<UserRoute>();
    private String                  distancePoiId = null;
    private boolean					calcFromDistancePoi = true;
    
    public String getDistancePoiId() {
        return distancePoiId;
    }

    public ArrayList<String> getFavoritePoiIds() {
        return favoritePoiIds;
    }

    public ArrayList<UserRoute> getFavoriteRoutes() {
        return favoriteRoutes;
    }

    public ArrayList<PoiMapItem> getUserFavoritePois() {
        return userFavoritePois;
    }
    
    public boolean isCalcFromDistancePoi() {
		return calcFromDistancePoi;
	}

    public void setCalcFromDistancePoi(boolean calcFromDistancePoi) {
		this.calcFromDistancePoi = calcFromDistancePoi;
	}
    
    public void setDistancePoiId(String distancePoiId) {
        this.distancePoiId = distancePoiId;
    }

    /**
     * Setters store the given list reference itself, so the container and the caller share one
     * list.
     */
    public void setFavoritePoiIds(ArrayList<String> favoritePoiIds) {
        this.favoritePoiIds = favoritePoiIds;
    }

    public void setFavoriteRoutes(ArrayList<UserRoute> favoriteRoutes) {
        this.favoriteRoutes = favoriteRoutes;
    }
    
    public void setUserFavoritePois(ArrayList<PoiMapItem> userFavoritePois) {
        this.userFavoritePois = userFavoritePois;
    }
}
