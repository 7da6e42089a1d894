/*
 * Receives the image bytes of a captured picture and stores them for the screen that took it,
 * picked by actionType. The take-photo screen (any type but 0) writes the bytes to its outputUri
 * file, tags the file's EXIF orientation and then leaves via the back action. The camera screen
 * (type 0) either saves the picture as a timestamped file under the public Pictures folder or,
 * when a special offer is set, hands the bytes to UserDb as that offer's invoice, then shows its
 * result views with an animation.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.hardware.Camera;
import android.media.ExifInterface;
import android.media.ToneGenerator;
import android.os.Environment;
import android.widget.Toast;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.couch.UserDb;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import util.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class PhotoSaveCallback implements android.hardware.Camera.PictureCallback {
    public final int actionType;
    public final AGActionBarActivity activity;

    public PhotoSaveCallback(AGActionBarActivity activity, int actionType) {
        this.actionType = actionType;
        this.activity = activity;
    }

    @Override
    public final void onPictureTaken(byte[] data, Camera camera) {

        switch (actionType) {
            default:
                HotelInfoTakePhotoActivity photoActivity = (HotelInfoTakePhotoActivity) activity;
                File file = new File(photoActivity.outputUri.getPath());
                // The preview is restarted before saving, since the camera stops its preview after
                // taking a picture.
                camera.startPreview();
                try {
                    FileOutputStream fileoutputstream = new FileOutputStream(file);
                    fileoutputstream.write(data);
                    fileoutputstream.close();
                    // takingPicture is set only after a complete write, while setFileResult is
                    // called on both the success and the failure path.
                    photoActivity.takingPicture = true;
                    (new ToneGenerator(3, 100)).startTone(93, 150);

                    photoActivity.setFileResult();
                } catch (Exception exception) {
                    photoActivity.setFileResult();
                }
                // The orientation goes into the written JPEG's EXIF.
                try {
                    // This step runs even when the write above failed; an IOException from reading
                    // or saving the EXIF is printed and does not stop the back action that
                    // follows. The orientation is stored as its decimal string.
                    String path = file.getPath();
                    ExifInterface exifinterface = new ExifInterface(path);
                    exifinterface.setAttribute("Orientation", (new StringBuilder()).append(photoActivity.orientation).append("").toString());
                    exifinterface.saveAttributes();
                } catch (IOException ioexception) {
                    ioexception.printStackTrace();
                }
                // The back action comes last, after the result has been set and the EXIF written.
                photoActivity.onBackPressed();

                break;

            case 0:
                HotelInfoCameraActivity cameraActivity = (HotelInfoCameraActivity) activity;
                // Without a special offer the picture goes to a file; with one it is stored
                // through UserDb and no file is written.
                if (cameraActivity.specialOffer == null) {
                    File picturesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                    File directory = new File(picturesDir, "OffersPictures");
                    // mkdirs runs only when the folder is missing; if it cannot be created a long
                    // toast is shown and the picture is not saved.
                    if (!directory.exists() && !directory.mkdirs()) {
                        Toast.makeText(cameraActivity.getBaseContext(), "Can't create directory to save image.", Toast.LENGTH_LONG).show();
                    } else {
                        // The name combines the Picture_ prefix, the current local time in the
                        // pattern yyyyMMddHHmmss and the .jpg extension.
                        String fileName = StringUtils.buildFileName("Picture_", (new SimpleDateFormat("yyyyMMddHHmmss")).format(new Date()), ".jpg");
                        String picturePath = StringUtils.appendAll((new StringBuilder()).append(directory.getPath()), File.separator, fileName);
                        File pictureFile = new File(picturePath);
                        camera.startPreview();
                        try {
                            FileOutputStream stream = new FileOutputStream(pictureFile);
                            stream.write(data);
                            stream.close();
                            // Result views and the overlay animation appear only after the file is
                            // fully written; if the write throws, no views change and no message
                            // is shown.
                            cameraActivity.pictureTaken = true;
                            cameraActivity.showResultViews();
                            (new ToneGenerator(3, 100)).startTone(93, 150);
                            cameraActivity.resultLayout.startAnimation(cameraActivity.overlayAnimation);
                        } catch (Exception exception) {
                        }
                    }
                } else {
                    // If UserDb cannot be obtained, nothing is saved and the result views are not
                    // shown.
                    if (UserDb.getInstance(AGApplication.instance) != null) {
                        UserDb.getInstance(AGApplication.instance).saveInvoice(cameraActivity.specialOffer, data);
                        cameraActivity.pictureTaken = true;
                        cameraActivity.showResultViews();
                        (new ToneGenerator(3, 100)).startTone(93, 150);
                        cameraActivity.resultLayout.startAnimation(cameraActivity.overlayAnimation);
                    }
                }
                break;
        }
    }
}
