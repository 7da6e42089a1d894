/*
 * Holds three mutable public strings with no behavior of its own.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

public final class HotelInfoStrings {

    public String code;

    public String label;

    public String detail;

}
