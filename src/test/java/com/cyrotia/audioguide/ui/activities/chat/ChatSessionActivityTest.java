package com.cyrotia.audioguide.ui.activities.chat;

import android.content.Intent;
import android.os.Looper;

import com.cyrotia.audioguide.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.webrtc.Camera2Enumerator;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import videocall.Participant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A video call between two users: after the camera and microphone are granted, the caller's call
 * screen creates the session on the call server, takes a connection, joins on the signaling socket,
 * publishes its video and invites the callee; the callee's screen joins the same session, and after
 * the offers and answers each side's remote view shows the other's video. Hanging up ends the call
 * on both sides.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatSessionActivityTest {
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(done.getAsBoolean());
    }

    private static boolean showsTheOtherSide(ChatSessionActivity screen) {
        Participant remote = screen.sessionApi == null ? null : screen.sessionApi.remoteParticipant;
        return remote != null && remote.renderer == screen.remoteRenderer && remote.videoTrack != null
                && remote.videoTrack.sinks.contains(screen.remoteRenderer);
    }

    @Test
    public void aVideoCallReachesTheOtherSideAndHangingUpEndsIt() throws Exception {
        ChatFixture chat = new ChatFixture();
        CustomHolderMessagesActivity room = CustomHolderMessagesActivityTest.openedAfterAnnWrote(chat, "call me");
        CustomHolderMessagesActivityTest.annsMenu(room, R.string.chat_member_video_call);
        // the permission request is answered
        int code = shadowOf(room).getLastRequestedPermission().requestCode;
        shadowOf(room.getApplication()).grantPermissions("android.permission.CAMERA", "android.permission.RECORD_AUDIO");
        room.onRequestPermissionsResult(code, new String[]{"android.permission.RECORD_AUDIO", "android.permission.CAMERA"}, new int[]{0, 0});
        Intent intent = shadowOf(room).getNextStartedActivity();
        assertEquals(chat.other.id, intent.getStringExtra("chatUserId"));
        ChatSessionActivity call = Robolectric.buildActivity(ChatSessionActivity.class, intent).setup().visible().get();
        await(() -> stubserver.CallRoutes.invites.stream().anyMatch(invite -> invite.contains(chat.other.id)));

        // the callee calls back from its side, which gives the same session
        Intent back = new Intent(room, ChatSessionActivity.class).putExtra("userId", chat.other.id).putExtra("chatUserId", chat.me.id);
        ChatSessionActivity callee = Robolectric.buildActivity(ChatSessionActivity.class, back).setup().visible().get();
        await(() -> showsTheOtherSide(call) && showsTheOtherSide(callee));

        // the speaker toggle routes the sound to the speaker; the video toggle stops the own video and hides it, the microphone stays on
        call.audioButton.performClick();
        assertTrue(call.audioManager.isSpeakerphoneOn());
        call.speakerButton.performClick();
        assertFalse(call.sessionApi.localParticipant.videoTrack.enabled());
        assertTrue(call.sessionApi.localParticipant.audioTrack.enabled());
        assertEquals(android.view.View.INVISIBLE, call.localRenderer.getVisibility());
        // the camera button switches from the front camera to the back one
        call.videoButton.performClick();
        assertEquals("back", ((Camera2Enumerator.Camera2Capturer) call.sessionApi.localParticipant.videoCapturer).cameraName);

        call.hangUpButton.performClick();
        assertTrue(call.isFinishing());
        // the callee is told that the caller left, and its screen ends too
        await(callee::isFinishing);
    }

    /** The media server refuses the signaling connection: the call screen tells it can't connect and closes. */
    @Test
    public void aCallWhoseSignalingCannotConnectSaysSoAndCloses() throws Exception {
        ChatFixture chat = new ChatFixture();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA", "android.permission.RECORD_AUDIO");
        stubserver.CallSignaling.refusing = true;
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatSessionActivity.class)
                    .putExtra("userId", chat.me.id).putExtra("chatUserId", chat.other.id);
            ChatSessionActivity call = Robolectric.buildActivity(ChatSessionActivity.class, intent).setup().visible().get();
            await(call::isFinishing);
            assertEquals("Error connecting to " + call.getString(R.string.openvidu_url), ShadowToast.getTextOfLatestToast());
        } finally {
            stubserver.CallSignaling.refusing = false;
        }
    }
}
