/*
 * Runs RouteActivity over MapFixture's destination and checks what the screen shows and what gets
 * stored. open loads either the downloaded city with route r-seine or the three-POI destination,
 * starts the activity with one extra and idles the looper for a second. newRouteThrough and tap
 * drive the route editor with fab clicks and touch events at the screen point of a map coordinate.
 * Routing results are awaited by polling every 50 ms, for at most 400 passes. The @After method
 * undoes the shared state tests change in AppData, the favourites, the GraphHopper instance and
 * the fixture, because these outlive the activity.
 */
package com.cyrotia.audioguide.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.dispatch3.NavigationNotifier;
import app.dispatch3.RouteController;
import app.guide.model.PoiMapItem;
import app.prefs.PreferenceStore;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.ResourceProvider;
import com.cyrotia.audioguide.data.ResourceType;
import com.cyrotia.audioguide.data.favorites.FavoritesHelper;
import com.cyrotia.audioguide.data.graphhopper.GraphHopperHelper;
import com.cyrotia.audioguide.data.providers.ExternalAccessProvider;
import com.cyrotia.audioguide.data.map.TrackingMode;
import com.cyrotia.audioguide.ui.components.ArrowPanel;
import com.cyrotia.audioguide.ui.activities.hotels.HotelFixture;
import com.cyrotia.audioguide.ui.components.VtmMapViewAdapter;
import com.cyrotia.mtg.model.mobile.DirectionsStep;
import com.cyrotia.mtg.model.mobile.HtmlInstructions;
import com.cyrotia.mtg.model.mobile.MapArea;
import com.cyrotia.mtg.model.mobile.favorites.UserRoute;
import com.google.gson.Gson;
import com.google.android.gms.location.LocationResult;
import com.graphhopper.GraphHopperConfig;
import com.graphhopper.config.Profile;
import com.graphhopper.gtfs.GraphHopperGtfs;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import events.Event2;
import events.EventListener;
import events.InstructionEvent;
import events.VoiceEvent;
import location2.LocationTracker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.oscim.core.GeoPoint;
import org.oscim.core.MapPosition;
import org.oscim.core.Point;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubserver.ReplacementServer;

/**
 * The route screen: a route on the vector map with its POIs' markers and panel, the route editor, tracking
 * of the user's position and the user's favourites.
 */
@RunWith(RobolectricTestRunner.class)
public class RouteActivityTest {

    /**
     * Favourite POIs a test creates are collected here, so cleanup removes exactly those.
     */
    private final ArrayList<PoiMapItem> favourites = new ArrayList<>();
    /**
     * Kept so cleanup can unregister this activity from the shared EventBus.
     */
    private RouteActivity route;

    @After
    public void leaveTheStartForTheNextTest() {
        app.task.EventBus.bus.unregister(route);
        AppData.getInstance().setFavoritesMode(false);
        for (PoiMapItem poi : favourites) {
            FavoritesHelper.removeFavoritePoi(poi);
        }
        // An edited route exists only after the editor was used, and it is removed from the
        // favourites and cleared so the next test starts without one.
        if (AppData.getInstance().getEditedUserRoute() != null) {
            FavoritesHelper.removeFavoriteRoute(AppData.getInstance().getEditedUserRoute());
            AppData.getInstance().setEditedUserRoute(null);
        }
        AppData.getInstance().setPositionSelector(null);
        AppData.getInstance().setUserLocationTrackingMode(TrackingMode.NONE);
        // A loaded hopper is closed and the destination id reset, because the offline test sets id
        // 1 for its local graph.
        if (GraphHopperHelper.getInstance().getCurrentHopper() != null) {
            GraphHopperHelper.getInstance().getCurrentHopper().close();
            PreferenceStore.instance.setDestinationId(null);
        }
        // Last, the fixture forgets the started app, the routing area and the container.
        MapFixture.clear();
    }

