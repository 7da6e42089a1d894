package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.sqllite.DestinationDAO;
import com.cyrotia.audioguide.json.JsonDoc;
import com.cyrotia.audioguide.json.JsonRequestHelper;
import com.cyrotia.audioguide.ui.activities.GoToUrlActivity;
import com.cyrotia.audioguide.ui.activities.LinkNavigationActivity;
import com.cyrotia.audioguide.ui.activities.PaidPartner;
import com.cyrotia.mtg.model.hotel.Node;
import com.cyrotia.mtg.model.mobile.Poi;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.beacon.BeaconRegistry;
import app.prefs.PreferenceStore;

import com.cyrotia.audioguide.services.BeaconSearchService;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** A destination's content as the city database's documents give it, and the texts a screen shows. */
public final class HotelFixture {
    private HotelFixture() {
    }

    /** FileProvider keeps the roots it read from the first test's app folders; this test's app reads them again. */
    public static void forgetFileProviderRoots() throws ReflectiveOperationException {
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** The current destination with these POI and node documents (JSON maps by id; null for none). */
    public static void destination(String pois, String nodes) {
        AppData.getInstance().setNormalStart();
        JsonDoc city = new JsonDoc("1");
        city.pois = pois == null ? new HashMap<>() : new Gson().fromJson(pois, new TypeToken<Map<String, Poi>>() { }.getType());
        if (nodes != null) {
            city.nodes = new Gson().fromJson(nodes, new TypeToken<Map<String, Node>>() { }.getType());
        }
        AppData.getInstance().setDestination(new DestinationDAO(city));
    }

    /** The city downloaded again for this test's app, and a partner whose INFO node "food" (in the city too) beaconId announces. */
    public static void partnerNodeOfBeacon(String beaconId) {
        downloadCity();
        Node node = PaidPartner.load(0);
        node.setId("food");
        node.setType("INFO");
        node.setParams(new HashMap<>(Collections.singletonMap("beaconId", beaconId)));
        AppData.getInstance().getHotelDAO().getNodes().put("food", AppData.getInstance().getHotelDAO().getNodes().remove("n1"));
    }

    /** Beacon state is process-wide: the search off, no beacon seen or held back, no beacon screen open or listening. */
    public static void noBeaconSearch() {
        BeaconRegistry.disable();
        BeaconRegistry.listeners.clear();
        AppData.getInstance().setPreviousBeaconIds(Collections.emptySet());
        AppData.getInstance().setBeaconsGridActivityRunning(false);
        AppData.getInstance().setSingleBeaconActivityRunning(false);
        BeaconSearchService.sedationStartTimes.clear();
    }

    /** The screen that a link node of the current destination (id "1") to this POI opens: its page by its view type. */
    public static Intent linkToPoi(String poiId) {
        PreferenceStore.instance.setDestinationId("1");
        Node link = new Gson().fromJson("{\"type\":\"LINK\",\"link\":{\"activity\":\"HREF\","
                + "\"params\":{\"mgc_href\":\"mgc://open?destination_1_poi_" + poiId + "\"}}}", Node.class);
        LinkNavigationActivity from = Robolectric.buildActivity(GoToUrlActivity.class).setup().get();
        from.startNodeActivity(link);
        return Shadows.shadowOf(from).getNextStartedActivity();
    }

    /** The city "paris" downloaded again for this test's app. */
    public static void downloadCity() {
        stubserver.ReplacementServer.start();
        JsonRequestHelper.jDocForCitiesMap.remove("paris");
        AppData.getInstance().getLiteDbs().clear();
        AppData.getInstance().getLiteJsonDocs().clear();
        JsonRequestHelper.downloadCityBasesAndFiles("paris", "en");
    }

    /** Holds a scroll arrow down, then lets it go: its screen's scroll runs while it is held and ends as it is let go. */
    public static void holdAndRelease(View arrow, java.util.function.Supplier<android.animation.ObjectAnimator> scroll) {
        arrow.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 0, 0, 0));
        org.junit.Assert.assertTrue(scroll.get().isStarted());
        arrow.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 0, 0, 0));
        org.junit.Assert.assertNull(scroll.get());
    }

    /** The view, or the first of its children, that shows this text; null if none. */
    public static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Each text the view and its children show, one a line. */
    public static String texts(View v) {
        StringBuilder out = new StringBuilder();
        if (v instanceof TextView) {
            out.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
