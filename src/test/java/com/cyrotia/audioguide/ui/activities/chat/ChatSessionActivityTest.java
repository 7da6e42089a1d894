package com.cyrotia.audioguide.ui.activities.chat;

import android.content.Intent;
import android.os.Looper;

import com.cyrotia.audioguide.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A video call from a member's menu: after the camera and microphone are granted, the call screen
 * creates the session on the call server and takes a connection; the signaling socket is no part
 * of the replacement server, so the screen says so and ends the call (ChatRoomTest runs the
 * signaling itself).
 */
@RunWith(RobolectricTestRunner.class)
public class ChatSessionActivityTest {
    @Test
    public void aVideoCallCreatesTheSessionAndTakesAConnection() throws Exception {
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
        String sessionId = chat.me.id.compareTo(chat.other.id) < 0 ? chat.me.id + "_" + chat.other.id : chat.other.id + "_" + chat.me.id;
        for (int i = 0; i < 100 && !call.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // the call server has the session (a second create is refused), and the screen took a connection
        java.net.HttpURLConnection create = (java.net.HttpURLConnection) new java.net.URL("https://backend.example/openvidu/api/sessions").openConnection();
        create.setDoOutput(true);
        create.getOutputStream().write(("{\"customSessionId\":\"" + sessionId + "\"}").getBytes(java.nio.charset.StandardCharsets.UTF_8));
        assertEquals(409, create.getResponseCode());
        assertNotNull(call.sessionApi);
        // the speaker toggle routes the sound to the speaker; the video toggle mutes the microphone and hides the own picture
        call.audioButton.performClick();
        assertTrue(call.audioManager.isSpeakerphoneOn());
        call.speakerButton.performClick();
        assertFalse(call.sessionApi.localParticipant.audioTrack.enabled());
        assertEquals(android.view.View.INVISIBLE, call.localRenderer.getVisibility());
        assertEquals("Error connecting to https://backend.example/", ShadowToast.getTextOfLatestToast());
        assertTrue(call.isFinishing());
    }

    @Test
    public void hangingUpEndsTheCall() {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ChatSessionActivity.class)
                .putExtra("userId", "u1").putExtra("chatUserId", "u2");
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA", "android.permission.RECORD_AUDIO");
        ChatSessionActivity call = Robolectric.buildActivity(ChatSessionActivity.class, intent).setup().get();
        call.hangUpButton.performClick();
        assertTrue(call.isFinishing());
        assertTrue(call.closed);
    }
}
