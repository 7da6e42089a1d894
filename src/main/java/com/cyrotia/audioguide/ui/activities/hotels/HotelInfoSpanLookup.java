/*
 * Tells a GridLayoutManager how many columns each adapter position spans, for one of nine grid
 * screens picked by viewType. Each case reads the activity's item list at that position and
 * returns the activity's full column count for header-like items, a fixed width for some others,
 * and 1 otherwise. The result is written back into the position parameter i before the single
 * return, so within a case i stops meaning a position once assigned. viewType must match the
 * activity's class or the cast fails.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import advertisements.AdvertisementItem;
import com.cyrotia.audioguide.data.hotels.PartnerHistoryData;
import com.cyrotia.audioguide.json.GlobalSearchHeader;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import crashlog.FileLogger;
import androidx.recyclerview.widget.GridLayoutManager;
import app.listeners.CountryRecord;
import app.guide.model.PoiMapItem;

public final class HotelInfoSpanLookup extends GridLayoutManager.SpanSizeLookup {
    public final int viewType;
    public final AGActionBarActivity activity;

    public HotelInfoSpanLookup(AGActionBarActivity activity, int viewType) {
        this.viewType = viewType;
        this.activity = activity;
    }

    @Override
    public final int getSpanSize(int i) {
        switch (viewType) {
            case 0:
                HotelInfoAdvertisementsGridActivity advertisementsgrid =
                    (HotelInfoAdvertisementsGridActivity) activity;
                // Positions at or past the end of items get one column instead of being looked up.
                if (i >= advertisementsgrid.items.size()) {
                    i = 1;
                } else if (((AdvertisementItem) advertisementsgrid.items.get(i)).priority == 1
                        || ((AdvertisementItem) advertisementsgrid.items.get(i)).priority == 6) {
                    // Priorities 1 and 6 fill the whole row; with the filter bar on, priority 4
                    // takes two columns. Example: spanCount 3 and priority 4 give 2 with
                    // useFilterBar set and 1 without it.
                    i = advertisementsgrid.spanCount;
                } else if (advertisementsgrid.useFilterBar && ((AdvertisementItem) advertisementsgrid.items.get(i)).priority == 4) {
                    i = 2;
                } else {
                    i = 1;
                }
                break;
            case 1:
                HotelInfoBannersListActivity bannerslist =
                    (HotelInfoBannersListActivity) activity;
                // Only priority 1 banners take the whole row of columnCount columns; every other
                // priority takes one.
                if (((AdvertisementItem) bannerslist.items.get(i)).priority == 1)
                    i = bannerslist.columnCount;
                else
                    i = 1;
                break;
            case 2:
                HotelInfoBeaconItemsGridActivity beacongrid =
                    (HotelInfoBeaconItemsGridActivity) activity;
                // GlobalSearchHeader entries stretch across all spanCount columns, so each header
                // sits on a row of its own; all other items take one column.
                if (beacongrid.items.get(i) instanceof GlobalSearchHeader)
                    i = beacongrid.spanCount;
                else
                    i = 1;
                break;
            case 3:
                HotelInfoPOIGridActivity poigrid =
                    (HotelInfoPOIGridActivity) activity;
                // POIs whose getCost() is 2 or 3 take the whole row of columnCount columns.
                if (((PoiMapItem) poigrid.pois.get(i)).getCost() == 2
                        || ((PoiMapItem) poigrid.pois.get(i)).getCost() == 3)
                    i = poigrid.columnCount;
                else
                    i = 1;
                break;
            case 4:
                HotelInfoPOIStaticGridActivity poistaticgrid = (HotelInfoPOIStaticGridActivity) activity;
                // As in case 0, positions past the list get one column; cost 1, 6 or 8 spans
                // fullSpan, and cost 4 spans two columns only while useFilterBar is set.
                if (i >= poistaticgrid.items.size()) {
                    i = 1;
                } else if (((PoiMapItem) poistaticgrid.items.get(i)).getCost() == 1 || ((PoiMapItem) poistaticgrid.items.get(i)).getCost() == 6 || ((PoiMapItem) poistaticgrid.items.get(i)).getCost() == 8) {
                    i = poistaticgrid.fullSpan;
                } else if (poistaticgrid.useFilterBar && ((PoiMapItem) poistaticgrid.items.get(i)).getCost() == 4) {
                    i = 2;
                } else {
                    i = 1;
                }
                break;
            case 5:
                HotelInfoPartnersHistoryActivity partnershistory =
                    (HotelInfoPartnersHistoryActivity) activity;
                // The bounds check comes first, so a position past partnerList returns 1 without
                // calling get; GUI view type 1 spans columnCount.
                if (i < partnershistory.partnerList.size()
                        && ((PartnerHistoryData) partnershistory.partnerList.get(i)).getGuiViewType() == 1)
                    i = partnershistory.columnCount;
                else
                    i = 1;
                break;
            case 6:
                HotelInfoSearchItemsGridActivity searchitemsgrid =
                    (HotelInfoSearchItemsGridActivity) activity;
                // Same rule as case 2: headers span spanCount, other items one column.
                if (searchitemsgrid.items.get(i) instanceof GlobalSearchHeader)
                    i = searchitemsgrid.spanCount;
                else
                    i = 1;
                break;
            case 7:
                HotelInfoServicesActivity servicesactivity =
                    (HotelInfoServicesActivity) activity;
                // Here the width comes from the adapter's view type rather than the item: types 94
                // to 98 span the layout manager's current span count, 99 takes one column and 100
                // two.
                switch (servicesactivity.itemAdapter.getItemViewType(i)) {
                    case 94:
                    case 95:
                    case 96:
                    case 97:
                    case 98:
                        i = servicesactivity.layoutManager.getSpanCount();
                        break;

                    case 99:
                        i = 1;
                        break;

                    case 100:
                        i = 2;
                        break;

                    default:
                        i = -1;
                        break;
                }
                break;
            default:
                HotelInfoStartPageActivity startpage =
                    (HotelInfoStartPageActivity) activity;
                // The map's values are copied into a new list on every call, and the position
                // wraps with modulo so it may exceed the number of countries: with 5 countries,
                // position 7 reads index 2.
                java.util.ArrayList countries = new java.util.ArrayList(startpage.countryMap.values());
                int index = i % countries.size();
                // A failure while reading the record, such as a null entry or a value that is not
                // a CountryRecord, is logged and the item falls back to one column; order 4 spans
                // gridSpan.
                try {
                    if (((CountryRecord) countries.get(index)).order == 4)
                        i = startpage.gridSpan;
                    else
                        i = 1;
                } catch (Exception exception) {
                    FileLogger.logErrorWithThrowable("HotelInfoStartPageActivity", "Exception!!!", exception);
                    i = 1;
                }
                break;
        }
        return i;
    }
}
