package app.trust;

import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;

/** The sync configuration handed to SyncHelper and ObjWatchDatabase (kind 2). */
public final class CompatHelper {

    public final int kind;

    public CompatHelper(int kind) {
        this.kind = kind;
    }

    /** The id of the signed-in user, whose objects form the USR group. */
    public static String getUserId() {
        return HotelInfoPreferences.getUserId();
    }
}
