/*
 * Posted task with two jobs for a HotelInfoQRScanActivity, picked by kind: kind 0 requests one
 * camera autofocus while scanning is active, and any other kind clears the pending QR data and
 * shows the camera hint text again.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import com.cyrotia.audioguide.R;

import crashlog.FileLogger;
import app.hotels.listeners.CameraPreview;

public final class QRScanRunnable implements Runnable {

    private final int kind;

    private final HotelInfoQRScanActivity activity;

    public QRScanRunnable(HotelInfoQRScanActivity hotelInfoQRScanActivity, int i) {
        this.kind = i;
        this.activity = hotelInfoQRScanActivity;
    }

    @Override
    public final void run() {
        int i = this.kind;
        if (i != 0) {
            HotelInfoQRScanActivity hotelInfoQRScanActivity = this.activity;
            // Drops the last scanned data before the hint is restored, so the next scan starts
            // without it.
            hotelInfoQRScanActivity.currentQrData = null;
            hotelInfoQRScanActivity.setStatusText(0, hotelInfoQRScanActivity.getString(R.string.hotel_qr_scan_camera_info));
        } else {
            HotelInfoQRScanActivity hotelInfoQRScanActivity = this.activity;
            // Autofocus needs both active scanning and a camera view; after a footprint scan
            // cameraView is null, so this does nothing.
            if (hotelInfoQRScanActivity.scanningActive) {
                CameraPreview cameraView = hotelInfoQRScanActivity.cameraView;
                if (cameraView != null) {
                    try {
                        // clickListener receives the autofocus result; a released camera makes
                        // autoFocus throw a RuntimeException, which is logged instead of crashing
                        // the app.
                        cameraView.getCamera().autoFocus(hotelInfoQRScanActivity.clickListener);
                    } catch (RuntimeException e) {
                        FileLogger.logErrorWithThrowable("HotelInfoQRScanActivity",
                                "doAutoFocus.run() was not stopped before leaving the activity", e);
                    }
                }
            }
        }
    }
}
