package com.cyrotia.audioguide.ui.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

/**
 * Base of the route screen: the state its map, poi panel and route editor share on top of the
 * sliding poi panel (views, flags, the hint runnable), and showing hints.
 */
public abstract class BaseMapActivity extends SlidingPanelActivity {

    /** Request code of the poi editor opened from the route toolbar. */
    public static final int EDIT_REQUEST = 1001;
    /** Request code of the location permission request. */
    public static final int LOCATION_REQUEST = 1002;
    /** Kept for callers that read the point selector's state; the selector keeps no other. */
    public static int stateFlag;

    /** Play button row of the poi panel, hidden while no poi is shown. */
    public LinearLayout playButtonLayout;
    /** A poi selection waiting to be shown once the panel settles; null when none. */
    public String pendingSelection;
    /** The panel state the next poi selection opens with, used once. */
    public SlidingUpPanelLayout.PanelState initialPanelState;
    public boolean photoClicked;
    public boolean calculatingRoute;
    /** Whether the map centre left the destination's area; the hint tells the user. */
    public boolean outOfBounds;
    public View compassView;
    public View mapHint;
    public View routeControls;
    public View routeHintView;
    public View routeFormContainer;
    public double selectedLat;
    public double selectedLng;
    /** Checks whether the map left the destination's area; posted every 5 s. */
    public Runnable hintRunnable;

    /**
     * The state the poi panel returns to: anchored when it has an anchor point, else expanded.
     */
    public SlidingUpPanelLayout.PanelState currentPanelState() {
        SlidingUpPanelLayout panel = panelController.slidingPanel;
        return panel.getAnchorPoint() < 1.0f ? SlidingUpPanelLayout.PanelState.ANCHORED
                : SlidingUpPanelLayout.PanelState.EXPANDED;
    }

    /**
     * Asks for the location permissions while they are not granted.
     */
    public void locationPermissions() {
        String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        if (ContextCompat.checkSelfPermission(this, permissions[0]) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, permissions, LOCATION_REQUEST);
        }
    }

    /**
     * Shows the message in a dialog that closes by itself after the given time.
     */
    public void showTimedDialog(long millis, String message) {
        final AlertDialog dialog = new AlertDialog.Builder(this).setMessage(message).create();
        dialog.show();
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }, millis);
    }

    /**
     * Shows a short message at the top of the screen for about the given time.
     */
    public void showHint(long millis, String message) {
        Toast toast = Toast.makeText(this, message, millis > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP, 0, 0);
        toast.show();
    }
}
