/*
 * Rebuilds TopOffersView.SavedState from a parcel: the base state is read first, then
 * selectedIndex, in the same order that writeToParcel writes them.
 */
package com.cyrotia.audioguide.ui.components.hotels;

import android.os.Parcel;
import android.os.Parcelable;

public final class SavedStateCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(final Parcel parcel) {
        TopOffersView.SavedState savedState = new TopOffersView.SavedState(parcel);
        savedState.selectedIndex = parcel.readInt();
        return savedState;
    }

    @Override
    public final Object[] newArray(final int size) {
        return new TopOffersView.SavedState[size];
    }
}
