package app.dispatch3;

import static org.junit.Assert.assertTrue;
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

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import events.NavigationEvent;

/** Positions near POIs, from the location tracker, make the guide announce each POI. */
@RunWith(RobolectricTestRunner.class)
public class RouteControllerTest {

    @After
    public void leaveTheStartForTheNextTest() {
        AGApplication.initialized = false;
    }

    private static Poi poi(String id, String title, double lat, double lng) {
        Poi poi = new Poi();
        poi.setId(id);
        poi.setTitle(title);
        poi.setBody("A sight.");
        poi.setLocation(new LatLng(lat, lng));
        poi.setAutoPlay(true);
        return poi;
    }

    @Test
    public void aWalkPastTwoPoisAfterAPlainStartSpeaksBothNames() {
        // a new process has no speech engine: the app's start makes the one the guide speaks through
        TextNormalizer.ttsHelper.engine = null;
        TtsHelper.initialized = false;
        RuntimeEnvironment.getApplication().onCreate();
        ShadowLooper.idleMainLooper();

        guide.player.PoiPlayer.instance.reset();
        JsonDoc doc = new JsonDoc("1");
        for (Poi poi : new Poi[] {poi("p-bridge", "Pont Neuf", 48.8572, 2.3413), poi("p-louvre", "Louvre", 48.8606, 2.3376)}) {
            doc.pois.put(poi.getId(), poi);
        }
        AppData.getInstance().setDestination(new DestinationDAO(doc));
        StartupActivity.initializeApp();
        // in a pocket: the guide announces while the screen is off (or while a map screen is in front)
        shadowOf(AppState.instance.powerManager).turnScreenOn(false);
        RouteController.getInstance().initNavigator();

        // from the quay past the bridge, then along the river past the museum
        double[][] walk = {{48.8560, 2.3430}, {48.8573, 2.3414}, {48.8590, 2.3395}, {48.8605, 2.3377}, {48.8615, 2.3365}};
        long time = System.currentTimeMillis();
        for (double[] at : walk) {
            Location here = new Location("gps");
            here.setLatitude(at[0]);
            here.setLongitude(at[1]);
            here.setTime(time += 60_000);
            LocationTracker.instance.onLocationChanged(here);
            ShadowLooper.idleMainLooper();
        }

        List<String> spoken = shadowOf(TextNormalizer.ttsHelper.engine).getSpokenTextList();
        assertTrue(spoken.toString(), spoken.contains("Pont Neuf") && spoken.contains("Louvre"));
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
