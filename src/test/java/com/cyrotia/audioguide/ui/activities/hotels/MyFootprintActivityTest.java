/*
 * Robolectric tests of the visit register screens. The first starts the replacement server, adds
 * one visitor and stores a footprint QR built from a partner, a table and an event name. It then
 * goes through the menu, the visitor list and the register button, and waits until the server's
 * HealthRoutes holds the visit. It checks the sent JSON, that the QR is cleared, and that the
 * visits list shows one entry. The second checks the select-all icon toggling every visitor on and
 * off.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.footprint.FootprintHelper;
import com.cyrotia.model.VisitInfo;
import com.cyrotia.model.Visitor;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stubserver.HealthRoutes;
import stubserver.ReplacementServer;

/** The visit register: the footprint menu opens the visitors, the ones checked are registered for the scanned table, the server gets the visit and the menu's visits list shows it. */
@RunWith(RobolectricTestRunner.class)
public class MyFootprintActivityTest {

    @Test
    public void aVisitOfTheCheckedVisitorsIsRegisteredAndSent() throws Exception {
        // The server must run so that the posted visit is recorded in HealthRoutes.visits, keyed
        // by visit id.
        ReplacementServer.start();
        AppData.getInstance().setNormalStart();
        Visitor visitor = new Visitor();
        visitor.setName("Anna");
        FootprintHelper.addVisitor(visitor);
        // The QR string is built from the three fields and stored as if scanned; the sent JSON
        // must carry the same three values.
        FootprintHelper.storeFootprintQR(FootprintHelper.getFootprintStringFromFields("p-9", "t-4", "Dinner"));

        MyFootprintActivity menu = Robolectric.buildActivity(MyFootprintActivity.class).setup().get();
        // The menu's rows are found by their view tags.
        menu.findViewById(R.id.listView).findViewWithTag("register_visit").performClick();
        Intent toVisitors = shadowOf(menu).getNextStartedActivity();
        MyVisitorsActivity visitors = Robolectric.buildActivity(MyVisitorsActivity.class, toVisitors).setup().get();
        // Row 0 is Anna's, the only visitor, so she is the one checked.
        visitors.visitorList.getChildAt(0).findViewById(R.id.item_check).performClick();
        visitors.registerVisitLayout.performClick();

        // The visit must already be stored locally when the click returns, since it is read
        // without waiting; its id is the key polled for below.
        VisitInfo visit = FootprintHelper.getVisitInfos().values().iterator().next();
        // Polls at most 400 × 50 ms, which is 20 s. The sleep gives the sending thread time, and
        // idleMainLooper runs what it posted back.
        for (int i = 0; i < 400 && !HealthRoutes.visits.containsKey(visit.getId()); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        JSONObject sent = new JSONObject(HealthRoutes.visits.get(visit.getId()));
        assertEquals("p-9", sent.getString("partnerId"));
        assertEquals("t-4", sent.getString("table"));
        assertEquals("Dinner", sent.getString("eventName"));
        assertEquals("Anna", sent.getJSONArray("visitors").getJSONObject(0).getString("name"));
        // The stored QR is gone once the visit is registered.
        assertNull(FootprintHelper.getFootprintQR());

        menu.findViewById(R.id.listView).findViewWithTag("my_visits").performClick();
        MyVisitsActivity visits = Robolectric.buildActivity(MyVisitsActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        assertEquals(1, visits.visitAdapter.getItemCount());
    }

    @Test
    public void selectAllChecksEveryVisitorAndThenNone() {
        AppData.getInstance().setNormalStart();
        for (String name : new String[]{"Anna", "Ole"}) {
            Visitor visitor = new Visitor();
            visitor.setName(name);
            FootprintHelper.addVisitor(visitor);
        }
        MyFootprintActivity menu = Robolectric.buildActivity(MyFootprintActivity.class).setup().get();
        menu.findViewById(R.id.listView).findViewWithTag("register_visit").performClick();
        MyVisitorsActivity visitors = Robolectric.buildActivity(MyVisitorsActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();

        // The same icon toggles: with two visitors, the first click checks both and the second
        // unchecks both.
        visitors.findViewById(R.id.mv_select_deselect_icon).performClick();
        assertEquals(2, MyVisitorsActivity.getCheckedVisitors().size());
        visitors.findViewById(R.id.mv_select_deselect_icon).performClick();
        assertTrue(MyVisitorsActivity.getCheckedVisitors().isEmpty());
    }
}
