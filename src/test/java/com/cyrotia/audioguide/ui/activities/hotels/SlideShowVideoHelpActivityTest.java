/*
 * Robolectric tests of the help video screens. The journal's help play button must open the
 * streaming player on a fixed URL. A partner start page is built in memory with a downloaded video
 * file on disk, and its web client is handed a tap on a link to that file. The help player must
 * then play the local path and share the file. A direct intent with only a path must show the
 * default help title.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.widget.VideoView;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.sqllite.HotelDAO;
import com.cyrotia.audioguide.json.AppDataContainer;
import com.cyrotia.audioguide.json.JsonDoc;
import com.cyrotia.mtg.model.hotel.Node;
import com.cyrotia.mtg.model.json.HotelInfoDoc;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.monitor.AppState;
import app.prefs.PreferenceStore;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The help videos: the journal's streams from the video host; a partner page's downloaded one plays in the help player and is shared. */
@RunWith(RobolectricTestRunner.class)
public class SlideShowVideoHelpActivityTest {

    @Test
    public void theJournalsHelpVideoIsStreamed() {
        AppData.getInstance().setNormalStart();
        // The static flag is reset so that the journal opens in the state that shows the help with
        // its play button.
        HotelInfoPOIGridActivity.journalEntered = false;
        HotelInfoPOIGridActivity journal = Robolectric.buildActivity(HotelInfoPOIGridActivity.class).setup().get();
        // the play button on the signed-out journal's help
        journal.findViewById(R.id.play1).performClick();

        SlideShowStreamVideoHelpActivity video = Robolectric.buildActivity(SlideShowStreamVideoHelpActivity.class,
                shadowOf(journal).getNextStartedActivity()).setup().get();
        // A screen that is not finishing has accepted the intent.
        assertFalse(video.isFinishing());
        // The stream URL is compared as an exact string.
        assertEquals("https://videos.example/pub/download/journal-demo/mobile.journal_example_640x360.mp4",
                shadowOf((VideoView) video.findViewById(R.id.videoView)).getVideoURIString());
    }

    @Test
    public void aPartnerPagesDownloadedVideoPlaysInTheHelpPlayer() throws Exception {
        AppData.getInstance().setNormalStart();
        // Hotel "h1" matches the hotel_h1 folder the video is written to.
        PreferenceStore.instance.setHotelId("h1");
        File clip = new File(AppState.getStoragePath() + "/hotel_h1/tour.mp4");
        clip.getParentFile().mkdirs();
        // Only the file's existence and path are checked later, so a few bytes are enough.
        Files.write(clip.toPath(), new byte[] {0, 0, 0, 24});
        // the partner's start page, whose media include the video
        JsonDoc hotel = new JsonDoc("1");
        // The start page node id "welcome" is the key of the one node in the map below.
        hotel.hotelInfoDoc = new Gson().fromJson("{\"hotelInfo\":{\"rootNodeId\":\"root\",\"startPageCustomNodeId\":\"welcome\"}}", HotelInfoDoc.class);
        hotel.nodes = new Gson().fromJson("{\"welcome\":{\"id\":\"welcome\",\"name\":\"Spa tour\",\"type\":\"CUSTOM\",\"description\":\"<p>Spa</p>\"}}",
                new TypeToken<Map<String, Node>>() { }.getType());
        // In this positional constructor, only the DAO, the info doc and a single-entry map are
        // non-null. The map pairs the name tour.mp4 with itself, the same name as the link's last
        // path segment and the file written above.
        AppData.getInstance().setContainer(new AppDataContainer(null, new HotelDAO(hotel), null, null, null, hotel.hotelInfoDoc,
                null, null, null, null, null, null, null, Collections.singletonMap("tour.mp4", "tour.mp4"), null, null, null, null, null, null,
                null, null, null, null, null, null, null, null));
        HotelInfoHotelAndCityEnterActivity home = Robolectric.buildActivity(HotelInfoHotelAndCityEnterActivity.class).setup().get();

        // its video link tapped (a tap within a second of the last is ignored)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The web client is called directly with a request whose only variable part is the URL;
        // the other answers describe a main-frame GET made by a user gesture.
        shadowOf(home.pageView).getWebViewClient().shouldOverrideUrlLoading(home.pageView, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse("https://media.example/pub/tour.mp4"); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        });
        // The container is cleared before the video screen is built, so that screen works without
        // the partner content.
        AppData.getInstance().setContainer(null);
        SlideShowVideoHelpActivity video = Robolectric.buildActivity(SlideShowVideoHelpActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();

        assertFalse(video.isFinishing());
        // The player's media URL is the full path of the file on disk, not the web link.
        assertEquals(clip.getPath(), video.currentPageHolder().mediaUrl);
        // its Share button hands a copy of the video on
        HotelFixture.find(video.getWindow().getDecorView(), video.getString(R.string.button_share)).performClick();
        // The started intent is a chooser, which wraps the real share intent under EXTRA_INTENT.
        Intent share = shadowOf(video).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/mp4", share.getType());
        // Only the end of the stream Uri is checked, so the shared file may live at another path
        // as long as its name is tour.mp4.
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/tour.mp4"));
    }

    @Test
    public void aVideoLinkWithoutATitleShowsTheHelpTitle() throws Exception {
        AppData.getInstance().setNormalStart();
        File clip = new File(AppState.getStoragePath() + "/hotel_h1/tour.mp4");
        clip.getParentFile().mkdirs();
        Files.write(clip.toPath(), new byte[] {0, 0, 0, 24});
        // what a hotel page's link to a downloaded video opens: a path and no title
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SlideShowVideoHelpActivity.class)
                .putExtra("videoPath", clip.getPath()).putExtra("isFromHtmlCustomNode", true);
        SlideShowVideoHelpActivity video = Robolectric.buildActivity(SlideShowVideoHelpActivity.class, intent).setup().get();

        assertEquals(clip.getPath(), video.currentPageHolder().mediaUrl);
        // With no title given, the videoHelpTitle string is shown.
        assertNotNull(HotelFixture.find(video.getWindow().getDecorView(), video.getString(R.string.videoHelpTitle)));
    }
}
