/*
 * Dialog button handler that passes a QR scan response back to the scan screen. Mode 0 processes
 * the response through handleScanResponse. Any other mode opens the cached hotel named by the
 * response. The pressed button is ignored.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.DialogInterface;

import com.cyrotia.audioguide.data.hotels.QRResponseDataHolder;

public final class QRResultClickListener
        implements DialogInterface.OnClickListener {
    public final int mode;
    public final HotelInfoQRScanActivity activity;
    public final QRResponseDataHolder response;

    public QRResultClickListener(HotelInfoQRScanActivity theActivity, QRResponseDataHolder theResponse, int theMode) {
        mode = theMode;
        activity = theActivity;
        response = theResponse;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        QRResponseDataHolder d;
        HotelInfoQRScanActivity a;
        int m;

        d = response;
        a = activity;
        m = mode;
        switch(m) {
            case 0:
                a.handleScanResponse(d);
                break;
            default:
                // In non-zero modes the response must be non-null, because hotelId is read from it
                // directly.
                a.enterCachedHotel(d.hotelId);
                break;
        }
    }
}
