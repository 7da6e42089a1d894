package com.cyrotia.audioguide.data.map;

/**
 * An event a map view raises, such as a scroll.
 */
public interface MapEvent {
}
