/*
 * Shows one stored push notification, found by the "push_id" extra, and marks it as read in the
 * preference store and the push history database. onCreate then renders it in one of four ways:
 * custom notifications go into a WebView; gallery notifications show one zoomable image;
 * attachment notifications show a PDF page, downloading the file in the background if it is not
 * cached; any other notification shows selectable HTML text with a thumbnail strip.
 * currentPageIndex is the single cursor shared by the next/previous buttons, thumbnail taps,
 * showImage, updatePdf and renderPdfPage, and it is kept across recreation in the saved-state
 * bundle. Below Android R, saving or sharing an image or PDF first asks for storage permission,
 * and onRequestPermissionsResult maps the request code back to the action. onStart and onStop time
 * each visit and store its length per owner, while the static cleanupOldPdfCache trims the on-disk
 * PDF cache each time a non-custom notification is opened.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.HandlerThread;
import android.os.ParcelFileDescriptor;
import android.os.StrictMode;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.providers.RemoteUrlAccessProvider;
import com.cyrotia.audioguide.data.sqllite.PushHistoryDB;
import com.cyrotia.audioguide.services.FirebaseService;
import com.cyrotia.audioguide.ui.activities.ActivityWebViewClient;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.IconProvider;
import com.cyrotia.audioguide.ui.adapters.hotels.TouchImageView2;
import com.cyrotia.audioguide.ui.components.hotels.BottomToolbar;
import com.cyrotia.model.Notification;
import com.cyrotia.mtg.model.hotel.IHotelNode;
import com.cyrotia.mtg.model.hotel.Node;

import app.trust.HtmlEntityMap;
import app.hotels.adapters.ClickHandler;
import app.hotels.adapters.HotelInfoRecyclerAdapter;
import app.tasks4.BackgroundTask;
import app.audio.MultiTaskHandler;
import app.hotels.listeners.NotificationState;
import crashlog.FileLogger;
import app.listeners.InternalBrowserMovementMethod;
import app.prefs.PreferenceStore;
import app.tasks2.DispatchRunnable;
import app.monitor.AppState;
import app.util.AppUtils2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves as its own touch listener for the gallery scroll arrows, receives tag clicks that reopen
 * this activity on another document, and provides a fully transparent icon.
 */
public class HotelInfoHotelNotificationViewActivity extends AGActionBarActivity implements TagClickListener, View.OnTouchListener, IconProvider {

    /**
     * Built in onCreate from the notification's title and description; its id is the push id,
     * which is used to cancel the system notification and to key the visit record in onStop.
     */
    public Node node;
    /**
     * The three previous/next button pairs: updateNavButtons shows exactly one pair depending on
     * the layout mode, while updatePdfNavButtons shows or hides all six at once.
     */
    public ImageView thirdRowLeftButton;
    public ImageView thirdRowRightButton;
    public ImageView secondRowLeftButton;
    public ImageView secondRowRightButton;

    /**
     * Taken from the "push_id" extra; when it is null, onCreate returns before setting any content
     * view.
     */
    public String pushId;

    public ImageView firstRowLeftButton;
    public ImageView firstRowRightButton;

    /**
     * Starts as an empty list, but onCreate overwrites it with the "imagesList" extra, which may
     * be null; showImage and the gallery branch of onCreate index into it without a null or empty
     * check.
     */
    public ArrayList<String> imageUrls = new ArrayList<>();
    /**
     * Attachment URLs from the notification; in the attachment branch, the document number extra
     * is used as an index into this list.
     */
    public List<String> attachmentUrls;

    /**
     * Zero-based index of the shown image or PDF page. It is set from the "node_image_index"
     * extra, then replaced by the saved "lastImageIndex" when the activity is recreated.
     * Navigation may push it one step out of range, and showImage or updatePdf wraps it back.
     */
    public int currentPageIndex = 0;
    /**
     * Reset to 0 on every page change by showImage and updatePdf.
     */
    public int offsetX;
    public int offsetY;

    public HorizontalScrollView imageScrollView;
    /**
     * Kept so that lifting or cancelling the touch on a scroll arrow can stop the running scroll.
     */
    public ObjectAnimator scrollAnimator;

    public TextView bodyText;

    /**
     * Set when the description matches one of the link patterns in onCreate; onStart then binds
     * the service, but only once, guarded by firstRun.
     */
    public boolean containsLinks;

    public TouchImageView2 zoomImageView;
    public TextView pageIndicator;
    public ScrollView contentScrollView;

    /**
     * Polls download progress every second; it is created only when null, so one activity never
     * runs two of them, and onDestroy cancels it.
     */
    public Timer progressTimer2;

    /**
     * Each entity appears both plain and with its ampersand escaped once. When a double-escaped
     * key is applied before "&amp;", text like "&amp;uuml;" becomes "ü" in one step instead of
     * being left as "&uuml;".
     */
    public static final HtmlEntityMap htmlEntities;
    static {
        HtmlEntityMap entityMap = new HtmlEntityMap();
        entityMap.put("&amp;", "&");
        entityMap.put("&Auml;", "Ä");
        entityMap.put("&auml;", "ä");
        entityMap.put("&Ouml;", "Ö");
        entityMap.put("&ouml;", "ö");
        entityMap.put("&Otilde;", "Õ");
        entityMap.put("&otilde;", "õ");
        entityMap.put("&Ocirc;", "Ô");
        entityMap.put("&ocirc;", "ô");
        entityMap.put("&Uuml;", "Ü");
        entityMap.put("&uuml;", "ü");
        entityMap.put("&ndash;", "-");
        entityMap.put("&szlig;", "ß");
        entityMap.put("&nbsp;", " ");
        entityMap.put("&lsquo;", "'");
        entityMap.put("&rsquo;", "'");
        entityMap.put("&lt;", "<");
        entityMap.put("&gt;", ">");
        entityMap.put("&amp;Auml;", "Ä");
        entityMap.put("&amp;auml;", "ä");
        entityMap.put("&amp;Ouml;", "Ö");
        entityMap.put("&amp;ouml;", "ö");
        entityMap.put("&amp;Otilde;", "Õ");
        entityMap.put("&amp;otilde;", "õ");
        entityMap.put("&amp;Ocirc;", "Ô");
        entityMap.put("&amp;ocirc;", "ô");
        entityMap.put("&amp;Uuml;", "Ü");
        entityMap.put("&amp;uuml;", "ü");
        entityMap.put("&amp;ndash;", "-");
        entityMap.put("&amp;szlig;", "ß");
        entityMap.put("&amp;nbsp;", " ");
        entityMap.put("&amp;lsquo;", "'");
        entityMap.put("&amp;rsquo;", "'");
        entityMap.put("&amp;lt;", "<");
        entityMap.put("&amp;gt;", ">");
        // Filled once at class load; replaceHtmlEntities only reads it.
        htmlEntities = entityMap;
    }

