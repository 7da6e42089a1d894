package com.cyrotia.audioguide.ui.activities;

import android.content.DialogInterface;

import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoServicesActivity;
import com.cyrotia.mtg.model.misc.RegionLocation;

/**
 * Second button of the "location is off" prompt of HotelInfoServicesActivity (kind 7): the
 * region check goes on with the last known position, as when the prompt is hidden.
 */
public final class RegionDialogClickListener implements DialogInterface.OnClickListener {

    public final int kind;
    public final HotelInfoServicesActivity activity;
    public final RegionLocation region;

    public RegionDialogClickListener(int kind, HotelInfoServicesActivity activity, RegionLocation region) {
        this.kind = kind;
        this.activity = activity;
        this.region = region;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.pendingRegion = null;
        activity.checkLocation(region);
    }
}
