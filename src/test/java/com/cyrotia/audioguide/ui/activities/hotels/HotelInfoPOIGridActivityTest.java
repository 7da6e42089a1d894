package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.prefs.PreferenceStore;

import app.guide.model.PoiMapItem;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.favorites.FavoritesHelper;
import com.cyrotia.audioguide.data.couch.UserDb;
import com.cyrotia.audioguide.data.couch.data.Comment;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.data.sqllite.CommentDB;
import com.cyrotia.audioguide.services.PictureTakenReceiver;
import com.cyrotia.audioguide.services.PictureTakenReceiverTest;
import com.cyrotia.audioguide.services.VideoTakenReceiver;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.FastMapActivity;
import com.cyrotia.audioguide.ui.activities.GoToUrlActivity;
import com.cyrotia.audioguide.ui.activities.LinkNavigationActivity;
import help.HelpBalloonHelper;

import java.io.File;
import java.nio.file.Files;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The journal as the services open it (travellog), its trip tapped: signed in, its one year and month open on the month's days, a day lists its entries and replays on the map, an entry opens in the slide show, a video in its player, whose delete takes it out, as its menu's does; the journal's help and map buttons; signed out, the journal's help shows and its button enters. */
@RunWith(RobolectricTestRunner.class)
public class HotelInfoPOIGridActivityTest {
    /** Where a photo taken with no known position is kept: the journal's trip. */
    private static final String TRIP = "000000000000";
    private static final String DEVICE = "5c0ffee5a1b2c3d4";

    @Before
    public void journalOfThisTestsApp() {
        // the journal keeps the folder of the app it was first made for
        UserDb.setInstanceToNull();
        HotelInfoPOIGridActivity.journalEntered = false;
        // a photo with no known position goes to the trip: no position that earlier tests left
        if (app.monitor.AppState.instance != null) {
            app.monitor.AppState.instance.position = null;
        }
    }

