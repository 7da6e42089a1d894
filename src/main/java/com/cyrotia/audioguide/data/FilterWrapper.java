/*
 * Plain holder that bundles a list of ListItem results with a search word, a count kept as a
 * string, an Integer-to-Integer map and a boolean flag. It has no logic of its own. The setters
 * store the given references as they are, so later changes the caller makes to the list or map
 * show through the getters.
 */
package com.cyrotia.audioguide.data;

import app.hotels.listeners.ListItem;

import java.util.List;
import java.util.Map;

public class FilterWrapper {
    private List<ListItem> listOfItems;
    private String nbrPOIFiltered;
    private String searchWord;
    private Map<Integer,Integer> sortedDistanceMap;
    private boolean latchIsIntersect;

    public List<ListItem> getListOfItems() {
        return listOfItems;
    }

    public String getNbrPOIFiltered() {
        return nbrPOIFiltered;
    }

    public String getSearchWord() {
        return searchWord;
    }

    public Map<Integer, Integer> getSortedDistanceMap() {
        return sortedDistanceMap;
    }

    public boolean isLatchIsIntersect() {
        return latchIsIntersect;
    }

    public void setLatchIsIntersect(boolean latchIsIntersect) {
        this.latchIsIntersect = latchIsIntersect;
    }

    public void setListOfItems(List<ListItem> listOfItems) {
        this.listOfItems = listOfItems;
    }

    public void setNbrPOIFiltered(String nbrPOIFiltered) {
        this.nbrPOIFiltered = nbrPOIFiltered;
    }

    public void setSearchWord(String searchWord) {
        this.searchWord = searchWord;
    }

    public void setSortedDistanceMap(Map<Integer, Integer> sortedDistanceMap) {
        this.sortedDistanceMap = sortedDistanceMap;
    }

}
