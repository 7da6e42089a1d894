package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.ui.activities.WebActivityForHtmlCustomNode;
import com.cyrotia.audioguide.ui.activities.billing.BuyNode2Activity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.task.EventBus;
import stubserver.ReplacementServer;

/**
 * A partner loaded from its served database (data/guide-content.example/pub/hotel/1/h-lune), whose node rows the app
 * reads from it: its services screen lists its root node's children; its free custom page shows its HTML, and the
 * paywall stops its paid one.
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
        home.openHotelServices();
        HotelInfoServicesActivity services = Robolectric.buildActivity(HotelInfoServicesActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().visible().get();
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

    private static Intent page(String nodeId) {
        return new Intent(RuntimeEnvironment.getApplication(), WebActivityForHtmlCustomNode.class).putExtra("nodeId", nodeId);
    }
}
