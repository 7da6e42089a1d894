/*
 * Exercises the shared action-bar screen through concrete subclasses built with Robolectric. It
 * covers media capture with the GPS prompt, the language switch, the toolbar menu and its items, a
 * partner's extra items, the offline-load overlay and the server update check. Most tests start
 * from AppData.setNormalStart and reset AppState, the container, cached services or
 * PreferenceStore keys, because these live for the whole process and outlast a single test.
 * Network tests start ReplacementServer, and the update tests publish and remove a release there
 * through release(). Background work is awaited by idling the main looper in bounded polling loops
 * of 50 ms steps.
 */
package com.cyrotia.audioguide.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;

import app.prefs.PreferenceStore;

import app.monitor.AppState;
import location2.LocationTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.ReplacementServer;

import com.cyrotia.mtg.model.hotel.HotelInfo;
import com.cyrotia.mtg.model.json.HotelInfoDoc;
import com.cyrotia.audioguide.data.sqllite.DestinationDAO;
import com.cyrotia.audioguide.data.sqllite.HotelDAO;
import com.cyrotia.audioguide.json.AppDataContainer;
import com.cyrotia.audioguide.json.JsonDoc;
import com.cyrotia.audioguide.ui.activities.hotels.HotelFixture;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.guide.model.PoiMapItem;
import app.hotels.adapters.ServiceListAdapter;
import com.cyrotia.audioguide.data.hotels.ServiceData;
import app.hotels.listeners.ItemInfo;
import app.hotels.listeners.MenuPopup;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoHotelAndCityEnterActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoIntroFromMenuActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoStartPageActivity;

/**
 * The capture entry points of every screen: with location allowed but off, a photo first offers
 * to turn GPS on, and answering "no" goes on to the camera; a video goes straight to the camera,
 * and audio is recorded on the screen itself into the journal.
 */
@RunWith(RobolectricTestRunner.class)
public class AGActionBarActivityTest {

    @Test
    public void captureAsksAboutGpsThenOpensTheCamera() throws Exception {
        AppData.getInstance().setNormalStart();
        // Location permissions are granted but both the GPS and network providers are off, the
        // case in which a photo first offers to turn GPS on.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AGActionBarActivity.locationPermissions);
        LocationManager location = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // what the start's initializeApp() sets up
        AppState.instance = new AppState();
        // Created only when missing, so a tracker set up earlier in the process is kept.
        if (LocationTracker.instance == null) {
            LocationTracker.instance = new LocationTracker();
        }
        // GoToUrlActivity serves as a concrete AGActionBarActivity; setup takes it through create,
        // start and resume.
        AGActionBarActivity screen = Robolectric.buildActivity(GoToUrlActivity.class).setup().get();

        // Resetting the dialog shadows makes getLatestDialog return the prompt shown by this
        // capture rather than one from setup.
        ShadowDialog.reset();
        screen.handleMediaCapture("photo", screen);
        Dialog gps = ShadowDialog.getLatestDialog();
        assertTrue(gps.isShowing());
        // The neutral button is the "no" answer; the camera intent is started only once the main
        // looper has run the posted work.
        gps.findViewById(R.id.dialog_button_neutral).performClick();
        ShadowLooper.idleMainLooper();
        Intent camera = shadowOf(screen).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The photo intent must name an output location for the camera to write into.
        assertNotNull(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));

