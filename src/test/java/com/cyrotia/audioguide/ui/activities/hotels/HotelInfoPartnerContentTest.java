package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Switch;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.services.BeaconSearchService;
import com.cyrotia.audioguide.ui.activities.BeaconActivity;
import com.cyrotia.audioguide.ui.activities.WebActivityForHtmlCustomNode;
import com.cyrotia.audioguide.ui.activities.billing.BuyNode2Activity;
import com.cyrotia.mtg.model.mobile.ILabelledImage;

import java.util.Arrays;
import java.util.Collections;
import java.util.stream.Collectors;

import org.altbeacon.beacon.Beacon;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.task.EventBus;
import stubserver.ReplacementServer;

/**
 * A partner loaded from its served database (data/guide-content.example/pub/hotel/1/h-lune), whose node rows the app
 * reads from it: its services screen lists its root node's children; its free custom page shows its HTML, and the
 * paywall stops its paid one; its services' toolbar leads to the beacon grid and its switch, and its served beacons
 * open their services.
 */
@RunWith(RobolectricTestRunner.class)
public class HotelInfoPartnerContentTest {

    @After
    public void noPartnerLeft() {
        AppData.getInstance().setContainer(null);
    }

    /** A partner link loads the partner; the intent of its home. */
    static Intent partnerHome() throws InterruptedException {
        ReplacementServer.start();
        AppData.getInstance().setNormalStart();
        AppData.getInstance().setContainer(null);
        AppData.getInstance().getLiteDbs().clear();
        AppData.getInstance().getLiteJsonDocs().clear();
        HotelInfoPreferences.storeToken("t-device");
        HotelInfoPreferences.storeUserId("u-device");
        Intent link = new Intent(RuntimeEnvironment.getApplication(), HotelInfoStartPageLoadPartnerActivity.class)
                .putExtra("heightOfWelcomeLL", 0).putExtra("unifiedIdFromWebLink", "p_lune");
        HotelInfoStartPageLoadPartnerActivity page = Robolectric.buildActivity(HotelInfoStartPageLoadPartnerActivity.class, link).setup().get();
        HotelInfoLoginActivityTest.await(() -> AppData.getInstance().getHotelDAO() != null);
        EventBus.bus.unregister(page);
        return shadowOf(page).getNextStartedActivity();
    }

    @Test
    public void thePartnersServicesScreenListsItsChildren() throws InterruptedException {
        HotelInfoHotelAndCityEnterActivity home = Robolectric.buildActivity(HotelInfoHotelAndCityEnterActivity.class, partnerHome()).setup().get();
        HotelInfoServicesActivity services = Robolectric.buildActivity(HotelInfoServicesActivity.class, tapGallery(home)).setup().visible().get();
        // the screen's context task lists them once it has run
        HotelInfoLoginActivityTest.await(() -> HotelFixture.texts(services.getWindow().getDecorView()).contains("Breakfast"));
        String texts = HotelFixture.texts(services.getWindow().getDecorView());
        assertTrue(texts, texts.contains("Welcome") && texts.contains("Breakfast") && texts.contains("Spa"));
        EventBus.bus.unregister(home);
        EventBus.bus.unregister(services);
    }

    @Test
    public void aFreeCustomPageShowsItsHtmlAndThePaywallStopsAPaidOne() throws InterruptedException {
        partnerHome();
        WebActivityForHtmlCustomNode free = Robolectric.buildActivity(WebActivityForHtmlCustomNode.class, page("lune-breakfast"))
                .create().start().postCreate(null).resume().get();
        assertNull(shadowOf(free).getNextStartedActivity());
        assertTrue(shadowOf(free.webView).getLastLoadDataWithBaseURL().data.contains("<h1>Breakfast from 7 to 10</h1>"));

        // sold per node (prod-spa) and not bought: the shop instead of the page
        WebActivityForHtmlCustomNode paid = Robolectric.buildActivity(WebActivityForHtmlCustomNode.class, page("lune-spa")).create().get();
        assertEquals(BuyNode2Activity.class.getName(), shadowOf(paid).getNextStartedActivity().getComponent().getClassName());
        assertTrue(paid.isFinishing());
        EventBus.bus.unregister(free);
        EventBus.bus.unregister(paid);
    }

