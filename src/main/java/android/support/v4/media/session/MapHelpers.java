package android.support.v4.media.session;

import android.util.TypedValue;

import com.cyrotia.audioguide.AGApplication;

/**
 * The app's static map helpers (geometry, units, poi markers).
 */
public final class MapHelpers {

    private static final double EARTH_RADIUS_M = 6.3710088E06;

    private MapHelpers() {
    }

    /** East-west coordinate in metres of a point, on a plane projected at its latitude. */
    public static double eastingMetres(double lat, double lng) {
        return Math.toRadians(lng) * EARTH_RADIUS_M * Math.cos(Math.toRadians(lat));
    }

    /** Straight-line distance between two projected points (x1, y1) and (x2, y2), in metres. */
    public static double planarDistance(double x1, double y1, double x2, double y2) {
        return Math.hypot(x1 - x2, y1 - y2);
    }

    /** dp in pixels of the app's display, rounded. */
    public static int dpToPx(float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                AGApplication.instance.getResources().getDisplayMetrics()));
    }

    /** Great-circle distance in metres between (lat1, lng1) and (lat2, lng2), in degrees. */
    public static double distanceMetres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS_M * Math.asin(Math.sqrt(h));
    }

    /** Whether the poi has a picture of its own (main image or photo), which its marker then shows. */
    public static boolean hasOwnPicture(app.guide.model.PoiMapItem item) {
        return item.getMainImageUrl() != null || !item.getPhotoUrls().isEmpty();
    }

    /**
     * The category marker of an eat-and-drink poi, the same art for every sign kind (found is true
     * for types 1 and 2). With disable set the item is marked as drawn by its icon, as node icons are.
     */
    public static android.graphics.drawable.Drawable eatDrinkMarker(android.content.Context context, app.guide.model.PoiMapItem item,
                                                        boolean found, boolean disable) {
        if (disable) {
            item.enabled = false;
        }
        return androidx.core.content.res.ResourcesCompat.getDrawable(context.getResources(),
                com.cyrotia.audioguide.R.drawable.eat_drink_marker, null);
    }
}
