/*
 * Shows a Camera preview on a surface and, each time the surface changes, restarts the preview
 * with orientation, zoom controls and focus mode set up. The constructor registers the view as its
 * own holder callback. Android then calls surfaceCreated to bind and start the preview, and
 * surfaceChanged later stops, reconfigures and restarts it. Zoom-in clicks go to a ChatClickAction
 * that reads this view's activity and camera fields. Both zoom listeners share one Parameters
 * instance.
 */
package com.cyrotia.audioguide.ui.activities.chat;

import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import app.hotels.adapters.ClickHandler;
import crashlog.FileLogger;

import java.io.IOException;
import java.util.List;

public final class CameraPreviewView extends SurfaceView implements SurfaceHolder.Callback {
    public final VideoWithSurfaceVwActivity activity;
    public final Camera camera;
    public final VideoWithSurfaceVwActivity mainActivity;
    public final SurfaceHolder surfaceHolder;

    /**
     * The second argument is only the Context for the superclass. The activity argument supplies
     * the zoom controls and recording state, and mainActivity is used for the orientation call.
     */
    public CameraPreviewView(VideoWithSurfaceVwActivity activity, VideoWithSurfaceVwActivity context, Camera camera, VideoWithSurfaceVwActivity mainActivity) {
        super(context);
        this.activity = activity;
        this.camera = camera;
        this.mainActivity = mainActivity;
        this.surfaceHolder = this.getHolder();
        this.surfaceHolder.addCallback(this);
    }

    @Override  // android.view.SurfaceHolder$Callback
    public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (this.surfaceHolder.getSurface() == null) {
            return;
        }

        // Stopping first lets the preview be rebound and reconfigured. Any exception here is
        // ignored, so the restart below still runs.
        try {
            this.camera.stopPreview();
        } catch (Exception e) {
        }

        try {
            VideoWithSurfaceVwActivity.setCameraDisplayOrientation(this.mainActivity, 0, this.camera);
            this.camera.setPreviewDisplay(this.surfaceHolder);
            // A failure while configuring or starting hides the zoom controls. A failure in the
            // orientation or display binding above is only logged and leaves the controls as they
            // were.
            try {
                Camera.Parameters parameters = this.camera.getParameters();
                if (parameters.isZoomSupported()) {
                    int maxZoom = parameters.getMaxZoom();
                    this.activity.zoomControls.setIsZoomInEnabled(true);
                    this.activity.zoomControls.setIsZoomOutEnabled(true);
                    this.activity.zoomControls.setOnZoomInClickListener(new ChatClickAction(this, maxZoom, parameters, 0));
                    this.activity.zoomControls.setOnZoomOutClickListener(new ClickHandler(9, this, parameters));
                } else {
                    this.activity.zoomControls.setVisibility(View.GONE);
                }

                // Continuous video focus is preferred, then auto. If neither is supported, the
                // current focus mode is kept.
                List<String> focusModes = parameters.getSupportedFocusModes();
                if (focusModes.contains("continuous-video")) {
                    parameters.setFocusMode("continuous-video");
                } else if (focusModes.contains("auto")) {
                    parameters.setFocusMode("auto");
                }

                this.camera.setParameters(parameters);
                this.camera.startPreview();
            } catch (Exception e) {
                FileLogger.logErrorWithThrowable("VideoWithSurfaceVwActivity", "Exception!!!", e);
                this.activity.zoomControls.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            FileLogger.logErrorWithThrowable("VideoWithSurfaceVwActivity", "Exception!!!", e);
        }
    }

    @Override  // android.view.SurfaceHolder$Callback
    public final void surfaceCreated(SurfaceHolder holder) {
        try {
            this.camera.setPreviewDisplay(holder);
            this.camera.startPreview();
        } catch (IOException e) {
        }
    }

    @Override  // android.view.SurfaceHolder$Callback
    public final void surfaceDestroyed(SurfaceHolder holder) {
    }
}
