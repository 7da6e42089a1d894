/*
 * Handles the choice made in a region dialog for HotelInfoServicesActivity and carries the
 * RegionLocation to act on. Id 0 first asks for location permissions, handing the region to a
 * PermissionDeniedOrGrantedListener built with code 1. Any other id skips the permission step and
 * calls checkLocation on the region directly.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.DialogInterface;

import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.PermissionDeniedOrGrantedListener;
import com.cyrotia.mtg.model.misc.RegionLocation;

public final class RegionChoiceClickListener implements DialogInterface.OnClickListener {

    public final int id;
    public final HotelInfoServicesActivity activity;
    public final RegionLocation location;

    public RegionChoiceClickListener(HotelInfoServicesActivity activity, RegionLocation location, int id) {
        this.id = id;
        this.activity = activity;
        this.location = location;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {

        switch (this.id) {
            case 0:
                HotelInfoServicesActivity.GpsState state = HotelInfoServicesActivity.gpsState;
                AGActionBarActivity hotelInfoServices = this.activity;
                RegionLocation region = this.location;

                // The permission list comes from AGActionBarActivity.locationPermissions, and the
                // listener decides what happens after the user answers.
                hotelInfoServices.requestPermissionsIfNeeded(AGActionBarActivity.locationPermissions, new PermissionDeniedOrGrantedListener(hotelInfoServices, region, 1));
                return;
            default:
                HotelInfoServicesActivity.GpsState state2 = HotelInfoServicesActivity.gpsState;
                HotelInfoServicesActivity hotelInfoServices2 = this.activity;
                RegionLocation region2 = this.location;

                hotelInfoServices2.checkLocation(region2);
                return;
        }
    }

}
