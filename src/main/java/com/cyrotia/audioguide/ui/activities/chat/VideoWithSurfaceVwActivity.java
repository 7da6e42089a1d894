/*
 * Records a chat video from the back camera into the chat directory, capped at 60 seconds.
 * onCreate opens the camera, sets its display orientation and adds a live preview, and a
 * ClickRouter handles the record button. Recording starts once the result for request 10 arrives
 * granted. prepareMediaRecorder2 then reopens and configures the camera and recorder, the start
 * time is taken, and the timer task is posted on the handler. When the recorder reaches its
 * maximum duration, onInfo stops and releases it and finishes with the duration as result. onPause
 * releases the recorder and camera whenever the activity leaves the foreground.
 */
package com.cyrotia.audioguide.ui.activities.chat;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Surface;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.cyrotia.audioguide.R;

import java.io.File;
import java.io.IOException;

import app.tasks2.DispatchRunnable;
import app.adapters.ClickRouter;

public class VideoWithSurfaceVwActivity extends Activity implements MediaRecorder.OnInfoListener {

    /**
     * Last rotation applied to the camera display, in degrees. prepareMediaRecorder2 reuses it as
     * the recording's orientation hint.
     */
    public static int                 displayOrientation;
    public        TextView            timerText;
    public final  DispatchRunnable    timerTask           = new DispatchRunnable(this, 19);
    public final  ClickRouter         recordClickListener = new ClickRouter(this, 16);
    public        int                 cameraIndex         = 0;
    public        Button              recordButton;

    public ZoomControls zoomControls;
    public Camera       camera;

    public       CameraPreviewView          cameraPreview;
    public       VideoWithSurfaceVwActivity activity;
    public       boolean                    recording;
    /**
     * Created in the constructor, so it posts to the looper of the thread that built the activity.
     */
    public final Handler                    handler;
    /**
     * startTime comes from SystemClock.uptimeMillis when recording starts. onInfo adds
     * segmentMillis into elapsedMillis when recording ends.
     */
    public       long                       startTime        = 0L;
    public       long                       segmentMillis    = 0L;
    public       long                       elapsedMillis    = 0L;
    public       long                       recordedDuration = 0L;
    public       MediaRecorder              mediaRecorder;
    public       String                     fileName;

    public VideoWithSurfaceVwActivity() {
        this.handler = new Handler();
    }

