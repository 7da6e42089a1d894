/*
 * A Robolectric test of video playback from a chat room: Ann's video bubble is tapped, and the
 * room downloads and opens the clip before starting the slide show. The slide show is then built
 * from that intent and the shadow video surface is brought up by hand. After that the test checks
 * that playback starts and that the play button toggles it.
 */
package com.cyrotia.audioguide.ui.activities.chat;

import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.cyrotia.audioguide.R;
import com.stfalcon.chatkit.sample.features.demo.custom.media.holders.CustomIncomingVideoMessageViewHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Ann's video opened from its bubble in the room: its sealed download is opened, it plays once its surface is up, and its button pauses and resumes it. */
@RunWith(RobolectricTestRunner.class)
public class SlideShowChatActivityTest {
    @Test
    public void annsVideoOpensFromItsBubbleAndItsButtonPausesAndResumesIt() throws Exception {
        ChatFixture chat = new ChatFixture();
        // Four known bytes, so the file later on disk can be compared with what Ann sent.
        String clip = chat.annSent("VIDEO", ".mp4", new byte[]{0, 0, 0, 24});
        CustomHolderMessagesActivity room = CustomHolderMessagesActivityTest.openedAfterAnnWrote(chat, "watch");
        // Clicks the bubble of each visible row whose holder is an incoming video, which here is
        // Ann's clip.
        for (int i = 0; i < room.messagesList.getChildCount(); i++) {
            if (room.messagesList.getChildViewHolder(room.messagesList.getChildAt(i)) instanceof CustomIncomingVideoMessageViewHolder) {
                room.messagesList.getChildAt(i).findViewById(R.id.bubble2).performClick();
            }
        }
        // the clip is downloaded and opened with the room key before the slide show starts
        Intent shown = null;
        // Polls up to 400 rounds of 50 ms, running the main looper each time, until the room has
        // started an activity.
        for (int i = 0; i < 400 && shown == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            shown = shadowOf(room).getNextStartedActivity();
        }
        assertEquals(clip, shown.getStringExtra("videoUrl"));
        // The stored file holds the plain bytes, so the clip was opened with the room key before
        // the intent was sent.
        assertArrayEquals(new byte[]{0, 0, 0, 24}, Files.readAllBytes(new File(clip).toPath()));

        // Any data source gets a 5000 ms length, so the shadow player can prepare the clip
        // whatever URI the show uses.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        SlideShowChatActivity show = Robolectric.buildActivity(SlideShowChatActivity.class, shown).setup().visible().get();
        SlideShowViewHolder page = show.getCurrentPage();
        // the screen's surface comes up
        ShadowSurfaceView.FakeSurfaceHolder surface = ((ShadowSurfaceView) org.robolectric.shadow.api.Shadow.extract(page.videoView)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : surface.getCallbacks()) {
            callback.surfaceCreated(surface);
        }
        // Runs what surfaceCreated posted, before isPlaying is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.videoView.isPlaying());

        // The same button pauses on the first click and resumes on the second.
        page.playButton.performClick();
        assertFalse(page.videoView.isPlaying());
        page.playButton.performClick();
        assertTrue(page.videoView.isPlaying());
    }
}
