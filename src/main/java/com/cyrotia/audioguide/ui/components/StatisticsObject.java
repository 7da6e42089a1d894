/*
 * A parcelable point plus route case, written and read as two doubles and a string.
 */
package com.cyrotia.audioguide.ui.components;

import android.os.Parcel;
import android.os.Parcelable;

/** The place a map was opened for (a partner's position), recorded as a route case when reached. */
public class StatisticsObject implements Parcelable {
    public double lat;
    public double lng;
    public String routeCase;

    public StatisticsObject(double lat, double lng, String routeCase) {
        this.lat = lat;
        this.lng = lng;
        this.routeCase = routeCase;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeDouble(lat);
        out.writeDouble(lng);
        out.writeString(routeCase);
    }

    public static final Creator<StatisticsObject> CREATOR = new Creator<StatisticsObject>() {
        @Override
        public StatisticsObject createFromParcel(Parcel in) {
            // Java evaluates the arguments left to right, so the reads follow the write order lat,
            // lng, routeCase; reordering either side would swap the values.
            return new StatisticsObject(in.readDouble(), in.readDouble(), in.readString());
        }

        @Override
        public StatisticsObject[] newArray(int size) {
            return new StatisticsObject[size];
        }
    };
}
