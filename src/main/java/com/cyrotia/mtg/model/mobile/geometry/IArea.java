package com.cyrotia.mtg.model.mobile.geometry;

/**
 * An area around a poi in which it counts as reached.
 */
public interface IArea {
}
