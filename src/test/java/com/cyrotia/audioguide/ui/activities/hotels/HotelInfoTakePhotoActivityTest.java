/*
 * Robolectric tests of the photo screen, driven without a real camera. A helper opens the screen
 * with an EXTRA_OUTPUT file Uri and presses the shutter. The first two tests then call the
 * screen's jpegCallback themselves, as the camera would, and check what lands in the caller's
 * file, the result and the EXIF orientation. The third test rebuilds the preview's surface and
 * checks that the preview still holds an open camera attached to it.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.SurfaceHolder;

import com.cyrotia.audioguide.data.AppData;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The shutter's JPEG is written to the file the caller named, which is handed back as the result. */
@RunWith(RobolectricTestRunner.class)
public class HotelInfoTakePhotoActivityTest {

    /** The screen opened by a caller that names the output file, with its shutter pressed. */
    private static HotelInfoTakePhotoActivity shutterPressedFor(File out) {
        // AppData is put in its normal-start state before the activity is built; the preview test
        // does the same on its own.
        AppData.getInstance().setNormalStart();
        // The caller's file goes in as a file Uri under EXTRA_OUTPUT, and the first test expects
        // its plain path back under "filename".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HotelInfoTakePhotoActivity.class)
                .putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(out));
        // setup() runs the activity through create, start and resume, so the preview and shutter
        // button exist before the click.
        HotelInfoTakePhotoActivity camera = Robolectric.buildActivity(HotelInfoTakePhotoActivity.class, intent).setup().get();
        // The shutter is pressed first; the tests then feed bytes to jpegCallback directly instead
        // of waiting on a capture.
        camera.shutterButton.performClick();
        return camera;
    }

    @Test
    public void thePhotoGoesToTheCallersFileAndIsReturned() throws Exception {
        // The cache directory is writable by the app, so the screen can create the file there.
        File out = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.jpg");
        HotelInfoTakePhotoActivity camera = shutterPressedFor(out);
        // the device's camera hands its JPEG to the screen's picture callback
        byte[] jpeg = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};
        // The preview's own camera is passed as the callback's Camera argument.
        camera.jpegCallback.onPictureTaken(jpeg, camera.cameraPreview.getCamera());

        // The bytes are compared exactly, so the file must hold what the callback received with
        // nothing added or re-encoded.
        assertArrayEquals(jpeg, Files.readAllBytes(out.toPath()));
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        assertEquals(out.getPath(), shadowOf(camera).getResultIntent().getStringExtra("filename"));
        assertTrue(camera.isFinishing());
    }

    @Test
    public void thePhotoCarriesTheScreensOrientation() throws Exception {
        File out = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.jpg");
        HotelInfoTakePhotoActivity camera = shutterPressedFor(out);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A real 16×16 JPEG encoded by ImageIO is used here so that ExifInterface can read a tag
        // back from the written file.
        ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        camera.jpegCallback.onPictureTaken(jpeg.toByteArray(), camera.cameraPreview.getCamera());

        // The EXIF orientation must equal the activity's orientation field written as a decimal
        // string.
        assertEquals(String.valueOf(camera.orientation), new ExifInterface(out.getPath()).getAttribute(ExifInterface.TAG_ORIENTATION));
    }

    @Test
    public void thePreviewGetsAnOpenCameraWhenTheScreenComesBack() {
        AppData.getInstance().setNormalStart();
        HotelInfoTakePhotoActivity camera = Robolectric.buildActivity(HotelInfoTakePhotoActivity.class).setup().get();
        // the app goes to the background and back: the system destroys the preview's surface, then makes it again
        SurfaceHolder holder = camera.cameraPreview.getHolder();
        // Destroying and then re-creating the surface, in that order, is what the system does when
        // the app leaves and returns.
        camera.cameraPreview.surfaceDestroyed(holder);
        camera.cameraPreview.surfaceCreated(holder);

        // After the surface comes back, the preview's camera must not be released and must show on
        // the same holder.
        assertFalse(shadowOf(camera.cameraPreview.getCamera()).isReleased());
        assertSame(holder, shadowOf(camera.cameraPreview.getCamera()).getPreviewDisplay());
    }
}