    /** The journal as the services' "travellog" opens it: the destinations with entries. */
    private static HotelInfoPOIGridActivity fromServices() {
        LinkNavigationActivity from = Robolectric.buildActivity(GoToUrlActivity.class).setup().get();
        assertTrue(from.goToService(from, "travellog"));
        return Robolectric.buildActivity(HotelInfoPOIGridActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /** The trip's tile of the journal tapped: its one year and month open on the month's days. */
    private static HotelInfoPOIGridActivity openJournal() {
        HotelInfoPOIGridActivity journal = fromServices();
        // a tap within a second of the last is ignored
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        journal.onTagClick(null, TRIP);
        return Robolectric.buildActivity(HotelInfoPOIGridActivity.class, shadowOf(journal).getNextStartedActivity()).setup().get();
    }

    /** The photo's day, as its tile in the journal's month opens it. */
    private static HotelInfoPOICommentsGridActivity openDay(Comment photo) {
        HotelInfoPOIGridActivity journal = openJournal();
        String today = String.valueOf(UserDb.getDateInUTC(photo.getDate()));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // a screen tall enough for the tiles of other tests' entries too
        View root = journal.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 8000);
        for (int i = 0; i < journal.recyclerView.getChildCount(); i++) {
            View tile = journal.recyclerView.getChildAt(i);
            String id = ((TextView) tile.findViewById(R.id.poiId)).getText().toString();
            if (id.startsWith(today) && id.endsWith(DEVICE)) {
                tile.findViewById(R.id.rss_card).performClick();
            }
        }
        return Robolectric.buildActivity(HotelInfoPOICommentsGridActivity.class, shadowOf(journal).getNextStartedActivity()).setup().get();
    }

    /** A photo as the camera app hands it to the journal, signed in, on this device; its comment. */
    private static Comment photoOnTheTrip() throws Exception {
        AppData.getInstance().setNormalStart();
        HotelInfoPreferences.storeLogin("ann.guest@mail.example");
        AGApplication app = (AGApplication) RuntimeEnvironment.getApplication();
        android.provider.Settings.Secure.putString(app.getContentResolver(), "android_id", DEVICE);
        PictureTakenReceiver.processUri(Uri.fromFile(PictureTakenReceiverTest.takePhoto(app, "IMG_0007.jpg")), app);
        return AppData.getInstance().getJustMadeComment();
    }

    @Test
    public void aPhotoTakenOnTheTripIsInItsJournal() throws Exception {
        String today = String.valueOf(UserDb.getDateInUTC(photoOnTheTrip().getDate()));
        // the days of the month, one a device (other tests' days may be among them)
        List<PoiMapItem> days = (List<PoiMapItem>) openJournal().pois;
        assertTrue(days.stream().anyMatch(day -> today.equals(day.poi.getId()) && DEVICE.equals(day.poi.getDeviceId())));
    }

    @Test
    public void aDaysTileShowsTheDayOfItsEntriesWhereTheDayBeginsLongBeforeUtcs() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Kiritimati"));
        try {
            // only this test's day in the trip's journal, so it opens on the day's month
            for (String container : CommentDB.getInstance().getAllDateContainerIds()) {
                for (Long date : container.startsWith(TRIP + "_") ? CommentDB.getInstance().getAllDatesForContainer(container) : new ArrayList<Long>()) {
                    CommentDB.getInstance().deleteDate(container + "_" + date);
                }
            }
            Comment photo = photoOnTheTrip();
            String day = String.valueOf(UserDb.getDateInUTC(photo.getDate()));
            PoiMapItem tile = ((List<PoiMapItem>) openJournal().pois).stream().filter(item -> day.equals(item.poi.getId())).findFirst().get();
            assertEquals(DateFormat.getDateInstance().format(new Date(photo.getDate())), tile.poi.getTitle());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void aDayListsItsPhotoWhichOpensInTheSlideShow() throws Exception {
        Comment photo = photoOnTheTrip();
        HotelInfoPOICommentsGridActivity day = openDay(photo);
        assertTrue(day.userPois.stream().anyMatch(entry -> photo.getId().equals(entry.poi.getId())));
        // its play button replays the day on the map
        day.findViewById(R.id.action_mode_button).performClick();
        assertEquals(JournalPlaybackActivity.class.getName(), shadowOf(day).getNextStartedActivity().getComponent().getClassName());

        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        day.onTagClick(null, photo.getId());
        SlideShowCommentActivity show = Robolectric.buildActivity(SlideShowCommentActivity.class,
                shadowOf(day).getNextStartedActivity()).setup().get();
        assertEquals(photo.getId(), show.commentIds.get(show.currentIndex));
    }

    @Test
    public void theSlideShowSharesThePhotoAndItsDeleteTakesItOutOfTheJournal() throws Exception {
        // today's trip entries of other tests were stored with no device id, as Robolectric's device has none
        CommentDB.getInstance().deleteCommentHeaderAndAllItsItems(TRIP + "_" + UserDb.getDateInUTC(System.currentTimeMillis()));
        Comment photo = photoOnTheTrip();
        HotelInfoPOICommentsGridActivity day = openDay(photo);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        day.onTagClick(null, photo.getId());
        SlideShowCommentActivity show = Robolectric.buildActivity(SlideShowCommentActivity.class, shadowOf(day).getNextStartedActivity()).setup().get();
        // share saves the photo to the device's pictures on its own thread (Robolectric's legacy graphics can't decode it), then hides the save controls
        show.findViewById(R.id.shareBtn).performClick();
        for (long end = System.currentTimeMillis() + 30000; show.findViewById(R.id.saveImageLayout).getVisibility() != View.GONE && System.currentTimeMillis() < end; Thread.sleep(50)) {
            ShadowLooper.idleMainLooper();
        }
        assertEquals(View.GONE, show.findViewById(R.id.saveImageLayout).getVisibility());
        show.findViewById(R.id.deleteBtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_negative).performClick();

        assertNull(CommentDB.getInstance().getComment(photo.getId()));
        String today = String.valueOf(UserDb.getDateInUTC(photo.getDate()));
        HotelInfoPOIGridActivity journal = Robolectric.buildActivity(HotelInfoPOIGridActivity.class, shadowOf(show).getNextStartedActivity()).setup().get();
        assertTrue(((List<PoiMapItem>) journal.pois).stream().noneMatch(tile -> today.equals(tile.poi.getId()) && DEVICE.equals(tile.poi.getDeviceId())));
    }

    @Test
    public void aVideoTakenOnTheTripShowsInTheSlideShowsPlayer() throws Exception {
        photoOnTheTrip();
        File clip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "VID_0007.mp4");
        Files.write(clip.toPath(), new byte[] {0, 0, 0, 24});
        VideoTakenReceiver.processUri(Uri.fromFile(clip), (AGApplication) RuntimeEnvironment.getApplication());
        Comment video = AppData.getInstance().getJustMadeComment();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 0));
        HotelInfoPOICommentsGridActivity day = openDay(video);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        day.onTagClick(null, video.getId());
        SlideShowCommentActivity show = Robolectric.buildActivity(SlideShowCommentActivity.class, shadowOf(day).getNextStartedActivity()).setup().get();
        // its page plays the journal's copy of the video in the video player
        assertEquals(video.getId(), show.commentIds.get(show.currentIndex));
        VideoViewHolder page = show.adapter.getCurrentPageView();
        assertEquals(View.VISIBLE, page.videoLayout.getVisibility());
        assertTrue(page.localPath, page.localPath.endsWith(".mp4") && new File(page.localPath).exists());
    }

    @Test
    public void draggingTheSeekBarOfAnAudioCommentInTheSlideShowMovesItsPlayback() throws Exception {
        HotelInfoPOIGridActivity journal = audioRecordingFromTheJournal();
        Files.write(new File(journal.recordingController.outputPath).toPath(), new byte[16]); // what the microphone would have written
        journal.recordingStopButton.performClick();
        HotelInfoPOICommentsGridActivity day = Robolectric.buildActivity(HotelInfoPOICommentsGridActivity.class, shadowOf(journal).getNextStartedActivity()).setup().get();
        PoiMapItem audio = day.userPois.stream().filter(entry -> !entry.poi.getAudioFiles().isEmpty()).findFirst().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        day.onTagClick(null, audio.poi.getId());
        SlideShowCommentActivity show = Robolectric.buildActivity(SlideShowCommentActivity.class, shadowOf(day).getNextStartedActivity()).setup().get();
        VideoViewHolder page = show.adapter.getCurrentPageView();
        // the page's seek bar dragged from its start to 60 and let go
        SeekBar.OnSeekBarChangeListener bar = shadowOf(page.seekBar).getOnSeekBarChangeListener();
        bar.onStartTrackingTouch(page.seekBar);
        page.seekBar.setProgress(60);
        bar.onStopTrackingTouch(page.seekBar);
        // the player (its surface not yet made here) starts from where the bar was let go
        assertEquals(60, page.videoView.seekWhenPrepared);
    }

    @Test
    public void anEntryIsDeletedFromItsMenuInTheDay() throws Exception {
        // today's trip entries of other tests were stored with no device id, as Robolectric's device has none
        CommentDB.getInstance().deleteCommentHeaderAndAllItsItems(TRIP + "_" + UserDb.getDateInUTC(System.currentTimeMillis()));
        Comment photo = photoOnTheTrip();
        HotelInfoPOICommentsGridActivity day = openDay(photo);
        RecyclerView entries = day.findViewById(R.id.categoryGrid);
        View menu = null;
        for (int i = 0; i < entries.getChildCount(); i++) {
            if (((TextView) entries.getChildAt(i).findViewById(R.id.poiId)).getText().toString().startsWith(photo.getId())) {
                menu = entries.getChildAt(i).findViewById(R.id.card_info_button);
            }
        }
        menu.performClick();
        // the menu's first item deletes the entry, once confirmed
        android.widget.GridView items = day.actionPopup.gridView;
        items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_negative).performClick();
        assertNull(CommentDB.getInstance().getComment(photo.getId()));
    }

    /** The journal of a trip with a photo, reached from the services, recording from its Audio button. */
    private static HotelInfoPOIGridActivity audioRecordingFromTheJournal() throws Exception {
        photoOnTheTrip();
        app.monitor.AppState.instance = new app.monitor.AppState(); // what the start's initializeApp() sets up
        AGActionBarActivity.mediaCaptureInProgress = false;
        HotelInfoPOIGridActivity journal = fromServices();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.RECORD_AUDIO");
        HotelFixture.find(journal.getWindow().getDecorView(), "Audio").performClick();
        return journal;
    }

    @Test
    public void anAudioCommentRecordedFromTheJournalOpensItsDay() throws Exception {
        HotelInfoPOIGridActivity journal = audioRecordingFromTheJournal();
        assertTrue(journal.recordingCard.isShown() && journal.recordingController.isRecording());
        View root = journal.getWindow().getDecorView(); // the card centred over the screen
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        assertTrue(journal.recordingCard.getLeft() > 0);
        Files.write(new File(journal.recordingController.outputPath).toPath(), new byte[16]); // what the microphone would have written
        journal.recordingStopButton.performClick();
        assertEquals(HotelInfoPOICommentsGridActivity.class.getName(), shadowOf(journal).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPhotoTakenFromTodaysDayJoinsItsList() throws Exception {
        HotelInfoPOICommentsGridActivity day = openDay(photoOnTheTrip());
        app.monitor.AppState.instance = new app.monitor.AppState(); // what the start's initializeApp() sets up
        AGActionBarActivity.mediaCaptureInProgress = false;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA_ANY, true);
        HotelFixture.find(day.getWindow().getDecorView(), "Photo").performClick();
        assertTrue(AGActionBarActivity.mediaCaptureInProgress);
        // the camera app's photo arrives, and the day's screen comes back to the front
        Comment taken = photoOnTheTrip();
        day.onStart();
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end
                && day.userPois.stream().noneMatch(entry -> taken.getId().equals(entry.poi.getId())); Thread.sleep(50)) {
            ShadowLooper.idleMainLooper();
        }
        assertTrue(day.userPois.stream().anyMatch(entry -> taken.getId().equals(entry.poi.getId())));
        AGActionBarActivity.mediaCaptureInProgress = false;
    }

    @Test
    public void theJournalsHelpButtonShowsItsHelpAndItsMapButtonOpensTheMap() {
        ((SharedPreferences) PreferenceStore.instance.preferences).edit().putBoolean("was_journal_help_shown", true).commit();
        HotelInfoPOIGridActivity journal = openJournal();
        ViewGroup decor = (ViewGroup) journal.getWindow().getDecorView();
        int views = decor.getChildCount();
        HotelFixture.find(decor, journal.getString(R.string.journal_help)).performClick();
        assertTrue(decor.getChildAt(views) instanceof HelpBalloonHelper);

        journal.findViewById(R.id.journalMapButton).performClick();
        assertEquals(FastMapActivity.class.getName(), shadowOf(journal).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void myPointsListTheFavouritePoisInsteadOfTheJournal() {
        HotelFixture.destination("{\"p1\":{\"id\":\"p1\",\"title\":\"Old Tower\"}}",
                "{\"mine\":{\"id\":\"mine\",\"name\":\"My points\",\"type\":\"ACTIVITY\","
                + "\"activityClassName\":\".hotels.HotelInfoPOIGridActivity\",\"params\":{\"my_points_key\":true}}}");
        for (String id : new ArrayList<>(FavoritesHelper.getFavoritePoiIds())) {
            FavoritesHelper.removeFavorite(id);
        }
        FavoritesHelper.addFavorite("p1");
        // the node opened as its menu tile opens it
        LinkNavigationActivity from = Robolectric.buildActivity(GoToUrlActivity.class).setup().get();
        assertTrue(from.startNodeActivity(AppData.getInstance().getNodeById("mine")));
        HotelInfoPOIGridActivity points = Robolectric.buildActivity(HotelInfoPOIGridActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("p1", ((List<PoiMapItem>) points.pois).get(0).poi.getId());
        assertTrue(HotelFixture.texts(points.getWindow().getDecorView()).contains("Old Tower"));
        FavoritesHelper.removeFavorite("p1");
    }

    @Test
    public void signedOutTheJournalShowsItsHelp() {
        AppData.getInstance().setNormalStart();
        HotelInfoPOIGridActivity journal = fromServices();
        assertNull(journal.pois);
        assertEquals(View.VISIBLE, journal.findViewById(R.id.helpSv1).getVisibility());
        // the help's button enters the journal all the same
        HotelFixture.find(journal.getWindow().getDecorView(), journal.getString(R.string.enter_journal)).performClick();
        HotelInfoPOIGridActivity entered = Robolectric.buildActivity(HotelInfoPOIGridActivity.class, shadowOf(journal).getNextStartedActivity()).setup().get();
        assertNotNull(entered.pois);
        HotelInfoPOIGridActivity.journalEntered = false;
    }
}
