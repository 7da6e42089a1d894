/*
 * Scans each camera preview frame with the ZBar scanner of a HotelInfoQRScanActivity and, at most
 * once every three seconds, turns the first decoded symbol into a code for the activity. Footprint
 * codes that pass validation are stored here and end the scan: the preview stops, the camera is
 * released and a confirmation with a tone is shown. Any other payload is cut to start at its first
 * known prefix and passed to handleScannedCode.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.hardware.Camera;
import android.media.ToneGenerator;
import android.os.SystemClock;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.footprint.FootprintHelper;

import java.util.Iterator;

import crashlog.FileLogger;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

public final class QRPreviewCallback implements Camera.PreviewCallback {
    public final HotelInfoQRScanActivity activity;

    public QRPreviewCallback(HotelInfoQRScanActivity hotelInfoQRScanActivity) {
        this.activity = hotelInfoQRScanActivity;
    }

    @Override
    public final void onPreviewFrame(byte[] bArr, Camera camera) {
        Camera.Size previewSize = camera.getParameters().getPreviewSize();
        // The preview bytes are wrapped as a Y800 grayscale image of the preview's width and
        // height; a non-zero scan result means at least one symbol was decoded.
        Image image = new Image(previewSize.width, previewSize.height, "Y800");
        image.setData(bArr);
        if (this.activity.imageScanner.scanImage(image) != 0) {
            Symbol symbol;
            SymbolSet results = this.activity.imageScanner.getResults();
            long uptimeMillis = SystemClock.uptimeMillis();
            // handle at most one scan every 3 seconds
            if (this.activity.lastCheckTime <= 0 || uptimeMillis >= this.activity.lastCheckTime + 3000) {
                // The timestamp is taken before the payload is checked, so even an unmatched frame
                // opens a new window: with lastCheckTime 10000, a frame at 12000 is ignored and
                // one at 13000 is handled.
                this.activity.lastCheckTime = uptimeMillis;
                Iterator<Symbol> it = results.iterator();
                if (it.hasNext()) {
                    symbol = it.next();
                } else {
                    symbol = null;
                }
                String data = symbol.getData();
                // Prefixes are tried in a fixed order and the first one found wins; its index
                // marks where the kept payload begins.
                int indexOf = data.indexOf("p_");
                if (indexOf < 0) {
                    indexOf = data.indexOf("hotel|");
                }
                if (indexOf < 0) {
                    indexOf = data.indexOf("destination|");
                }
                if (indexOf < 0) {
                    indexOf = data.indexOf("hotel_");
                }
                if (indexOf < 0) {
                    indexOf = data.indexOf("destination_");
                }
                if (indexOf < 0) {
                    indexOf = data.indexOf("footprint_");
                    // A footprint_ code that fails checkFootprintQr falls through with the index
                    // still at footprint_, so it reaches handleScannedCode like any other code.
                    if (indexOf >= 0 && FootprintHelper.checkFootprintQr(data)) {
                        FootprintHelper.storeFootprintQR(data);
                        // The preview is stopped before the camera is released, and cameraView is
                        // nulled so code that checks it, such as the autofocus task, skips the
                        // camera.
                        this.activity.stopCameraPreview();
                        if (this.activity.cameraView != null) {
                            this.activity.cameraView.getCamera().release();
                            this.activity.cameraView = null;
                        }
                        this.activity.showMessage(this.activity.getString(R.string.qr_code_scanned), 0, -16711936);
                        this.activity.setStatusText(8, "");
                        new ToneGenerator(3, 100).startTone(93, 150);
                        this.activity.scanningLayout.startAnimation(this.activity.slideOutAnimation);
                        return;
                    }
                }
                try {
                    // The dash replacement applies only when p_ occurs after the first character:
                    // xp_a-b becomes p_adashb, while p_a-b passes unchanged.
                    int partnerCode = data.indexOf("p_") > 0 ? 1 : 0;
                    // When no prefix was found the index is -1, so substring throws and the catch
                    // below logs it.
                    data = data.substring(indexOf);
                    if (partnerCode != 0) {
                        data = data.replace("-", "dash");
                    }
                    this.activity.handleScannedCode(data);
                } catch (Exception e) {
                    FileLogger.logErrorWithThrowable("HotelInfoQRScanActivity", "Exception!!", e);
                }
            }
        }
    }
}
