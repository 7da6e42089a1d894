package app.dispatch3;

import android.content.SharedPreferences;
import android.graphics.Paint;
import android.view.View;

import app.audio.FocusState;
import app.hotels.listeners.ItemInfo;
import app.hotels.listeners.MenuItemListener;
import app.listeners.CountrySelectedListener;
import app.listeners.RoutePolyline;
import app.prefs.PreferenceStore;
import app.util.AppUtils2;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.graphhopper.GraphHoperEventListener;
import com.cyrotia.audioguide.ui.activities.RouteActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoGraphHopperActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoRouteActivity;
import com.cyrotia.audioguide.ui.components.VtmMapViewAdapter;
import com.cyrotia.mtg.model.mobile.LatLng;

import java.util.ArrayList;

/**
 * Holds one object, its value, for the small job that kind picks: 2 is the audio focus state of
 * an AudioFocusManager, 5 the display metrics of an image cache, 13 the path listener of the
 * route screen, 15 the map archive choice of HotelInfoGraphHopperActivity, 16 the sound popup of
 * HotelInfoRouteActivity and 17 the country listener of the start page. The shared holder from
 * getInstance keeps the content that news updates are dispatched to.
 */
public final class TaggedHolder implements FocusState, CountrySelectedListener, GraphHoperEventListener,
        MenuItemListener {
    private static TaggedHolder instance;

    public final Object value;
    public final int kind;
    public Object content;

    public TaggedHolder(Object value, int kind) {
        this.value = value;
        this.kind = kind;
    }

    public static synchronized TaggedHolder getInstance() {
        if (instance == null) {
            instance = new TaggedHolder(null, 0);
        }
        return instance;
    }

    /** Kind 13: a found path replaces the route drawn before, with its length shown. */
    @Override
    public void onPathCalculated(ArrayList<LatLng> points, double distance, long time) {
        RouteActivity activity = (RouteActivity) value;
        VtmMapViewAdapter mapView = (VtmMapViewAdapter) activity.mapFragment.mapView;
        if (AppData.getInstance().getCalculatedRoutePath() != null) {
            mapView.removeRoute(AppData.getInstance().getCalculatedRoutePath());
            AppData.getInstance().setCalculatedRoutePath(null);
        }
        if (points == null) {
            onPathCalculatedWithErrors();
            return;
        }
        RoutePolyline route = new RoutePolyline();
        route.points = points;
        Paint paint = new Paint();
        paint.setColor(activity.getResources().getColor(R.color.red_to_ochre, activity.getTheme()));
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(10.0f);
        route.paint = paint;
        AppData.getInstance().setCalculatedRoutePath(route);
        mapView.addRoute(route);
        activity.mapFragment.mapView.invalidate();
        activity.showTimedDialog(5000L, activity.getString(R.string.distance_trav) + " " + Math.round(distance) + " m");
    }

    @Override
    public void onPathCalculatedWithErrors() {
        RouteActivity activity = (RouteActivity) value;
        activity.showTimedDialog(3000L, activity.getString(R.string.error_path_not_found));
    }

    @Override
    public void onDataLoadingFinished() {
    }

    /** Kind 16: item 1 switches spoken guidance ("speech_always") on or off; the popup closes. */
    @Override
    public boolean onMenuItemClick(ItemInfo item, View anchor) {
        if (kind != 16) {
            return false;
        }
        if (item.rating == 1) {
            SharedPreferences prefs = (SharedPreferences) PreferenceStore.instance.preferences;
            prefs.edit().putBoolean("speech_always", !prefs.getBoolean("speech_always", true)).apply();
        }
        ((HotelInfoRouteActivity) value).hideSettings(anchor);
        return true;
    }

    /** Kind 15: the archive picked by its display name, or null when none was picked. */
    public void openHotelMap(String name) {
        HotelInfoGraphHopperActivity activity = (HotelInfoGraphHopperActivity) value;
        if (name == null) {
            activity.showToast("No map archive chosen");
            return;
        }
        activity.defaultMapName = name;
        activity.showToast(name);
    }
}
