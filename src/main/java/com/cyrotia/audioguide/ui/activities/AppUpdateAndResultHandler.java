/*
 * Handles callbacks for AGActionBarActivity: media capture results, a location check before a
 * pending capture, and the success or failure of an in-app update check, while dispatchEvent turns
 * named data-change events into numbered AGActionBarTask runs on the UI thread. Capture state
 * lives in static fields of AGActionBarActivity (photoUri, videoUri, mediaCaptureInProgress), and
 * the photo and video branches clear it in finally whatever the outcome. The update path shares a
 * "newVersionCode" preference: when no store flow starts, a stored code larger than the installed
 * versionCode shows the update dialog and the code is cleared, and when none is stored a
 * background AGActionBarTask runs instead. updateFlowState records which store flow started (1 or
 * 2) and is reset to 0 when starting fails.
 */
package com.cyrotia.audioguide.ui.activities;

import android.app.Activity;
import android.net.Uri;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.goterl.lazysodium.LazySodiumAndroid;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.couch.data.Comment;
import com.cyrotia.audioguide.services.PictureTakenReceiver;
import com.cyrotia.audioguide.services.VideoTakenReceiver;

import location2.LocationTracker;
import crashlog.FileLogger;
import app.monitor.AppState;
import app.prefs.PreferenceStore;

/**
 * One object serves as the update-info success and failure listener and as the activity result
 * callback. In onActivityResult, mode 3 handles a photo capture result, mode 4 a video capture result, and
 * any other mode decides whether to capture.
 */
public final class AppUpdateAndResultHandler implements OnSuccessListener, OnFailureListener, ActivityResultCallback {
    
    /**
     * Supplies the capture fields, permissions, dialogs, preferences context and update manager
     * that every callback here uses.
     */
    public final AGActionBarActivity activity;
    /**
     * Fixed at construction and read only by onActivityResult: 3 is the photo branch, 4 the video
     * branch, and any other value the location check; the update listeners and dispatchEvent
     * ignore it.
     */
    public final int mode;    
    
    public AppUpdateAndResultHandler(AGActionBarActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }
    
