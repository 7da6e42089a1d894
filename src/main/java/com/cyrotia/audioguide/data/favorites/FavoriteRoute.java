/*
 * A named route of favorite locations and ways, exposed through ILabelledImage with an id and name
 * but no image; ways are kept as a list and converted to and from a map keyed by way id.
 */
package com.cyrotia.audioguide.data.favorites;

import com.cyrotia.model.Journal;
import com.cyrotia.model.Way;
import com.cyrotia.mtg.model.mobile.ILabelledImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FavoriteRoute implements ILabelledImage {
    public String id;
    public String name;
    public String description;
    public ArrayList<FavoriteLocation> locationsList = new ArrayList<FavoriteLocation>();
    public ArrayList<FavoriteLocation> favlocationsList = new ArrayList<FavoriteLocation>();
    public ArrayList<Way> waysList = new ArrayList<Way>();
    
    public FavoriteRoute( String id, String name, String description, ArrayList<FavoriteLocation> locations) {
        this.id = id;
        this.name = name;
        this.description = description;
    }
    
    public FavoriteRoute( String name, String description, ArrayList<FavoriteLocation> locations) {
        this(UUID.randomUUID().toString(), name, description, locations);
    }
    
    /**
     * Only assigns a random id; name and description stay null until set.
     */
    public FavoriteRoute( ) {
        this.id = UUID.randomUUID().toString();
    }
    
    public String getDescription() {
        return description;
    }
    
    @Override
    public String getId() {
        return id;
    }
    
    @Override
    public String getImg() {
        // Routes have no image: this is always null and setImg ignores its argument.
        return null;
    }
    
    public ArrayList<FavoriteLocation> getLocationsList() {
        return locationsList;
    }
    
    @Override
    public String getName() {
        return name;
    }

    /**
     * Builds a fresh map on each call, so edits to it do not reach waysList; ways sharing an id
     * collapse to the last one in list order.
     */
    public Map<String, Way> getWaysMap() {
    	HashMap<String, Way> retval = new HashMap<String, Way>();
    	for( Way w : waysList ) {
    		retval.put(w.getId(), w);
    	}
        return retval;
    }
    
    public void setDescription(String description) {
        this.description = description;
    }

    public void setFavJournal(Journal journal) {
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    @Override
    public void setImg(String img) {
    }

    public void setLocationsList(ArrayList<FavoriteLocation> locationsList) {
        this.locationsList = locationsList;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }
    
    /**
     * Copies the map values into a new list in the map's iteration order; the keys are dropped, so
     * getWaysMap rebuilds them from each way's own id.
     */
    public void setWaysMap(Map<String, Way> waysList) {
        this.waysList = new ArrayList<Way>(waysList.values());
    }
}
