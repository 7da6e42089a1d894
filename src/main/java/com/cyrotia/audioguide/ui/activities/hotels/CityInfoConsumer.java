/*
 * Copies a City's name and application ID suffix into two AtomicReferences the caller supplies, so
 * code that gets the City through a Consumer callback can read both values afterwards.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import com.cyrotia.audioguide.data.places.City;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

public final class CityInfoConsumer implements Consumer {
    public final AtomicReference nameRef;
    public final AtomicReference suffixRef;

    public CityInfoConsumer(AtomicReference nameRef, AtomicReference suffixRef) {
        this.nameRef = nameRef;
        this.suffixRef = suffixRef;
    }

    @Override
    public final void accept(Object obj) {
        // An argument that is not a City throws ClassCastException.
        City city = (City) obj;
        String name = city.getName();
        nameRef.set(name);
        String applicationIdSuffix = city.getApplicationIdSuffix();
        suffixRef.set(applicationIdSuffix);
    }
}
