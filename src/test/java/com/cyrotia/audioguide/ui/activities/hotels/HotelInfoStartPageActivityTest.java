package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.ui.activities.GotoMgcKotlinActivity;
import com.cyrotia.audioguide.ui.activities.StartupActivity;

import app.prefs.PreferenceStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

/**
 * A later start (notice shown, permissions asked, first run over): the start page lists the
 * destinations from the server, and a link in the intent data is handed to the screen it names.
 * The destination map loads VTM's native library when it is made; its class is instrumented, where
 * Robolectric makes System.loadLibrary a no-op (the GLMatrix stand-in needs no native code).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.cyrotia.audioguide.ui.components.hotels.ChooseDestinationMapView")
public class HotelInfoStartPageActivityTest {

    @Before
    public void laterStart() {
        stubserver.ReplacementServer.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(StartupActivity.REQUIRED_PERMISSIONS);
        PreferenceStore.instance.putString("gps_popup_shown", "yes");
        AppData.getInstance().setAskedForVitalPermissions(true);
        PreferenceStore.instance.addIntroFile(".hotels.HotelInfoStartPageActivity");
        PreferenceStore.instance.setFirstRun(false);
        HotelInfoPreferences.storeToken("t-later");
        HotelInfoPreferences.storeUserId("u-later");
    }

    /** Starts the page and runs the looper until its background work and the server's answers have done what the test looks for; at most 30 s. */
    private static Activity launch(String link, Predicate<Activity> done) throws InterruptedException {
        return launch(new Intent(Intent.ACTION_VIEW, link == null ? null : Uri.parse(link)), done);
    }

    private static Activity launch(Intent intent, Predicate<Activity> done) throws InterruptedException {
        Activity activity = Robolectric.buildActivity(HotelInfoStartPageActivity.class, intent).setup().get();
        for (int i = 0; i < 600 && !done.test(activity); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        return activity;
    }

    /** The link's screen, once the page has started one. */
    private static Intent opened(String link) throws InterruptedException {
        return shadowOf(launch(link, page -> shadowOf(page).peekNextStartedActivity() != null)).getNextStartedActivity();
    }

    /** The country cards the page shows, laid out on a phone's screen. */
    private static List<String> countries(Activity page) {
        return shown(page, R.id.countryCardName);
    }

    /** The texts of the views with this id that the page shows, laid out on a phone's screen. */
    private static List<String> shown(Activity page, int id) {
        View root = page.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        List<String> names = new ArrayList<>();
        collect(root, id, names);
        return names;
    }

    private static void collect(View v, int id, List<String> names) {
        if (v.getId() == id && v.isShown()) {
            names.add(((TextView) v).getText().toString());
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            collect(((ViewGroup) v).getChildAt(i), id, names);
        }
    }

    @Test
    public void laterStartListsTheDestinationsCountriesFromTheServer() throws Exception {
        // the active destinations of data/api.tourbook.example/destinations.json, grouped by country
        List<String> expected = List.of("France", "Italy", "Austria");
        Activity page = launch((String) null, shown -> countries(shown).equals(expected));
        View root = page.getWindow().getDecorView();
        assertEquals(expected, countries(page));

        // the map shows one marker per country, and the list comes back
        HotelFixture.find(root, "Map").performClick();
        Set<String> marked = new HashSet<>();
        ((HotelInfoStartPageActivity) page).mapView.countryMarkers.keySet().forEach(c -> marked.add(c.name));
        assertEquals(Set.of("France", "Italy", "Austria"), marked);
        HotelFixture.find(root, "List").performClick();
        assertEquals(View.GONE, page.findViewById(R.id.start_page_map_layout).getVisibility());
        assertTrue(((HotelInfoStartPageActivity) page).mapView.countryMarkers.isEmpty());
    }

    /** Choosing a country opens its row of served destinations; choosing one of them opens the page the code gives a chosen city. */
    @Test
    public void choosingACountryThenACityOpensTheCitysPage() throws Exception {
        Activity page = launch((String) null, shown -> countries(shown).contains("Italy"));
        ((View) HotelFixture.find(page.getWindow().getDecorView(), "Italy").getParent().getParent()).performClick();
        for (int i = 0; i < 600 && shown(page, R.id.label).size() < 2; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertEquals(List.of("Rome", "Milan"), shown(page, R.id.label));

        page.getWindow().getDecorView().findViewWithTag("d-milan").performClick();
        assertEquals(GotoMgcKotlinActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    /** Opened from the store, a returning user's start asks the server for the query that led there; with none, the stay's city opens. */
    @Test
    public void aStoreLaunchWithoutAWebQueryOpensTheStay() throws Exception {
        PreferenceStore.instance.setDestinationId("5cbdbe6b9008572f353bb931");
        PreferenceStore.instance.setStayId("stay-1");
        try {
            Intent fromStore = new Intent(Intent.ACTION_MAIN).putExtra(Intent.EXTRA_REFERRER, Uri.parse("android-app://com.android.vending"));
            Intent next = shadowOf(launch(fromStore, page -> shadowOf(page).peekNextStartedActivity() != null)).getNextStartedActivity();
            assertEquals(HotelInfoHotelAndCityEnterActivity.class.getName(), next.getComponent().getClassName());
            assertTrue(next.getBooleanExtra("refreshBasesImmediately", false));
        } finally {
            PreferenceStore.instance.setDestinationId(null);
            PreferenceStore.instance.setStayId(null);
        }
    }

    /** A returning user whose stay's city was loaded in another language gets the load screen for that city. */
    @Test
    public void aStayLoadedInAnotherLanguageIsLoadedAgain() throws Exception {
        java.util.HashMap<String, String> kept = PreferenceStore.instance.getStringMap("citiesData");
        PreferenceStore.instance.setDestinationId("d-rome");
        PreferenceStore.instance.setStayId("stay-1");
        java.util.HashMap<String, String> cities = new java.util.HashMap<>(kept);
        cities.put("d-rome", "Rome@@de@@@@rome.jpg@@stay-1@@de");
        PreferenceStore.instance.putJsonMap(cities, "citiesData");
        try {
            Intent next = shadowOf(launch((String) null, page -> shadowOf(page).peekNextStartedActivity() != null)).getNextStartedActivity();
            assertEquals(HotelInfoStartPageLoadMultiCityActivity.class.getName(), next.getComponent().getClassName());
            assertEquals("d-rome", next.getStringExtra("cityId"));
        } finally {
            PreferenceStore.instance.setDestinationId(null);
            PreferenceStore.instance.setStayId(null);
            PreferenceStore.instance.putJsonMap(kept, "citiesData");
        }
    }

    @Test
    public void partnerAndDestinationLinksOpenTheirScreens() throws Exception {
        Intent partner = opened("https://api.example/p_hotel42");
        assertEquals(HotelInfoStartPageLoadPartnerActivity.class.getName(), partner.getComponent().getClassName());
        assertEquals("p_hotel42", partner.getStringExtra("unifiedIdFromWebLink"));

        // the destination is confirmed by the server and its city screen opens
        Intent city = opened("https://api.example/mobileapp?destination_5cbdbe6b9008572f353bb931");
        assertEquals(HotelInfoHotelAndCityEnterActivity.class.getName(), city.getComponent().getClassName());
        assertEquals("5cbdbe6b9008572f353bb931", PreferenceStore.instance.getDestinationId());

        // a link to a node or a POI of the destination opens the city screen and hands the id on
        Intent node = opened("https://api.example/mobileapp?destination_5cbdbe6b9008572f353bb931_node_n7");
        assertEquals(HotelInfoHotelAndCityEnterActivity.class.getName(), node.getComponent().getClassName());
        assertEquals("n7", AppData.getInstance().getNodeIdFromLink());
        Intent poi = opened("https://api.example/mobileapp?destination_5cbdbe6b9008572f353bb931_poi_p9");
        assertEquals(HotelInfoHotelAndCityEnterActivity.class.getName(), poi.getComponent().getClassName());
        assertEquals("p9", AppData.getInstance().getPoiIdFromLink());
    }
}