    /**
     * Turns the screen rotation into degrees and combines it with the camera's mounting angle. The
     * result is applied to the camera preview and stored in displayOrientation.
     */
    public static void setCameraDisplayOrientation(final VideoWithSurfaceVwActivity activity, final int cameraId, final Camera camera) {
        int degrees = 0;
        final Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        final int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        switch (rotation) {
            // Any rotation value other than the four constants leaves degrees at 0.
            default: {
                break;
            }
            case Surface.ROTATION_0: {
                degrees = 0;
                break;
            }
            case Surface.ROTATION_90: {
                degrees = 90;
                break;
            }
            case Surface.ROTATION_180: {
                degrees = 180;
                break;
            }
            case Surface.ROTATION_270: {
                degrees = 270;
                break;
            }
        }
        int degrees2;
        // A back camera mounted at 90 on a screen at ROTATION_90 gives (90 − 90 + 360) % 360 = 0.
        // A front camera mounted at 270 on a screen at ROTATION_0 gives (360 − 270) % 360 = 90.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // front camera: compensate for the mirror
            degrees2 = (360 - (info.orientation + degrees) % 360) % 360;
        } else {
            degrees2 = (info.orientation - degrees + 360) % 360;
        }
        camera.setDisplayOrientation(degrees2);
        displayOrientation = degrees2;
    }

    public final boolean prepareMediaRecorder2() {
        // A camera left open, such as the one from onCreate, is released first so Camera.open
        // below can take it again.
        if (camera != null) {
            camera.release();
        }
        camera = null;
        try {
            camera = Camera.open();
        } catch (final Exception ignored) {
        }
        // The first back-facing camera found, the one Camera.open() opens, supplies the info for
        // the rotation; the search stops there.
        final int numberOfCameras = Camera.getNumberOfCameras();
        // Stays -1 when no back-facing camera exists.
        int cameraIndex = -1;
        int i = 0;
        while (i < numberOfCameras) {
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                cameraIndex = i;
                break;
            } else {
                ++i;
            }
        }

        VideoWithSurfaceVwActivity.setCameraDisplayOrientation(this, cameraIndex, camera);

        // The calls below follow the order MediaRecorder needs. The camera is handed over
        // unlocked, sources are set before the profile, and every setting is made before prepare.
        mediaRecorder = new MediaRecorder();
        // Step 1: Unlock and set camera to MediaRecorder
        camera.stopPreview();
        camera.unlock();
        mediaRecorder.setCamera(camera);
        // Step 2: Set sources
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

        // Step 3: Set a CamcorderProfile
        mediaRecorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_480P));
        // The clip goes to the chat directory, named after the string the caller passed in, with
        // an .mp4 extension.
        mediaRecorder.setOutputFile(ChatMessagesActivity.CHAT_DIRECTORY + File.separator + this.fileName + ".mp4");
        // 60000 ms caps the clip at one minute; reaching the cap triggers onInfo below.
        mediaRecorder.setMaxDuration(60000);
        mediaRecorder.setOnInfoListener(this);
        // Set after the profile, these replace its bit rate with 1048576 bits per second and its
        // frame size with 1280 by 720.
        mediaRecorder.setVideoEncodingBitRate(1048576);
        mediaRecorder.setVideoSize(1280, 720);
        // The recorder draws onto the same surface as the on-screen preview view.
        mediaRecorder.setPreviewDisplay(cameraPreview.getHolder().getSurface());
        mediaRecorder.setOrientationHint(displayOrientation);
        try {
            // Step 6: Prepare configured MediaRecorder
            mediaRecorder.prepare();
        } catch (final IllegalStateException e) {
            // On a failed prepare the recorder is released, which relocks the camera, and false
            // tells the caller to give up.
            releaseMediaRecorder();
            return false;
        } catch (final IOException e) {
            releaseMediaRecorder();
            return false;
        }
        return true;
    }

    /**
     * Releases the recorder and relocks the camera so this process can use it again. The field is
     * cleared afterwards, so a later call does nothing.
     */
    public final void releaseMediaRecorder() {
        if (this.mediaRecorder != null) {
            // reset returns the recorder to its idle state before release frees it.
            this.mediaRecorder.reset();
            this.mediaRecorder.release();
            this.mediaRecorder = null;
            this.camera.lock();
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activity = this;
        this.recording = false;

        setContentView(R.layout.activity_camera_video);

        timerText = findViewById(R.id.my_timer);

        final Intent intent = this.getIntent();
        final Bundle extras = intent.getExtras();
        // The caller passes the output file name under this extra.
        if (extras != null) {
            this.fileName = extras.getString("justGeneratedRandomString");
        }
        this.camera = null;
        try {
            this.camera = Camera.open();
        } catch (final Exception ignored) {
        }
        // Without a camera there is nothing to preview or record, so the screen closes at once.
        if (camera == null) {
            Toast.makeText(VideoWithSurfaceVwActivity.this, "Fail to get Camera", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        final int numberOfCameras = Camera.getNumberOfCameras();
        int cameraIndex = -1;
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                cameraIndex = i;
                break;
            }
        }
        VideoWithSurfaceVwActivity.setCameraDisplayOrientation(this, cameraIndex, camera);
        // The preview view is given this activity and the opened camera.
        cameraPreview = new CameraPreviewView(this, this, camera, this);

        final FrameLayout preview = findViewById(R.id.camera_preview);
        preview.addView(cameraPreview);

        // Add a listener to the Capture button
        recordButton = findViewById(R.id.recordButtonVideo);
        recordButton.setOnClickListener(recordClickListener);

        zoomControls = findViewById(R.id.zoomControls);
    }

    @Override
    public void onPointerCaptureChanged(final boolean hasCapture) {

    }

    @Override
    public void onPause() {
        super.onPause();
        // The recorder goes first because releasing it relocks the camera. The camera is then
        // released and cleared, so a later prepare opens it afresh.
        releaseMediaRecorder(); // if you are using MediaRecorder, release it first
        if (null != camera) {
            this.camera.release(); // release the camera immediately on pause event
            camera = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request 10 is handled. Recording starts only when the first permission in the
        // result was granted, and a denial closes the screen without setting a result.
        if (requestCode == 10) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (!this.prepareMediaRecorder2()) {
                    Toast.makeText(VideoWithSurfaceVwActivity.this, "Fail in prepareMediaRecorder()!\n - Ended -", Toast.LENGTH_LONG).show();
                    this.finish();
                    return;
                }
                // The recorder is running before the flag, button text and start time change. The
                // timer task is posted with no delay, so it first runs right away.
                mediaRecorder.start();
                recording = true;
                recordButton.setText("STOP");
                startTime = SystemClock.uptimeMillis();
                this.handler.postDelayed(this.timerTask, 0L);
            } else {
                this.finish();
            }
        }
    }

    @Override
    public void onInfo(final MediaRecorder mr, final int what, final int extra) {
        // Only the maximum-duration notice is handled. The recorder is stopped before
        // releaseMediaRecorder resets and frees it.
        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
            mr.stop();
            releaseMediaRecorder();
            recordButton.setText("REC");
            recording = false;

            // Add the current segment to the total elapsed time
            elapsedMillis += segmentMillis;

            // Remove the timer task from the handler
            this.handler.removeCallbacks(this.timerTask);
            // The caller receives RESULT_OK with recordedDuration under "duration".
            final Intent intent = new Intent();
            intent.putExtra("duration", this.recordedDuration);
            this.setResult(RESULT_OK, intent);
            finish();
        }
    }
}
