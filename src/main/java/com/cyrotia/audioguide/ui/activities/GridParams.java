package com.cyrotia.audioguide.ui.activities;

/** The grid a screen lays its cards out in: the number of columns and each card's width in px. */
public final class GridParams {
    public int columns;
    public float itemWidth;
}
