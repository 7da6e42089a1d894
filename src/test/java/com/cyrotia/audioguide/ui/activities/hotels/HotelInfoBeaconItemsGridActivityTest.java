/*
 * Three scenarios for HotelInfoBeaconItemsGridActivity, built on BeaconRegistry's static state. In
 * the first, beacon "b_1_2" is put in range as the service leaves it after ranging, and
 * BeaconSearchService.openBeaconsGrid starts the grid. The test checks the partner's "food" node
 * is the single card with distance 1.4, and that its Map button starts FastMapActivity. The second
 * opens the grid with no search running, presses search, and feeds a ranging result from another
 * thread. The third shows the empty state. The @After method clears what the tests put in range.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import app.beacon.BeaconRegistry;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.services.BeaconSearchService;
import com.cyrotia.audioguide.ui.activities.FastMapActivity;

import com.cyrotia.audioguide.data.AppData;

import java.util.ArrayList;
import java.util.Collections;

import org.altbeacon.beacon.Beacon;
import org.junit.After;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The beacon grid opens as the beacon service opens it: it lists the partner's items of the beacons in range, or says none is near. */
@RunWith(RobolectricTestRunner.class)
public class HotelInfoBeaconItemsGridActivityTest {

    @After
    public void noBeaconLeftInRange() {
        // A new mutable list is assigned rather than clearing the current one, whatever list a
        // test left there.
        BeaconRegistry.activeBeaconIds = new ArrayList<>();
        BeaconRegistry.beaconDistances.clear();
    }

    @Test
    public void theItemOfABeaconInRangeIsListedWithItsDistance() {
        // The beacon id given here is the one that announces node "food".
        HotelFixture.partnerNodeOfBeacon("b_1_2");
        // as the beacon service leaves them after ranging
        BeaconRegistry.beaconDistances.put("b_1_2", 1.4);
        // Wrapping singletonList in an ArrayList gives a list that can still be changed.
        BeaconRegistry.activeBeaconIds = new ArrayList<>(Collections.singletonList("b_1_2"));

        // Robolectric does not launch started activities itself. The intent is taken from the
        // application's shadow and built into the grid.
        BeaconSearchService.openBeaconsGrid();
        HotelInfoBeaconItemsGridActivity activity = Robolectric.buildActivity(HotelInfoBeaconItemsGridActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();

        assertEquals(1, activity.items.size());
        assertEquals("food", activity.items.get(0).getId());
        // Delta 0: the stored 1.4 must come through unchanged.
        assertEquals(1.4, (Double) activity.gridAdapter.valuesById.get("food"), 0);
        assertEquals(View.GONE, activity.emptyTextView.getVisibility());
        View card = activity.recyclerView.getChildAt(0);
        assertEquals("Food and drink", ((TextView) card.findViewById(R.id.rss_title)).getText().toString());
        // Only the leading digit of the formatted distance is checked.
        assertTrue(((TextView) card.findViewById(R.id.card_distance)).getText().toString().startsWith("1"));
        // its Map button opens the map for what is in range
        HotelFixture.find(activity.getWindow().getDecorView(), activity.getString(R.string.map)).performClick();
        assertEquals(FastMapActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The static AppData flag is reset and the activity is unregistered from the bus, so later
        // tests start clean.
        AppData.getInstance().setForceOnlineMap(false);
        app.task.EventBus.bus.unregister(activity);
    }

    @Test
    public void theOpenGridListsTheItemOfABeaconThatComesInRange() throws InterruptedException {
        // Clears beacon state left by earlier tests, so the grid opens with nothing in range.
        HotelFixture.noBeaconSearch();
        HotelFixture.partnerNodeOfBeacon("2f234454-cf6d-4a0f-adf2-f4911ba9ffa6_1_2");
        HotelInfoBeaconItemsGridActivity activity = Robolectric.buildActivity(HotelInfoBeaconItemsGridActivity.class).setup().get();
        // Bluetooth reports enabled before the search button is pressed, and the service is
        // created only after the press.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        HotelFixture.find(activity.getWindow().getDecorView(), activity.getString(R.string.beacon_search)).performClick();
        BeaconSearchService service = Robolectric.buildService(BeaconSearchService.class).create().get();
        // Nothing is listed until a ranging result arrives.
        assertTrue(activity.items.isEmpty());

        // the library calls the ranging back on its own thread
        Beacon beacon = new Beacon.Builder().setId1("2f234454-cf6d-4a0f-adf2-f4911ba9ffa6").setId2("1").setId3("2")
                .setTxPower(-59).setRssi(-59).build();
        // The beacon's ids "2f234454-…", "1" and "2" joined by "_" match the id given to
        // partnerNodeOfBeacon. join waits for the callback, and idle then runs what it posted to
        // the main thread.
        Thread ranging = new Thread(() -> service.didRangeBeaconsInRegion(Collections.singletonList(beacon), BeaconSearchService.allBeaconsRegion));
        ranging.start();
        ranging.join();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, activity.items.size());
        assertEquals("food", activity.items.get(0).getId());
        app.task.EventBus.bus.unregister(activity);
    }

    @Test
    public void withoutBeaconsInRangeTheGridIsEmptyAndSaysSo() {
        // No beacon is put in range, so the grid has nothing to list.
        AppData.getInstance().setNormalStart();
        HotelInfoBeaconItemsGridActivity activity =
                Robolectric.buildActivity(HotelInfoBeaconItemsGridActivity.class).setup().get();

        assertEquals(0, activity.recyclerView.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.emptyTextView.getVisibility());
        assertEquals(View.VISIBLE, activity.emptyImageView.getVisibility());
        // Opening the grid sets the running flag in AppData, even while it is empty.
        assertTrue(AppData.getInstance().isBeaconsGridActivityRunning());
    }
}