    @Test
    public void theServicesToolbarLeadsToTheBeaconSwitchAndTheServedBeaconsOpenTheirServices() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        HotelFixture.noBeaconSearch();
        HotelInfoHotelAndCityEnterActivity home = Robolectric.buildActivity(HotelInfoHotelAndCityEnterActivity.class, partnerHome()).setup().get();
        HotelInfoServicesActivity services = Robolectric.buildActivity(HotelInfoServicesActivity.class, tapGallery(home)).setup().visible().get();

        // the toolbar's beacon button opens the grid, where the switch is
        services.findViewById(R.id.toolbar_refresh_button).performClick();
        ActivityController<HotelInfoBeaconItemsGridActivity> grid = Robolectric.buildActivity(HotelInfoBeaconItemsGridActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        Switch toggle = (Switch) HotelFixture.find(grid.get().getWindow().getDecorView(), app.getString(R.string.beacon_search));
        // Bluetooth off: the settings dialog, no search, and its cancel puts the switch back
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        toggle.performClick();
        HotelFixture.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.button_cancel)).performClick();
        assertFalse(toggle.isChecked());
        assertNull(shadowOf(app).getNextStartedService());
        // Bluetooth on: the search starts
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        toggle.performClick();
        BeaconSearchService service = Robolectric.buildService(BeaconSearchService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1).get();
        // on the grid the beacon button goes back
        grid.get().findViewById(R.id.toolbar_refresh_button).performClick();
        assertTrue(grid.get().isFinishing());
        grid.pause().stop().destroy();

        // one served beacon in range opens its service
        service.didRangeBeaconsInRegion(Collections.singletonList(beacon("1")), BeaconSearchService.allBeaconsRegion);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(BeaconActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("lune-pool", opened.getStringExtra("nodeId"));
        ActivityController<BeaconActivity> beaconScreen = Robolectric.buildActivity(BeaconActivity.class, opened).create();
        assertEquals("lune-pool", shadowOf(beaconScreen.get()).getNextStartedActivity().getStringExtra("nodeId"));
        beaconScreen.destroy();

        // with both in range the grid opens and lists both
        service.didRangeBeaconsInRegion(Arrays.asList(beacon("1"), beacon("2")), BeaconSearchService.allBeaconsRegion);
        HotelInfoBeaconItemsGridActivity both = Robolectric.buildActivity(HotelInfoBeaconItemsGridActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals(Arrays.asList("Bar", "Pool"), both.items.stream().map(ILabelledImage::getName).sorted().collect(Collectors.toList()));
        assertEquals(View.VISIBLE, both.findViewById(R.id.help_button).getVisibility());
        EventBus.bus.unregister(home);
        EventBus.bus.unregister(services);
        EventBus.bus.unregister(both);
    }

    /** A tap on the partner's gallery, as a user opens its services: the screen it starts. */
    private static Intent tapGallery(HotelInfoHotelAndCityEnterActivity home) {
        View gallery = home.findViewById(R.id.hotel_enter_gallery);
        long now = SystemClock.uptimeMillis();
        gallery.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        gallery.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        return shadowOf(home).getNextStartedActivity();
    }

    /** A served beacon of h-lune (its service nodes' beaconId), 1 m away. */
    private static Beacon beacon(String minor) {
        return new Beacon.Builder().setId1("0a1b2c3d-4e5f-4a6b-8c7d-9e0f1a2b3c4d").setId2("1").setId3(minor)
                .setTxPower(-59).setRssi(-59).build();
    }

    private static Intent page(String nodeId) {
        return new Intent(RuntimeEnvironment.getApplication(), WebActivityForHtmlCustomNode.class).putExtra("nodeId", nodeId);
    }
}
