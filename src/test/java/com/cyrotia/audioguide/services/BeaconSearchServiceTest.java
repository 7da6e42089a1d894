package com.cyrotia.audioguide.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.ui.activities.BeaconActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelFixture;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoBeaconItemsGridActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoInformationActivity;
import com.cyrotia.audioguide.ui.components.BeaconSwitchView;

import org.altbeacon.beacon.Beacon;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

import app.beacon.BeaconRegistry;

@RunWith(RobolectricTestRunner.class)
public class BeaconSearchServiceTest {
    private static final String UUID = "2f234454-cf6d-4a0f-adf2-f4911ba9ffa6";

    private static Beacon beacon(String minor) {
        return new Beacon.Builder().setId1(UUID).setId2("1").setId3(minor).setTxPower(-59).setRssi(-59).build();
    }

    @Test
    public void aBeaconInRangeOpensItsNodeAndSeveralOpenTheGrid() {
        // the hotel's node "food" (also in the downloaded city database) is announced by beacon 1/2
        HotelFixture.partnerNodeOfBeacon(UUID + "_1_2");
        Application app = RuntimeEnvironment.getApplication();
        // beacon state is process-wide: start from none seen and no beacon screen open
        AppData.getInstance().setPreviousBeaconIds(Collections.emptySet());
        AppData.getInstance().setBeaconsGridActivityRunning(false);
        AppData.getInstance().setSingleBeaconActivityRunning(false);
        BeaconSearchService.sedationStartTimes.clear();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);

        // the user switches the beacon search on
        new BeaconSwitchView(app, null).toggle.setChecked(true);
        Intent started = shadowOf(app).getNextStartedService();
        BeaconSearchService service = Robolectric.buildService(BeaconSearchService.class, started).create().startCommand(0, 1).get();

        service.didRangeBeaconsInRegion(Collections.singletonList(beacon("2")), BeaconSearchService.allBeaconsRegion);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(BeaconActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("food", opened.getStringExtra("nodeId"));
        BeaconActivity screen = Robolectric.buildActivity(BeaconActivity.class, opened).create().get();
        assertEquals(HotelInfoInformationActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // the same beacon again opens nothing; with another beacon in range the grid opens
        AppData.getInstance().setSingleBeaconActivityRunning(false);
        service.didRangeBeaconsInRegion(Collections.singletonList(beacon("2")), BeaconSearchService.allBeaconsRegion);
        assertNull(shadowOf(app).getNextStartedActivity());
        BeaconSearchService.sedationStartTimes.clear();
        AppData.getInstance().setPreviousBeaconIds(Collections.emptySet());
        service.didRangeBeaconsInRegion(Arrays.asList(beacon("2"), beacon("3")), BeaconSearchService.allBeaconsRegion);
        assertEquals(HotelInfoBeaconItemsGridActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(Arrays.asList(UUID + "_1_2", UUID + "_1_3"), sorted(BeaconRegistry.activeBeaconIds));
    }

    private static java.util.List<String> sorted(java.util.List<String> ids) {
        java.util.List<String> copy = new java.util.ArrayList<>(ids);
        Collections.sort(copy);
        return copy;
    }
}
