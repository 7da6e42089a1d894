/*
 * Drives the beacon search service under Robolectric and checks which screen a ranged beacon
 * opens. The first test switches the search on through the switch view. It then builds the service
 * from the intent that switch started and feeds ranging results straight into
 * didRangeBeaconsInRegion. Each opened intent is built as a BeaconActivity to see which page it
 * forwards to. The second test calls openBeaconItem directly for a partner node whose id exists as
 * a destination POI. Both rely on process-wide state in AppData and in static fields of
 * BeaconSearchService and BeaconRegistry, which the first test clears between ranging rounds.
 */
package com.cyrotia.audioguide.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.ui.activities.BeaconActivity;
import com.cyrotia.audioguide.ui.activities.PaidPartner;
import com.cyrotia.audioguide.ui.activities.hotels.HotelFixture;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoBeaconItemsGridActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoInformationActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoPOIActivity;
import com.cyrotia.mtg.model.hotel.Node;
import com.cyrotia.audioguide.ui.components.BeaconSwitchView;

import org.altbeacon.beacon.Beacon;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import app.beacon.BeaconRegistry;

@RunWith(RobolectricTestRunner.class)
public class BeaconSearchServiceTest {
    /**
     * Every test beacon shares this first id and a second id of "1"; the keys asserted below, such
     * as UUID + "_1_2", join the three ids with underscores.
     */
    private static final String UUID = "2f234454-cf6d-4a0f-adf2-f4911ba9ffa6";

    private static Beacon beacon(String minor) {
        // Beacons differ only by their third id; tx power and RSSI are both -59, so every beacon
        // built here reads as equally strong.
        return new Beacon.Builder().setId1(UUID).setId2("1").setId3(minor).setTxPower(-59).setRssi(-59).build();
    }

    @Test
    public void aBeaconInRangeOpensItsNodeAndSeveralOpenTheGrid() {
        // the hotel's node "food" (also in the downloaded city database) is announced by beacon 1/2
        HotelFixture.partnerNodeOfBeacon(UUID + "_1_2");
        Application app = RuntimeEnvironment.getApplication();
        HotelFixture.noBeaconSearch();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);

        // the user switches the beacon search on
        new BeaconSwitchView(app, null).toggle.setChecked(true);
        // The intent the switch started is reused to build the service, so the service starts with
        // whatever the switch put in it; startCommand runs onStartCommand with flags 0 and start
        // id 1.
        Intent started = shadowOf(app).getNextStartedService();
        BeaconSearchService service = Robolectric.buildService(BeaconSearchService.class, started).create().startCommand(0, 1).get();

        // One beacon, third id "2", in the all-beacons region must open a BeaconActivity carrying
        // nodeId "food".
        service.didRangeBeaconsInRegion(Collections.singletonList(beacon("2")), BeaconSearchService.allBeaconsRegion);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(BeaconActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("food", opened.getStringExtra("nodeId"));
        // Building the BeaconActivity from that intent shows where it forwards; for this node it
        // is the hotel information screen.
        BeaconActivity screen = Robolectric.buildActivity(BeaconActivity.class, opened).create().get();
        assertEquals(HotelInfoInformationActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // the same beacon again opens nothing; with another beacon in range the grid opens
        AppData.getInstance().setSingleBeaconActivityRunning(false);
        service.didRangeBeaconsInRegion(Collections.singletonList(beacon("2")), BeaconSearchService.allBeaconsRegion);
        assertNull(shadowOf(app).getNextStartedActivity());
        // Clearing the sedation start times and the previous beacon ids drops what the earlier
        // rounds recorded, so the next round counts as a fresh sighting of both beacons.
        BeaconSearchService.sedationStartTimes.clear();
        AppData.getInstance().setPreviousBeaconIds(Collections.emptySet());
        // Two beacons at once open the grid instead of a single node, and the registry's active
        // ids then hold both keys.
        service.didRangeBeaconsInRegion(Arrays.asList(beacon("2"), beacon("3")), BeaconSearchService.allBeaconsRegion);
        assertEquals(HotelInfoBeaconItemsGridActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Compared sorted, so the test does not depend on the order in which the registry stored
        // the ids.
        assertEquals(Arrays.asList(UUID + "_1_2", UUID + "_1_3"), sorted(BeaconRegistry.activeBeaconIds));
    }

    @Test
    public void aBeaconOfADestinationPoiOpensThePoiPage() {
        // the partner's node "p-7" is announced by beacon 1/4; no city database holds it, the destination has a POI of that id
        Node node = PaidPartner.load(0);
        // The partner's first node is renamed "p-7" and tied to key UUID_1_4 through its beaconId
        // param.
        node.setId("p-7");
        node.setParams(new HashMap<>(Collections.singletonMap("beaconId", UUID + "_1_4")));
        // Moves the node from key "n1" to key "p-7" in the DAO's node map, so a lookup by its new
        // id finds it.
        AppData.getInstance().getHotelDAO().getNodes().put("p-7", AppData.getInstance().getHotelDAO().getNodes().remove("n1"));
        // The destination JSON holds a POI with the same id and the title "Old Tower", which the
        // opened intent must carry as poiId and activityTitle.
        HotelFixture.destination("{\"p-7\":{\"id\":\"p-7\",\"title\":\"Old Tower\"}}", null);
        Application app = RuntimeEnvironment.getApplication();

        // Called statically, with no running service and no ranging, to resolve one beacon key to
        // its page.
        BeaconSearchService.openBeaconItem(UUID + "_1_4");
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals("p-7", opened.getStringExtra("poiId"));
        assertEquals("Old Tower", opened.getStringExtra("activityTitle"));
        BeaconActivity screen = Robolectric.buildActivity(BeaconActivity.class, opened).create().get();
        Intent page = shadowOf(screen).getNextStartedActivity();
        assertEquals(HotelInfoPOIActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("p-7", page.getStringExtra("poiId"));
        // Reset so that later tests in the same process can open a single-beacon screen again.
        AppData.getInstance().setSingleBeaconActivityRunning(false);
    }

    private static java.util.List<String> sorted(java.util.List<String> ids) {
        // Sorts a copy, leaving the caller's list untouched.
        java.util.List<String> copy = new java.util.ArrayList<>(ids);
        Collections.sort(copy);
        return copy;
    }
}
