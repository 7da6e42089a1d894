/*
 * Builds circular photo markers for map points that have none cached. For each point,
 * doInBackground picks an image URL, switches it to its thumb variant and loads the bitmap. It
 * then squares and masks the bitmap with cropToCircle, draws it onto a scaled copy of the pin
 * drawable and stores the result in AppData's photo cache. The whole loop sits in one try, so a
 * failure on one point stops the rest; onPostExecute then posts an empty ResultEvent.
 */
package app.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import app.guide.model.PoiMapItem;
import crashlog.FileLogger;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.ResourceProvider;
import com.cyrotia.audioguide.json.AppDataContainer;

import java.util.ArrayList;

public final class PoiThumbnailTask extends AsyncTask<Void,Void,Void> {
    /**
     * Returns a dimension-sized square bitmap whose pixels outside the inscribed circle are
     * transparent; a bitmap already dimension by dimension skips the squaring step.
     */
    public static Bitmap cropToCircle(Bitmap bitmap, int dimension) {
        Bitmap croppedBitmap;
        if (bitmap.getWidth() != dimension || bitmap.getHeight() != dimension) {
            int width = bitmap.getWidth(), height = bitmap.getHeight();
            // When both sides are smaller, the bitmap is stretched straight to the square without
            // cropping, so 50x80 at 100 becomes a distorted 100x100.
            if (dimension > width && dimension > height) {
                croppedBitmap = Bitmap.createScaledBitmap(bitmap, dimension, dimension, false);
            } else if (dimension > width) {
                // When only the width is short, the image is taller, so a centered width-sized
                // square is cut; for example, 60x200 at 100 starts at y 70, then is scaled up.
                croppedBitmap = Bitmap.createBitmap(bitmap, 0, (height / 2) - (width / 2), width, width);
                croppedBitmap = Bitmap.createScaledBitmap(croppedBitmap, dimension, dimension, false);
            } else if (dimension > height) {
                // When only the height is short, the centered square is cut horizontally instead.
                croppedBitmap = Bitmap.createBitmap(bitmap, (width / 2) - (height / 2), 0, height, height);
                croppedBitmap = Bitmap.createScaledBitmap(croppedBitmap, dimension, dimension, false);
            } else {
                // When both sides are at least dimension, the centered square of the shorter side
                // is cut and scaled down, so 300x200 at 100 starts at x 50.
                if (height > width) {
                    croppedBitmap = Bitmap.createBitmap(bitmap, 0, (height / 2) - (width / 2), width, width);
                } else {
                    croppedBitmap = Bitmap.createBitmap(bitmap, (width / 2) - (height / 2), 0, height, height);
                }
                croppedBitmap = Bitmap.createScaledBitmap(croppedBitmap, dimension, dimension, false);
            }
        } else {
            croppedBitmap = bitmap;
        }
        // ARGB_8888 keeps the alpha channel the mask needs.
        Bitmap output = Bitmap.createBitmap(croppedBitmap.getWidth(), croppedBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final int color = Color.parseColor("#BAB399");
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, croppedBitmap.getWidth(), croppedBitmap.getHeight());
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawCircle(croppedBitmap.getWidth() / 2, croppedBitmap.getHeight() / 2, croppedBitmap.getWidth() / 2, paint);
        // The opaque circle marks which pixels survive; with SRC_IN only the bitmap's pixels over
        // it are kept, so the fill color itself does not show.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(croppedBitmap, rect, rect, paint);
        return output;
    }

    @Override
    public final Void doInBackground(Void[] params) {
        try {
            AppDataContainer appDataContainer = AppData.getInstance().getContainer();
            if (appDataContainer != null) {
                Context context = AGApplication.instance;
                // Resource sizes come back in pixels and are truncated to int.
                int dimension = (int) context.getResources().getDimension(R.dimen.poi_pin_image_size);
                int dimensionForBounds = (int) context.getResources().getDimension(
                    R.dimen.image_shadow_offset_for_bounds
                );
                Drawable drawable = context.getResources().getDrawable(R.drawable.pointer_list);
                for (PoiMapItem poiMapItem : appDataContainer.destinationDAO.getAGPOIs()) {
                    // Points already in the cache are skipped, so reruns only fill gaps.
                    if (AppData.getInstance().getPhotoFromCache(poiMapItem) == null) {
                        String mainImageUrl = poiMapItem.getMainImageUrl();
                        // Without a main image, the first photo URL is used; no photos means no
                        // marker.
                        if (mainImageUrl == null) {
                            ArrayList<String> photoUrls = poiMapItem.getPhotoUrls();
                            if (photoUrls.size() > 0) {
                                mainImageUrl = (String) photoUrls.get(0);
                            } else {
                                mainImageUrl = null;
                            }
                        }

                        if (mainImageUrl != null) {
                            // tablet is checked before mobile, and every occurrence is replaced,
                            // so img-tablet.jpg becomes img-thumb.jpg.
                            if (mainImageUrl.contains("tablet")) {
                                mainImageUrl = mainImageUrl.replace("tablet", "thumb");
                            } else if (mainImageUrl.contains("mobile")) {
                                mainImageUrl = mainImageUrl.replace("mobile", "thumb");
                            }
                            Bitmap bmBackground = ResourceProvider.getInstance().getBitmapResourceByNameFromMedia(mainImageUrl);
                            if (bmBackground != null) {
                                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                                // The pin width leaves room for the shadow offset on both sides:
                                // offset 10 and size 80 give 118. The height keeps the pin's
                                // ratio, so a 100x150 pin becomes 118x177.
                                int widht = (int) (dimensionForBounds * 2 * 1.9f + dimension);
                                Bitmap scaledDrawable = Bitmap.createScaledBitmap(
                                        bitmap, widht, (bitmap.getHeight() * widht) / bitmap.getWidth(), false
                                );

                                Bitmap croppedBackground = cropToCircle(bmBackground, dimension);
                                scaledDrawable.setDensity(croppedBackground.getDensity());

                                Bitmap combinedBitmap = Bitmap.createBitmap(scaledDrawable.getWidth(), scaledDrawable.getHeight(), Bitmap.Config.ARGB_8888);
                                Canvas canvas = new Canvas(combinedBitmap);
                                Paint paint = new Paint();

                                canvas.drawBitmap(scaledDrawable, 0.0f, 0.0f, paint);
                                // The circle is drawn at the shadow offset from the pin's top-left
                                // corner.
                                canvas.drawBitmap(croppedBackground, dimensionForBounds, dimensionForBounds, paint);

                                BitmapDrawable newMarker = new BitmapDrawable(context.getResources(), combinedBitmap);
                                AppData.getInstance().putPhotoToCache(poiMapItem, newMarker);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            FileLogger.logErrorWithThrowable("TaskLoadPointThumbsForMap", "Exception!!! ", e);
        }
        return null;
    }

    @Override
    public final void onPreExecute() {
    }
    @Override
    public final void onProgressUpdate(Void[] values) {
    }
    @Override
    public final void onPostExecute(Void result) {
        EventBus.bus.post(new ResultEvent(""));
    }
}
