/*
 * Shows a live camera preview and captures one JPEG at the widest picture size the camera
 * supports. It returns the launching intent with a "filename" extra that holds the path of the
 * EXTRA_OUTPUT uri. onCreate builds the toolbar, the orientation listener and the CameraPreview,
 * and reads the output uri. onTakePicture sets the camera parameters and passes the capture to
 * jpegCallback. onBackPressed, which onCancelPicture also reaches, releases the camera and sets
 * the result. The listener is enabled in onCreate and onResume, disabled in onPause, and dropped
 * on back press.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.app.Activity;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import app.hotels.listeners.CameraPreview;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.RouteOrientationListener;

import java.util.List;

public class HotelInfoTakePhotoActivity extends AGActionBarActivity {

    public static final int DEFAULT_ORIENTATION;
    public Uri outputUri;
    public RouteOrientationListener orientationListener;
    public FloatingActionButton shutterButton;
    public FloatingActionButton cancelButton;

    public Handler handler;
    public CameraPreview cameraPreview;
    public int orientation;
    /**
     * Guards onCancelPicture. It starts false, so cancelling does nothing until it is set true.
     */
    public boolean cancelEnabled = false;
    /**
     * While true, onTakePicture returns right after hiding the buttons, without touching the
     * camera.
     */
    public boolean takingPicture = false;
    /**
     * Cleared at the start of onBackPressed, before the camera is stopped and released.
     */
    public boolean active = true;
    public final HotelRunnableTask actionListener = new HotelRunnableTask(this, 4);

    /**
     * previewCallback and errorCallback go to CameraPreview in onCreate. jpegCallback is handed
     * the captured JPEG in onTakePicture.
     */
    public final PreviewFrameCallback previewCallback = new PreviewFrameCallback(1);
    public final PhotoSaveCallback jpegCallback = new PhotoSaveCallback(this, 1);
    public final AutoFocusRestartCallback errorCallback = new AutoFocusRestartCallback(this, 2);
    public final HotelInfoTakePhotoActivity activity = this;

    static {
        DEFAULT_ORIENTATION = 0;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_hotel_take_photo_activity);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.app_ic_back);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(true);

        // Display.getOrientation returns the display rotation (0 to 3), not an angle, so the value
        // always falls below 45 in updateOrientation. Rotation 0 sets orientation to 3, and any
        // other rotation sets it to 1.
        int orientation = getWindowManager().getDefaultDisplay().getOrientation();
        updateOrientation(orientation);
        // The listener is created only once. onBackPressed later sets it to null, so onResume and
        // onPause skip it after that.
        if (null == orientationListener) {
            orientationListener = new RouteOrientationListener(this, activity, 1);
        }
        // On devices where orientation can't be detected, the listener stays disabled and
        // orientation keeps the value set just above.
        if (orientationListener.canDetectOrientation()) {
            orientationListener.enable();
        }

        // This button shares onCancelPicture, so it is also ignored until cancelEnabled is true.
        findViewById(R.id.button_cancel_authorization).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancelPicture(v);
            }
        });

        handler = new Handler();
        // The preview gets both callbacks and is then added to the preview frame. onTakePicture
        // and onBackPressed later ask it for its Camera.
        cameraPreview = new CameraPreview(this, previewCallback, errorCallback);


        ((FrameLayout)findViewById(R.id.preview)).addView(cameraPreview);

        Animation anim = AnimationUtils.loadAnimation(this, R.anim.app_pop_enter);
        // The pop-in animation runs only on the shutter button. Its listener is built with this
        // activity and mode 2.
        anim.setAnimationListener(new CameraAnimationListener(this, 2));
        shutterButton = (FloatingActionButton)findViewById(R.id.shutter_button);
        cancelButton = (FloatingActionButton)findViewById(R.id.cancel_button);

        shutterButton.startAnimation(anim);

        LinearLayout photoControls  = (LinearLayout)findViewById(R.id.photo_controls);

        Bundle b = getIntent().getExtras();
        if (b != null) {
            // Without an EXTRA_OUTPUT extra, outputUri stays null, and setFileResult reads it when
            // the user goes back.
            outputUri = b.getParcelable(MediaStore.EXTRA_OUTPUT);
        }
    }

    /**
     * OnClick handler for shutter button
     *
     * @param v The view clicked
     */
    public void onTakePicture(View v) {
        // The buttons are hidden before the takingPicture check, so a repeated tap still leaves
        // them hidden.
        shutterButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
        if (takingPicture) {
            return;
        }
        System.gc();
        // Falls back to CameraPreview.getCameraInstance when the preview holds no camera.
        Camera stdCam = cameraPreview.getCamera()!= null?
                cameraPreview.getCamera() :
                CameraPreview.getCameraInstance();

        // Both preview callbacks are removed, so no preview frame reaches previewCallback while
        // the still picture is taken.
        stdCam.setPreviewCallback(null);
        stdCam.setOneShotPreviewCallback(null);

        Parameters params = stdCam.getParameters();
        params.setWhiteBalance(Parameters.WHITE_BALANCE_AUTO);
        params.setExposureCompensation(0);
        params.setPictureFormat(ImageFormat.JPEG);
        params.setJpegQuality(100);
        // Camera.Parameters.setRotation asks for the JPEG to be rotated, or tagged in EXIF, 90
        // degrees clockwise from the sensor. The value is fixed and does not depend on the
        // orientation field.
        params.setRotation(90);
        List<Size> sizes = params.getSupportedPictureSizes();
        // Requires at least one reported size. The loop keeps the first size with the largest
        // width: widths 640, 1920 and 1280 give 1920, and between two equal widths the earlier one
        // wins.
        Size size = sizes.get(0);
        for (int i=0; i<sizes.size(); i++)
        {
            if (sizes.get(i).width > size.width)
                size = sizes.get(i);
        }
        params.setPictureSize(size.width, size.height);
        stdCam.setParameters(params);
        // Only the JPEG callback is supplied. The shutter, raw and postview callbacks are null.
        stdCam.takePicture(null, null, null, jpegCallback);
    }

    public void onCancelPicture(View v) {
        if (cancelEnabled) {
            onBackPressed();
        }
    }

    @Override
    public final void onBackPressed() {
        active = false;
        Camera stdCam = cameraPreview.getCamera()!= null?
                cameraPreview.getCamera() :
                CameraPreview.getCameraInstance();

        // The callback is removed before stopPreview and release, so no frame is delivered for a
        // camera that is being released.
        stdCam.setPreviewCallback(null);
        stdCam.stopPreview();
        stdCam.release();

        Intent bundleIntent = new Intent();
        // Always reports RESULT_OK, whether or not a picture was taken.
        setFileResult();
        if (null != orientationListener) {
            orientationListener.disable();
            orientationListener = null;
        }
        super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPause. Once onBackPressed has nulled the listener, both methods skip it.
        if (null != orientationListener && orientationListener.canDetectOrientation()) {
            orientationListener.enable();
        }
    }

    @Override
    protected void onPause() {
        if (null != orientationListener) {
            orientationListener.disable();
        }
        super.onPause();
    }

    /**
     * Returns the launching intent itself as the result. The caller gets back its own extras plus
     * "filename", which is the path part of outputUri.
     */
    public final void setFileResult() {
        Intent filenameIntent = getIntent();
        filenameIntent.putExtra("filename", outputUri.getPath());

        setResult(Activity.RESULT_OK, filenameIntent);
    }

    // Maps the sensor angle (degrees) to a quarter, depending on the display rotation
    public final void updateOrientation(int orientaion) {
        if (null == activity) {
            return;
        }
        Display display = activity.getWindowManager().getDefaultDisplay();
        int rotation = display.getRotation();
        if (rotation == Surface.ROTATION_0) {
            // An angle of exactly 45 passes this test but none of the inner ones, so orientation
            // keeps its previous value.
            if(orientaion < 315 && orientaion >= 45)
            {
                // With the display at ROTATION_0, 225 up to 315 gives 2, 135 up to 225 gives 4,
                // above 45 up to 135 gives 1, and anything below 45 or from 315 gives 3. For
                // example, 180 gives 4.
                if(orientaion < 315 && orientaion >= 225)
                {
                    if(orientation !=2)
                    { orientation = 2; }
                }
                else if(orientaion < 225 && orientaion >= 135)
                {
                    if(orientation !=4)
                    { orientation = 4; }
                }
                else if(orientaion < 135 && orientaion > 45)
                {
                    if(orientation !=1)
                    { orientation = 1; }
                }
            }
            else
            {
                if(orientation !=3)
                { orientation = 3; }
            }
        } else {
            // In any other display rotation the codes shift. 225 up to 315 gives 3, 135 up to 225
            // gives 2, above 45 up to 135 gives 4, and below 45 or from 315 gives 1. For example,
            // 300 gives 3.
            if(orientaion < 315 && orientaion >= 45)
            {
                if(orientaion < 315 && orientaion >= 225)
                {
                    if(orientation !=3)
                    { orientation = 3; }
                }
                else if(orientaion < 225 && orientaion >= 135)
                {
                    if(orientation !=2)
                    { orientation = 2; }
                }
                else if(orientaion < 135 && orientaion > 45)
                {
                    if(orientation !=4)
                    { orientation = 4; }
                }
            }
            else if(orientation !=1)
            { orientation = 1; }
        }
    }
}
