package com.cyrotia.mtg.model.mobile.geometry;

/**
 * An area of a poi: a circle or a polygon.
 */
public interface IArea {
}
