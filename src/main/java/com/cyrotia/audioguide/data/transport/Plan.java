/*
 * Holds the itinerary list of a transport answer. The list stays null until it is set, and the
 * getter hands back the stored list itself.
 */
package com.cyrotia.audioguide.data.transport;

import java.util.ArrayList;

/**
 * The itineraries found for one request.
 */
public class Plan {

    private ArrayList<Itinerary> itineraries;

    public ArrayList<Itinerary> getItineraries() {
        return itineraries;
    }

    public void setItineraries(ArrayList<Itinerary> itineraries) {
        this.itineraries = itineraries;
    }
}
