/*
 * Checks whether an object carries a given city id. In mode 0 the id is read from a City, and in
 * every other mode it is read from a Pair's key.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import com.cyrotia.audioguide.data.places.City;

import java.util.function.Predicate;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

/**
 * Raw Predicate. Mode 0 expects a City; any other mode casts to Pair and matches its key.
 */
public final class CityIdPredicate implements Predicate {
    public final String cityId;
    public final int mode;

    public CityIdPredicate(String cityId, int mode) {
        this.mode = mode;
        this.cityId = cityId;
    }

    @Override
    public final boolean test(Object o) {
        String cityId = this.cityId;
        switch (mode) {
            case 0:
                City c = (City)o;
                return c.getId().equals(cityId);
            default:
                // StringUtils.equals treats two nulls as equal, so a null cityId matches a null
                // key.
                return StringUtils.equals(cityId, (CharSequence) ((Pair) o).getKey());
        }
    }
}
