/*
 * Routes permission results to one of several screens: kind picks the branch and target is the
 * object that made the request. Kind 0 serves audio capture from DialogClickListener4, 1 serves
 * startup, 2 chat, 3 the QR scanner's camera, 4 comment sharing, and 5 or any other value video
 * sharing. Each branch casts target to the type its kind expects, so a mismatched pair throws
 * ClassCastException. Cases that a callback does not handle go to the superclass.
 */
package com.cyrotia.audioguide.ui.activities;

import android.Manifest;
import android.widget.FrameLayout;

import app.hotels.listeners.CameraPreview;
import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.permission.PermissionRequestListener;
import com.cyrotia.audioguide.ui.activities.chat.CustomHolderMessagesActivity;
import com.cyrotia.audioguide.ui.activities.chat.PermissionOrSettingsClickListener;
import com.cyrotia.audioguide.ui.activities.hotels.CameraPermissionListener;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoQRScanActivity;
import com.cyrotia.audioguide.ui.activities.hotels.SlideShowCommentActivity;
import com.cyrotia.audioguide.ui.activities.hotels.SlideShowVideoHelpActivity;

import java.util.List;

/**
 * Permission request callbacks; {@code kind} selects the screen they act on.
 */
public final class ActivityPermissionListener extends PermissionRequestListener {

  public final int kind;
  public final Object target;

  public ActivityPermissionListener(Object target, int kind) {
    super();
    this.kind = kind;
    this.target = target;
  }

  @Override
  public final void onPermissionsGranted() {
    switch (kind)  {
      case 0: {
        DialogClickListener4 listener = (DialogClickListener4) target;
        // owner is the activity that showed the dialog, and data is the activity handed to
        // handleMediaCapture.
        AGActionBarActivity activity = (AGActionBarActivity) listener.owner;
        activity.handleMediaCapture("audio", (AGActionBarActivity) listener.data);
        return;
      }
      case 1: {
        StartupActivity startupActivity = (StartupActivity) target;
        // Startup runs the same steps whatever the result, so the app starts even without the
        // permissions.
        StartupActivity.initializeApp();
        startupActivity.onAppReady(startupActivity.savedState);
        return;
      }
      case 2: {
        CustomHolderMessagesActivity activity = ((PermissionOrSettingsClickListener) target).activity;
        activity.handlePermissionsGranted();
        return ;
      }
      case 3: {
        CameraPermissionListener listener = (CameraPermissionListener) target;
        HotelInfoQRScanActivity activity = listener.activity;
        // The preview is built only after camera access is granted, then attached to the layout's
        // placeholder frame.
        activity.cameraView = new CameraPreview(activity, activity.previewCallback, activity.clickListener);
        FrameLayout frameLayout = activity.findViewById(R.id.placeholder);
        frameLayout.addView(activity.cameraView);
        return ;
      }

      case 4: {
        int i = SlideShowCommentActivity.INITIAL_INDEX;
        SlideShowCommentActivity activity = (SlideShowCommentActivity) target;
        activity.shareCurrentComment();
        return ;
      }

      // Any kind outside 0 to 4 shares the video.
      default:
      case 5: {
        SlideShowVideoHelpActivity activity = (SlideShowVideoHelpActivity) target;
        activity.shareVideoFile();
      }

        return ;

    }



  }


  @Override
  public void onPermissionsDenied() {
    switch (kind) {
      case 0: {
        DialogClickListener4 listener = (DialogClickListener4) target;
        AGActionBarActivity.showToast(((AGActionBarActivity) listener.owner).getResources().getString(R.string.capture_permission_denied));
        // Clearing the flag lets a new capture start after the refusal.
        AGActionBarActivity.mediaCaptureInProgress = false;
        return ;
      }


      case 1: {
        StartupActivity startupActivity = (StartupActivity) target;
        StartupActivity.initializeApp();
        startupActivity.onAppReady(startupActivity.savedState);
        return ;
      }
      case 2: {

        // Chat takes no action on refusal and skips the superclass handler.
        return ;
      }


      case 3: {
        CameraPermissionListener listener = (CameraPermissionListener) target;
        // The scanner cannot work without the camera, so it closes.
        listener.activity.finish();
        return ;
      }

      default: {
        break;
      }
    }

    super.onPermissionsDenied();
  }

  @Override
  public void onPermissionsPartiallyGranted(List grantedPermissions, List deniedPermissions) {
    switch (kind) {
      case 1: {
        // Both branches run the startup steps, so a partial grant acts like a full one.
        if (grantedPermissions.contains(Manifest.permission.ACCESS_FINE_LOCATION)) {
          onPermissionsDenied();
        } else {
          onPermissionsGranted();
        }
        return ;
      }

      default: {
        break;
      }
    }

    super.onPermissionsPartiallyGranted(grantedPermissions, deniedPermissions);
  }

  private final void noOp() {}

}
