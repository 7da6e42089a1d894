package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import app.prefs.PreferenceStore;

import com.cyrotia.audioguide.AppStart;
import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The city's home, HotelInfoHotelAndCityEnterActivity without a partner, as a first start opens it. */
@RunWith(RobolectricTestRunner.class)
public class HotelInfoCityHomeTest {

    /** The home a first start opens (no partner): the city on top, a tap on which enters the city's guide, the services screen of its root node. */
    @Test
    @Config(instrumentedPackages = "com.cyrotia.audioguide.ui.components.hotels.ChooseDestinationMapView")
    public void theFirstStartsHomeShowsTheCityOnTopAndATapEntersItsGuide() throws Exception {
        HotelInfoHotelAndCityEnterActivity home = (HotelInfoHotelAndCityEnterActivity) AppStart.startFromLauncher();
        String city = PreferenceStore.instance.getDestinationId();
        // the city's content, whose download the start page began, comes in
        for (int i = 0; i < 20 && AppData.getInstance().getDestinationNodeById(city) == null; i++) {
            AppStart.settle();
        }
        assertEquals("Paris", ((TextView) home.findViewById(R.id.hotel_enter_title)).getText().toString());
        assertEquals(View.GONE, home.bottomImageSwitcher.getVisibility());

        long now = SystemClock.uptimeMillis();
        home.imageSwitcher.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 20, 0));
        home.imageSwitcher.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 20, 20, 0));
        Intent guide = shadowOf(home).getNextStartedActivity();
        assertEquals(HotelInfoServicesActivity.class.getName(), guide.getComponent().getClassName());
        assertEquals(city, guide.getStringExtra("nodeId"));
        HotelInfoServicesActivity services = Robolectric.buildActivity(HotelInfoServicesActivity.class, guide).setup().visible().get();
        for (int i = 0; i < 10 && !HotelFixture.texts(services.getWindow().getDecorView()).contains("Sights"); i++) {
            AppStart.settle();
        }
        String texts = HotelFixture.texts(services.getWindow().getDecorView());
        assertTrue(texts, texts.contains("Food and drink") && texts.contains("Sights"));
    }
}
