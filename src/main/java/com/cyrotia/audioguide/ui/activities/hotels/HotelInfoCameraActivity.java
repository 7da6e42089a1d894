/*
 * Runs a portrait camera screen that takes a single photo. onCreate sets up the toolbar, adds a
 * CameraPreview wired to the preview and error callbacks, fades in the shutter button and reads an
 * optional SpecialOffer from the intent. onTakePicture hides both buttons, detaches the frame
 * callbacks and asks the camera for a JPEG delivered to jpegCallback. releaseCamera stops and
 * frees the camera and runs before the back navigation. The flags pictureTaken, cancelEnabled and
 * cameraActive gate what the taps and the camera teardown do.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.hotels.listeners.CameraPreview;
import app.adapters.ClickRouter;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.SpecialOffer;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import app.tasks2.DispatchRunnable;

public class HotelInfoCameraActivity extends AGActionBarActivity {
    /**
     * Passed as the second argument to CameraAnimationListener for the shutter fade-in; the
     * overlay animation passes 1 instead.
     */
    public static final int noFlags = 0;
    public CameraPreview cameraPreview;
    public FloatingActionButton shutterButton;
    public FloatingActionButton cancelButton;
    public TextView statusText;
    public TextView resultText;
    public ImageView resultImage;
    public ImageView previewImage;
    public LinearLayout resultLayout;
    public SpecialOffer specialOffer;
    public Animation overlayAnimation;
    /**
     * While false, taps on the cancel button in onCancelPicture do nothing.
     */
    public boolean cancelEnabled = false;
    /**
     * Once true, onTakePicture returns before touching the camera.
     */
    public boolean pictureTaken = false;
    public boolean cameraActive = true;
    public Handler handler;
    public final DispatchRunnable uiRunnable = new DispatchRunnable(this, 22);

    @Override
    public final void onBackPressed() {
        // The camera is freed before the activity is popped.
        releaseCamera();
        super.onBackPressed();
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contest_camera);
        final Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setTitle(getString(R.string.photo_contests));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.camera_back);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(true);
        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        findViewById(R.id.btn_cancel_1).setOnClickListener(new ClickRouter(this, 17));

        // Create the camera preview
        handler = new Handler();
        // The callback fields are initialized when the activity is constructed, so they are not
        // null when passed in here.
        cameraPreview = new CameraPreview(this, previewCallback, errorCallback);
        final FrameLayout preview = (FrameLayout) findViewById(R.id.camera_preview);
        preview.addView(cameraPreview);

        // Fade in shutter button
        Animation fadeInShutter = AnimationUtils.loadAnimation(this, R.anim.abc_fade_in);
        fadeInShutter.setAnimationListener(new CameraAnimationListener(this, noFlags));

        shutterButton = (FloatingActionButton) findViewById(R.id.btn_shutter);
        cancelButton = (FloatingActionButton) findViewById(R.id.btn_cancel_2);

        shutterButton.startAnimation(fadeInShutter);

        statusText = (TextView) findViewById(R.id.status_text);
        resultText = (TextView) findViewById(R.id.result_txt);
        resultImage = (ImageView) findViewById(R.id.result_img);
        previewImage = (ImageView) findViewById(R.id.preview_img);
        resultLayout = (LinearLayout) findViewById(R.id.contest_result);

        overlayAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in_from_bg);
        overlayAnimation.setAnimationListener(new CameraAnimationListener(this, 1));

        // Extract extra info from intent
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // specialOffer stays null when the intent carries no extras.
            specialOffer = (SpecialOffer) extras.getParcelable("specialOffer");
        }

    }



    /* JPEG picture callback */
    public final PhotoSaveCallback jpegCallback = new PhotoSaveCallback(this, 0);

    /**
     * Sets cameraActive to false first. It takes the preview's camera, or else
     * CameraPreview.getCameraInstance(). Clearing the preview callback before stopPreview and
     * release means no frame is delivered to previewCallback afterwards.
     */
    public final void releaseCamera() {
        cameraActive = false;
        Camera deviceCamera;
        if(cameraPreview.getCamera() != null)
            deviceCamera = cameraPreview.getCamera();
        else
            deviceCamera = CameraPreview.getCameraInstance();
        deviceCamera.setPreviewCallback(null);
        deviceCamera.stopPreview();
        deviceCamera.release();
    }

    /* Camera error callback */
    public final AutoFocusRestartCallback errorCallback = new AutoFocusRestartCallback(this, 0);

    /* Camera frame preview callback */
    public final PreviewFrameCallback previewCallback = new PreviewFrameCallback(0);

    public final void showResultViews () {
        // Update UI
        statusText.setVisibility(View.GONE);
        // The result image is always set to the unchecked checkbox drawable here.
        resultImage.setImageResource(R.drawable.unchecked_checkbox);
        resultText.setVisibility(View.VISIBLE);
        previewImage.setVisibility(View.VISIBLE);
    }


    /**
     * Triggered when user has saved the picture and wants to return back
     */
    public void onCancelPicture(final View v) {
        // Goes back through onBackPressed, so the camera is released as well.
        if(cancelEnabled) {
            onBackPressed();
        }
    }

    /**
     * Triggered when user taps the shutter button to take a picture
     */
    public void onTakePicture(final View view) {
        // Hide shutter and cancel
        shutterButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);


        // Only allow taking picture once
        if (pictureTaken) {
            return;
        }

        Camera deviceCamera;

        // A garbage collection hint before the JPEG buffer is allocated.
        System.gc();

        if(cameraPreview.getCamera() != null)
            deviceCamera = cameraPreview.getCamera();
        else
            deviceCamera = CameraPreview.getCameraInstance();

        // Both the repeating and the one-shot preview callbacks are cleared so no frames arrive
        // during capture.
        deviceCamera.setPreviewCallback(null);
        deviceCamera.setOneShotPreviewCallback(null);


        // The shutter and raw callbacks are null, so only the JPEG result reaches jpegCallback.
        deviceCamera.takePicture(null, null, jpegCallback);
    }
}
