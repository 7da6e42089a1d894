package com.cyrotia.audioguide.data.places;

import java.util.List;

/**
 * The destinations list answered by mobdestinations (and cached in placesCache.json): the cities
 * and the language their names are in.
 */
public class CitiesContainer {
    private String language;
    private List<City> list;

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public List<City> getList() {
        return list;
    }

    public void setList(List<City> list) {
        this.list = list;
    }
}
