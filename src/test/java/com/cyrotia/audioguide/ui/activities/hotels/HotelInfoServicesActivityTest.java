package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.sqllite.DestinationDAO;
import com.cyrotia.audioguide.json.JsonDoc;
import com.cyrotia.mtg.model.hotel.Node;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.prefs.PreferenceStore;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The services screen, the default screen of a node, lists the node's children. */
@RunWith(RobolectricTestRunner.class)
public class HotelInfoServicesActivityTest {

    @Test
    public void aNodeOpensWithItsChildrenListed() throws InterruptedException {
        stubserver.ReplacementServer.start();
        AppData.getInstance().setNormalStart();
        // a destination's node, no partner's: other test classes leave theirs (with nodes of the same ids) in the process-wide AppData
        AppData.getInstance().setContainer(null);
        JsonDoc city = new JsonDoc("1");
        city.pois = new HashMap<>();
        city.nodes = new Gson().fromJson("{"
                + "\"n1\":{\"id\":\"n1\",\"name\":\"Services\",\"type\":\"NODE\",\"childNodeIds\":[\"n2\",\"n3\"]},"
                + "\"n2\":{\"id\":\"n2\",\"name\":\"Spa\",\"type\":\"INFO\"},"
                + "\"n3\":{\"id\":\"n3\",\"name\":\"Restaurant\",\"type\":\"INFO\"}}",
                new TypeToken<Map<String, Node>>() { }.getType());
        AppData.getInstance().setDestination(new DestinationDAO(city));
        PreferenceStore.instance.setDestinationId("c1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HotelInfoServicesActivity.class)
                .putExtra("nodeId", "n1");

        HotelInfoServicesActivity activity =
                Robolectric.buildActivity(HotelInfoServicesActivity.class, intent).setup().visible().get();

        // the children are listed by the screen's context task once it has run
        for (int i = 0; i < 120 && !texts(activity.getWindow().getDecorView()).contains("Spa"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        String texts = texts(activity.getWindow().getDecorView());
        assertTrue(texts, texts.contains("Spa"));
        assertTrue(texts, texts.contains("Restaurant"));
    }

    private static String texts(View v) {
        StringBuilder out = new StringBuilder();
        if (v instanceof TextView) {
            out.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
