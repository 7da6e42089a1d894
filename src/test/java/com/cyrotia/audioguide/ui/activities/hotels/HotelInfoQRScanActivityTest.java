/*
 * Exercises the QR scan screen under Robolectric by feeding a generated QR image straight into the
 * screen's preview callback, then polling until the screen starts its next activity. Between polls
 * the test sleeps so work off the main thread can finish, and idles the main looper so posted
 * results reach the screen. When a question dialog appears, the test answers it. The outcome is
 * read back from PreferenceStore, where the scan leaves the hotel id, the destination id and a
 * partnersData entry. A third test follows the camera permission path from the screen's dialog to
 * the preview being attached.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.widget.FrameLayout;

import com.cyrotia.audioguide.R;

import com.cyrotia.audioguide.data.AppData;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import app.prefs.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * A camera frame showing a partner's QR code is decoded, validated by the server and, once the switch of
 * destination is confirmed, the partner entered;
 * without the camera, the screen's dialog asks for it.
 * The screen loads ZBar's native iconv when its class loads; the ZBar stand-in needs none, so the screen's
 * class is instrumented, where Robolectric makes System.loadLibrary a no-op.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.cyrotia.audioguide.ui.activities.hotels.HotelInfoQRScanActivity")
public class HotelInfoQRScanActivityTest {

    /** The frame's luminance plane (Y800) with the code drawn black on white. */
    private static byte[] frame(String text, int width, int height) throws Exception {
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height);
        // The buffer is sized as an NV21 preview frame: a luminance plane followed by half as many
        // chroma bytes. For a 640 × 480 preview that is 460800 bytes, of which only the first
        // 307200 are written; the chroma bytes stay 0.
        byte[] y = new byte[width * height * 3 / 2];
        for (int r = 0; r < height; r++) {
            for (int c = 0; c < width; c++) {
                // BitMatrix.get takes (x, y), so the column comes first. A set module becomes
                // luminance 0 (black) and every other pixel 255 (white), stored row by row at r *
                // width + c.
                y[r * width + c] = (byte) (code.get(c, r) ? 0 : 255);
            }
        }
        return y;
    }

    @Test
    public void aScannedHotelCodeEntersThePartner() throws Exception {
        // Started before the screen is built, because the decoded code is validated by the server
        // before anything is stored.
        stubserver.ReplacementServer.start();
        AppData.getInstance().setNormalStart();
        // Granted up front, so setup builds the camera view instead of showing the permission
        // dialog the third test uses.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // the partner is in another destination than the one the app is in: the screen asks first
        PreferenceStore.instance.setDestinationId("d-lake");
        // With asking after a scan not skipped, the different destination makes the screen show
        // its question dialog before it applies the scan.
        AppData.getInstance().setSkipAskingAfterScan(false);
        HotelInfoQRScanActivity activity = Robolectric.buildActivity(HotelInfoQRScanActivity.class).setup().get();

        Camera camera = activity.cameraView.getCamera();
        // The frame is drawn at the camera's own preview size, so the buffer matches the
        // dimensions the callback works with for this camera.
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The code text carries the hotel id h-grand and the destination id d-rome, which the
        // assertions below read back from PreferenceStore.
        activity.previewCallback.onPreviewFrame(frame("hotel_h-grand_d-rome", size.width, size.height), camera);
        Intent entered = null;
        boolean asked = false;
        // Polls for up to 1000 × 20 ms, about 20 seconds, and stops as soon as a started activity
        // is found. If none starts in time, entered stays null and the test fails where it is
        // first read.
        for (int i = 0; i < 1000 && entered == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            if (!asked && ShadowDialog.getLatestDialog() != null) {
                // performClick returns true only when a click listener ran, so asked records one
                // effective click. The negative button is the one that accepts the switch here, as
                // the destination ends up as d-rome.
                asked = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_negative).performClick();
            }
            // getNextStartedActivity removes the intent it returns, so each started activity is
            // seen only once.
            entered = shadowOf(activity).getNextStartedActivity();
        }
        assertTrue(asked);

        assertEquals(HotelInfoHotelAndCityEnterActivity.class.getName(), entered.getComponent().getClassName());
        assertEquals("h-grand", PreferenceStore.instance.getHotelId());
        assertEquals("d-rome", PreferenceStore.instance.getDestinationId());
        // The partnersData value for h-grand begins with the partner's name and its language,
        // joined by @@.
        assertTrue(PreferenceStore.instance.getStringMap("partnersData").get("h-grand").startsWith("Grand Hotel@@en@@"));
    }

    @Test
    public void aPartnerServedWithoutALanguageIsEnteredAndStoredInEnglish() throws Exception {
        stubserver.ReplacementServer.start();
        AppData.getInstance().setNormalStart();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // the partner is in the destination the app is in: no question, the answer is applied at once
        PreferenceStore.instance.setDestinationId("d-vienna");
        // The destinations match, so no dialog is expected and the loop below only idles and
        // checks for a started activity.
        HotelInfoQRScanActivity activity = Robolectric.buildActivity(HotelInfoQRScanActivity.class).setup().get();

        Camera camera = activity.cameraView.getCamera();
        Camera.Size size = camera.getParameters().getPreviewSize();
        // data/api.tourbook.example/partners.json: h-opera has no language
        activity.previewCallback.onPreviewFrame(frame("hotel_h-opera_d-vienna", size.width, size.height), camera);
        Intent entered = null;
        for (int i = 0; i < 1000 && entered == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            entered = shadowOf(activity).getNextStartedActivity();
        }

        assertEquals(HotelInfoHotelAndCityEnterActivity.class.getName(), entered.getComponent().getClassName());
        assertEquals("h-opera", PreferenceStore.instance.getHotelId());
        // The entry is stored with en after the name, although the partner's data has no language.
        assertTrue(PreferenceStore.instance.getStringMap("partnersData").get("h-opera").startsWith("Opera Inn@@en@@"));
    }

    @Test
    public void withoutTheCameraItsDialogAsksAndTheGrantPutsThePreviewInPlace() {
        AppData.getInstance().setNormalStart();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        HotelInfoQRScanActivity activity = Robolectric.buildActivity(HotelInfoQRScanActivity.class).setup().get();
        // With the permission denied, setup leaves cameraView unset and shows the dialog instead.
        assertNull(activity.cameraView);

        // Here the dialog's negative button makes the screen request the permission, which the
        // shadow then reports.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_negative).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, asked.requestedPermissions);
        // The grant is recorded before the result is delivered, so any permission check the screen
        // makes while handling the result also sees it granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // The new camera view must be the first child of the placeholder frame.
        assertSame(activity.cameraView, ((FrameLayout) activity.findViewById(R.id.placeholder)).getChildAt(0));
    }
}
