/*
 * Tests how WebActivityForHtmlCustomNode handles node n1 when it is created: it shows the node,
 * sends the user to the shop or the paywall, or blocks it. In these tests PaidPartner.load(2)
 * leads to BuyNode2Activity, load(1) to SubsPayWall2Activity and load(0) to a page shown at once.
 * Purchases and keys are written into PreferenceStore JSON maps before the page is built. Other
 * tests cover the booking button, reloading on an APP_DATA_CONTAINER broadcast, opening a sealed
 * description with stored keys, chat unread badges with visit recording, and the one-second guard
 * on node links. Each screen built is unregistered from the event bus after every test.
 */
package com.cyrotia.audioguide.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.sqllite.ChatDB;
import com.cyrotia.audioguide.data.sqllite.PushHistoryDB;
import com.cyrotia.audioguide.ui.activities.chat.ChatEntry;
import com.cyrotia.audioguide.ui.activities.chat.ChatRoomData;
import com.cyrotia.audioguide.ui.activities.chat.ChatSyncTest;
import com.cyrotia.audioguide.ui.activities.chat.ChatUser;
import com.cyrotia.mtg.model.hotel.Node;
import com.cyrotia.audioguide.ui.activities.billing.BuyNode2Activity;
import com.cyrotia.audioguide.ui.activities.billing.SubsPayWall2Activity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.prefs.PreferenceStore;
import com.goterl.lazysodium.LazySodiumAndroid;
import com.goterl.lazysodium.interfaces.Box;

@RunWith(RobolectricTestRunner.class)
public class WebActivityForHtmlCustomNodePaywallTest {

    /**
     * Every screen the tests build, kept so that leaveTheEventBus can unregister each one.
     */
    private final List<AGActionBarActivity> pages = new ArrayList<>();

