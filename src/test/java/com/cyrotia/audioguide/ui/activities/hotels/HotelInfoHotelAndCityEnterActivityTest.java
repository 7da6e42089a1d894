/*
 * Exercises the home screen for a partner and for a plain start. The first test places a partner's
 * documents in AppData's container and checks the title, the start page HTML and that the services
 * screen opens at the root node. The second test hands a chat-room link to the page's web client
 * and checks that it is consumed with an error toast. The third test loads a partner through a
 * partner link with a helper from HotelInfoPartnerContentTest. The @After method clears the
 * container between tests.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.widget.TextView;

import app.prefs.PreferenceStore;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.sqllite.HotelDAO;
import com.cyrotia.audioguide.json.AppDataContainer;
import com.cyrotia.audioguide.json.JsonDoc;
import com.cyrotia.mtg.model.hotel.Node;
import com.cyrotia.mtg.model.json.HotelInfoDoc;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.time.Duration;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/** A loaded partner's home: its name and start page; a tap on its gallery opens its services; a partner link loads it from the server. */
@RunWith(RobolectricTestRunner.class)
public class HotelInfoHotelAndCityEnterActivityTest {

    /**
     * AppData is a shared instance, so a partner container left behind would change the home
     * screen in later tests.
     */
    @After
    public void noPartnerLeft() {
        AppData.getInstance().setContainer(null);
    }

    @Test
    public void thePartnersHomeShowsItsStartPageAndOpensItsServices() {
        AppData.getInstance().setNormalStart();
        // The title comes from the stored hotel name, not from the documents below.
        PreferenceStore.instance.setHotelName("Hotel Lune");
        // the partner's database documents: its info (root and start page nodes) and its nodes
        JsonDoc hotel = new JsonDoc("1");
        // The info document names root as the node that services open at and welcome as the start
        // page node.
        hotel.hotelInfoDoc = new Gson().fromJson("{\"hotelInfo\":{\"rootNodeId\":\"root\",\"startPageCustomNodeId\":\"welcome\"}}", HotelInfoDoc.class);
        hotel.nodes = new Gson().fromJson("{\"root\":{\"id\":\"root\",\"name\":\"Services\",\"type\":\"NODE\"},"
                + "\"welcome\":{\"id\":\"welcome\",\"type\":\"CUSTOM\",\"description\":\"<h1>Welcome to Lune</h1>\"}}",
                new TypeToken<Map<String, Node>>() { }.getType());
        // The container is built with the HotelDAO over these nodes and with the info document;
        // every other slot is null.
        AppData.getInstance().setContainer(new AppDataContainer(null, new HotelDAO(hotel), null, null, null, hotel.hotelInfoDoc,
                null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null,
                null, null, null));

        HotelInfoHotelAndCityEnterActivity home = Robolectric.buildActivity(HotelInfoHotelAndCityEnterActivity.class).setup().get();

        assertEquals("Hotel Lune", ((TextView) home.findViewById(R.id.hotel_enter_title)).getText().toString());
        // The start page is the welcome node's description, loaded into pageView as HTML data with
        // a base URL.
        assertTrue(shadowOf(home.pageView).getLastLoadDataWithBaseURL().data.contains("Welcome to Lune"));
        // Opening services starts HotelInfoServicesActivity with nodeId set to the info document's
        // rootNodeId, here "root".
        home.openHotelServices();
        Intent services = shadowOf(home).getNextStartedActivity();
        assertEquals(HotelInfoServicesActivity.class.getName(), services.getComponent().getClassName());
        assertEquals("root", services.getStringExtra("nodeId"));
    }

    @Test
    public void aChatRoomLinkOpensNothingElse() {
        AppData.getInstance().setNormalStart();
        HotelInfoHotelAndCityEnterActivity home = Robolectric.buildActivity(HotelInfoHotelAndCityEnterActivity.class).setup().get();
        // The clock is moved two seconds on before the link is handed to the web client.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        Uri link = Uri.parse("https://partner.example/page?chatroomid_unknown");
        WebResourceRequest tap = (WebResourceRequest) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) -> method.getName().equals("getUrl") ? link : null);

        Node startPage = new Gson().fromJson("{\"id\":\"welcome\",\"type\":\"CUSTOM\",\"description\":\"<h1>Welcome</h1>\"}", Node.class);
        // The link names a chat room the app doesn't know. The client still returns true, so the
        // web view doesn't load it, and it toasts the not-found error instead of starting any
        // screen.
        assertTrue(new HotelPageWebViewClient(home, startPage).shouldOverrideUrlLoading(home.pageView, tap));
        assertEquals(home.getString(R.string.error_document_not_found), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void aPartnerLinkLoadsThePartnersDatabaseAndItsHomeShowsIt() throws Exception {
        // data/guide-content.example/pub/hotel/1/h-lune: the partner's database, with the city of Paris's
        Intent home = HotelInfoPartnerContentTest.partnerHome();

        HotelInfoHotelAndCityEnterActivity screen = Robolectric.buildActivity(HotelInfoHotelAndCityEnterActivity.class, home).setup().get();

        assertEquals("Hotel Lune", ((TextView) screen.findViewById(R.id.hotel_enter_title)).getText().toString());
        // The welcome text checked here comes from the downloaded partner database, not from
        // documents built in this test.
        assertTrue(shadowOf(screen.pageView).getLastLoadDataWithBaseURL().data.contains("Welcome to Hotel Lune"));
    }
}
