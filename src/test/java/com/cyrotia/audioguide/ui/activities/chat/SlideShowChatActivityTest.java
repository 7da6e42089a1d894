package com.cyrotia.audioguide.ui.activities.chat;

import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.nio.file.Files;
import java.util.UUID;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A chat video opened from a message plays once its surface is up; its button pauses and resumes it. */
@RunWith(RobolectricTestRunner.class)
public class SlideShowChatActivityTest {
    @Test
    public void theVideoPlaysAndItsButtonPausesAndResumesIt() throws Exception {
        com.cyrotia.audioguide.data.AppData.getInstance().setNormalStart();
        File clip = new File(ChatMessagesActivity.CHAT_DIRECTORY, UUID.randomUUID() + ".mp4");
        clip.getParentFile().mkdirs();
        Files.write(clip.toPath(), new byte[]{0, 0, 0, 24});
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        SlideShowChatActivity show = Robolectric.buildActivity(SlideShowChatActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SlideShowChatActivity.class).putExtra("videoUrl", clip.getPath())).setup().visible().get();
        SlideShowViewHolder page = show.getCurrentPage();
        // the screen's surface comes up
        ShadowSurfaceView.FakeSurfaceHolder surface = ((ShadowSurfaceView) org.robolectric.shadow.api.Shadow.extract(page.videoView)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : surface.getCallbacks()) {
            callback.surfaceCreated(surface);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.videoView.isPlaying());

        page.playButton.performClick();
        assertFalse(page.videoView.isPlaying());
        page.playButton.performClick();
        assertTrue(page.videoView.isPlaying());
    }
}