    /** A page that finishes in onCreate is not started further, as on a device. */
    private ActivityController<WebActivityForHtmlCustomNode> page() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivityForHtmlCustomNode.class)
                .putExtra("nodeId", "n1");
        ActivityController<WebActivityForHtmlCustomNode> controller = Robolectric.buildActivity(WebActivityForHtmlCustomNode.class, intent).create();
        // The page is recorded right after create(), so it is unregistered even when it finishes
        // in onCreate and goes no further.
        pages.add(controller.get());
        return controller;
    }

    /** The screens are left undestroyed: later tests must not get their events. */
    @After
    public void leaveTheEventBus() {
        for (AGActionBarActivity page : pages) {
            app.task.EventBus.bus.unregister(page);
        }
    }

    @Test
    public void paidNodeWithoutPurchaseOpensTheShopAndSubscriptionNodeThePaywall() {
        PaidPartner.load(2);
        WebActivityForHtmlCustomNode page = page().get();
        // With no purchase stored, the page starts BuyNode2Activity with the same nodeId and
        // finishes itself.
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(BuyNode2Activity.class.getName(), next.getComponent().getClassName());
        assertEquals("n1", next.getStringExtra("nodeId"));
        assertTrue(page.isFinishing());

        PaidPartner.load(1);
        page = page().get();
        next = shadowOf(page).getNextStartedActivity();
        assertEquals(SubsPayWall2Activity.class.getName(), next.getComponent().getClassName());
        // the paywall has no partner id to offer subscriptions for, and says so
        SubsPayWall2Activity paywall = Robolectric.buildActivity(SubsPayWall2Activity.class, next).setup().get();
        pages.add(paywall);
        assertEquals("Partner Id not defined", paywall.messageText.getText().toString());
    }

    @Test
    public void freeNodeShowsItsPage() {
        PaidPartner.load(0).setDescription("<h1>Welcome to the spa</h1>");
        // The free node starts no activity, and its HTML description appears in the data the web
        // view received through loadDataWithBaseURL.
        WebActivityForHtmlCustomNode page = page().start().postCreate(null).resume().get();
        assertNull(shadowOf(page).getNextStartedActivity());
        assertTrue(shadowOf(page.webView).getLastLoadDataWithBaseURL().data.contains("<h1>Welcome to the spa</h1>"));
    }

    /** A partner listed on a booking site shows the booking button on its page; a tap opens its listing there. */
    @Test
    public void theBookingButtonOpensThePartnersListing() {
        PaidPartner.load(0);
        // Map.of is immutable, so its entries are copied into a HashMap. externalRefType names the
        // booking site, and externalRef is the listing URL the button must open.
        com.cyrotia.audioguide.data.AppData.getInstance().getContainer().hotelInfoDoc.params =
                new java.util.HashMap<>(java.util.Map.of("externalRefType", "airbnb", "externalRef", "https://bnb.example/rooms/7"));
        WebActivityForHtmlCustomNode page = page().start().postCreate(null).resume().get();

        android.view.View booking = page.findViewById(R.id.toolbar_bnb_layout);
        assertEquals(android.view.View.VISIBLE, booking.getVisibility());
        booking.performClick();
        Intent listing = shadowOf(page).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), listing.getComponent().getClassName());
        // The listing opens in the app's WebActivity, with the external URL passed as key_url.
        assertEquals("https://bnb.example/rooms/7", listing.getStringExtra("key_url"));
    }

    @Test
    public void pageReloadsWhenTheAppDataContainerIsUpdated() {
        PreferenceStore.instance.setHotelId("h1");
        com.cyrotia.audioguide.data.AppData.getInstance().setWasContainerUpdated(true);
        PaidPartner.load(0).setDescription("<p>Old hours</p>");
        WebActivityForHtmlCustomNode page = page().start().postCreate(null).resume().get();

        PaidPartner.load(0).setDescription("<p>New hours</p>");
        // sendBroadcastSync delivers to the page's receiver at once on this thread. The second
        // load(0) changed the description, so the reload must read the node again to show the new
        // hours.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(page)
                .sendBroadcastSync(new Intent("APP_DATA_CONTAINER"));

        assertTrue(shadowOf(page.webView).getLastLoadDataWithBaseURL().data.contains("<p>New hours</p>"));
    }

    @Test
    public void refundedPurchaseAndRevokedSubscriptionStayBlocked() {
        PaidPartner.load(2);
        // boughtNodesMap values are fields joined by "@@@". Here the last field marks the purchase
        // as refunded, so nothing is started, errorText mentions the refund and no node key is
        // set.
        PreferenceStore.instance.putJsonMap(Collections.singletonMap("n1", "1@@@prod1@@@token7@@@refund"), "boughtNodesMap");
        WebActivityForHtmlCustomNode page = page().start().postCreate(null).resume().get();
        assertNull(shadowOf(page).getNextStartedActivity());
        assertTrue(((TextView) page.findViewById(R.id.errorText)).getText().toString().contains("refund"));
        assertNull(page.nodeKey);

        PaidPartner.load(1);
        // The same check for a subscription entry keyed by sub1. Its revokeSubscription state
        // makes errorText begin with the subscribeRevoked string.
        PreferenceStore.instance.putJsonMap(Collections.singletonMap("sub1", "1@@@sub1@@@token8@@@revokeSubscription"), "boughtSubscriptionsMap");
        page = page().start().postCreate(null).resume().get();
        assertNull(shadowOf(page).getNextStartedActivity());
        assertTrue(((TextView) page.findViewById(R.id.errorText)).getText().toString().startsWith(page.getString(R.string.subscribeRevoked)));
        assertNull(page.nodeKey);
    }

    @Test
    public void boughtNodeShowsItsTextOpenedWithThePurchaseKey() throws Exception {
        LazySodiumAndroid sodium = ChatSyncTest.sodium();
        AGApplication.lazySodium = sodium;
        byte[] publicKey = new byte[Box.PUBLICKEYBYTES];
        byte[] secretKey = new byte[Box.SECRETKEYBYTES];
        sodium.cryptoBoxKeypair(publicKey, secretKey);
        byte[] text = "<p>Sauna opens at 7</p>".getBytes(StandardCharsets.UTF_8);
        // A sealed box adds Box.SEALBYTES (48) to the text, so the 23-byte paragraph becomes 71
        // bytes. Only the matching secret key can open it.
        byte[] sealed = new byte[text.length + Box.SEALBYTES];
        sodium.cryptoBoxSeal(sealed, text, text.length, publicKey);
        PaidPartner.load(2).setDescription(Base64.encodeToString(sealed, Base64.NO_WRAP));
        // a purchase registered on the server, and the node's key it answered (set here by the test alone)
        PreferenceStore.instance.putJsonMap(Collections.singletonMap("n1", "1@@@prod1@@@token7@@@sentToMgcServer"), "boughtNodesMap");
        // nodesKeys stores each node's public and secret keys in Base64, joined by "@@@". The page
        // needs both to open the sealed description.
        PreferenceStore.instance.putJsonMap(Collections.singletonMap("n1", Base64.encodeToString(publicKey, Base64.NO_WRAP)
                + "@@@" + Base64.encodeToString(secretKey, Base64.NO_WRAP)), "nodesKeys");

        WebActivityForHtmlCustomNode page = page().start().postCreate(null).resume().get();
        assertNull(shadowOf(page).getNextStartedActivity());
        // The opened text reaches the web view only if the purchase state and the stored keys are
        // both accepted.
        assertTrue(shadowOf(page.webView).getLastLoadDataWithBaseURL().data.contains("<p>Sauna opens at 7</p>"));
    }

    @Test
    public void chatPageShowsUnreadBadgesAndItsVisitIsRecorded() {
        PreferenceStore.instance.setHotelId("h1");
        ChatRoomData room = new ChatRoomData();
        room.roomId = "room-badge";
        ChatDB.getInstance().insertTypeSixChatRoom(room);
        ChatUser concierge = new ChatUser();
        concierge.id = "concierge";
        ChatDB.getInstance().insertChatUserIfNotExistOrChangeName(concierge);
        ChatEntry unread = new ChatEntry();
        unread.id = "m-badge";
        unread.roomId = "room-badge";
        unread.senderId = "concierge";
        unread.content = "Your table is ready";
        ChatDB.getInstance().insertMessage(unread, true);
        Node node = PaidPartner.load(0);
        node.setHasChatRooms(true);
        // The description holds a hidden room_notify div that names room-badge in data-room-ids.
        // The single unread message stored above should make the page fill in a badge of 1.
        node.setDescription("<div class='room_notify hidden' data-room-ids='room-badge'></div>");

        ActivityController<WebActivityForHtmlCustomNode> controller = page().start().postCreate(null).resume();
        // Whitespace is stripped so the check ignores formatting. The shown div has lost its
        // hidden class, has taken the room id as its id, holds the unread count 1 and uses double
        // quotes.
        String shown = shadowOf(controller.get().webView).getLastLoadDataWithBaseURL().data.replaceAll("\\s", "");
        assertTrue(shown, shown.contains("<divclass=\"room_notify\"data-room-ids=\"room-badge\"id=\"room-badge\">1</div>"));

        // Counts statistics rows before leaving. Pause and stop must add exactly one row for the
        // visit.
        int visits = PushHistoryDB.getInstance().getAllHotelStatisticsItems().size();
        controller.pause().stop();
        assertEquals(visits + 1, PushHistoryDB.getInstance().getAllHotelStatisticsItems().size());
    }

    @Test
    public void aNodeLinkOpensThatNodesPageAndATapWithinASecondIsDropped() {
        Node node = PaidPartner.load(0);
        node.setType("CUSTOM");
        WebActivityForHtmlCustomNode page = page().start().postCreate(null).resume().get();
        WebResourceRequest link = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> Uri.parse("https://guide.example/spa_node_n1"));
        WebViewClient host = shadowOf(page.webView).getWebViewClient();
        // Advancing two seconds puts the first tap outside the one-second window.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));

        // For a CUSTOM node, a link ending in spa_node_n1 is intercepted and opens a new page for
        // n1.
        assertTrue(host.shouldOverrideUrlLoading(page.webView, link));
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(WebActivityForHtmlCustomNode.class.getName(), next.getComponent().getClassName());
        assertEquals("n1", next.getStringExtra("nodeId"));

        // A second tap with no time passed is still consumed, because it returns true, but it
        // starts nothing.
        assertTrue(host.shouldOverrideUrlLoading(page.webView, link));
        assertNull(shadowOf(page).getNextStartedActivity());
    }
}
