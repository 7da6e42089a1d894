package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.VideoView;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The help videos: the journal's streams from the video host; a downloaded one plays in the help player and is shared. */
@RunWith(RobolectricTestRunner.class)
public class SlideShowVideoHelpActivityTest {

    @Test
    public void theJournalsHelpVideoIsStreamed() {
        AppData.getInstance().setNormalStart();
        HotelInfoPOIGridActivity.journalEntered = false;
        HotelInfoPOIGridActivity journal = Robolectric.buildActivity(HotelInfoPOIGridActivity.class).setup().get();
        // the play button on the signed-out journal's help
        journal.findViewById(R.id.play1).performClick();

        SlideShowStreamVideoHelpActivity video = Robolectric.buildActivity(SlideShowStreamVideoHelpActivity.class,
                shadowOf(journal).getNextStartedActivity()).setup().get();
        assertFalse(video.isFinishing());
        assertEquals("https://videos.example/pub/download/journal-demo/mobile.journal_example_640x360.mp4",
                shadowOf((VideoView) video.findViewById(R.id.videoView)).getVideoURIString());
    }

    @Test
    public void aDownloadedVideoPlaysInTheHelpPlayer() throws Exception {
        AppData.getInstance().setNormalStart();
        File clip = new File(RuntimeEnvironment.getApplication().getFilesDir(), "tour.mp4");
        Files.write(clip.toPath(), new byte[] {0, 0, 0, 24});
        // as a partner page's video link opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SlideShowVideoHelpActivity.class)
                .putExtra("videoPath", clip.getPath()).putExtra("activityTitle", "Spa tour").putExtra("isFromHtmlCustomNode", true);
        SlideShowVideoHelpActivity video = Robolectric.buildActivity(SlideShowVideoHelpActivity.class, intent).setup().get();

        assertFalse(video.isFinishing());
        assertEquals(clip.getPath(), video.currentPageHolder().mediaUrl);
        // its Share button hands a copy of the video on
        HotelFixture.find(video.getWindow().getDecorView(), video.getString(R.string.button_share)).performClick();
        Intent share = shadowOf(video).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/mp4", share.getType());
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/tour.mp4"));
    }
}
