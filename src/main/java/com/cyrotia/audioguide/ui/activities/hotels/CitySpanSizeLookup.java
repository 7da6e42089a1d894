package com.cyrotia.audioguide.ui.activities.hotels;

import androidx.recyclerview.widget.GridLayoutManager;

import app.listeners.CountryRecord;

/**
 * Span sizes of the start page's city grid: a "cities_container_" holder row (order 4) spans the
 * whole row, a country card one column.
 */
public final class CitySpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
    public final HotelInfoStartPageActivity activity;
    public final int kind;

    public CitySpanSizeLookup(HotelInfoStartPageActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public int getSpanSize(int position) {
        Object record = HotelInfoStartPageActivity.getValueAt(activity.countryMap, position);
        return record instanceof CountryRecord && ((CountryRecord) record).order == 4 ? activity.gridSpan : 1;
    }
}
