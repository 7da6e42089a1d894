package app.dispatch3;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;


import android.location.Location;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.sqllite.DestinationDAO;
import com.cyrotia.audioguide.json.JsonDoc;
import com.cyrotia.audioguide.ui.activities.StartupActivity;
import com.cyrotia.mtg.model.mobile.LatLng;
import com.cyrotia.mtg.model.mobile.Poi;

import app.audio.TextNormalizer;
import app.audio.TtsHelper;
import app.monitor.AppState;
import location2.LocationTracker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import events.NavigationEvent;

/** A position near a POI, from the location tracker, makes the guide announce that POI. */
@RunWith(RobolectricTestRunner.class)
public class RouteControllerTest {

    @After
    public void leaveTheStartForTheNextTest() {
        AGApplication.initialized = false;
    }

    @Test
    public void walkingUpToAPoiAnnouncesIt() {
        guide.player.PoiPlayer.instance.reset();
        JsonDoc doc = new JsonDoc("1");
        Poi poi = new Poi();
        poi.setId("p-bridge");
        poi.setTitle("Pont Neuf");
        poi.setBody("The oldest bridge.");
        poi.setLocation(new LatLng(48.8572, 2.3413));
        poi.setAutoPlay(true);
        doc.pois.put(poi.getId(), poi);
        AppData.getInstance().setDestination(new DestinationDAO(doc));
        StartupActivity.initializeApp();
        TtsHelper.init(RuntimeEnvironment.getApplication());
        // in a pocket: the guide announces while the screen is off (or while a map screen is in front)
        shadowOf(AppState.instance.powerManager).turnScreenOn(false);
        RouteController.getInstance().initNavigator();

        Location here = new Location("gps");
        here.setLatitude(48.8573);
        here.setLongitude(2.3414);
        here.setTime(System.currentTimeMillis());
        LocationTracker.instance.onLocationChanged(here);
        ShadowLooper.idleMainLooper();

        assertEquals("Pont Neuf", shadowOf(TextNormalizer.ttsHelper.engine).getLastSpokenText());
    }

    /** Reaching a route's start (StepHandler kind 3) reaches the app's NavigationEvent listeners, which read it as a SimpleEvent. */
    @Test
    public void reachingTheStartReachesItsListenersWithoutError() {
        ShadowLog.clear();
        RouteController.getInstance().dispatch(new NavigationEvent());
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("RouteController")) {
            throw new AssertionError(item.msg, item.throwable);
        }
    }
}
