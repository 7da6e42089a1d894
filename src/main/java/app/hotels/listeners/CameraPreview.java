package app.hotels.listeners;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.PreviewCallback;
import android.hardware.Camera.Size;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import crashlog.FileLogger;

import java.io.IOException;
import java.util.List;

/**
 * SurfaceView that opens the default camera when constructed and drives its preview from the
 * surface callbacks.
 */
public final class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
	
	public final AutoFocusCallback focusCallback;
	public final PreviewCallback  previewCallback;
	public final SurfaceHolder holder;
	public Camera camera;

	public CameraPreview(Context context, PreviewCallback previewCallback, AutoFocusCallback focusCallback) {
		super(context);
		// Null when opening fails. surfaceCreated then tries to open it again.
		camera = getCameraInstance();
		this.previewCallback = previewCallback;
		this.focusCallback = focusCallback;
		// Install a SurfaceHolder.Callback so we get notified when the
		// underlying surface is created and destroyed.
		holder = getHolder();
		holder.addCallback(this);
		// Push buffers are required for camera preview before API 11 and ignored on later
		// versions.
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}
	
	 /**
	  * Returns null instead of throwing; the failure is only logged.
	  */
	 public static Camera getCameraInstance(){
	        Camera camera = null;
	        try {
	            camera = Camera.open();

	        }
	        catch (Exception e){
	             // cannot get camera or does not exist
	        	FileLogger.logErrorWithThrowable("HotelInfoCameraPreview", "Exception was hidden now shown.", e);
	        }
	        return camera;
	    }
	 
	 public Camera getCamera() {
		 return camera;
	 }

	@Override
	public final void surfaceCreated(SurfaceHolder holder) {
		// The Surface has been created, tell the camera where to draw.
		if (camera == null) {
			camera = getCameraInstance();
		}
		if (camera == null) {
			return;
		}
		try {
			camera.setPreviewDisplay(holder);
		} catch (IOException exception) {
			// Released and nulled so surfaceChanged skips starting the preview.
			camera.release();
			camera = null;
			exception.getMessage();
		}
	}

	@Override
	public final void surfaceDestroyed(SurfaceHolder holder) {
		//Get desting camera.
		Camera destoyingCamera;
		// When no camera is held, a new instance is opened here only to be released.
		if (getCamera() != null) {
			destoyingCamera = getCamera();
		} else {
			destoyingCamera = getCameraInstance();
		}
		//Stop destroying camera Preview.
		if (destoyingCamera != null ) {
			// Each teardown step has its own try, so a failing step does not stop the later ones.
			// release() runs last.
			try {
				destoyingCamera.stopPreview();
			}
			catch (Exception e){
			}
			try {
	        destoyingCamera.setPreviewCallback(null);
			}
			catch (Exception e){
			}
			try {
	        destoyingCamera.release();
			}
			catch (Exception e){
			}
		}
		camera = null;
				
		
	}

	@Override
	public final void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		if (holder.getSurface() == null || camera == null) {
			// preview surface or camera does not exist
			return;
		}

		Camera.Parameters parameters = camera.getParameters();
		parameters.getSupportedPreviewSizes();
		List<Size> supportedPreviewSizes = camera.getParameters().getSupportedPreviewSizes();
		Size optimalSize = null;
		// Picks the largest supported size, by area, that fits the surface. For example, on a
		// 1080x1920 surface, 1280x720 is too wide and 640x480 is chosen.
		for (Size size : supportedPreviewSizes) {
			if (size.width <= width && size.height <= height) {
				if (optimalSize == null
						|| size.width * size.height > optimalSize.width
								* optimalSize.height) {
					optimalSize = size;
				}
			}
		}
		// If no size fits, optimalSize is null and the NullPointerException leaves the current
		// parameters in place.
		try {
			parameters.setPreviewSize(optimalSize.width, optimalSize.height);
			camera.setParameters(parameters);
		} catch(NullPointerException exception) {
			// ... Actually do nothing - we'll use the old camera parameters.
		}

		// start preview with new settings
		try {
			// The preview is always rotated 90 degrees, whatever the device orientation.
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(this.holder);
			camera.setPreviewCallback(this.previewCallback);
			camera.startPreview();
			camera.autoFocus(this.focusCallback);
		} catch (Exception exception) {
			exception.getMessage();
		}
		camera.startPreview();
	}

}
