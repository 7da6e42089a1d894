/*
 * Robolectric tests of the chat map flow: each test starts the app, places a fixed last-known GPS
 * fix, opens a chat room through ChatFixture and then sends a location. One test attaches the
 * device's own location and follows its bubble onto the map. The other long-presses the map and
 * confirms the picked point. Both read the result through sent(), which polls the chat server and
 * opens the first message with the room keys. So the checks see the decrypted latitude and
 * longitude rather than the sealed text.
 */
package com.cyrotia.audioguide.ui.activities.chat;

import android.app.AlertDialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.ui.components.VtmMapViewAdapter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My location, or one picked by a long press on the chat map, is sent to the room, sealed. */
@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {
    /**
     * setUp starts the app again for every test, so the flag is cleared after each one.
     */
    @After
    public void leaveTheStartForTheNextTest() {
        com.cyrotia.audioguide.AGApplication.initialized = false;
    }

    /**
     * Holds the room keys and the other member whose server inbox sent() reads.
     */
    private ChatFixture chat;
    /**
     * Kept beside the activity so a test can pause and resume the room.
     */
    private ActivityController<CustomHolderMessagesActivity> roomScreen;
    private CustomHolderMessagesActivity room;

    @Before
    public void setUp() throws Exception {
        // the map follows the device's position, which the app's start sets up
        com.cyrotia.audioguide.ui.activities.StartupActivity.initializeApp();
        // no destination and no position that earlier tests left
        com.cyrotia.audioguide.data.AppData.getInstance().setContainer(null);
        com.cyrotia.audioguide.data.AppData.getInstance().setDestination(null);
        app.monitor.AppState.instance.position = null;
        chat = new ChatFixture();
        // the device was last at 46.5000049, 7.9
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(46.5000049);
        here.setLongitude(7.9);
        // The fix goes on the LocationManager that AppState holds, which is the one the app asks
        // for a last position.
        shadowOf(app.monitor.AppState.instance.locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // The room opens only after the position is in place, so an attached "my location" is the
        // fix above.
        roomScreen = chat.openRoom();
        room = roomScreen.get();
    }

    /** The location the room sent to the chat server, opened with the room key. */
    private JSONObject sent() throws Exception {
        // Polls the other member's inbox up to 400 times at 50 ms, about 20 seconds. If nothing
        // arrives, getJSONObject(0) throws JSONException and the test fails there.
        JSONArray onServer = new JSONArray();
        for (int i = 0; i < 400 && onServer.length() == 0; i++) {
            Thread.sleep(50);
            onServer = CustomHolderMessagesActivityTest.serverMessages(chat.other.id);
        }
        // Only the first message is checked, and it has to be typed GPS.
        assertEquals("GPS", onServer.getJSONObject(0).getString("type"));
        // The content is sealed for the room: it is opened with the room keys and then parsed as
        // JSON holding lat and lng.
        return new JSONObject(ChatFixture.open(onServer.getJSONObject(0).getString("content"), chat.roomKeys));
    }

    @Test
    public void myLocationIsSentRoundedToFiveDecimals() throws Exception {
        CustomHolderMessagesActivityTest.attach(room, R.string.chat_attach_my_location);
        // 46.5000049 rounded to five decimals is 46.50000, so a delta of 0 demands exactly 46.5.
        assertEquals(46.5, sent().getDouble("lat"), 0);

        // tapping the location's bubble shows it on the map with its marker
        CustomHolderMessagesActivityTest.shown(room);
        // bubble2 is the first such view in the list, which here is the location just sent.
        room.messagesList.findViewById(R.id.bubble2).performClick();
        Intent shown = shadowOf(room).getNextStartedActivity();
        // The intent carries the location as "GPS:lat,lng", with the rounded value.
        assertEquals("GPS:46.5,7.9", shown.getStringExtra("chat_gps"));
        // The map is built from that intent, so it reads chat_gps and centres there.
        MapActivity map = Robolectric.buildActivity(MapActivity.class, shown).setup().visible().get();
        VtmMapViewAdapter mapView = (VtmMapViewAdapter) map.mapView;
        assertEquals(46.5, mapView.getMapCenter().getLat(), 0.0001);
        assertEquals(1, mapView.getMarkers().size());
        // its Back button leaves the map
        com.cyrotia.audioguide.ui.activities.hotels.HotelFixture.find(map.getWindow().getDecorView(), map.getString(R.string.back)).performClick();
        assertTrue(map.isFinishing());
    }

    @Test
    public void aLocationPickedOnTheMapIsSentToTheRoom() throws Exception {
        CustomHolderMessagesActivityTest.attach(room, R.string.chat_attach_map_location);
        // The map is opened with the intent the room started for the map attachment.
        MapActivity map = Robolectric.buildActivity(MapActivity.class, shadowOf(room).getNextStartedActivity()).setup().visible().get();
        VtmMapViewAdapter mapView = (VtmMapViewAdapter) map.mapView;
        // Measured and laid out by hand, so that the touch at 400,400 lands in the middle of an
        // 800 by 800 view instead of a zero-sized one.
        mapView.measure(800, 800);
        mapView.layout(0, 0, 800, 800);

        // Down, one second of looper time, then up at the same point with an event time 1000 ms
        // later: a long press rather than a tap.
        long now = SystemClock.uptimeMillis();
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 400, 400, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_UP, 400, 400, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // Confirms the picked point in the dialog the long press opened.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(map.isFinishing());

        // The room is paused and resumed, as on returning from the map, before the server is
        // polled.
        roomScreen.pause().resume();
        JSONObject sent = sent();
        // The point comes from the centre of the view rather than from the fix itself, so it is
        // checked only to within 0.01 degree.
        assertEquals(46.5, sent.getDouble("lat"), 0.01);
        assertEquals(7.9, sent.getDouble("lng"), 0.01);
    }
}
