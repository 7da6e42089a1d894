/*
 * Keeps the user's favorites in static in-memory caches and mirrors them to a per-destination JSON
 * file. Most getters fill an empty cache by calling loadFavoritesContainer, which replaces the
 * caches from the file or resets them when the file is missing; each mutator updates a cache and
 * then calls saveFavoritesContainer, which rewrites the whole file from all caches. Because a save
 * writes whatever is in memory, mutators that go through a lazy getter first avoid overwriting
 * stored data that was never loaded. shareFavoritePoi stands apart and turns one favorite into a
 * shareable text link.
 */
package com.cyrotia.audioguide.data.favorites;

import app.guide.model.PoiMapItem;

import app.monitor.AppState;

import app.prefs.PreferenceStore;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.ResourceProvider;
import com.cyrotia.mtg.model.mobile.Poi;
import com.cyrotia.mtg.model.mobile.favorites.Point;
import com.cyrotia.mtg.model.mobile.favorites.UserRoute;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FavoritesHelper {

    private static final String             TAG                 = "FavoritesHelper";
    /**
     * User-created favorites keyed by their poi id, filled from and written back to the file's
     * list.
     */
    private static final HashMap<String, PoiMapItem> userFavoritePois = new HashMap<String, PoiMapItem>();

    /**
     * Not final because loading swaps in the list parsed from the file.
     */
    private static       ArrayList<String>  favoritePoiIds      = new ArrayList<String>();
    private static final HashMap<String, UserRoute>        favoriteRoutes      = new HashMap<String, UserRoute>();

    private static String distancePoiId = null;
    /**
     * Stays false until the first load; a load with no file sets it to true.
     */
    private static boolean calcFromDistancePoi;
    
    public static PoiMapItem createAGPoi( double latitude, double longitude ) {
        return createAGPoi(latitude, longitude, AGApplication.instance.getResources().getString(R.string.label_new_category_name));
    }
    
    public static PoiMapItem createAGPoi( double latitude, double longitude, String name ) {
        FavoritePoi favorite = new FavoritePoi(latitude, longitude, name);
        return new PoiMapItem(favorite);
    }

    public static void addFavorite(String poiId) {
        // getFavoritePoiIds loads the file first if the list is empty, so the save below does not
        // overwrite stored data; an id already present is ignored without saving.
        if (!getFavoritePoiIds().contains(poiId)) {
        	favoritePoiIds.add(poiId);
        	saveFavoritesContainer();
        }
    }
    
    public static void addFavoriteRoute(UserRoute favoriteRoute) {
    	// Routes whose id contains "plusRoute" are neither stored nor saved.
    	if(favoriteRoute.getId().contains("plusRoute")){
    		
    	}else{
    		// A route with an existing id replaces the stored one.
    		favoriteRoutes.put(favoriteRoute.getId(), favoriteRoute);
    		saveFavoritesContainer();
    	}
    }

    public static PoiMapItem getDistancePoi() {
        if (distancePoiId == null) {
            loadFavoritesContainer();
        }
        // Returns null when no distance POI is set or the merged favorites map has no entry for
        // its id.
        return getFavoritePois().get(distancePoiId);
    }

    public static List<String> getFavoritePoiIds() {
        if (favoritePoiIds.isEmpty()) {
            loadFavoritesContainer();
        }
        return favoritePoiIds;
    }

    public static Map<String, PoiMapItem> getFavoritePois() {
        // raw map: it holds both user favorites and plain POIs
        Map favoritePois = new HashMap( getUserFavoritePois() );

        // Listed ids are resolved through AppData and put after the user favorites, so on a shared
        // id the AppData entry wins.
        for (String poiId : getFavoritePoiIds()) {
            PoiMapItem poi = AppData.getInstance().getPoiById(poiId);
            favoritePois.put(poiId, poi);
        }

        return favoritePois;
    }

    public static UserRoute getFavoriteRoute(String routeId) {
        // Unlike getFavoriteRoutes this does not load the file, so it returns null for every id
        // until some other call has filled the cache.
        return favoriteRoutes.get(routeId);
    }

    public static ArrayList<UserRoute> getFavoriteRoutes() {
        if (favoriteRoutes.isEmpty()) {
            loadFavoritesContainer();
        }
        // Returns a copy, so adding or removing entries does not change the cache.
        return new ArrayList<UserRoute>(favoriteRoutes.values());
    }

    public static Point getPointById(String pointId, UserRoute route) {
        if (route == null) {
            return null;
        }
        
        // Linear scan by id; null when no point matches or route is null.
        for( Point point : route.getPoints() ) {
            if( point.getId().equals( pointId ) ) {
                return point;
            }
        }
        
        return null;
    }

    public static PoiMapItem getUserFavorite(String id) {
    	return userFavoritePois.get(id);
    }

    public static Map<String, PoiMapItem> getUserFavoritePois() {
        if (userFavoritePois.isEmpty()) {
            loadFavoritesContainer();
        }
        return userFavoritePois;
    }

    /**
     * Reloads the stored favorites and tells whether distances are calculated from the distance POI.
     */
    public static boolean isCalcFromDistancePoi() {
        loadFavoritesContainer();
        return calcFromDistancePoi;
    }

    public static boolean isFavorite(String id) {
        // True for a user-created favorite or for an id in the favorite id list; each check may
        // trigger a load.
        if( getUserFavoritePois().containsKey(id) ) {
            return true;
        }

        return getFavoritePoiIds().contains(id);
    }

    public static boolean isUserFavorite(String id) {
        return getUserFavoritePois().containsKey(id);
    }

    public static boolean isUserRoute( String routeId ) {
    	return getFavoriteRoute(routeId)!=null;
    }

    public static void loadFavoritesContainer() {

        // The destination id is glued directly before "favorites.json", e.g. destination "abc"
        // gives "<storage>/abcfavorites.json"; saveFavoritesContainer must build the same path.
        File dataFile = new File(AppState.getStoragePath() + File.separator + PreferenceStore.instance.getDestinationIdOrEmpty() + "favorites.json");
        
        if (dataFile.exists()) {
            try {
                FileInputStream fis = new FileInputStream(dataFile);
                FavoritesContainer container = ResourceProvider.getInstance().parseJson(fis, FavoritesContainer.class);

                // Clearing happens only after parsing succeeded, so a parse failure leaves the
                // caches as they were.
                userFavoritePois.clear();
                for (PoiMapItem poi : container.getUserFavoritePois() ) {
                	userFavoritePois.put(poi.poi.getId(), poi);
                }
                
    	        favoriteRoutes.clear();
                for( UserRoute r : container.getFavoriteRoutes() ) {
                	favoriteRoutes.put(r.getId(), r);
                }
                
                // Takes the parsed list itself rather than copying it into the existing one.
                favoritePoiIds = container.getFavoritePoiIds();
                distancePoiId = container.getDistancePoiId();
                calcFromDistancePoi = container.isCalcFromDistancePoi();
            }
            catch( Exception e ) {
                Log.e(TAG, "loadFavoritesContainer: could not read from file", e);
            }
        }
        else {
            // No file means no favorites: every cache is reset and distances default to being
            // calculated from the distance POI.
            userFavoritePois.clear();
            favoritePoiIds.clear();
            favoriteRoutes.clear();
            distancePoiId = null;
            calcFromDistancePoi = true;
        }
    }

    public static void removeFavorite(String poiId) {
        // Loads first if needed and saves only when the id was actually listed.
        if (getFavoritePoiIds().contains(poiId)) {
            favoritePoiIds.remove(poiId);
            saveFavoritesContainer();
        }
    }
    
    public static void removeFavoritePoi(PoiMapItem poiMapItem) {
    	// Does not load first and saves even when nothing was removed, writing whatever the caches
    	// currently hold.
    	userFavoritePois.remove(poiMapItem.poi.getId());
        saveFavoritesContainer();
    }

    public static void removeFavoriteRoute(UserRoute route) {
        if (favoriteRoutes.containsKey(route.getId() ) ) {
        	favoriteRoutes.remove(route.getId());
        	saveFavoritesContainer();
        }
    }

    public static void saveFavoritePoi(PoiMapItem poiMapItem) {
        userFavoritePois.remove(poiMapItem.poi.getId());// remove old entry
        userFavoritePois.put(poiMapItem.poi.getId(), poiMapItem);

        saveFavoritesContainer();
    }
    
    private static void saveFavoritesContainer() {
        // Snapshots all five values into a fresh container; the id list is passed by reference,
        // the maps as copies of their values.
        FavoritesContainer container = new FavoritesContainer();
        container.setUserFavoritePois( new ArrayList<PoiMapItem>(userFavoritePois.values()) );
        container.setFavoriteRoutes( new ArrayList<UserRoute>(favoriteRoutes.values()) );
        container.setFavoritePoiIds( favoritePoiIds );
        container.setDistancePoiId( distancePoiId );
        container.setCalcFromDistancePoi(calcFromDistancePoi);
        
        String json = new Gson().toJson(container, FavoritesContainer.class);
        Log.d(TAG,"saveFavoritesContainer: json="+json);
    
        String file_path = AppState.getStoragePath() + File.separator + PreferenceStore.instance.getDestinationIdOrEmpty() + "favorites.json";
        File file = new File(file_path);
        // FileWriter truncates the file, so each save fully replaces the previous contents; a
        // write failure is only logged and the caches keep the new state.
        try (BufferedWriter out = new BufferedWriter(new FileWriter(file))) {
            out.write(json);
         } catch (IOException e) {
            Log.e(TAG, "saveFavoritesContainer: could not write to file", e);
         }
    }

    public static void setCalcFromDistancePoi(Boolean calcFromPoi) {
        // Auto-unboxing throws NullPointerException if calcFromPoi is null.
        calcFromDistancePoi = calcFromPoi;
        saveFavoritesContainer();
    }

    public static void setDistancePoi(PoiMapItem poi) {
        // Saves only when the stored id actually changes, e.g. clearing an already unset distance
        // POI writes nothing.
        if( poi == null ) {
            if (distancePoiId != null) {
                distancePoiId = null;
                saveFavoritesContainer();
            }
        }
        else if( ! poi.poi.getId().equals(distancePoiId) ) {
            distancePoiId = poi.poi.getId();
            saveFavoritesContainer();
        }
    }

    public static void shareFavoritePoi(PoiMapItem favorite, Activity activity) {
    	Intent share = new Intent(android.content.Intent.ACTION_SEND);
    	share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.label_share_favorite_link_on_my_point));
        String destinationEntryId = PreferenceStore.instance.getDestinationIdOrEmpty();
        // The title is UTF-8 Base64 in URL-safe form without line breaks; since the link joins its
        // fields with "_", any "_" from the encoding is spelled out as "underscore".
        String title = Base64.encodeToString(favorite.poi.getTitle().getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP | Base64.URL_SAFE);
        title = title.replace("_", "underscore");
        String longitude = ((Double)favorite.location.getLng()).toString();
        String latitude = ((Double)favorite.location.getLat()).toString();
        String link = "https://travelapp.example/mobileapp?point_"+destinationEntryId+"_"+title+"_"+longitude+"_"+latitude;
        // Every "-" in the whole link becomes "dash", including Base64 "-" and minus signs, e.g.
        // longitude -3.7 turns into "dash3.7"; longitude is placed before latitude.
        link = link.replace("-", "dash");
        share.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.label_share_favorite_description) + "\n\n" + link);
        activity.startActivity(Intent.createChooser(share, activity.getString(R.string.label_share_favorite_link_on_my_point)));
    }
    
}
