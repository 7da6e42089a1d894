/*
 * Shows one PDF page at a time with wrap-around previous and next buttons. onCreate reads the URL
 * and the hotel-or-city flag from the extras and, for city items, attaches a services side
 * fragment. When online it prunes the download cache. It then opens a stored copy, opens a
 * completed download, or starts a TaskRunnable on a new HandlerThread with a LayoutHolder
 * scheduled every second. showPdfPage renders currentPage into an enlarged bitmap and updates the
 * page indicator. The renderer and timer are released in onDestroy.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.audio.PdfLoadHandler;
import crashlog.FileLogger;
import app.monitor.AppState;
import app.prefs.PreferenceStore;
import app.runner.TaskRunnable;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.CommonServicesListFragment;
import com.cyrotia.audioguide.ui.adapters.hotels.TouchImageView2;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Objects;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicInteger;

public class HotelInfoPdfViewActivity extends AGActionBarActivity {
    public PdfRenderer pdfRenderer;
    public TouchImageView2 pdfImageView;
    public TextView pageIndicator;
    public int currentPage = 0;
    public String pdfUrl;
    public boolean isHotelItem;
    public Timer loadingTimer;
    public RelativeLayout loadingLayout;
    public ImageView prevButton;
    public ImageView nextButton;

    /**
     * Wraps the index at both ends before rendering. With 5 pages, next from page index 4 gives 5,
     * which becomes 0; previous from 0 gives -1, which becomes 4. Without a renderer the index
     * changes but nothing is drawn.
     */
    public final void wrapPageIndex() {

        if (pdfRenderer == null) {
            return;
        }
        if (currentPage >= pdfRenderer.getPageCount()) {
            currentPage = 0;
        } else if (currentPage < 0) {
            currentPage = pdfRenderer.getPageCount() - 1;
        }
        showPdfPage();
    }

    public void nextButtonClick(View v) {
        v.startAnimation(AGActionBarActivity.clickAnimation);
        currentPage++;
        wrapPageIndex();
    }

    public void prevButtonClick(View v) {
        v.startAnimation(AGActionBarActivity.clickAnimation);
        currentPage--;
        wrapPageIndex();
    }

    @Override
    public final void onBackPressed() {
        FrameLayout sideFragmentContainer = (FrameLayout) findViewById(R.id.sideFragmentContainer);
        if (sideFragment != null && sideFragment.getView() != null && sideFragment.getView().getVisibility() == View.VISIBLE && sideFragmentContainer != null) {
            hideFragmentPanel();
            return;
        }

        if (pdfImageView != null) {
            pdfImageView.zoomAroundCenter();
        }
        openedFromMap = true;
        super.onBackPressed();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotel_info_pdf_view);
        prevButton = findViewById(R.id.prevButton);
        nextButton = findViewById(R.id.nextButton);
        pageIndicator = findViewById(R.id.pageText);
        pdfImageView = findViewById(R.id.pdfImageView);
        loadingLayout = findViewById(R.id.loadingPdfLayout);
        TextView reloadButton = findViewById(R.id.reloadButton);


        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // A missing flag counts as a hotel item. Without a URL nothing below runs and the
            // screen stays empty.
            pdfUrl = bundle.getString("urlForPdf", null);
            isHotelItem = bundle.getBoolean("isHotelItem", true);
        }

        if (pdfUrl != null) {
            if (isHotelItem) {
                servicesEnabled = false;
            } else {//cityItem
                // On first creation the services fragment is added under tag "777" only if the
                // services cache file is non-empty or the network is up. On recreation the
                // fragment manager restores it, so it is found by that tag and relinked; if it is
                // missing, the exception is ignored and sideFragment stays null.
                if (savedInstanceState == null) {
                    File servicesCacheFile = new File(AppState.getStoragePath() + File.separator + "servicesCache.json");
                    //check if servicesCache.json exists and is not empty, or the network is available
                    if ((servicesCacheFile.exists() && servicesCacheFile.length() != 0) || AppState.isNetworkAvailable()) {
                        CommonServicesListFragment servicesFragment = new CommonServicesListFragment();
                        sideFragment = servicesFragment;
                        servicesFragment.parentActivity = this;
                        servicesFragment.cacheFile = servicesCacheFile;
                        FragmentManager fm = getSupportFragmentManager();
                        FragmentTransaction ft = fm.beginTransaction();
                        ft.add(R.id.sideFragmentContainer, sideFragment, "" + 777);
                        ft.commit();
                    } else {
                        servicesEnabled = false;
                    }
                } else {
                    try {
                        CommonServicesListFragment servicesFragment = (CommonServicesListFragment) getSupportFragmentManager().findFragmentByTag("" + 777);
                        sideFragment = servicesFragment;
                        Objects.requireNonNull(servicesFragment).parentActivity = this;
                    } catch (Exception ignored) {
                    }
                }
            }

            // The last path segment, so ".../menu.pdf" gives "menu.pdf". It serves as the title,
            // the file name, the progress key and the loading thread's name.
            String pdfName = pdfUrl.substring(pdfUrl.lastIndexOf("/") + 1);
            updateToolbarTitle(pdfName);
            // Pruning happens only online, so offline viewing can still use cached files.
            if (AppState.isNetworkAvailable()) {
                //cache cleaning process
                String pdfCacheDir = AppState.getStoragePath() + File.separator + "RESTImageCache";
                File pdfCacheFolder = new File(pdfCacheDir);
                if (pdfCacheFolder.exists()) {
                    HashMap<String, String> map = PreferenceStore.instance.getStringMap("pdfCreateTime");
                    long currentTime = System.currentTimeMillis();
                    File[] files = pdfCacheFolder.listFiles();
                    for (File file : Objects.requireNonNull(files)) {
                        try {
                            String pdfPath = file.getAbsolutePath();
                            // Partial downloads end in "_" and are skipped. A finished file with
                            // no recorded time is deleted, and so is one older than 7,200,000 ms.
                            // For example, a file recorded three hours ago (10,800,000 ms) is
                            // deleted along with its time and progress entries.
                            if (!file.isDirectory() && pdfPath.contains(".pdf") && !pdfPath.contains(".pdf_")) {
                                String pdfName1 = pdfPath.substring(pdfPath.lastIndexOf("/") + 1);
                                String timePdf = map.get(pdfName1);
                                if (timePdf == null) {
                                    if (file.delete()) {
                                        AppData.getInstance().getLoadedPdfProgressMap().remove(pdfName1);
                                    }
                                } else if (currentTime - Long.parseLong(timePdf) > 2 * 60 * 60 * 1000) {
                                    if (file.delete()) {
                                        map.remove(pdfName1);
                                        AppData.getInstance().getLoadedPdfProgressMap().remove(pdfName1);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            FileLogger.logErrorWithThrowable(HotelInfoPdfViewActivity.class.getSimpleName(), "Exception!!!", e);
                        }
                    }
                    PreferenceStore.instance.putJsonMap(map, "pdfCreateTime");

                    // A second pass drops recorded times and progress for files that no longer
                    // exist. Iterator.remove lets entries be removed while iterating over the key
                    // set.
                    HashMap<String, String> mapOfFiles = PreferenceStore.instance.getStringMap("pdfCreateTime");
                    for (Iterator<String> it = mapOfFiles.keySet().iterator(); it.hasNext(); ) {
                        try {
                            String keyNameOfFile = it.next();
                            File file = new File(AppState.getStoragePath() + File.separator + "RESTImageCache" + File.separator + keyNameOfFile);
                            if (!file.exists()) {
                                it.remove();
                                AppData.getInstance().getLoadedPdfProgressMap().remove(keyNameOfFile);
                            }
                        } catch (Exception e) {
                            FileLogger.logErrorWithThrowable(HotelInfoPdfViewActivity.class.getSimpleName(), "Exception!!!", e);
                        }
                    }
                    PreferenceStore.instance.putJsonMap(mapOfFiles, "pdfCreateTime");
                }
            }

            //pdf cache filling process
            String cityName;
            // Folder for stored copies: "city_<destination id>_<language>", or "hotel_<hotel
            // id>_<language>" for hotel items, such as "hotel_h7_en".
            cityName = "city" + '_' + PreferenceStore.instance.getDestinationIdOrEmpty() + '_' + PreferenceStore.instance.getDestinationLanguage();
            if (isHotelItem) {
                cityName = "hotel" + '_' + PreferenceStore.instance.getHotelId() + '_' + PreferenceStore.instance.getHotelLanguage();
            }

            String pdfFilePathForCheck = AppState.getStoragePath() + File.separator + cityName + File.separator + pdfName;
            File pdfFile = new File(pdfFilePathForCheck);
            if (pdfFile.exists() && pdfFile.length() > 0) {
                ParcelFileDescriptor pdfDescriptor = null;
                try {
                    // If the renderer cannot be created, the descriptor is closed here because
                    // nothing else holds it; once the renderer exists it owns the descriptor.
                    pdfDescriptor = ParcelFileDescriptor.open(pdfFile, ParcelFileDescriptor.MODE_READ_ONLY);
                    pdfRenderer = new PdfRenderer(pdfDescriptor);
                    showPdfPage();
                } catch (Exception e) {
                    if (pdfRenderer == null && pdfDescriptor != null) {
                        try {
                            pdfDescriptor.close();
                        } catch (IOException ignored) {
                        }
                    }
                    FileLogger.logErrorWithThrowable(HotelInfoPdfViewActivity.class.getSimpleName(), "Exception!!!", e);
                }
            } else {
                TaskRunnable r = new TaskRunnable(10, pdfName, pdfUrl);

                try {
                    String pdfCacheDir = AppState.getStoragePath() + File.separator + "RESTImageCache";
                    String filePath = pdfCacheDir + File.separator + pdfName;
                    // An unfinished download uses the name plus "_", such as "menu.pdf_", which
                    // keeps it apart from the completed file.
                    filePath += "_";

                    File loadedToCacheFile = new File(pdfCacheDir + File.separator + pdfName);
                    File notFullyLoadedFile = new File(filePath);

                    AtomicInteger loadedPdfProgress = AppData.getInstance().getLoadedPdfProgress(pdfName);
                    // A new load starts only when no progress is recorded (a null counter counts
                    // as 0) and no completed file exists. A leftover partial file is deleted
                    // first, or marked for deletion on exit. Offline, only the reload button is
                    // shown. The timer is created at most once.
                    if (((loadedPdfProgress != null ? loadedPdfProgress.get() : 0) == 0) && (!loadedToCacheFile.exists())) {
                        if (notFullyLoadedFile.exists()) {
                            if (!notFullyLoadedFile.delete()) {
                                notFullyLoadedFile.deleteOnExit();
                            }
                        }
                        if (!AppState.isNetworkAvailable()) {
                            reloadButton.setVisibility(View.VISIBLE);
                        } else {
                            HandlerThread loadingThread = new HandlerThread(pdfName);
                            loadingThread.start();
                            PdfLoadHandler loadingHandler = new PdfLoadHandler(loadingThread.getLooper(), 3);
                            loadingHandler.post(r);
                            loadingLayout.setVisibility(View.VISIBLE);
                            if (loadingTimer == null) {
                                loadingTimer = new Timer();
                                loadingTimer.schedule(new LayoutHolder(HotelInfoPdfViewActivity.this, pdfName, 2), 0, 1 * 1000);
                            }
                        }
                    } else if (loadedToCacheFile.exists()) {
                        // If PdfRenderer rejects the file, the descriptor is closed before the
                        // exception is rethrown to the outer catch, which logs it. The navigation
                        // buttons appear only for documents with more than one page.
                        ParcelFileDescriptor cachedDescriptor = ParcelFileDescriptor.open(loadedToCacheFile, ParcelFileDescriptor.MODE_READ_ONLY);
                        try {
                            pdfRenderer = new PdfRenderer(cachedDescriptor);
                        } catch (IOException | RuntimeException e) {
                            cachedDescriptor.close();
                            throw e;
                        }
                        showPdfPage();
                        if (pdfRenderer.getPageCount() > 1) {
                            nextButton.setVisibility(View.VISIBLE);
                            prevButton.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Reached when progress is non-zero but no completed file exists yet.
                        AGActionBarActivity.showToast(this.getString(R.string.try_again));
                    }
                } catch (Exception e) {
                    FileLogger.logErrorWithThrowable(HotelInfoPdfViewActivity.class.getSimpleName(), "Exception!!!", e);
                }
            }
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (this.loadingTimer != null) {
            this.loadingTimer.cancel();
            this.loadingTimer = null;
        }
        if (pdfRenderer != null) {
            pdfRenderer.close();
            pdfRenderer = null;
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        if (openedFromMap) {
            openedFromMap = false;
        }
    }

    /**
     * currentPage must be a valid index for openPage. The page is closed in finally, even on the
     * out-of-memory return, because PdfRenderer allows only one open page at a time.
     */
    public final void showPdfPage() {
        if (pdfRenderer != null) {
            PdfRenderer.Page page = pdfRenderer.openPage(currentPage);
            int pageWidth = page.getWidth();
            int pageHeight = page.getHeight();
            float density = 1;

            float scale = 1.0f;
            float scaleFactor;
            Bitmap bitmap;

            bitmap = Bitmap.createBitmap((int) (pageWidth * density), (int) (pageHeight * density), Bitmap.Config.ARGB_8888);

            try {
                // Small pages are enlarged more. A 612 x 792 page has a largest side under 1600,
                // so it is scaled 3x to 1836 x 2376. Sides under 2500 get 2x, and larger pages
                // stay at 1x.
                int maxDimension = Math.max(pageWidth, pageHeight);
                if (maxDimension < 1600) {
                    scaleFactor = 3.0f;
                } else if (maxDimension < 2500) {
                    scaleFactor = 2.0f;
                } else {
                    scaleFactor = scale;
                }

                Matrix matrix = new Matrix();
                matrix.setScale(scaleFactor, scaleFactor);
                Bitmap scaledBitmap;
                try {
                    scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    bitmap.recycle();// Free up memory associated with the original bitmap
                } catch (OutOfMemoryError e) {
                    bitmap.recycle();
                    AGActionBarActivity.showToast(this.getResources().getString(R.string.not_enough_memory));
                    return;
                }

                Canvas canvas = new Canvas(scaledBitmap);
                canvas.drawColor(Color.WHITE);
                canvas.drawBitmap(scaledBitmap, 0, 0, null);

                // With no clip or transform, render fits the whole page to the bitmap, so the
                // enlarged bitmap gains detail rather than just stretching the pixels.
                page.render(scaledBitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);

                if (pdfImageView != null) {
                    pdfImageView.setImageBitmap(scaledBitmap);
                }

                // One-based for display: index 2 of 10 pages shows "3 / 10".
                String pageText = (currentPage + 1) + " / " + pdfRenderer.getPageCount();
                pageIndicator.setText(pageText);
                pageIndicator.setShadowLayer(10, 5, 5, this.getResources().getColor(R.color.colorShadow));
                pageIndicator.invalidate();
            } catch (Exception e) {
                FileLogger.logErrorWithThrowable(HotelInfoPdfViewActivity.class.getSimpleName(), "Exception!!!", e);
            } finally {
                page.close();
            }
        }
    }


}
