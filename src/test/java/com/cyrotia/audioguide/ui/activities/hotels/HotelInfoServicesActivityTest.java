package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import app.prefs.PreferenceStore;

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
        HotelFixture.destination(null, "{"
                + "\"n1\":{\"id\":\"n1\",\"name\":\"Services\",\"type\":\"NODE\",\"childNodeIds\":[\"n2\",\"n3\"]},"
                + "\"n2\":{\"id\":\"n2\",\"name\":\"Spa\",\"type\":\"INFO\"},"
                + "\"n3\":{\"id\":\"n3\",\"name\":\"Restaurant\",\"type\":\"INFO\"}}");
        PreferenceStore.instance.setDestinationId("c1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HotelInfoServicesActivity.class)
                .putExtra("nodeId", "n1");

        HotelInfoServicesActivity activity =
                Robolectric.buildActivity(HotelInfoServicesActivity.class, intent).setup().visible().get();

        // the children are listed by the screen's context task once it has run
        for (int i = 0; i < 120 && !HotelFixture.texts(activity.getWindow().getDecorView()).contains("Spa"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        String texts = HotelFixture.texts(activity.getWindow().getDecorView());
        assertTrue(texts, texts.contains("Spa"));
        assertTrue(texts, texts.contains("Restaurant"));
    }
}
