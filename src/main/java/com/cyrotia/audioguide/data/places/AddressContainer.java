package com.cyrotia.audioguide.data.places;

/** The addresses answered by a geocoding request (members come with its owner part). */
public class AddressContainer {
}