    /** Extras as the route list and the "my points" entry give them; with "no_filter", the served city's route r-seine on the map. */
    private RouteActivity open(String extra) {
        // Only the no_filter extra loads the downloaded city with r-seine; every other extra gets
        // the three-POI destination.
        MapFixture.destination("no_filter".equals(extra));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RouteActivity.class)
                .putExtra("key_route_id", 0).putExtra(extra, true);
        route = Robolectric.buildActivity(RouteActivity.class, intent).setup().get();
        // Idling the main looper for one second runs work the activity posted with delays up to
        // that long.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return route;
    }

    /** The editor's points on the map: the "+" entry of the favourite routes opens a new route, then two taps. */
    private static UserRoute newRouteThrough(RouteActivity route, double lat1, double lng1, double lat2, double lng2) {
        RecyclerView list = route.routeListFragment.favoritesList;
        // The last position of the favourites list is the + entry, reached through its view
        // holder.
        list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1).itemView.performClick();
        // Each point is a fab click followed by a tap, so two such pairs give the route its two
        // points.
        route.fab.performClick();
        tap(route, lat1, lng1);
        route.fab.performClick();
        tap(route, lat2, lng2);
        return AppData.getInstance().getEditedUserRoute();
    }

    private static void tap(RouteActivity route, double lat, double lng) {
        VtmMapViewAdapter map = (VtmMapViewAdapter) route.mapFragment.mapView;
        Point at = new Point();
        // Converts the coordinate to pixels through the map's current viewport, so the touch lands
        // where that point is drawn.
        map.map.viewport().toScreenPoint(new GeoPoint(lat, lng), false, at);
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same pixel, 50 ms apart, make a single tap with no movement.
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, (float) at.x, (float) at.y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, (float) at.x, (float) at.y, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void theRoutesPoisAreOnTheMapAndAChosenOneFillsThePanel() {
        RouteActivity route = open("no_filter");
        VtmMapViewAdapter map = (VtmMapViewAdapter) route.mapFragment.mapView;
        // r-seine leads through two POIs, so there are two markers, and the single path layer is
        // its line.
        assertEquals(2, map.getMarkers().size());
        assertEquals("the route's line", 1, map.pathLayers.size());

        // the point's video, whose thumbnail the panel's picture strip shows with a play button
        com.cyrotia.model.VideoFile video = new com.cyrotia.model.VideoFile();
        video.setThumbnail("harbour.jpg");
        // The loaded items are changed in place, so the panel finds the video once p-bridge is
        // chosen.
        for (PoiMapItem poi : AppData.getInstance().getDestAGPOIs()) {
            if (poi.poi.getId().equals("p-bridge")) {
                poi.poi.setVideoFiles(new ArrayList<>(Collections.singletonList(video)));
            }
        }
        // What a row of the POI list does (PoiItemClickListener)
        NavigationNotifier.navigateToPoi("p-bridge");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("Pont Neuf", route.panelController.titleView.getText().toString());
        // The single video gives one child in the picture strip.
        assertEquals(1, route.panelController.photoContainer.getChildCount());
        assertEquals(View.VISIBLE, route.panelController.photoContainer.getChildAt(0).findViewById(R.id.vside_play_button).getVisibility());
        // holding the thumbnails' left arrow scrolls until it is let go
        HotelFixture.holdAndRelease(route.findViewById(R.id.btnChgThumbs_LL), () -> route.scrollAnimator);
    }

    /** A chosen POI's one picture fills the panel's strip on a phone's screen. */
    @Test
    public void aChosenPoisPictureFillsThePanelsStrip() throws Exception {
        RouteActivity route = open("no_filter");
        for (PoiMapItem item : AppData.getInstance().getDestAGPOIs()) {
            if ("p-bridge".equals(item.poi.getId())) {
                item.poi.setPhotos(new ArrayList<>(Collections.singletonList(new String[]{"bridge-mobile.png"})));
                item.photos = null;
            }
        }
        // the picture in a media folder the app reads (nothing in the app sets one)
        ExternalAccessProvider media = (ExternalAccessProvider) ResourceProvider.getInstance().getAccesProvider();
        // A temporary directory, with a trailing separator, becomes the media base path.
        media.setBasePath(Files.createTempDirectory("media") + File.separator);
        try {
            // getUri gives where the app looks for the POI's picture under that base, and the stub
            // server's sample image is copied there.
            File kept = new File(media.getUri(ResourceType.Media, "poi/1/p-bridge/bridge-mobile.png").getPath());
            kept.getParentFile().mkdirs();
            Files.copy(new File(System.getProperty("stubserver.dir"), "data/media.example/pub/city/paris/mobile_bridge.png").toPath(), kept.toPath());
            NavigationNotifier.navigateToPoi("p-bridge");
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        } finally {
            // Reset in finally so later tests do not read media from the temporary folder.
            media.setBasePath(null);
        }
        View root = route.getWindow().getDecorView();
        // Measures and lays out the whole window at 1080 by 1920 pixels, so the picture gets a
        // real width to compare.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        View picture = route.panelController.photoContainer.getChildAt(0).findViewById(R.id.photoview);
        // The picture must span the screen width the app records in displayMetrics.
        assertEquals(AGActionBarActivity.displayMetrics.widthPixels, picture.getWidth());
    }

    @Test
    public void theNextTurnShowsItsArrow() {
        RouteActivity route = open("no_filter");
        DirectionsStep step = new DirectionsStep();
        // What StepHandler hands on for a left turn (instruction 2, direction 48)
        step.setHtmlInstructions(new HtmlInstructions(2, 48, 0, null, null, null));
        // The controller hands the event to the screen, which shows the arrow panel for this step.
        RouteController.getInstance().dispatch(new InstructionEvent(step));
        ArrowPanel arrow = (ArrowPanel) route.arrowPanel;
        assertEquals(View.VISIBLE, arrow.getVisibility());
        // getCreatedFromResId shows the image came from left_black, not just that some drawable is
        // set.
        assertEquals(R.drawable.left_black, shadowOf(arrow.arrowImage.getDrawable()).getCreatedFromResId());
    }

    /** Guided along the served route, which has two points: after its start, reaching its end is the arrival. */
    @Test
    public void reachingTheEndOfATwoPointRouteIsTheArrival() {
        open("no_filter");
        ArrayList<Event2> arrivals = new ArrayList<>();
        EventListener heard = arrivals::add;
        // Every VoiceEvent heard is collected, and the listener is removed in finally so it does
        // not hear later tests.
        RouteController.getInstance().addListener(VoiceEvent.class, heard);
        try {
            // the bridge, where r-seine starts, then the cafe, where it ends
            for (double[] at : new double[][] {{48.8572, 2.3413}, {48.8443, 2.3744}}) {
                Location here = new Location("gps");
                here.setLatitude(at[0]);
                here.setLongitude(at[1]);
                // Each fix goes straight to LocationTracker, and the looper is drained so the
                // controller acts on it before the next fix.
                LocationTracker.instance.onLocationChanged(here);
                ShadowLooper.idleMainLooper();
            }
        } finally {
            RouteController.getInstance().removeListener(VoiceEvent.class, heard);
        }
        // One VoiceEvent over both fixes: the start fix gives none and the end fix gives the
        // arrival.
        assertEquals(1, arrivals.size());
    }

    @Test
    public void aNewRouteTakesThePointsPickedOnTheMapAndIsKept() throws Exception {
        // The city's routing area: the routing server walks destination 1's streets (data/routing.example/1.osm)
        MapFixture.mapArea = new Gson().fromJson("{\"boundingBox\":{\"north\":48.88,\"south\":48.84,\"east\":2.36,"
                + "\"west\":2.32},\"routeFindingAreas\":{\"1_10-gh\":{\"north\":48.88,\"south\":48.84,\"east\":2.36,"
                + "\"west\":2.32}}}", MapArea.class);
        ReplacementServer.start();
        // The mapArea above must be set before open, since destination(false) passes it into the
        // container it builds.
        RouteActivity route = open("my_routes_key");
        UserRoute edited = newRouteThrough(route, 48.855, 2.345, 48.858, 2.342);
        assertEquals(2, edited.getPoints().size());
        assertEquals(48.855, edited.getPoints().get(0).getLat(), 0.001);
        assertEquals("each point is a marker", 2, route.routeEditorPanel.getMarkers().size());
        // The route is stored among the favourites while it is still being edited, before any
        // save; the save only updates its name.
        assertEquals("kept among the favourite routes", 2, FavoritesHelper.getFavoriteRoute(edited.getId()).getPoints().size());
        route.routeEditorPanel.nameEdit.setText("Bridges");
        route.routeEditorPanel.saveButton.performClick();
        assertEquals("Bridges", FavoritesHelper.getFavoriteRoute(edited.getId()).getName());

        // The walk between them comes from GraphHopperHelper (an RxJava observer on the main thread): west along
        // the quay, then north, kept on the second point
        com.cyrotia.mtg.model.mobile.favorites.Point second = edited.getPoints().get(1);
        // Distance stays 0 until the walk to the second point arrives from routing.
        for (int i = 0; i < 400 && second.getDistance() == 0; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(3, second.getRouteWayPoints().size());
        assertEquals(2.342, second.getRouteWayPoints().get(1).getLng(), 0.0001);
        assertEquals(553, second.getDistance(), 5);

        // A point on a path that joins no street: no way, and the screen's listener tells the user (the tap also
        // recalculates the first leg, whose answer may come last)
        route.fab.performClick();
        tap(route, 48.868, 2.332);
        String notFound = route.getString(R.string.error_path_not_found);
        // Waits until an AlertDialog with exactly the not-found message is among the shown
        // dialogs.
        for (int i = 0; i < 400 && !told(notFound); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(notFound, told(notFound));
    }

    private static boolean told(String message) {
        // Scans every dialog shown so far, not only the latest, because the first leg's answer may
        // open its dialog after this one.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // String.valueOf turns a null message into the text null, so a dialog without a
            // message never matches.
            if (dialog instanceof AlertDialog && message.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void offlineTheWalkComesFromTheDestinationsOwnGraph() throws Exception {
        RouteActivity route = open("my_routes_key");
        // The destination's routing graph where the app loads it, built as GraphHopperGtfs builds one: destination
        // 1's streets and a bus line between the Old Tower and the Harbour
        PreferenceStore.instance.setDestinationId("1");
        File feed = File.createTempFile("gtfs", ".zip");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(feed))) {
            // Six GTFS tables describe a single trip T1, from S1 at 08:00 to S2 at 08:05, on every
            // day of the calendar.
            String[][] files = {{"agency.txt", "agency_id,agency_name,agency_url,agency_timezone\nA,Buses,http://bus.example,Europe/Paris"},
                    {"stops.txt", "stop_id,stop_name,stop_lat,stop_lon\nS1,Old Tower,48.850,2.345\nS2,Harbour,48.860,2.342"},
                    {"routes.txt", "route_id,agency_id,route_short_name,route_long_name,route_type\nR1,A,1,Harbour line,3"},
                    {"trips.txt", "route_id,service_id,trip_id,trip_headsign\nR1,W,T1,Harbour"},
                    {"stop_times.txt", "trip_id,arrival_time,departure_time,stop_id,stop_sequence\nT1,08:00:00,08:00:00,S1,1\nT1,08:05:00,08:05:00,S2,2"},
                    {"calendar.txt", "service_id,monday,tuesday,wednesday,thursday,friday,saturday,sunday,start_date,end_date\nW,1,1,1,1,1,1,1,20200101,20991231"}};
            for (String[] file : files) {
                zip.putNextEntry(new ZipEntry(file[0]));
                // Each table gets a newline after its last row.
                zip.write((file[1] + "\n").getBytes(StandardCharsets.UTF_8));
            }
        }
        // Builds a foot graph into the folder ResourceProvider gives for destination 1, from the
        // routing server's OSM file and the feed.
        GraphHopperConfig build = new GraphHopperConfig().putObject("graph.flag_encoders", "foot")
                .putObject("graph.location", ResourceProvider.getLocalGraphHopperPath("1"))
                .putObject("datareader.file", "stubs/server/data/routing.example/1.osm").putObject("gtfs.file", feed.getPath())
                .setProfiles(Collections.singletonList(new Profile("foot").setVehicle("foot").setWeighting("fastest")));
        GraphHopperGtfs builder = new GraphHopperGtfs(build);
        // importOrLoad writes the graph files, and close releases them before the app opens the
        // same folder.
        builder.init(build).importOrLoad();
        builder.close();
        // The feed is needed only for the build and is deleted once the graph exists.
        feed.delete();

        // Networks are cleared only after the build, so the editor has no online routing and must
        // use the local graph.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).clearAllNetworks();
        UserRoute edited = newRouteThrough(route, 48.855, 2.345, 48.858, 2.342);
        // No network: the editor has GraphHopperHelper load the graph, then walk it
        com.cyrotia.mtg.model.mobile.favorites.Point second = edited.getPoints().get(1);
        for (int i = 0; i < 400 && second.getDistance() == 0; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("the local graph is loaded", GraphHopperHelper.getInstance().getCurrentHopper() != null);
        // The same three way points and about 553 m as the online walk, so the local graph gives
        // the same route.
        assertEquals(3, second.getRouteWayPoints().size());
        assertEquals(2.342, second.getRouteWayPoints().get(1).getLng(), 0.0001);
        assertEquals(553, second.getDistance(), 5);
    }

    @Test
    public void withTrackingOnTheMapFollowsTheUsersPosition() {
        RouteActivity route = open("no_filter");
        route.trackingButton.performClick();
        assertEquals(TrackingMode.FOLLOW, route.mapFragment.mapView.getUserLocationTrackingMode());

        Location here = new Location("fused");
        here.setLatitude(48.87);
        here.setLongitude(2.33);
        // The fix arrives through the tracker's fused-location callback as a LocationResult, the
        // path a provider update takes.
        LocationTracker.instance.locationCallback.onLocationResult(LocationResult.create(Collections.singletonList(here)));
        // The map moves there in a one-second animation (VTM's end position is the move still to make)
        org.oscim.map.Map map = ((VtmMapViewAdapter) route.mapFragment.mapView).map;
        MapPosition move = map.animator().getEndPosition();
        MapPosition to = map.getMapPosition();
        // x and y are VTM's projected map coordinates, so the sum converts back to about latitude
        // 48.87 and longitude 2.33.
        to.x += move.x;
        to.y += move.y;
        assertEquals(48.87, to.getLatitude(), 0.001);
        assertEquals(2.33, to.getLongitude(), 0.001);

        // A second tap turns the map with the user's heading
        route.trackingButton.performClick();
        assertEquals(TrackingMode.FOLLOW_BEARING, route.mapFragment.mapView.getUserLocationTrackingMode());
    }

    @Test
    public void inMyPointsAPointPickedOnTheMapBecomesAFavourite() {
        RouteActivity route = open("my_points_key");
        // Ids that were favourites before this test, so only the new one is collected and later
        // removed by cleanup.
        HashSet<String> earlier = new HashSet<>(FavoritesHelper.getUserFavoritePois().keySet());
        route.fab.performClick();
        tap(route, 48.855, 2.345);
        for (PoiMapItem poi : FavoritesHelper.getUserFavoritePois().values()) {
            if (!earlier.contains(poi.poi.getId())) {
                favourites.add(poi);
            }
        }
        assertEquals(1, favourites.size());
        assertEquals(48.855, favourites.get(0).location.getLat(), 0.001);
        // The new POI's id among markersByPoiId shows its marker was added to the map.
        assertTrue("its marker", route.mapFragment.markersByPoiId.containsKey(favourites.get(0).poi.getId()));
    }
}
