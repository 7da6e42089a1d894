/*
 * Calls startNodeActivity on a GoToUrlActivity set up after a normal start, and reads each intent
 * it starts from the activity's shadow. The helper open builds a node with id n1 of the given type
 * and asserts that the call returned true. It then pops the next started intent, so each call to
 * open consumes one started activity. The tests check the target class and extras for each node
 * type, the scheme added to a bare link, the offline refusal with its toast, and an ACTIVITY node
 * that has no params.
 */
package com.cyrotia.audioguide.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.cyrotia.audioguide.R;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoInformationActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoServicesActivity;
import com.cyrotia.mtg.model.hotel.Node;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

/**
 * A node opens the screen of its type, with its id and params as extras; a link node's address
 * opens in the app's browser, online only.
 */
@RunWith(RobolectricTestRunner.class)
public class LinkNavigationActivityTest {

    /**
     * Only ACTIVITY and LINK nodes use params: ACTIVITY gets a fixed class name with a leading dot
     * and the map as its params, and LINK gets the map as its href. Every other type ignores the
     * map, so null is passed for those types.
     */
    private static Intent open(LinkNavigationActivity from, String type, Map<String, Object> params) {
        Node node = new Node();
        node.setId("n1");
        node.setType(type);
        if ("ACTIVITY".equals(type)) {
            node.setActivityClassName(".CurrencyConverterActivity");
            node.setParams(params);
        } else if ("LINK".equals(type)) {
            node.setHref(params);
        }
        // The call must report that it started something before the intent is popped from the
        // shadow.
        assertTrue(from.startNodeActivity(node));
        return shadowOf(from).getNextStartedActivity();
    }

    @Test
    public void eachNodeTypeOpensItsScreen() {
        AppData.getInstance().setNormalStart();
        LinkNavigationActivity from = Robolectric.buildActivity(GoToUrlActivity.class).setup().get();

        Intent request = open(from, "REQUEST", null);
        assertEquals(QuestionsActivity.class.getName(), request.getComponent().getClassName());
        assertEquals("n1", request.getStringExtra("nodeIdWithQuestions"));
        Intent feedback = open(from, "FEEDBACK", null);
        assertEquals(QuestionsActivity.class.getName(), feedback.getComponent().getClassName());
        assertEquals("n1", feedback.getStringExtra("nodeIdWithQuestions"));
        assertEquals(HotelInfoInformationActivity.class.getName(), open(from, "INFO", null).getComponent().getClassName());
        assertEquals(WebActivityForHtmlCustomNode.class.getName(), open(from, "CUSTOM", null).getComponent().getClassName());
        Intent news = open(from, "NEWS", null);
        assertEquals(HotelInfoServicesActivity.class.getName(), news.getComponent().getClassName());
        assertTrue(news.getBooleanExtra("News", false));
        assertEquals("n1", news.getStringExtra("nodeId"));

        // Param entries reach the started intent as extras under the same key: activityTitle Rates
        // comes back as the string extra activityTitle.
        Map<String, Object> params = new HashMap<>();
        params.put("activityTitle", "Rates");
        Intent activity = open(from, "ACTIVITY", params);
        assertEquals(CurrencyConverterActivity.class.getName(), activity.getComponent().getClassName());
        assertEquals("Rates", activity.getStringExtra("activityTitle"));

        // a link without a scheme gets one and opens in WebActivity
        Map<String, Object> href = new HashMap<>();
        href.put("href", "media.example/page");
        Intent link = open(from, "LINK", href);
        assertEquals(WebActivity.class.getName(), link.getComponent().getClassName());
        assertEquals("http://media.example/page", link.getStringExtra("key_url"));

        // offline the link is refused with the no-internet notice
        shadowOf((ConnectivityManager) from.getSystemService(Context.CONNECTIVITY_SERVICE)).clearAllNetworks();
        // The node has no id and reuses the same href after every network is cleared from the
        // shadow ConnectivityManager, so connectivity is the only thing that differs from the
        // online link.
        Node offline = new Node();
        offline.setType("LINK");
        offline.setHref(href);
        assertFalse(from.startNodeActivity(offline));
        // Null here shows that the refusal started nothing, because open already consumed every
        // earlier started intent.
        assertNull(shadowOf(from).getNextStartedActivity());
        assertEquals(from.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aMapNodeWithoutParamsOpensTheMap() {
        AppData.getInstance().setNormalStart();
        LinkNavigationActivity from = Robolectric.buildActivity(GoToUrlActivity.class).setup().get();
        Node node = new Node();
        node.setId("n2");
        node.setType("ACTIVITY");
        // No params are set, unlike the ACTIVITY node in open, so this checks that a node with
        // null params still starts FastMapActivity.
        node.setActivityClassName(".FastMapActivity");

        assertTrue(from.startNodeActivity(node));
        assertEquals(FastMapActivity.class.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }
}