        // The flag stays set after the photo because no camera result is delivered, so it is
        // cleared by hand before each further capture.
        screen.mediaCaptureInProgress = false;
        // GPS is on here, and the video intent is the next started activity with no dialog in
        // between.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        screen.handleMediaCapture("video", screen);
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, shadowOf(screen).getNextStartedActivity().getAction());

        // audio records in a card over the screen; its stop keeps the recording as a journal comment
        screen.mediaCaptureInProgress = false;
        screen.handleMediaCapture("audio", screen);
        assertTrue(screen.recordingCard.isShown() && screen.recordingController.isRecording());
        // The file at the controller's output path must exist with content before stop is pressed,
        // since the journal check below expects one audio file on the newest entry.
        String recorded = screen.recordingController.outputPath;
        java.nio.file.Files.write(new File(recorded).toPath(), new byte[16]); // what the microphone would have written
        screen.recordingStopButton.performClick();
        assertEquals(View.GONE, screen.recordingCard.getVisibility());
        // The toast text, read from a view inside its layout, must equal the saved-audio string.
        assertEquals(screen.getString(R.string.audio_comment_saved),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(2131363734)).getText().toString());
        List<PoiMapItem> journal = AppData.getInstance().getUserPOIsPlusTemporal();
        // The newest journal entry, last in the list that includes temporary POIs, must hold
        // exactly one audio file.
        assertEquals(1, journal.get(journal.size() - 1).poi.getAudioFiles().size());
    }

    @Test
    public void languageSwitchStoresTheLanguageAndSwitchesTheResources() {
        AppData.getInstance().setNormalStart();
        AGActionBarActivity screen = Robolectric.buildActivity(GoToUrlActivity.class).setup().get();
        String before = PreferenceStore.instance.getCurrentLanguage();
        Locale defaultBefore = Locale.getDefault();
        // The finally block restores both the stored language and the default locale even when a
        // check fails, because both are process-wide and would change what later tests see.
        try {
            // applyLocale must store the code in PreferenceStore and switch both the screen's
            // resource configuration and the JVM default locale, as the three checks show.
            screen.applyLocale("de");
            assertEquals("de", PreferenceStore.instance.getCurrentLanguage());
            assertEquals("de", screen.getResources().getConfiguration().locale.getLanguage());
            assertEquals("de", Locale.getDefault().getLanguage());
        } finally {
            screen.applyLocale(before);
            Locale.setDefault(defaultBefore);
        }
    }

    /** Clicks the toolbar's menu icon and gives the menu it opened. */
    private static MenuPopup openMenu(AGActionBarActivity screen) {
        // The popup is read from menuPopup only after the icon's click, so the menu the click
        // opened is returned.
        screen.findViewById(R.id.toolbar_menu_icon).performClick();
        return screen.menuPopup;
    }

    /** The menu's item ids (MenuActionsListener's cases), in order. */
    private static List<Integer> menuIds(MenuPopup menu) {
        List<Integer> ids = new ArrayList<>();
        for (Object item : menu.items) {
            // An item's rating field holds its menu id; separators carry 1000, which the
            // row-layout test relies on.
            ids.add(((ItemInfo) item).rating);
        }
        return ids;
    }

    /** The home's menu icon opens the menu: other city, services (its side panel), then the fixed items, each opening its screen. */
    @Test
    public void menuItemsOpenTheirScreens() throws Exception {
        ReplacementServer.start();
        AppData.getInstance().setNormalStart();
        // the services come from the server, not from a cache another test left
        CommonServicesListFragment.cachedServices = null;
        CommonServicesListFragment.cachedDestinationId = null;
        // no partner loaded: other test classes leave theirs in the process-wide AppData
        AppData.getInstance().setContainer(null);
        if (AppState.instance == null) {
            AppState.instance = new AppState();
        }
        AGActionBarActivity screen = Robolectric.buildActivity(HotelInfoHotelAndCityEnterActivity.class).setup().get();
        // One entry per menu position: positions 1 and 3 are separators and position 2 is
        // services, none of which start a screen, so they hold null; the rest name the screen each
        // item must start.
        Class<?>[] expected = {HotelInfoStartPageActivity.class, null, null, null, HotelInfoIntroFromMenuActivity.class,
                TermsAndConditionsActivity.class, PrivacyPolicyKotlinActivity.class};
        for (int i = 0; i < expected.length; i++) {
            // Reopened in every round because a click on an item closes the menu, as the isShowing
            // check shows.
            MenuPopup menu = openMenu(screen);
            // Checked on every reopening, so a menu rebuilt in another order or with extra items
            // fails in that round.
            assertEquals(List.of(104, 1000, 102, 1000, 23, 20, 22), menuIds(menu));
            assertEquals(screen.getString(R.string.menu_intro), ((ItemInfo) menu.items.get(4)).name);
            if (i == 2) {
                // services opens the side panel (CommonServicesListFragment) with the server's services
                menu.gridView.performItemClick(null, i, i);
                CommonServicesListFragment panel = screen.sideFragment;
                for (int t = 0; t < 400 && panel.servicesList.getAdapter() == null; t++) {
                    Thread.sleep(50);
                    ShadowLooper.idleMainLooper();
                }
                assertEquals(View.VISIBLE, panel.getView().getVisibility());
                // The first service's slug "currencyconverter" comes from the server's answer,
                // showing the list was fetched.
                assertEquals("currencyconverter", ((ServiceData) ((ServiceListAdapter) panel.servicesList.getAdapter()).items.get(0)).getSlug());
            }
            if (expected[i] == null) {
                // the separators and services start no screen
                continue;
            }
            menu.gridView.performItemClick(null, i, i);
            assertFalse(menu.window.isShowing());
            assertEquals(expected[i].getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /** Scrolling the menu hands a separator's row to an item and an item's to a separator: each row keeps its own layout. */
    @Test
    public void menuRowsKeepTheirLayoutWhenScrolled() {
        ReplacementServer.start();
        AppData.getInstance().setNormalStart();
        AppData.getInstance().setContainer(null);
        if (AppState.instance == null) {
            AppState.instance = new AppState();
        }
        AGActionBarActivity screen = Robolectric.buildActivity(HotelInfoHotelAndCityEnterActivity.class).setup().get();
        MenuPopup menu = openMenu(screen);
        GridView grid = menu.gridView;
        // Measured and laid out at 400 by 150 pixels, too small for every row, so scrolling reuses
        // row views across items.
        grid.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(150, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 400, 150);
        // Scrolls 20 pixels at a time, at most 40 steps, until the last item is visible, and
        // checks every visible child after each step.
        for (int step = 0; step < 40 && grid.getLastVisiblePosition() < menu.items.size() - 1; step++) {
            grid.scrollListBy(20);
            for (int c = 0; c < grid.getChildCount(); c++) {
                // A separator row must lack the title view that item rows have, so a view reused
                // for the wrong kind of row fails here.
                boolean separator = ((ItemInfo) menu.items.get(grid.getFirstVisiblePosition() + c)).rating == 1000;
                assertEquals(separator, grid.getChildAt(c).findViewById(R.id.list_item_title) == null);
            }
        }
        // Fails if 40 steps of 20 pixels never reached the last item.
        assertEquals(menu.items.size() - 1, grid.getLastVisiblePosition());
    }

    /** A loaded partner's menu adds its items: invite to the shared node and download for offline use. */
    @Test
    public void aPartnersMenuOffersItsInviteAndOfflineItems() {
        AppData.getInstance().setNormalStart();
        // The first paid partner, typed INFO, gets a hotel info and share node "n1", after which
        // its menu must include ids 107 and 108.
        PaidPartner.load(0).setType("INFO");
        HotelInfoDoc partner = AppData.getInstance().getContainer().hotelInfoDoc;
        partner.hotelInfo = new HotelInfo();
        partner.shareWithNodeId = "n1";
        PreferenceStore.instance.setHotelId("h-grand");
        AGActionBarActivity screen = Robolectric.buildActivity(HotelInfoHotelAndCityEnterActivity.class).setup().get();
        try {
            List<Integer> ids = menuIds(openMenu(screen));
            // The id list is the failure message, so a missing item shows what the menu held.
            assertTrue(ids.toString(), ids.containsAll(List.of(107, 108)));
            // Clicking the position of id 107 must start an activity carrying nodeId "n1", the
            // partner's share node.
            screen.menuPopup.gridView.performItemClick(null, ids.indexOf(107), 0);
            Intent shared = shadowOf(screen).getNextStartedActivity();
            assertEquals("n1", shared.getStringExtra("nodeId"));
        } finally {
            // Removing the container in finally keeps this partner out of later tests that share
            // AppData.
            AppData.getInstance().setContainer(null);
        }
    }

    /** Accepting the partner's offline download puts the load overlay on the home; a tap explains the load, and at 100 the bar goes. */
    @Test
    public void theHomeShowsTheOfflineLoadUntilItIsComplete() throws Exception {
        AppData.getInstance().setNormalStart();
        AppState.instance = new AppState();
        // No destination, hotel "h-grand" and no stored load for it, so the overlay's progress
        // comes only from the hotelsLoad map that setHotelLoad writes.
        PreferenceStore.instance.setDestinationId(null);
        PreferenceStore.instance.setHotelId("h-grand");
        setHotelLoad(null);
        JsonDoc hotel = new JsonDoc("1");
        hotel.hotelInfoDoc = new HotelInfoDoc();
        hotel.hotelInfoDoc.hotelInfo = new HotelInfo();
        // the partner's container as the load installs it, with its destination
        AppData.getInstance().setDestinationAndSetFields(new AppDataContainer(new DestinationDAO(new JsonDoc("1")), new HotelDAO(hotel),
                null, null, null, hotel.hotelInfoDoc, null, null, null, null, null, null, null, null, null, null, null, null, null,
                null, null, null, null, null, null, null, null, null));
        AppData.getInstance().setContainerUpdateStatus(AppData.ContainerUpdateStatus.FINISHED);
        AGActionBarActivity screen = Robolectric.buildActivity(HotelInfoHotelAndCityEnterActivity.class).setup().get();
        try {
            MenuPopup menu = openMenu(screen);
            // Clicking id 108, the offline download, opens a dialog, and the click inside it
            // accepts the download, after which the progress bar must be visible.
            menu.gridView.performItemClick(null, menuIds(menu).indexOf(108), 0);
            ShadowDialog.getLatestDialog().findViewById(2131362406).performClick();
            View overlay = screen.findViewById(R.id.progress_overlay_layout);
            View bar = screen.findViewById(R.id.progress_overlay_bar);
            assertEquals(View.VISIBLE, bar.getVisibility());

            setHotelLoad("42"); // what the partner's download reports; no code of the app writes it
            // Idling the looper lets the screen pick up 42 from the map: the bar stays, the menu
            // item reads "Downloading: 42%", and the overlay's dialog lists "Hotel: 42%".
            ShadowLooper.idleMainLooper();
            assertEquals(View.VISIBLE, bar.getVisibility());
            assertEquals("Downloading: 42%", ((ItemInfo) openMenu(screen).items.get(menuIds(screen.menuPopup).indexOf(108))).name);
            overlay.performClick();
            assertTrue(HotelFixture.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Hotel: 42%\n"));

            setHotelLoad("100");
            // At 100 the bar must hide; the loop waits up to 100 times 50 ms, about five seconds.
            for (int i = 0; i < 100 && bar.getVisibility() == View.VISIBLE; i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }
            assertEquals(View.GONE, bar.getVisibility());
        } finally {
            // Checked for null before cancelling, so the cleanup itself cannot throw when no timer
            // was made.
            if (screen.progressTimer != null) {
                screen.progressTimer.cancel();
            }
            setHotelLoad(null);
            AppData.getInstance().setContainer(null);
        }
    }

    private static void setHotelLoad(String percents) {
        // Reads the whole hotelsLoad map, changes only the "h-grand" entry (null removes it) and
        // writes the map back, so other hotels' entries stay as they were.
        java.util.HashMap<String, String> loads = PreferenceStore.instance.getStringMap("hotelsLoad");
        if (percents == null) {
            loads.remove("h-grand");
        } else {
            loads.put("h-grand", percents);
        }
        PreferenceStore.instance.putJsonMap(loads, "hotelsLoad");
    }

    private static void release(String method, int code) throws Exception {
        // Publishes (PUT) or removes (DELETE) a release on the replacement server whose key joins
        // the package name and the version code with an underscore; any response other than 200
        // fails the test.
        HttpURLConnection c = (HttpURLConnection) new URL("https://api.example/rest/site/androidUpdateStatus/"
                + RuntimeEnvironment.getApplication().getPackageName() + "_" + code).openConnection();
        c.setRequestMethod(method);
        assertEquals(200, c.getResponseCode());
    }

    /** A screen's start asks the server for the latest version and keeps a newer one for the update dialog. */
    @Test
    public void updateCheckStoresTheServersNewerVersion() throws Exception {
        ReplacementServer.start();
        // The installed build's version code; the server is given a release one above it.
        int installed = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), 0).versionCode;
        AppData.getInstance().setNormalStart();
        // The stored newer version is cleared and the last-check time set to 0, so the screen's
        // start finds a check due and the poll below waits for a fresh value.
        PreferenceStore.instance.putString("newVersionCode", null);
        ((SharedPreferences) PreferenceStore.instance.primary).edit().putLong("last_time_check_app_new_version", 0L).apply();
        release("PUT", installed + 1);
        try {
            // Only the screen's start runs the check; the loop then polls until the background
            // request stores the version.
            Robolectric.buildActivity(GoToUrlActivity.class).setup();
            for (int i = 0; i < 400 && PreferenceStore.instance.getString("newVersionCode") == null; i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }
            assertEquals(String.valueOf(installed + 1), PreferenceStore.instance.getString("newVersionCode"));
        } finally {
            // Removed in finally, together with the preference, so later update tests find neither
            // the release nor a stored version.
            release("DELETE", installed + 1);
            PreferenceStore.instance.putString("newVersionCode", null);
        }
    }

    /** Nothing is kept, so no start shows the update dialog, while the installed build is the newest or the newer one was refused. */
    @Test
    public void updateCheckKeepsNoVersionThatIsNotNewerOrWasRefused() throws Exception {
        ReplacementServer.start();
        AppData.getInstance().setNormalStart();
        AGActionBarActivity screen = Robolectric.buildActivity(GoToUrlActivity.class).setup().get();
        int installed = screen.getPackageManager().getPackageInfo(screen.getPackageName(), 0).versionCode;
        PreferenceStore.instance.putString("newVersionCode", null);
        // The task runs directly with no newer release on the server, and the preference must stay
        // empty.
        new AGActionBarTask(screen, 0).run();
        assertNull(PreferenceStore.instance.getString("newVersionCode"));

        // The release one above the installed build is marked refused before it is published, so
        // the check sees a newer version yet keeps none.
        PreferenceStore.instance.putString("newVersionCodesRefused", String.valueOf(installed + 1));
        release("PUT", installed + 1);
        try {
            new AGActionBarTask(screen, 0).run();
            assertNull(PreferenceStore.instance.getString("newVersionCode"));
        } finally {
            release("DELETE", installed + 1);
        }
    }
}
