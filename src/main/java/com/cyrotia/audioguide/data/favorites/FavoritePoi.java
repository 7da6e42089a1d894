/*
 * A favorite location carrying a user-visible name and description; the shorter constructors chain
 * down to the full one, filling in a random UUID string as id and an empty description.
 */
package com.cyrotia.audioguide.data.favorites;

import java.util.UUID;

public class FavoritePoi extends FavoriteLocation {
    public String name;
    public String description;
    
    public FavoritePoi(String id, double latitude, double longitude, String name, String description) {
        super(id, latitude, longitude);
        this.name = name;
        this.description = description;
    }
    
    public FavoritePoi(double latitude, double longitude, String name, String description) {
        this(UUID.randomUUID().toString(), latitude, longitude, name, description);
    };

    public FavoritePoi(double latitude, double longitude, String name) {
        // Description defaults to an empty string, not null.
        this(latitude, longitude, name, "");
    }

    public String getDescription() {
        return description;
    }

    public String getName() {
        return name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setName(String name) {
        this.name = name;
    }
}
