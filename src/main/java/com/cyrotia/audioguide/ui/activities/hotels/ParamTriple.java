/*
 * Plain holder for three mutable String values, all starting as null.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

public final class ParamTriple {
    public String first;
    public String second;
    public String third;
}
