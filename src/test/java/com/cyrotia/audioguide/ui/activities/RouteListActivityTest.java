package com.cyrotia.audioguide.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.sqllite.DestinationDAO;
import com.cyrotia.audioguide.json.JsonDoc;
import com.cyrotia.mtg.model.mobile.Route;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The destination's routes are listed; a row opens the route's card with its name and summary. */
@RunWith(RobolectricTestRunner.class)
public class RouteListActivityTest {

    @Test
    public void aListedRouteOpensItsCard() {
        StartupActivity.initializeApp();
        JsonDoc doc = new JsonDoc("1");
        for (String name : new String[] {"Old town", "Along the Seine"}) {
            Route route = new Route();
            route.setId(name);
            route.setName(name);
            route.setSummary("Bridges and quays");
            doc.routes.put(route.getId(), route);
        }
        AppData.getInstance().setDestination(new DestinationDAO(doc));

        RouteListActivity list = Robolectric.buildActivity(RouteListActivity.class).setup().get();
        ListView listView = list.findViewById(android.R.id.list);
        ShadowLooper.idleMainLooper();
        assertEquals(2, listView.getAdapter().getCount());
        shadowOf(listView).performItemClick(1);

        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(RouteDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("item_id"));

        RouteDetailActivity card = Robolectric.buildActivity(RouteDetailActivity.class, next).setup().get();
        assertEquals(AppData.getInstance().getRoutes().get(1).name, ((TextView) card.findViewById(2131363509)).getText().toString());
        assertEquals("Bridges and quays", ((TextView) card.findViewById(2131363503)).getText().toString());
    }
}
