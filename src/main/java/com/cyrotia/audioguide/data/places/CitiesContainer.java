package com.cyrotia.audioguide.data.places;

/** The destinations list answered by mobdestinations (members come with its owner part). */
public class CitiesContainer {
}