    @Override
    public void onActivityResult(Object _activityResult) {
        // Each branch casts the argument to ActivityResult outside its try block, so a result of
        // another type throws ClassCastException out of this method.
        switch(this.mode) {
            case 3: {
                ActivityResult result = (ActivityResult) _activityResult;
                LazySodiumAndroid sodium = AGActionBarActivity.sodium;
                try {
                    // Any code but RESULT_OK records an "error" comment, and the toast is skipped
                    // only for RESULT_CANCELED.
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        // photoUri is a static field read here; null means there is no target
                        // file, which is reported as an error comment plus a toast.
                        Uri uri = AGActionBarActivity.photoUri;
                        if (uri == null) {
                            Comment comment = new Comment();
                            comment.setId("error");
                            AppData.getInstance().setJustMadeComment(comment);
                            AGActionBarActivity.showToast(activity.getString(2131887245));
                        } else {
                            try {
                                // Observers registered on the URI are notified before
                                // PictureTakenReceiver handles it; a failure in either step
                                // records an error comment and uses a different string resource
                                // than the null-URI case.
                                activity.getContentResolver().notifyChange(uri, null);
                                new PictureTakenReceiver();
                                PictureTakenReceiver.onPictureTaken(uri);
                            } catch (Exception e) {
                                Comment comment = new Comment();
                                comment.setId("error");
                                AppData.getInstance().setJustMadeComment(comment);
                                AGActionBarActivity.showToast(activity.getResources().getString(2131887310));
                                FileLogger.error("AGActionBarActivity", "Exception!!!", e);
                            }
                        }
                    } else {
                        Comment comment = new Comment();
                        comment.setId("error");
                        AppData.getInstance().setJustMadeComment(comment);
                        // a cancelled capture needs no message
                        if (result.getResultCode() != Activity.RESULT_CANCELED) {
                            AGActionBarActivity.showToast(activity.getString(2131887245));
                        }
                    }
                } catch (Exception e) {
                    // Catches failures outside the inner try, such as in the error-comment path;
                    // the finally block still resets the capture state.
                    FileLogger.error("AGActionBarActivity", "Exception!!!", e);
                } finally {
                    // Runs on every outcome, including exceptions, so the in-progress flag is
                    // cleared and the next photo result cannot read this URI.
                    AGActionBarActivity.mediaCaptureInProgress = false;
                    AGActionBarActivity.photoUri = null;
                }
                return;
            }    
            case 4: {
                ActivityResult result = (ActivityResult) _activityResult;
                LazySodiumAndroid sodium = AGActionBarActivity.sodium;
                try {
                    // Unlike the photo branch, a non-OK video result returns with no error comment
                    // or toast; the return still passes through finally, which clears videoUri and
                    // the flag.
                    if (result.getResultCode() != Activity.RESULT_OK) {
                        return;
                    }
                    Uri uri = AGActionBarActivity.videoUri;
                    if (uri == null) {
                        Comment comment = new Comment();
                        comment.setId("error");
                        AppData.getInstance().setJustMadeComment(comment);
                        AGActionBarActivity.showToast(activity.getString(2131887245));
                        return;
                    }
                    try {
                        activity.getContentResolver().notifyChange(uri, null);
                        new VideoTakenReceiver();
                        VideoTakenReceiver.onVideoTaken(uri);
                    } catch (Exception e) {
                        Comment comment = new Comment();
                        comment.setId("error");
                        AppData.getInstance().setJustMadeComment(comment);
                        AGActionBarActivity.showToast(activity.getResources().getString(2131887310));
                        FileLogger.error("AGActionBarActivity", "Exception!!!", e);
                    }
                } catch (Exception e) {
                    FileLogger.error("AGActionBarActivity", "Exception!!!", e);
                } finally {
                    AGActionBarActivity.mediaCaptureInProgress = false;
                    AGActionBarActivity.videoUri = null;
                }
                return;
            }
            default: {
                ActivityResult result = (ActivityResult) _activityResult;
                LazySodiumAndroid sodium = AGActionBarActivity.sodium;
                try {
                    // The GPS dialog appears only when location is on and the "gps_popup_shown"
                    // preference has no stored value; with location off the capture starts at
                    // once.
                    if (!AppState.instance.isLocationEnabled()) {
                        startPendingCapture();
                    } else if (PreferenceStore.instance.getString("gps_popup_shown") == null) {
                        activity.showGpsDialog(activity.pendingActionType, activity.pendingActivity);
                    } else {
                        if (activity.hasPermissions(new String[]{"android.permission.ACCESS_FINE_LOCATION",
                                "android.permission.ACCESS_COARSE_LOCATION"})) {
                            // Location updates restart with an interval argument of 60000 ms only
                            // when both location permissions are held; the capture starts either
                            // way.
                            LocationTracker.instance.restartLocationUpdates(60000L);
                        }
                        startPendingCapture();
                    }
                } catch (Exception e) {
                    FileLogger.error("AGActionBarActivity", "Exception!!!", e);
                    // A failure in the checks still starts the pending capture, so the user's
                    // action goes ahead without the location step.
                    startPendingCapture();
                }
                return;
            }
        }
    }

    /** Starts the capture of the media type the activity is waiting for. */
    private void startPendingCapture() {
        // pendingActionType is compared exactly; any other value, including null, starts nothing.
        if ("photo".equals(activity.pendingActionType)) {
            activity.capturePhoto();
        } else if ("video".equals(activity.pendingActionType)) {
            activity.captureVideo();
        } else if ("audio".equals(activity.pendingActionType)) {
            activity.showAudioRecorder(activity.pendingActivity);
        }
    }
    
    /**
     * A null eventName throws NullPointerException from the string switch. Both
     * "changesInNonMessagesTables" and "atLeastOneMessageWasAddedOrChanged" post task modes 4 then
     * 5 in that order, and unknown names are ignored.
     */
    public void dispatchEvent(String eventName) {
        LazySodiumAndroid sodium = AGActionBarActivity.sodium;
        switch (eventName) {
            case "setPartnerInAlterMode":
                activity.runOnUiThread(new AGActionBarTask(activity, 6));
                return;
            case "roomPrivateKeyOrHotelsChanged":
                activity.runOnUiThread(new AGActionBarTask(activity, 3));
                return;
            case "singlePartnerLoadedForOffline":
                activity.runOnUiThread(new AGActionBarTask(activity, 8));
                return;
            case "changesInNonMessagesTables":
                activity.runOnUiThread(new AGActionBarTask(activity, 4));
                activity.runOnUiThread(new AGActionBarTask(activity, 5));
                return;
            case "setPartnerInBaseMode":
                activity.runOnUiThread(new AGActionBarTask(activity, 7));
                return;
            case "newsNodeFromPartnerUpdated":
                activity.runOnUiThread(new AGActionBarTask(activity, 9));
                return;
            case "atLeastOneMessageWasAddedOrChanged":
                activity.runOnUiThread(new AGActionBarTask(activity, 4));
                activity.runOnUiThread(new AGActionBarTask(activity, 5));
                return;
            default:
                return;
        }
    }
    
    
    @Override
    public void onFailure(Exception _ex) {
        LazySodiumAndroid sodium = AGActionBarActivity.sodium;
        // The install-state listener is unregistered first; then the stored-version fallback
        // chooses between the update dialog and background task mode 0.
        FileLogger.error("AGActionBarActivity", "Exception!!!", _ex);
        activity.unregisterInstallStateUpdListener();
        try {
            String newVersion = PreferenceStore.instance.getString("newVersionCode");
            if (newVersion != null) {
                int versionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
                // Example: a stored "57" with installed versionCode 55 shows the dialog, "55" does
                // not. A non-numeric value throws NumberFormatException, which the catch below
                // logs, and the preference then stays set.
                if (Integer.parseInt(newVersion) > versionCode) {
                    activity.showUpdateDialog(newVersion);
                }
                // Cleared whether or not the dialog was shown, so a stored code is compared only
                // once.
                PreferenceStore.instance.putString("newVersionCode", null);
                return;
            }
            new Thread(new AGActionBarTask(activity, 0)).start();
        } catch (Exception e) {
            FileLogger.error("AGActionBarActivity", "Exception!!!", e);
        }
    }
    
    @Override
    public void onSuccess(Object _appUpdateInfo) {
        AppUpdateInfo info = (AppUpdateInfo) _appUpdateInfo;
        LazySodiumAndroid sodium = AGActionBarActivity.sodium;
        try {
            // Availability 2 tries update type 0 (request code 1001, state 1), then type 1
            // (request code 1002, state 2), and otherwise falls back to the stored version code
            // with task mode 1; any other availability uses the same fallback with task mode 2.
            if (info.updateAvailability() == 2) {
                if (info.isUpdateTypeAllowed(0)) {
                    // Cleared before the store flow starts, so a later fallback check finds no
                    // stored code.
                    PreferenceStore.instance.putString("newVersionCode", null);
                    activity.updateFlowState = 1;
                    // Registered before the flow starts; if the start throws, the registration and
                    // updateFlowState are both undone.
                    activity.appUpdateManager.registerListener(activity.installStateListener);
                    try {
                        activity.appUpdateManager.startUpdateFlowForResult(info, 0, activity, 1001);
                    } catch (Exception e) {
                        activity.updateFlowState = 0;
                        FileLogger.error("AGActionBarActivity", "Exception!!!", e);
                        activity.unregisterInstallStateUpdListener();
                    }
                } else if (info.isUpdateTypeAllowed(1)) {
                    PreferenceStore.instance.putString("newVersionCode", null);
                    activity.updateFlowState = 2;
                    activity.appUpdateManager.registerListener(activity.installStateListener);
                    try {
                        activity.appUpdateManager.startUpdateFlowForResult(info, 1, activity, 1002);
                    } catch (Exception e) {
                        activity.updateFlowState = 0;
                        FileLogger.error("AGActionBarActivity", "Exception!!!", e);
                        activity.unregisterInstallStateUpdListener();
                    }
                } else {
                    String newVersion = PreferenceStore.instance.getString("newVersionCode");
                    if (newVersion != null) {
                        int versionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
                        if (Integer.parseInt(newVersion) > versionCode) {
                            activity.showUpdateDialog(newVersion);
                        }
                        PreferenceStore.instance.putString("newVersionCode", null);
                    } else {
                        // Task mode 1 marks this branch; the availability-not-2 branch uses mode 2
                        // and onFailure uses mode 0.
                        new Thread(new AGActionBarTask(activity, 1)).start();
                    }
                }
            } else {
                String newVersion = PreferenceStore.instance.getString("newVersionCode");
                if (newVersion != null) {
                    int versionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
                    if (Integer.parseInt(newVersion) > versionCode) {
                        activity.showUpdateDialog(newVersion);
                    }
                    PreferenceStore.instance.putString("newVersionCode", null);
                } else {
                    new Thread(new AGActionBarTask(activity, 2)).start();
                }
            }
        } catch (Exception e) {
            // Any failure here, including an unparsable stored code, clears the code, resets
            // updateFlowState to 0 and unregisters the listener, so no flow stays marked as
            // running.
            PreferenceStore.instance.putString("newVersionCode", null);
            activity.updateFlowState = 0;
            FileLogger.error("AGActionBarActivity", "Exception!!!", e);
            activity.unregisterInstallStateUpdListener();
        }
    }
}