    /**
     * Turns the drawable shown in zoomImageView into a bitmap and writes it as a quality-100 JPEG
     * into the app's external pictures directory. It then hands that file to MediaStore so it
     * appears in the gallery. An empty image view makes drawableToBitmap throw on the null
     * drawable; that error, like any other, is logged and shown as the sharing_error toast.
     */
    public final void saveImageToGallery() {
        if (zoomImageView != null) {
            OutputStream stream = null;
            try {
                Drawable drawable = zoomImageView.getDrawable();
                Bitmap bitmap = drawableToBitmap(drawable);
                File file = createImageFile();
                stream = new FileOutputStream(file);
                // The JPEG is fully written before insertImage reads the file by path; the stream
                // itself is only closed in the finally block.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                MediaStore.Images.Media.insertImage(getContentResolver(),
                        file.getAbsolutePath(), file.getName(), file.getName());
                showToast(getString(R.string.save_image_to_gallery));
            } catch (Exception e) {
                FileLogger.logErrorWithThrowable(getClass().getSimpleName(), "Exception!!!", e);
                showToast(getString(R.string.sharing_error));
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        // Ignored
                    }
                }
            }
        }
    }

    /**
     * Creates a new MediaStore image row titled with random letters, writes the JPEG through the
     * content resolver, and offers the resulting content Uri in a share chooser. If the insert
     * returns null, opening the output stream throws, so the error is logged and a toast is shown
     * instead of a chooser.
     */
    public final void shareImage() {
        if (zoomImageView != null) {
            OutputStream stream = null;
            try {
                Drawable drawable = zoomImageView.getDrawable();
                Bitmap bitmap = drawableToBitmap(drawable);
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.TITLE,
                        "shared_image_" + AppUtils2.randomLetters());
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                ContentResolver resolver = getContentResolver();
                Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                stream = getContentResolver().openOutputStream(uri);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/jpeg");
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.sharing_body));
                // Lets whichever app the user picks read the new MediaStore Uri.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(intent, getString(R.string.sharing_title)));
            } catch (Exception e) {
                FileLogger.logErrorWithThrowable(getClass().getSimpleName(), "Exception!!!", e);
                showToast(getString(R.string.sharing_error));
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        // Ignored
                    }
                }
            }
        }
    }

    /**
     * Click handler. On Android R and above it saves directly without any runtime permission;
     * below R it requests WRITE_EXTERNAL_STORAGE with request code 4, and the save then continues
     * from onRequestPermissionsResult.
     */
    public void saveImageToGallery(View view) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                saveImageToGallery();
            } else {
                if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 4);
                } else {
                    saveImageToGallery();
                }
            }
        } catch (Exception e) {
            FileLogger.logErrorWithThrowable(getClass().getSimpleName(), "Exception!!!", e);
            showToast(getString(R.string.sharing_error));
        }
    }

    /**
     * Same permission flow as the save handler, but with request code 5, which
     * onRequestPermissionsResult maps to shareImage.
     */
    public void shareImage(View view) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                shareImage();
            } else {
                if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 5);
                } else {
                    shareImage();
                }
            }
        } catch (Exception e) {
            FileLogger.logErrorWithThrowable(getClass().getSimpleName(), "Exception!!!", e);
            showToast(getString(R.string.sharing_error));
        }
    }

    /**
     * Applies each map entry with String.replace, which replaces every occurrence of that key, one
     * key after another in the map's iteration order. For example, "Gr&uuml;&szlig;e" becomes
     * "Grüße". Since "&lt;" and "&gt;" become "<" and ">" before the caller passes the text to
     * Html.fromHtml, escaped angle brackets in a description are then read as markup. A null text
     * throws NullPointerException.
     */
    @SuppressWarnings("ConstantConditions")
    public static String replaceHtmlEntities(String text) {
        Set s = htmlEntities.keySet();
        Iterator iterator = s.iterator();
        String key;
        while (iterator.hasNext()) {
            key = (String) iterator.next();
            String value = (String) htmlEntities.get(key);
            text = text.replace(key, value);
        }
        return text;
    }

    /**
     * Deletes cached PDFs whose recorded creation time is missing or more than two hours old, then
     * removes time entries whose files no longer exist. It runs on the calling thread. Without
     * network it does nothing, so cached PDFs stay readable offline.
     */
    public static void cleanupOldPdfCache() {
        // Skip networkless
        if (!AppState.isNetworkAvailable()) {
            return;
        }
        final long now = System.currentTimeMillis();
        // 1000 × 60 × 60 × 2 = 7,200,000 ms, i.e. two hours.
        final long expiration = 1000 * 60 * 60 * 2;
        File storageFolder = new File(AppState.getStoragePath() + File.separator + "RESTImageCache");
        if (!storageFolder.exists()) {
            return;
        }
        // Maps a cached file name to its creation time, stored as a string of epoch milliseconds.
        HashMap<String, String> pdfCreateTimes = PreferenceStore.instance.getStringMap("pdfCreateTime");
        final File[] files = storageFolder.listFiles();
        // listFiles returns null on an I/O error; requireNonNull then throws a
        // NullPointerException out of this method, since the per-file try blocks do not cover this
        // call.
        Objects.requireNonNull(files);
        for (File file : files) {
            try {
                String filePath = file.getAbsolutePath();
                if (file.isDirectory()) {
                    continue;
                }
                // Clean only complete pdf files, skip partial loads
                if (!filePath.contains(".pdf") || filePath.contains(".pdf_")) {
                   continue;
                }
                // The part after the last "/" is the key used by both the time map and the
                // loaded-progress map.
                String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
                String time = pdfCreateTimes.get(fileName);
                // A PDF with no recorded time is deleted at once. The progress entry is dropped
                // only if the delete succeeds, so a file that cannot be deleted keeps its progress
                // state.
                if (time == null) {
                    if (file.delete()) {
                        AppData.getInstance().getLoadedPdfProgressMap().remove(fileName);
                    }
                } else if (now - Long.parseLong(time) > expiration) {
                    if (file.delete()) {
                        pdfCreateTimes.remove(fileName);
                        AppData.getInstance().getLoadedPdfProgressMap().remove(fileName);
                    }
                }
            } catch (Exception e) {
                FileLogger.logErrorWithThrowable(HotelInfoHotelNotificationViewActivity.class.getSimpleName(),
                        "Exception!!!", e);
            }
        }
        // The first pass is stored before the map is read back, so the second pass checks the map
        // exactly as just saved.
        PreferenceStore.instance.putJsonMap(pdfCreateTimes, "pdfCreateTime");
        // Clean entries of files removed from file system
        HashMap<String, String> updatePdfCreateTimes = PreferenceStore.instance.getStringMap("pdfCreateTime");
        Iterator<String> iterator = updatePdfCreateTimes.keySet().iterator();
        while (iterator.hasNext()) {
            try {
                String fileName = iterator.next();
                File originalPdfFile = new File(AppState.getStoragePath() + File.separator +
                        "RESTImageCache" + File.separator + fileName);
                if (!originalPdfFile.exists()) {
                    // Removing through the iterator avoids the ConcurrentModificationException
                    // that a direct map.remove would cause during iteration.
                    iterator.remove();
                    AppData.getInstance().getLoadedPdfProgressMap().remove(fileName);
                }
            } catch (Exception e) {
                FileLogger.logErrorWithThrowable(HotelInfoHotelNotificationViewActivity.class.getSimpleName(),
                        "Exception!!!", e);
            }
        }
        PreferenceStore.instance.putJsonMap(updatePdfCreateTimes, "pdfCreateTime");

    }

    /**
     * Uses the first directory from getExternalFilesDirs, which is the primary external storage,
     * and names the file after the current millisecond; two calls in the same millisecond produce
     * the same name.
     */
    public static File createImageFile() {
        ContextWrapper context = new ContextWrapper(AGApplication.instance);
        File pictureDir = context.getExternalFilesDirs(Environment.DIRECTORY_PICTURES)[0];
        return new File(pictureDir, System.currentTimeMillis() + ".jpg");
    }

    /**
     * Returns the backing bitmap of a BitmapDrawable without copying it. Any other drawable is
     * rasterized at its intrinsic size, with a 1×1 fallback when the drawable reports no size; a
     * ColorDrawable, for example, reports -1. setBounds changes the bounds of the drawable passed
     * in, which may be the one the view is displaying.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }

        Bitmap bitmap;
        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                    Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    /**
     * Does nothing when there are no images and no PDF, or when there is only one page. Otherwise
     * mode 1 shows the first row pair, mode 2 the third, and mode 3 the second, hiding the other
     * two pairs. Any other mode leaves all buttons as they were.
     */
    public final void updateNavButtons(int layoutMode) {
        if ((imageUrls == null || imageUrls.isEmpty()) && pdfRenderer == null) {
            return;
        }
        if (layoutMode == 1) {
            if ((imageUrls != null && imageUrls.size() > 1) ||
                    (pdfRenderer != null && pdfRenderer.getPageCount() > 1 )) {
                thirdRowRightButton.setVisibility(View.GONE);
                thirdRowLeftButton.setVisibility(View.GONE);
                secondRowRightButton.setVisibility(View.GONE);
                secondRowLeftButton.setVisibility(View.GONE);
                firstRowLeftButton.setVisibility(View.VISIBLE);
                firstRowRightButton.setVisibility(View.VISIBLE);
            }
        } else if (layoutMode == 2) {
            if ((imageUrls != null && imageUrls.size() > 1) ||
                (pdfRenderer != null && pdfRenderer.getPageCount() > 1 )) {
                firstRowLeftButton.setVisibility(View.GONE);
                firstRowRightButton.setVisibility(View.GONE);
                secondRowRightButton.setVisibility(View.GONE);
                secondRowLeftButton.setVisibility(View.GONE);
                thirdRowRightButton.setVisibility(View.VISIBLE);
                thirdRowLeftButton.setVisibility(View.VISIBLE);
            }
        } else if (layoutMode == 3) {
            if ((imageUrls != null && imageUrls.size() > 1) ||
                    (pdfRenderer != null && pdfRenderer.getPageCount() > 1 )) {
                firstRowLeftButton.setVisibility(View.GONE);
                firstRowRightButton.setVisibility(View.GONE);
                secondRowRightButton.setVisibility(View.VISIBLE);
                secondRowLeftButton.setVisibility(View.VISIBLE);
                thirdRowRightButton.setVisibility(View.GONE);
                thirdRowLeftButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Ignores taps that come within 2000 ms of the last one, measured with uptimeMillis so clock
     * changes do not matter; a lastOpenTime of 0 always lets the first tap through. It reopens
     * this activity for the same push with the given document number, which onCreate reads as
     * "images_from_node" or as an attachment index.
     */
    @Override
    public final void onTagClick(View widget, String documentNumber) {
        long now = SystemClock.uptimeMillis();
        if (lastOpenTime > 0 && (now < (lastOpenTime + 2000L))) {
            return;
        }
        lastOpenTime = now;
        Intent openImagesGallery = new Intent(this, HotelInfoHotelNotificationViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("documentNumber", documentNumber);
        bundle.putString("push_id", pushId);
        bundle.putString("owner_id", ownerId);
        openImagesGallery.putExtras(bundle);
        openedFromMap = true;
        startActivity(openImagesGallery);
    }

    /**
     * Only increments the index; showImage or updatePdf wraps it. With 3 images, index 2 becomes 3
     * and then wraps to 0.
     */
    public void nextButtonClick(View view) {
        view.startAnimation(clickAnimation);
        currentPageIndex++;
        if (pdfRenderer == null) {
            showImage();
        } else {
            updatePdf();
        }
    }

    /**
     * The reverse of next: at index 0 the index becomes -1, and showImage or updatePdf wraps it to
     * the last image or page.
     */
    public void prevButtonClick(View view) {
        view.startAnimation(clickAnimation);
        currentPageIndex--;
        if (pdfRenderer == null) {
            showImage();
        } else {
            updatePdf();
        }
    }

    public void closePdf(View view) {
        openedFromMap = true;
        onBackPressed();
    }

    /**
     * Recenters the zoom before leaving. openedFromMap is set here and cleared again in onPause
     * unless the pause is a configuration change.
     */
    @Override
    public final void onBackPressed() {
        if (zoomImageView != null) {
            zoomImageView.zoomAroundCenter();
        }
        openedFromMap = true;
        super.onBackPressed();
    }

    /**
     * On a rotation or other handled configuration change, refits a visible image to the view's
     * current measured width and height.
     */
    @Override
    public final void onConfigurationChanged(Configuration paramConfiguration )
    {
        super.onConfigurationChanged( paramConfiguration );
        if (zoomImageView != null) {
            super.onConfigurationChanged(paramConfiguration);
            if (zoomImageView.getVisibility() == View.VISIBLE) {
                zoomImageView.fitToView(zoomImageView.getMeasuredWidth(), zoomImageView.getMeasuredHeight());
            }
        }
    }

    /**
     * Does nothing until pdfPath is set, which happens only after a PDF page has rendered. It
     * resets the StrictMode VM policy to a builder with no checks enabled. It then creates a
     * FileProvider Uri under the package name plus ".fileprovider", and grants read and write
     * access to every package whose activity can handle the send intent, before the user picks a
     * target in the chooser.
     */
    public final void sharePdfFile() {
        if (pdfPath != null) {
            try {
                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder.build());
                Uri uri = FileProvider.getUriForFile(AGApplication.instance,
                        AGApplication.instance.getPackageName() + ".fileprovider", new File(pdfPath));
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("application/pdf");
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                List<ResolveInfo> resolvedInfoActivities = getPackageManager().
                        queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo info : resolvedInfoActivities) {
                    String packageName = info.activityInfo.packageName;
                    grantUriPermission(packageName, uri,
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                startActivity(Intent.createChooser(shareIntent, "Share file"));
            } catch (Exception e) {
                FileLogger.logErrorWithThrowable(getClass().getSimpleName(), "Exception!!!", e);
                showToast(getString(R.string.sharing_error));
            }
        }
    }

    /**
     * Same permission flow as the image handlers, using request code 7 for sharePdfFile.
     */
    public void sharePdf(View view) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                sharePdfFile();
            } else {
                if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 7);
                } else {
                    sharePdfFile();
                }
            }
        } catch (Exception e) {
            FileLogger.logErrorWithThrowable(getClass().getSimpleName(), "Exception!!!", e);
            showToast(getString(R.string.sharing_error));
        }
    }

    /**
     * Click handler with an empty body.
     */
    public void shareHotel(View view) {
    }

    /**
     * Holds the notification body: a WebView for custom notifications, otherwise the bodyText
     * TextView.
     */
    public FrameLayout contentContainer;
    /**
     * From the "onCloseJustReturnBack" extra; when true, onCreate does not show the mark-unread
     * button.
     */
    public boolean closeReturnsBack;

    /**
     * Invalidates the content root on every global layout pass. The listener is added each time
     * this is called and is not removed anywhere in this class.
     */
    public final void setListenerToRootView() {
        try {
            final View activityRootView = getWindow().getDecorView().findViewById(android.R.id.content);

            activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(activityRootView::invalidate);
        } catch (Exception e) {
            FileLogger.logErrorWithThrowable(getClass().getSimpleName(), "Exception!!!", e);
        }
    }

    /**
     * The owner share card, shown only when the owner id is in the preference store's enabled push
     * owners.
     */
    public View ownerActionView;
    public String ownerId;
    /**
     * visitStarted and visitStartTime bracket one visit: onStart sets both, and onStop writes the
     * duration and resets them.
     */
    public boolean visitStarted;
    public long visitStartTime = 0L;
    /**
     * Uptime in milliseconds of the last accepted tag click; 0 means no tag has been clicked yet.
     */
    public long lastOpenTime;
    public HotelInfoHotelNotificationViewActivity hostActivity;

    /**
     * Returns early, before or without a content view, when the extras are missing, push_id is
     * null, no history entry exists, or no owner id can be found. Otherwise it marks the push as
     * read and picks a rendering path. The view type CUSTOM goes to the WebView; gallery mode is
     * chosen by "images_from_node" or a GALLERY type with images; attachment mode by any other
     * non-DEFAULT type or any document number; everything else goes to the text view.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reset so that onStart binds the service only after this onCreate has decided whether the
        // text contains links.
        firstRun = false;
        servicesEnabled = false;

        final Bundle extras = getIntent().getExtras();
        if (extras == null) {
            return;
        }
        final String oid = extras.getString("push_id");
        this.pushId = oid;
        if (oid == null) {
            return;
        }

        // The document number extra carries either "images_from_node" or the index of an
        // attachment to open as a PDF.
        final String mode = extras.getString("documentNumber");
        currentPageIndex = extras.getInt("node_image_index", 0);
        final int buttonCode = extras.getInt("button_code", 0 );
        this.ownerId = extras.getString("owner_id");
        closeReturnsBack = extras.getBoolean("onCloseJustReturnBack", false);

        final PushHistoryDB db = PushHistoryDB.getInstance();
        NotificationState notificationItem;
        // Reads and writes of the push history database and of the notification set in this method
        // are done while holding FirebaseService.lock.
        synchronized (FirebaseService.lock) {
            notificationItem = db.getHistoryHotelNotificationItem(this.pushId);
        }
        if (notificationItem == null) {
            return;
        }
        // The "owner_id" extra takes priority; otherwise the notification's own owner is used.
        if (ownerId == null) {
            ownerId = notificationItem.getNotification().getOwnerId();
        }
        if (ownerId == null) {
            return;
        }
        setContentView(R.layout.activity_hotel_notification_layout);

        final TextView owner = (TextView) findViewById(R.id.display_hotel_notification_owner_info);
        if (owner != null) {
            final String ownerInfo = notificationItem.getNotification().getOwnerInfo();
            if (ownerInfo != null && !ownerInfo.isEmpty()) {
                owner.setVisibility(View.VISIBLE);
                owner.setText(ownerInfo);
            }
        }

        // The "imagesList" extra wins over the notification's image URLs. A null or empty list
        // from the notification leaves imageUrls null.
        imageUrls = extras.getStringArrayList("imagesList");
        if (imageUrls == null) {
            List<String> imageUrls = notificationItem.getNotification().getImageUrls();
            if (imageUrls != null && !imageUrls.isEmpty()) {
                this.imageUrls = new ArrayList<>();
                this.imageUrls.addAll(imageUrls);
            }
        }
        List<String> thumbUrls = notificationItem.getNotification().getAttachmentThumbUrls();
        // attachmentUrls is read here, and layoutMode is set to 0 for this screen; later checks of
        // layoutMode in onCreate read this value.
        attachmentUrls = notificationItem.getNotification().getAttachmentUrls();
        layoutMode = 0;
        imageScrollView = findViewById(R.id.hotel_no_map_card_photo);
        // When recreated, the saved index replaces the one from the "node_image_index" extra.
        if (savedInstanceState != null) {
            currentPageIndex = savedInstanceState.getInt("lastImageIndex", 0);
        }
        hostActivity = this;
        TextView zoomInBelow = findViewById(R.id.zoom_in_below_tv);
        View zoomInTintBelow = findViewById(R.id.zoom_in_tint_below);
        if (zoomInTintBelow != null) {
            zoomInTintBelow.setVisibility(View.VISIBLE);
        }
        findViewById(R.id.notice_zoom_close_area).setVisibility(View.VISIBLE);
        findViewById(R.id.notice_close_button).setOnClickListener(new LayoutReadyListener(this, 0));
        // Button code 1 shows an extra button leading back to the gallery.
        if (buttonCode == 1) {
            View galleryFromMap = findViewById(R.id.go_back_to_gallery_button2);
            galleryFromMap.setVisibility(View.VISIBLE);
            galleryFromMap.setOnClickListener(new LayoutReadyListener(this, 1 ));
        }
        // Handle owner customization
        if (ownerId != null) {
            try {
                // An exception from the preference lookup only skips the owner card and is logged.
                boolean ownerEnabled = PreferenceStore.getInstance().getEnPushOwners().contains(ownerId);
                if (ownerEnabled) {
                    ownerActionView = findViewById(R.id.share_owner_news_card);
                    if (ownerActionView != null) {
                        ownerActionView.setVisibility(View.VISIBLE);
                        final CardView shareBtn = (CardView) findViewById(R.id.share_owner_news_button);
                        shareBtn.setOnClickListener(new ClickHandler(this, ownerId,11));
                        View ownerRelatedView = findViewById(R.id.notice_owner_related);
                        if (ownerRelatedView != null) {
                            ownerRelatedView.setVisibility(View.VISIBLE);
                            ownerRelatedView.invalidate();
                        }
                    }
                }
            } catch (Exception e) {
                FileLogger.logErrorWithThrowable(getClass().getSimpleName(), "Exception!!!", e);
            }
        }

        // Retrieve shared node
        node = new Node();
        boolean hasUnread = false;
        try {
            // Mark push as viewed
            node.setType(IHotelNode.NODE_TYPE.NEWS.name());
            node.setId(this.pushId);
            if (notificationItem.getNotification().getDescription() != null) {
                node.setDescription(notificationItem.getNotification().getDescription());
            }
            if (notificationItem.getNotification().getTitle() != null) {
                node.setName(notificationItem.getNotification().getTitle());
            }

            synchronized (FirebaseService.lock) {
                // Removes this push from the stored notification set. The mark-unread button is
                // offered only when other notifications remain and this screen was not opened with
                // "onCloseJustReturnBack".
                PreferenceStore.getInstance().removeNotification(this.pushId);
                if (!PreferenceStore.getInstance().getNotificationsSet().isEmpty() && !closeReturnsBack)
                    hasUnread = true;
            }
            // The hash code of the push id is passed as the notification id, together with the id
            // itself.
            FirebaseService.cancelNotifications(node.getId().hashCode(), node.getId());
            synchronized (FirebaseService.lock) {
                // Stores a fresh NotificationState carrying only the push id, the current time in
                // milliseconds and the markUnread call, instead of changing the item that was
                // loaded.
                Notification itemNotify = new Notification();
                itemNotify.setId(node.getId());
                NotificationState item = new NotificationState();
                item.setHotelId(System.currentTimeMillis());
                item.markUnread();
                item.setNotification(itemNotify);
                db.updateHotelNotificationAndImageUrls(item);
            }

            // Activate 'unread' button, if applicable
            if (hasUnread) {
                // The button only becomes visible here; failures in this block are logged and do
                // not stop the rest of onCreate.
                View unreadButton = findViewById(R.id.mark_unread_button);
                unreadButton.setVisibility(View.VISIBLE);
                unreadButton.setOnClickListener(new app.clicks.ClickHandler(8, this, db));
            }
        } catch (Exception e) {
            FileLogger.logErrorWithThrowable(getClass().getSimpleName(), "Exception!!!", e);
        }

        contentScrollView = findViewById(R.id.hotel_notification_scroll);
        zoomImageView = findViewById(R.id.single_image_hotel_notification_activity);
        if (zoomImageView != null) {
            zoomImageView.setNoRotation(true);
        }

        // The gallery container; with layoutMode -1 the map-layout container is used instead.
        LinearLayout mGallery = findViewById(R.id.hotel_gallery_linear);
        if (layoutMode == -1) {
            mGallery = findViewById(R.id.hotel_list_view_linear_map_layout);
        }

        firstRowLeftButton = findViewById(R.id.hotel_list_view_show_previous_button_up);
        firstRowRightButton = findViewById(R.id.hotel_list_view_show_next_button_up);
        secondRowLeftButton = findViewById(R.id.hotel_list_view_show_previous_button_up_map_layout);
        secondRowRightButton = findViewById(R.id.hotel_list_view_show_next_button_up_map_layout);
        thirdRowLeftButton = findViewById(R.id.hotel_list_view_show_previous_button_up_map_layout_right);
        thirdRowRightButton = findViewById(R.id.hotel_list_view_show_next_button_up_map_layout_right);
        ImageView nextButton = findViewById(R.id.zoom_in_next_button);
        ImageView prevButton = findViewById(R.id.zoom_in_prev_button);
        ImageView closeButton = findViewById(R.id.zoom_in_close_button);
        pageIndicator = findViewById(R.id.zoom_in_page_number);
        contentContainer = findViewById(R.id.hotel_notification_content);

        updateToolbarTitle(node.getName());
        fitTitleText();

        // The bottom toolbar is always hidden on this screen.
        final BottomToolbar toolbar = findViewById(R.id.hotel_no_map_bottom_toolbar);
        toolbar.setVisibility(View.GONE);

        // Check if notification has custom view
        if (notificationItem.getNotification().getViewType() == Notification.PUSH_VIEW_TYPE.CUSTOM) {
            try {
                final RelativeLayout visitTimeView = findViewById(R.id.visit_time_and_links2);
                if (visitTimeView != null) {
                    visitTimeView.setVisibility(View.GONE);
                }

                // Render custom notification using Webview
                String content = node.getDescription() != null ? node.getDescription() : "";
                content = AGActionBarActivity.fixFontUrls(content);

                WebView mWebView = new WebView(this);
                mWebView.setBackgroundColor(Color.WHITE);
                mWebView.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                mWebView.getSettings().setDomStorageEnabled(true);
                mWebView.getSettings().setJavaScriptEnabled(true);
                // Plain file access is allowed, but file URLs may not read other files or reach
                // other origins.
                mWebView.getSettings().setAllowFileAccess(true);
                mWebView.getSettings().setAllowFileAccessFromFileURLs(false);
                mWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
                mWebView.getSettings().setAllowContentAccess(true);
                mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                // Offline, cached resources are used even when stale, so a page viewed before can
                // still show its cached parts.
                if (!AppState.isNetworkAvailable()) {
                    mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                }
                mWebView.setWebViewClient(new ActivityWebViewClient(this, 3));
                mWebView.setWebChromeClient(new WebChromeClient());
                final String androidV8UserAgent = "Mozilla/5.0 (Windows NT 10.0; WOW64)" +
                        " AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36";
                mWebView.getSettings().setUserAgentString(androidV8UserAgent);

                contentContainer.removeAllViews();
                contentContainer.setPadding(0, 0, 0, 0);
                contentContainer.addView(mWebView);
                // With a null base URL the content is loaded as about:blank, so relative links in
                // it have no host to resolve against.
                mWebView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);

            } catch (Exception e) {
                FileLogger.logErrorWithThrowable(getClass().getSimpleName(), "Exception!!!", e);
            }
        } else {
            // Render standard notification
            bodyText = new TextView(this);
            bodyText.setTextIsSelectable(true);
            bodyText.setFocusable(true);
            bodyText.setLongClickable(true);
            contentContainer.addView(bodyText);

            bodyText.setTextColor(getResources().getColor(R.color.content_text_color, getTheme()));
            // Text color becomes the shadow color only in layout modes 2 and -1.
            if (layoutMode == 2 || layoutMode == -1) {
                bodyText.setTextColor(getResources().getColor(R.color.text_shadow_color, getTheme()));
            }
            bodyText.setLinkTextColor(getResources().getColor(R.color.content_link_color, getTheme()));

            RecyclerView mRecyclerView = findViewById(R.id.hotel_recycler_thumbs);
            if (zoomImageView != null) {
                zoomImageView.setVisibility(View.GONE);
            }
            cleanupOldPdfCache();
            String description = node.getDescription();
            // The gallery case needs imageUrls to be non-null and currentPageIndex to be in range,
            // because imageUrls.get is called below without a check, including when mode is
            // "images_from_node".
            if ((mode != null && mode.equals("images_from_node")) ||
                    (notificationItem.getNotification().getViewType() == Notification.PUSH_VIEW_TYPE.GALLERY &&
                            imageUrls != null && !imageUrls.isEmpty())) {
                offsetX = 0;
                offsetY = 0;
                if (contentScrollView != null) {
                    contentScrollView.setVisibility(View.GONE);
                }
                if (zoomImageView != null) {
                    zoomImageView.setVisibility(View.VISIBLE);
                }
                // In gallery mode the zoom overlay's own next, previous and close buttons are
                // hidden; the row buttons and the close card are used instead.
                nextButton.setVisibility(View.GONE);
                prevButton.setVisibility(View.GONE);
                closeButton.setVisibility(View.GONE);
                DisplayMetrics metrics = getResources().getDisplayMetrics();
                String url = imageUrls.get(currentPageIndex);
                if (url != null) {
                    if (zoomImageView != null) {
                        RemoteUrlAccessProvider.loadDrawable(url, zoomImageView, null);
                    }
                    // Shows a one-based position, so index 0 of 4 images reads "1 / 4".
                    final String pageLabel = "" + (currentPageIndex + 1) + " / " + imageUrls.size();
                    pageIndicator.setText(pageLabel);
                    pageIndicator.setShadowLayer(10, 5, 5, getResources().getColor(R.color.text_shadow_color));
                    pageIndicator.invalidate();
                    // Determine position of 'close' button relative to orientation and device resolution
                    LinearLayout pdfButton = findViewById(R.id.close_pdf_button_card);
                    pdfButton.setVisibility(View.VISIBLE);
                    // Only layoutSizeMode 0 repositions the close card. In landscape it goes to
                    // the top left with 12 dp margins; in portrait it goes to the bottom centre,
                    // 50 dp up. At density 2.0 that is 24 px and 100 px.
                    if (AGActionBarActivity.layoutSizeMode == 0) {
                        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                            int side = (int) (12 * metrics.density);
                            lp.setMargins(side, side, side, side);
                            pdfButton.setLayoutParams( lp);
                        } else {
                            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                            lp.setMargins(0, 0, 0, (int)(metrics.density * 50));
                            pdfButton.setLayoutParams(lp);
                        }
                    }
                }
            } else if (notificationItem.getNotification().getViewType() != Notification.PUSH_VIEW_TYPE.DEFAULT ||
                    mode != null) {
                if (zoomImageView == null) {
                    return;
                }
                // With a document number, any attachment can be opened; without one, only an
                // ATTACH notification opens its first attachment.
                if (attachmentUrls != null && !attachmentUrls.isEmpty() &&
                    (mode != null || notificationItem.getNotification().getViewType() == Notification.PUSH_VIEW_TYPE.ATTACH)) {
                    try {
                        if (contentScrollView != null) {
                            contentScrollView.setVisibility(View.GONE);
                        }
                        zoomImageView.setVisibility(View.VISIBLE);
                        nextButton.setVisibility(View.GONE);
                        prevButton.setVisibility(View.GONE);
                        closeButton.setVisibility(View.GONE);
                        int attachIndex = 0;
                        if (mode != null) {
                            // A document number that is not an integer, or an index beyond the
                            // list, throws here; the outer catch logs it and nothing is rendered.
                            attachIndex = Integer.parseInt(mode);
                        }
                        final String pdfUrl = attachmentUrls.get(attachIndex);
                        // The cache file is named after everything past the last "/" of the URL,
                        // so two URLs ending in the same name share one cache file.
                        final String filename = pdfUrl.substring(pdfUrl.lastIndexOf("/") + 1);
                        // Cleared so that sharing stays disabled unless a page from this file
                        // actually renders.
                        pdfPath = null;
                        String pdfPage = AppState.getStoragePath() + File.separator +
                                "RESTImageCache" + File.separator + filename;
                        final File pdfFile = new File(pdfPage);
                        // Check if PDF file already exist, load it
                        if (pdfFile.exists() && pdfFile.length() > 0) {
                            ParcelFileDescriptor fileDescriptor = null;
                            try {
                                fileDescriptor =
                                        ParcelFileDescriptor.open(pdfFile, ParcelFileDescriptor.MODE_READ_ONLY);
                                pdfRenderer = new PdfRenderer(fileDescriptor);
                                // The renderer now owns the descriptor and closes it when it is
                                // closed itself; clearing the local stops the catch block from
                                // closing it as well.
                                fileDescriptor = null;
                                // Page buttons are set up from the page count before the first
                                // page is drawn.
                                updatePdfNavButtons();
                                // The PDF chrome appears only if the first page rendered; on
                                // failure the toast or log from renderPdfPage is all the user
                                // sees.
                                if (renderPdfPage()) {
                                    LinearLayout pdfButton = findViewById(R.id.close_pdf_button_card);
                                    pdfButton.setVisibility(View.VISIBLE);
                                    final CardView controlsPdfBtn = findViewById(R.id.previous_page_pdf_button_card);
                                    controlsPdfBtn.setVisibility(View.GONE);
                                    final CardView pdfPageIndicator = findViewById(R.id.pdf_page_indicator);
                                    pdfPageIndicator.setVisibility(View.GONE);
                                    final CardView controlsClosePdfBtn = findViewById(R.id.controls_close_pdf_button_card);
                                    controlsClosePdfBtn.setVisibility(View.VISIBLE);
                                    pdfPath = pdfPage;
                                    if (AGActionBarActivity.layoutSizeMode == 0) {
                                        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                                            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                                            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                                            int side = (int) (12 * AGActionBarActivity.displayMetrics.density);
                                            lp.setMargins(side, side, side, side);
                                            pdfButton.setLayoutParams(lp);
                                        } else {
                                            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                                            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                                            lp.setMargins(0, 0, 0, (int) (AGActionBarActivity.displayMetrics.density * 50));
                                            pdfButton.setLayoutParams(lp);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                // A file the renderer refuses leaves the descriptor with us, so it is closed here.
                                if (fileDescriptor != null) try { fileDescriptor.close(); } catch (IOException ignored) { }
                                FileLogger.logErrorWithThrowable(getClass().getSimpleName(), "Exception!!!", e);
                            }
                        }
                        else {
                            // The task is created up front, but it is posted only when no download
                            // has started yet.
                            final BackgroundTask downloadPdf = new BackgroundTask(this, filename, pdfUrl, 2);
                            ParcelFileDescriptor fileDescriptor = null;
                            try {
                                // Check if PDF file is being loaded already
                                String pdfFilePath = AppState.getStoragePath() + File.separator +
                                        "RESTImageCache" + File.separator + filename;
                                // Downloads are written to the name plus "_", which
                                // cleanupOldPdfCache skips.
                                final String pdfOriginPath = pdfFilePath + "_";
                                final File originalPdfFile = new File(pdfFilePath);
                                final File originalPdfLoadPath = new File(pdfOriginPath);

                                // Download progress comes from the shared AppData map; a missing
                                // entry counts as 0, and values from 1 to 99 mean a download is
                                // running.
                                AtomicInteger progress = AppData.getInstance().getLoadedPdfProgress(filename);
                                int loaded = progress != null ? progress.get() : 0;
                                // Nothing is loaded or running: a stale partial file is removed,
                                // falling back to deleteOnExit if the delete fails, and the
                                // download starts on a new HandlerThread named after the file. A
                                // progress poll then runs every 1000 ms. Rendering does not happen
                                // in this pass.
                                if (loaded == 0 && !originalPdfFile.exists()) {
                                    if (originalPdfLoadPath.exists()) {
                                        if (!originalPdfLoadPath.delete()) {
                                            originalPdfLoadPath.deleteOnExit();
                                        }
                                    }
                                    // Without network the user gets a toast, and nothing is
                                    // downloaded or displayed.
                                    if (!AppState.isNetworkAvailable()) {
                                        showToast(getResources().getString(R.string.loading_image_failed));
                                        return;
                                    }
                                    // Render loading message and run the task
                                    HandlerThread handlerThread = new HandlerThread(filename);
                                    handlerThread.start();
                                    pdfHandler = new MultiTaskHandler(this, handlerThread.getLooper(), 4);
                                    pdfHandler.post( downloadPdf );
                                    loadingText = findViewById(R.id.loading_id);
                                    loadingText.setVisibility(View.VISIBLE);

                                    // Reopening during a running download reuses the existing
                                    // timer rather than adding a second poll.
                                    if (progressTimer2 == null) {
                                        progressTimer2 = new Timer();
                                        progressTimer2.schedule(new LayoutHolder(this, filename, 0),
                                                0, 1000);
                                    }
                                    return;
                                }
                                // Check if load in progress
                                if (loaded > 0 && loaded < 100 && !originalPdfFile.exists()) {
                                    loadingText = findViewById(R.id.loading_id);
                                    loadingText.setVisibility(View.VISIBLE);

                                    if (progressTimer2 == null) {
                                        progressTimer2 = new Timer();
                                        progressTimer2.schedule(new LayoutHolder(this, filename, 0),
                                                0, 1000);
                                    }
                                    return;
                                }
                                else {
                                    if (originalPdfFile.exists()) {
                                        fileDescriptor =
                                                ParcelFileDescriptor.open(originalPdfFile, ParcelFileDescriptor.MODE_READ_ONLY);
                                        pdfRenderer = new PdfRenderer(fileDescriptor);
                                        fileDescriptor = null;
                                        updatePdfNavButtons();
                                        if (renderPdfPage()) {
                                            LinearLayout pdfButton = findViewById(R.id.close_pdf_button_card);
                                            pdfButton.setVisibility(View.VISIBLE);
                                            final CardView controlsPdfBtn = findViewById(R.id.previous_page_pdf_button_card);
                                            controlsPdfBtn.setVisibility(View.GONE);
                                            final CardView pdfPageIndicator = findViewById(R.id.pdf_page_indicator);
                                            pdfPageIndicator.setVisibility(View.GONE);
                                            final CardView controlsClosePdfBtn = findViewById(R.id.controls_close_pdf_button_card);
                                            controlsClosePdfBtn.setVisibility(View.VISIBLE);
                                            pdfPath = pdfFilePath;
                                            if (AGActionBarActivity.layoutSizeMode == 0) {
                                                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                                                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                                    lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                                                    lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                                                    int side = (int) (12 * AGActionBarActivity.displayMetrics.density);
                                                    lp.setMargins(side, side, side, side);
                                                    pdfButton.setLayoutParams(lp);
                                                } else {
                                                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                                    lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                                                    lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                                                    lp.setMargins(0, 0, 0, (int) (AGActionBarActivity.displayMetrics.density * 50));
                                                    pdfButton.setLayoutParams(lp);
                                                }
                                            }
                                        }
                                    } else {
                                        showToast(getString(R.string.sharing_error));
                                        return;
                                    }
                                }
                            } catch (Exception e) {
                                // Closes the descriptor only if the renderer did not take it over.
                                if (fileDescriptor != null) try { fileDescriptor.close(); } catch (IOException ignored) { }
                                FileLogger.logErrorWithThrowable(getClass().getSimpleName(), "Exception!!!", e);
                            }
                        }
                    } catch (Exception e) {
                        FileLogger.logErrorWithThrowable(getClass().getSimpleName(), "Exception!!!", e);
                    }
                }
            } else {
                // Scroll arrows of the image gallery
                ImageView leftScrollArrow = findViewById(R.id.notice_scroll_left);
                ImageView rightScrollArrow = findViewById(R.id.notice_scroll_right);
                if (leftScrollArrow != null && rightScrollArrow != null) {
                    leftScrollArrow.setVisibility(View.GONE);
                    rightScrollArrow.setVisibility(View.GONE);
                    if (imageUrls != null) {
                        int orientation = getResources().getConfiguration().orientation;
                        int size = imageUrls.size();
                        // Arrows need at least 2 images and are hidden only when exactly 2 images
                        // are shown in landscape with layoutSizeMode 2. For example, 2 images in
                        // portrait show arrows; 2 images in landscape on mode 2 do not; 3 images
                        // always show them.
                        if (size >= 2 && (size >= 3 || AGActionBarActivity.layoutSizeMode != 2
                                || orientation != Configuration.ORIENTATION_LANDSCAPE)) {
                            leftScrollArrow.setVisibility(View.VISIBLE);
                            rightScrollArrow.setVisibility(View.VISIBLE);
                            leftScrollArrow.setOnTouchListener(this);
                            rightScrollArrow.setOnTouchListener(this);
                        }
                    }
                }
                if (contentScrollView != null) {
                    contentScrollView.setVisibility(View.VISIBLE);
                    // Posted so that it runs after the scroll view has been laid out.
                    contentScrollView.post(new DispatchRunnable(this, 25));
                }
                // setTextSize takes scaled pixels: 16 by default, 18 for layoutSizeMode 1 and 22
                // for mode 2.
                bodyText.setTextSize(16);
                if (AGActionBarActivity.layoutSizeMode == 1) {
                    bodyText.setTextSize(18);
                } else if (AGActionBarActivity.layoutSizeMode == 2) {
                    bodyText.setTextSize(22);
                }
                if (description == null) {
                    description = "";
                }
                // In layout modes 1 and 2 the title is added as a heading, and the background
                // attribute is not written.
                String HTML = "<html><body bgcolor=#F1F1F1>" + description + "</body></html>";
                if (layoutMode == 1 || layoutMode == 2) {
                    HTML = "<html><body><h1>" + node.getName() + "</h1>" + description + "</body></html>";
                }

                // The patterns find http or https URLs that do not end in a dot, comma, quote or
                // bracket, then #words, then @words. They are checked against the raw description,
                // not the wrapped HTML, and the first hit ends the search.
                String[] links = new String[] {
                        "([Hh][tT][tT][pP][sS]?:\\/\\/[^ ,'\">\\]\\)]*[^\\. ,'\">\\]\\)])",
                        "#[\\w]+",
                        "@[\\w]+"
                };

                for (String link : links) {
                    Pattern URL_REGEX = Pattern.compile(link);
                    Matcher m = URL_REGEX.matcher(description);
                    if (m.find()) {
                        containsLinks = true;
                        break;
                    }
                }

                Spanned result;
                // Entities are replaced before parsing; flag 0 is the legacy parsing mode of
                // Html.fromHtml.
                HTML = replaceHtmlEntities(HTML);
                result = Html.fromHtml(HTML, 0);
                bodyText.setText(result);

                bodyText.setLinksClickable(true);
                // Links are clickable only through this movement method; hotelItem and caseId are
                // set on the object that sharedInstance() returns, after it has been attached.
                bodyText.setMovementMethod(InternalBrowserMovementMethod.sharedInstance());
                InternalBrowserMovementMethod.sharedInstance().hotelItem = true;
                InternalBrowserMovementMethod.sharedInstance().caseId = node.getId();

                if (imageUrls != null) {
                    if (imageScrollView != null) {
                        imageScrollView.setVisibility(View.VISIBLE);
                    }
                    // Each thumbnail captures its own final copy of the running index, so every
                    // tap selects the image that thumbnail shows.
                    int index = 0;
                    for (String singleURL : imageUrls) {
                        // Inflating with a null parent drops the layout params of the item's root,
                        // which is why the portrait phone case sets sizes explicitly.
                        View view = LayoutInflater.from(this).inflate(R.layout.hotel_details_item_gallery_cells, null);
                        if (view == null) {
                            continue;
                        }
                        FrameLayout container = view.findViewById(R.id.hotel_details_cells_container);
                        ImageView head = view.findViewById(R.id.hotel_details_cells_image1);
                        // Check in which layout mode we are
                        if (AGActionBarActivity.layoutSizeMode == 0 &&
                                getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT &&
                                layoutMode == 0 && mGallery != null) {
                            final RelativeLayout.LayoutParams orientationPortraitParams2 = new RelativeLayout.LayoutParams(AGActionBarActivity.displayMetrics.widthPixels,
                                    ViewGroup.LayoutParams.WRAP_CONTENT);
                            if (imageScrollView != null) {
                                imageScrollView.setLayoutParams(orientationPortraitParams2);
                            }
                            mGallery.setLayoutParams(new FrameLayout.LayoutParams(AGActionBarActivity.displayMetrics.widthPixels,
                                    ViewGroup.LayoutParams.WRAP_CONTENT));
                            final LinearLayout.LayoutParams orientationPortraitParams = new LinearLayout.LayoutParams(AGActionBarActivity.displayMetrics.widthPixels,
                                    ViewGroup.LayoutParams.WRAP_CONTENT);
                            container.setPadding(0, 0, 0, 0);
                            container.setLayoutParams(orientationPortraitParams);
                            final FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(AGActionBarActivity.displayMetrics.widthPixels,
                                    ViewGroup.LayoutParams.WRAP_CONTENT);

                            head.setScaleType(ImageView.ScaleType.FIT_XY);
                            head.setLayoutParams(frameLayoutParams);
                        }
                        RemoteUrlAccessProvider.loadDrawable(singleURL, head, null);
                        // A tap on a thumbnail shows that image.
                        final int imageIndex = index++;
                        container.setOnClickListener(v -> {
                            currentPageIndex = imageIndex;
                            showImage();
                        });
                        if (mGallery != null) {
                            mGallery.addView(view);
                        }
                    }
                }

                // Update thumbs for attached files
                if (thumbUrls != null && !thumbUrls.isEmpty() && mRecyclerView != null) {
                    mRecyclerView.setVisibility(View.VISIBLE);
                    mRecyclerView.setLayoutManager(new LinearLayoutManager(null, LinearLayoutManager.HORIZONTAL, false));
                    HotelInfoRecyclerAdapter thumbAdapter = new HotelInfoRecyclerAdapter(this, thumbUrls);
                    mRecyclerView.setAdapter(thumbAdapter);
                }

                // Listen for layout changes of the root view
                if (contentScrollView != null) {
                    setListenerToRootView();
                }
            }
        }
    }

    /**
     * Pressing the view tagged "ipla" animates scrollX toward -3000 over 3 seconds, and "ipra"
     * toward the content width plus 3000. HorizontalScrollView clamps scrollX to its range, so the
     * view glides to either end. Lifting the finger or cancelling stops the glide where it is.
     * Returning true consumes every event, and a view without a tag throws on getTag().equals.
     */
    @Override // OnTouchListener
    public final boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                if (imageScrollView != null) {
                    if (v.getTag().equals("ipla")) {
                        scrollAnimator = ObjectAnimator.ofInt(imageScrollView, "scrollX", -3000);
                        scrollAnimator.setDuration(3000);
                        scrollAnimator.start();
                    } else if (v.getTag().equals("ipra")) {
                        try {
                            // Adding 3000 to the child's width puts the target past the end; if
                            // there is no child, the fallback target of 3000 is used.
                            scrollAnimator = ObjectAnimator.ofInt(imageScrollView,
                                    "scrollX",
                                    imageScrollView.getChildAt(0).getWidth() + 3000);
                        } catch (Exception ee) {
                            scrollAnimator = ObjectAnimator.ofInt(imageScrollView, "scrollX", 3000);
                        }
                        scrollAnimator.setDuration(3000);
                        scrollAnimator.start();
                    }
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                if (scrollAnimator != null) {
                    scrollAnimator.cancel();
                    scrollAnimator = null;
                }
                v.invalidate();
                break;
            }
        }

        return true;
    }

    /**
     * Runs the PDF download task on its own looper thread; it is assigned only when a download is
     * started.
     */
    public MultiTaskHandler pdfHandler = null;
    public TextView loadingText;
    /**
     * Path of the PDF currently shown, set only after a page has rendered; sharePdfFile does
     * nothing while it is null.
     */
    public String pdfPath;

    /**
     * Stops the progress poll and closes the renderer, which releases the PDF file descriptor it
     * owns. The body views are removed only for text notifications.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (contentContainer != null && bodyText != null) {
            contentContainer.removeAllViews();
        }
        if (progressTimer2 != null) {
            progressTimer2.cancel();
            progressTimer2 = null;
        }
        if (pdfRenderer != null) {
            pdfRenderer.close();
            pdfRenderer = null;
        }
        unbindServiceConnection();
    }

    /**
     * Clears openedFromMap unless the pause is part of a configuration change.
     */
    @Override
    public final void onPause() {
        super.onPause();
        if (!isChangingConfigurations()) {
            if (openedFromMap) {
                openedFromMap = false;
            }
        }
    }

    /**
     * Only the first grant result is checked. Codes 4, 5 and 7 resume the save, image share or PDF
     * share; code 6 only shows a toast when access is denied.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        switch( requestCode ) {
            case 4:
                if (granted) {
                    saveImageToGallery();
                } else {
                    showToast(getResources().getString(R.string.storage_access_not_enabled));
                }
                break;
            case 5:
                if (granted) {
                    shareImage();
                } else {
                    showToast(getResources().getString(R.string.storage_access_not_enabled));
                }
                break;
            case 6:
                if (!granted) {
                    showToast(getResources().getString(R.string.storage_access_not_enabled));
                }
                break;
            case 7:
                if (granted) {
                    sharePdfFile();
                } else {
                    showToast(getResources().getString(R.string.storage_access_not_enabled));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public final void onRestoreInstanceState( Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The index saved under "lastImageIndex" is restored; 0 is used if the key is absent.
        currentPageIndex = savedInstanceState.getInt("lastImageIndex", 0);
    }

    @Override
    public final void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt("lastImageIndex", currentPageIndex);
    }

    @Override
    public final void onStart() {
        super.onStart();
        // A visit starts only once until onStop records it, and only when an owner is known.
        if (ownerId != null && !visitStarted && visitStartTime == 0) {
            visitStarted = true;
            visitStartTime = System.currentTimeMillis();
        }
        // Binds the service at most once per onCreate, and only when the description contained a
        // link, hashtag or mention.
        if (!firstRun && containsLinks) {
            ensureServiceBound();
            firstRun = true;
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        // Durations are stored in whole seconds, rounded down, with a minimum of 1. For example,
        // 400 ms gives 0 and is stored as 1; 65,900 ms gives 65.
        if (ownerId != null && visitStartTime > 0 && visitStarted && node != null) {
            final long visitTimeMillis = System.currentTimeMillis() - visitStartTime;
            PushHistoryDB db = PushHistoryDB.getInstance();
            int visitTimeSeconds = (int)(visitTimeMillis/1000);
            if (visitTimeSeconds == 0) {
                visitTimeSeconds = 1;
            }
            db.insertSingleCaseOfVisitForPush(node.getId(), visitTimeSeconds, ownerId);
            visitStarted = false;
            visitStartTime = 0;
        }
    }

    @Override
    public final Drawable getIcon() {
        // Alpha 0 makes this icon fully transparent.
        return new ColorDrawable(0x00FFFFFF);
    }

    public PdfRenderer pdfRenderer;

    /**
     * Opens the page at currentPageIndex, which must already be in range; this call sits outside
     * the try block, so an invalid index throws to the caller. Pages whose longer side is under
     * 1600 are drawn at 3× and those under 2500 at 2×. A 612×792 page, for example, becomes a
     * 1836×2376 bitmap. Running out of memory recycles the bitmap, shows cant_display_pdf and
     * returns false.
     */
    public final boolean renderPdfPage() {
        if (pdfRenderer == null) {
            return false;
        }
        PdfRenderer.Page page = pdfRenderer.openPage(currentPageIndex);
        int width = page.getWidth();
        int height = page.getHeight();

        final float newSizeScale = 1.0f;
        float zoomScale = 1.0f;
        Bitmap bitmap = Bitmap.createBitmap((int)(width * newSizeScale), (int)(height * newSizeScale), Bitmap.Config.ARGB_8888);
        try {
            final int maxSize = Math.max(width, height);
            if (maxSize < 1600) {
                zoomScale = 3.0f;
            } else if (maxSize < 2500) {
                zoomScale = 2.0f;
            }

            Matrix matrix = new Matrix();
            matrix.setScale(zoomScale, zoomScale);
            Bitmap bitmap2;
            try {
                // The matrix yields a scaled copy; the unscaled source bitmap is no longer needed
                // and is recycled at once.
                bitmap2 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                bitmap.recycle();
            } catch (OutOfMemoryError e) {
                bitmap.recycle();
                showToast(getResources().getString(R.string.cant_display_pdf));
                return false;
            }
            Canvas canvas = new Canvas(bitmap2);
            // The white fill gives transparent PDF pages a white background; with no transform
            // given, page.render scales the page to fill the whole bitmap.
            canvas.drawColor(Color.WHITE);
            canvas.drawBitmap(bitmap2, 0, 0, null);
            page.render(bitmap2, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            if (zoomImageView != null) {
                zoomImageView.setImageBitmap(bitmap2);
            }

            final String pageLabel = "" + (currentPageIndex + 1) + " / " + this.pdfRenderer.getPageCount();
            pageIndicator.setText(pageLabel);
            pageIndicator.setShadowLayer(10, 5, 5, getResources().getColor(R.color.text_shadow_color));
            pageIndicator.invalidate();
        } catch( Exception e ) {
            FileLogger.logErrorWithThrowable(getClass().getSimpleName(), "Exception!!!", e);
            return false;
        } finally {
            // Closing the page is required before any other page can be opened, because the
            // renderer allows only one open page at a time.
            page.close();
        }
        return true;
    }

    /**
     * Wraps the index before loading. For example, with 4 images, 4 becomes 0 and -1 becomes 3. It
     * needs imageUrls to be non-null and non-empty; with an empty list the index becomes 0 and get
     * throws.
     */
    public final void showImage() {
        offsetX = 0;
        offsetY = 0;
        if (this.currentPageIndex >= imageUrls.size()) {
            this.currentPageIndex = 0;
        } else if (this.currentPageIndex < 0) {
            this.currentPageIndex = imageUrls.size() - 1;
        }

        String uri = imageUrls.get(this.currentPageIndex);
        if (uri != null && zoomImageView != null) {
            RemoteUrlAccessProvider.loadDrawable(uri, zoomImageView, null);
        }
        final String pageLabel = "" + (currentPageIndex + 1) + " / " + imageUrls.size();
        pageIndicator.setText(pageLabel);
        pageIndicator.setShadowLayer(10, 5, 5, getResources().getColor(R.color.text_shadow_color));
        pageIndicator.invalidate();
    }

    /**
     * Wraps the index by the page count before rendering. For example, in a 5-page file, -1
     * becomes 4 and 5 becomes 0.
     */
    public final void updatePdf() {
        if (pdfRenderer == null) {
            return;
        }
        offsetX = 0;
        offsetY = 0;
        if (this.currentPageIndex >= pdfRenderer.getPageCount()) {
            this.currentPageIndex = 0;
        } else if (this.currentPageIndex < 0) {
            this.currentPageIndex = pdfRenderer.getPageCount() - 1;
        }
        renderPdfPage();
    }

    /**
     * Unlike updateNavButtons, all six row buttons are shown together when the document has more
     * than one page, and all six are hidden for a single-page document.
     */
    public final void updatePdfNavButtons() {
        if (pdfRenderer == null) {
            return;
        }
        if (pdfRenderer.getPageCount() > 1) {
            firstRowLeftButton.setVisibility(View.VISIBLE);
            firstRowRightButton.setVisibility(View.VISIBLE);
            secondRowRightButton.setVisibility(View.VISIBLE);
            secondRowLeftButton.setVisibility(View.VISIBLE);
            thirdRowRightButton.setVisibility(View.VISIBLE);
            thirdRowLeftButton.setVisibility(View.VISIBLE);
        } else {
            firstRowLeftButton.setVisibility(View.GONE);
            firstRowRightButton.setVisibility(View.GONE);
            secondRowRightButton.setVisibility(View.GONE);
            secondRowLeftButton.setVisibility(View.GONE);
            thirdRowRightButton.setVisibility(View.GONE);
            thirdRowLeftButton.setVisibility(View.GONE);
        }
    }
}
