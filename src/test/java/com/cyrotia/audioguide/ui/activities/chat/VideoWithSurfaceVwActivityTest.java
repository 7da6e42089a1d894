/*
 * Robolectric tests of the video recorder opened from a chat room's attach menu. Fake cameras and
 * 480p recording profiles are registered through the shadows, and permissions are granted. Then
 * the room starts the recorder for a result and the recorder is built from that intent. The tests
 * check the recorder's settings and the clip handed back, stored and sent to the server, and a
 * stop that throws. They also cover the microphone allowed only after the screen was recreated.
 */
package com.cyrotia.audioguide.ui.activities.chat;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.ui.activities.StartupActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A clip recorded from the room's menu: the recorder screen records into the chat folder under the
 * name the room gave it, hands it back when stopped, and the room sends it to the other member as a video message.
 * The recorder here writes no bytes (no camera or encoder): the test writes the clip where it records.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoWithSurfaceVwActivityTest {
    @After
    public void leaveTheStartForTheNextTest() {
        // Each test starts the app again, so the flag is cleared afterwards.
        AGApplication.initialized = false;
    }

    /**
     * Registers, for one camera id, a facing, an orientation of 90 and a 480p recording profile,
     * so the recorder finds a camera and a profile for it.
     */
    private static void addCamera(int id, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = 90;
        ShadowCamera.addCameraInfo(id, info);
        ShadowCamcorderProfile.addProfile(id, CamcorderProfile.QUALITY_480P,
                ShadowCamcorderProfile.createProfile(0, CamcorderProfile.QUALITY_480P, 2, 2, 2000000, 30, 720, 480, 3, 96000, 44100, 1));
    }

    @Test
    public void aRecordedClipIsHandedBackAndSent() throws Exception {
        StartupActivity.initializeApp();
        ChatFixture chat = new ChatFixture();
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA", "android.permission.RECORD_AUDIO");
        CustomHolderMessagesActivity room = chat.openRoom().get();
        CustomHolderMessagesActivityTest.attach(room, R.string.chat_attach_record_video);
        // The room starts the recorder for a result; that intent names the clip through
        // justGeneratedRandomString.
        ShadowActivity.IntentForResult recording = shadowOf(room).getNextStartedActivityForResult();
        String name = recording.intent.getStringExtra("justGeneratedRandomString");

        ActivityController<VideoWithSurfaceVwActivity> recorderScreen = Robolectric.buildActivity(VideoWithSurfaceVwActivity.class, recording.intent).setup().visible();
        VideoWithSurfaceVwActivity recorder = recorderScreen.get();
        // The first click starts recording; the shadow recorder then reports the settings the
        // screen applied.
        recorder.recordButton.performClick();
        ShadowMediaRecorder shadow = shadowOf(recorder.mediaRecorder);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadow.getState());
        assertEquals(ChatMessagesActivity.CHAT_DIRECTORY + File.separator + name + ".mp4", shadow.getOutputPath());
        // The recording is capped at 60000 ms, one minute.
        assertEquals(60000, shadow.getMaxDuration());
        assertEquals(MediaRecorder.VideoSource.CAMERA, shadow.getVideoSource());

        // Written before the second click, so the file exists at the recorder's output path when
        // it is handed back.
        java.nio.file.Files.write(new File(shadow.getOutputPath()).toPath(), "a clip".getBytes());
        recorder.recordButton.performClick();
        assertTrue(recorder.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(recorder).getResultCode());
        // Robolectric does not pass results between activities: the recorder's result intent is
        // delivered to the room by hand.
        shadowOf(room).receiveResult(recording.intent, Activity.RESULT_OK, shadowOf(recorder).getResultIntent());
        // The chat entry's id is the generated name, and its content is that name plus ".mp4".
        ChatEntry sent = chat.db.getChatEntryById(name);
        assertEquals("VIDEO", sent.type);
        assertEquals(name + ".mp4", sent.content);
        assertTrue(CustomHolderMessagesActivityTest.shown(room), room.loadedIds.contains(name));
        // the clip reaches the other member through the chat server
        org.json.JSONArray onServer = new org.json.JSONArray();
        // Polls up to 20 seconds, running the main looper, until the other member's inbox holds
        // the clip.
        for (int i = 0; i < 400 && onServer.length() == 0; i++) {
            Thread.sleep(50);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            onServer = CustomHolderMessagesActivityTest.serverMessages(chat.other.id);
        }
        assertEquals(name, onServer.getJSONObject(0).getString("id"));

        // tapping my clip's bubble plays it from here in the slide show
        room.messagesList.findViewById(R.id.bubble2).performClick();
        // The sender's own clip plays from the path it was recorded to.
        assertEquals(shadow.getOutputPath(), shadowOf(room).getNextStartedActivity().getStringExtra("videoUrl"));
    }

    @Test
    public void aPhoneWithOnlyABackCameraRecords() throws Exception {
        VideoWithSurfaceVwActivity recorder = recorderOfAPhoneWithOnlyABackCamera();
        recorder.recordButton.performClick();
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder.mediaRecorder).getState());
    }

    /** The recorder opened from a chat room's attach menu on a phone whose one camera faces back. */
    private static VideoWithSurfaceVwActivity recorderOfAPhoneWithOnlyABackCamera() throws Exception {
        StartupActivity.initializeApp();
        ChatFixture chat = new ChatFixture();
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA", "android.permission.RECORD_AUDIO");
        CustomHolderMessagesActivity room = chat.openRoom().get();
        CustomHolderMessagesActivityTest.attach(room, R.string.chat_attach_record_video);
        return Robolectric.buildActivity(VideoWithSurfaceVwActivity.class,
                shadowOf(room).getNextStartedActivityForResult().intent).setup().visible().get();
    }

    /** A device's recorder that fails to stop a clip holding no data yet, as when STOP follows REC at once. */
    @Implements(MediaRecorder.class)
    public static class ShadowRecorderStoppedAtOnce extends ShadowMediaRecorder {
        @Implementation
        protected void stop() {
            throw new RuntimeException("stop failed.");
        }
    }

    @Test
    @Config(shadows = ShadowRecorderStoppedAtOnce.class)
    public void aClipStoppedAtOnceEndsTheScreenWithANotice() throws Exception {
        // The second click follows the first at once, so stop throws: the screen finishes with
        // RESULT_CANCELED and a "saving failed" toast.
        VideoWithSurfaceVwActivity recorder = recorderOfAPhoneWithOnlyABackCamera();
        recorder.recordButton.performClick();
        recorder.recordButton.performClick();
        assertTrue(recorder.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(recorder).getResultCode());
        assertEquals(recorder.getString(R.string.saving_failed), ShadowToast.getTextOfLatestToast());
    }

    /** The microphone is allowed after the phone turned: the turned screen lets go of the camera it opened and records. */
    @Test
    public void theMicrophoneAllowedAfterTurningThePhoneRecordsWithTheCameraReopened() throws Exception {
        StartupActivity.initializeApp();
        ChatFixture chat = new ChatFixture();
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        // Only the camera is granted, so the first record click has to ask for the microphone.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA");
        CustomHolderMessagesActivity room = chat.openRoom().get();
        CustomHolderMessagesActivityTest.attach(room, R.string.chat_attach_record_video);
        ActivityController<VideoWithSurfaceVwActivity> recorderScreen = Robolectric.buildActivity(VideoWithSurfaceVwActivity.class,
                shadowOf(room).getNextStartedActivityForResult().intent).setup().visible();
        recorderScreen.get().recordButton.performClick();
        // The request uses code 10, the code the result below is delivered with.
        assertEquals(10, shadowOf(recorderScreen.get()).getLastRequestedPermission().requestCode);

        // Recreating the activity stands for turning the phone; the camera is read from the new
        // instance.
        VideoWithSurfaceVwActivity turned = recorderScreen.recreate().get();
        Camera opened = turned.camera;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.RECORD_AUDIO");
        // The grant is passed to the recreated screen directly. Its camera must be released and
        // recording must have started.
        turned.onRequestPermissionsResult(10, new String[]{"android.permission.RECORD_AUDIO"}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(shadowOf(opened).isReleased());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(turned.mediaRecorder).getState());
    }
}
