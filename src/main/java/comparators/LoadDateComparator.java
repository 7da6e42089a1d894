package comparators;

import com.cyrotia.audioguide.data.hotels.PartnerHistoryData;

import java.util.Comparator;

/** Orders partners by the time they were loaded, oldest first. */
public final class LoadDateComparator implements Comparator<PartnerHistoryData> {
    public final int kind;

    public LoadDateComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(PartnerHistoryData a, PartnerHistoryData b) {
        return Long.compare(a.getHotelLoadDate(), b.getHotelLoadDate());
    }
}
