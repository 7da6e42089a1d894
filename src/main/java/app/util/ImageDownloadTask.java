/*
 * Fetches an image for an ImageLoadRequest on a background thread and hands it to the request's
 * views on the UI thread. doInBackground stores the request in a field and picks a route from its
 * flags. Direct requests save the download to a local file and decode it, with https-first ones
 * going through downloadBitmap. Other requests decode the network stream directly, then try a
 * media URL looked up by file name in the app data container, and finally fall back to the
 * request's cachedDrawable and set fromFallback. onPostExecute reads that same request and flag to
 * set the image or background, cache the drawable and refresh map markers, or to report a missing
 * file; it then clears the references.
 */
package app.util;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import app.monitor.AppState;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.providers.RemoteUrlAccessProvider;
import com.cyrotia.audioguide.json.AppDataContainer;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;

import crashlog.FileLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;


import svg.ImageLoadException;
import image.ImageLoadRequest;

public final class ImageDownloadTask extends AsyncTask {

    /**
     * Set by doInBackground from its first argument, then read and finally cleared to null by
     * onPostExecute, so it is only meaningful between those two calls.
     */
    public ImageLoadRequest request = null;
    /**
     * Set to true only on the non-direct route, when a download fails and a non-null
     * cachedDrawable is returned instead; onPostExecute then tags the image view with 404.
     */
    public boolean fromFallback;

    /**
     * Logs an IOException from close instead of throwing it, so the cleanup in finally blocks
     * cannot replace the result or the original exception.
     */
    private static void closeStream(InputStream stream, String msg) {
        if (stream != null)
            try {
                stream.close();
            } catch (IOException e) {
                FileLogger.logErrorWithThrowable("ImgDowAsyncTask", msg, e);
            }
    }

    /**
     * Saves the download under the storage path's RESTImageCache tree, mirroring the directories
     * of request.path, then decodes the saved file. With https false, a leading "https:" scheme is
     * rewritten to "http:". It returns null when saving yields no file; network and decode
     * exceptions propagate to the caller.
     */
    public static BitmapDrawable downloadBitmap(ImageLoadRequest request, boolean https) throws IOException, ImageLoadException {
        String urlString = request.getUrl();
        if (!https)
            urlString = urlString.replaceFirst("^https:", "http:");

        String path = request.path;

        String fullpath;
        String fileName;
        // Example: path "a/b/img.png" gives index 3, file name "img.png" and directory
        // ".../RESTImageCache/a/b". A path with no slash, or whose only slash is at index 0, is
        // used whole both as the file name and as the last directory segment.
        int pathEndIndex = path.lastIndexOf("/");
        if (pathEndIndex > 0) {
            fileName = path.substring(pathEndIndex + 1);
            fullpath = AppState.getStoragePath() + File.separator + "RESTImageCache" + File.separator + path.substring(0, pathEndIndex);
        } else {
            fileName = path;
            fullpath = AppState.getStoragePath() + File.separator + "RESTImageCache" + File.separator + path;
        }

        // An empty path with a fallback URL stores the file directly in RESTImageCache, named
        // after the fallback URL's last segment; for example ".../x/pic.jpg" gives "pic.jpg".
        if (path.isEmpty() && request.fallbackUrl != null) {
            fullpath = AppState.getStoragePath() + File.separator + "RESTImageCache";
            fileName = request.fallbackUrl.substring(request.fallbackUrl.lastIndexOf("/") + 1);
        }

        // The stream is opened before the try, so a failed connection throws before any file is
        // written.
        InputStream stream = new URL(urlString).openStream();
        File file;
        try {
            file = AppUtils2.saveStreamToDir(stream, fullpath, fileName);
        } finally {
            closeStream(stream, "Exception!!! On close stream");
        }
        if (file != null) {
            BitmapDrawable drawable;
            // The bitmap is decoded from the saved file rather than from the network stream, which
            // has already been consumed by the save.
            try (FileInputStream fileStream = new FileInputStream(file)) {
                drawable = AppUtils2.loadDrawable(path, fileStream, 0, 0);
            }
            if (stream != null)
                try {
                    stream.close();
                } catch (IOException e) {
                    FileLogger.logErrorWithThrowable("ImgDowAsyncTask", "Exception!!! On close stream", e);
                }

            return drawable;
        } else
            FileLogger.logError("ImgDowAsyncTask", "Exception!!! Failed to create file " + fullpath + File.separator + fileName);

        return null;
    }

    @Override
    public final void onPostExecute(Object drawObj) {
        Drawable drawable = (Drawable) drawObj;
        Objects.toString(drawable);
        if (drawable != null) {
            if (this.request.imageView != null) {
                // When there is a fallback URL and the size is not fixed, the image becomes the
                // view's background and the view height is scaled to keep the aspect ratio. For
                // example, a 200x100 drawable in a view 600 pixels wide gives 100 / 200 * 600 =
                // 300.
                if (this.request.fallbackUrl != null && !this.request.sizeFixed) {
                    this.request.imageView.setBackground(drawable);
                    int w = this.request.imageView.getWidth();
                    float aw = drawable.getIntrinsicWidth();
                    float ah = drawable.getIntrinsicHeight();
                    float height = ah / aw * w;
                    this.request.imageView.getLayoutParams().height = (int) height;
                } else {
                    this.request.imageView.setImageDrawable(drawable);
                    // The 404 tag marks a view that shows the previously cached drawable because
                    // the fresh download failed.
                    if (fromFallback) {
                        try {
                            this.request.imageView.setTag(404);
                        } catch (Exception e) {
                            FileLogger.logErrorWithThrowable("ImgDowAsyncTask", "Exception!", e);
                        }
                    } else if (this.request.imageView.getTag() != null)
                        try {
                            this.request.imageView.setTag(R.id.imageviewLoaded, "loaded");
                        } catch (Exception e) {
                            FileLogger.logErrorWithThrowable("ImgDowAsyncTask", "Exception!", e);
                        }
                    this.request.imageView.invalidate();
                }
                // The cache key is only the last path segment, so two paths ending in the same
                // name share one entry and the later put replaces the earlier one.
                if (this.request.drawableCache != null) {
                    int pathEndIndex = this.request.path.lastIndexOf("/");
                    String fileName;
                    if (pathEndIndex > 0)
                        fileName = this.request.path.substring(pathEndIndex + 1);
                    else
                        fileName = this.request.path;

                    this.request.drawableCache.put(fileName, drawable);
                }
                // Map markers refresh only for https-first requests; when both are set, the city
                // marker is updated and the country is ignored.
                if (this.request.mapView != null && this.request.httpsFirst) {
                    if (this.request.city != null) {
                        this.request.mapView.updateCityMarker(this.request.city);
                    } else if (this.request.country != null) {
                        this.request.mapView.updateCountryMarker(this.request.country);
                    }
                }
            } else if (this.request.backgroundView != null) {
                this.request.backgroundView.setBackground(drawable);
                if (this.request.mapView != null && this.request.httpsFirst) {
                    if (this.request.city != null) {
                        this.request.mapView.updateCityMarker(this.request.city);
                    } else if (this.request.country != null) {
                        this.request.mapView.updateCountryMarker(this.request.country);
                    }
                }
            }
        } else {
            // On a null result, the request URL is reported under the key "FileNotFound" before
            // any view is touched.
            Map<String, String> map = new HashMap<>();
            map.put("FileNotFound", request.getUrl());
            AGActionBarActivity.postKeyValuesAsJson((HashMap) map);
            // Views of requests that have a fallback URL are left unmarked and not invalidated.
            if (this.request.imageView != null && this.request.fallbackUrl == null) {
                if (this.request.imageView.getTag() != null)
                    try {
                        this.request.imageView.setTag(R.id.imageviewLoaded, "exception");
                    } catch (Exception e) {
                        FileLogger.logErrorWithThrowable("ImgDowAsyncTask", "Exception!", e);
                    }
                this.request.imageView.invalidate();
            }
        }
        // Releases the task's references to the views and the request once the result has been
        // delivered.
        this.request.imageView = null;
        this.request.backgroundView = null;
        this.request = null;
    }

    @Override
    public final Object doInBackground(Object[] reqArr) {
        // Only the first argument is used, and it must be an ImageLoadRequest.
        this.request = (ImageLoadRequest) reqArr[0];
        boolean direct = this.request.direct;
        // The result starts as the request's cachedDrawable, so the non-direct route can return
        // that drawable when every download fails.
        Drawable result = this.request.cachedDrawable;
        String path = this.request.path;
        String fileName;
        if (direct) {
            // An https-first direct request is handled entirely by downloadBitmap with https kept.
            // Any exception is logged and yields null, and no other source is tried.
            if (this.request.httpsFirst) {
                try {
                    return downloadBitmap(this.request, true);
                } catch (Exception e) {
                    FileLogger.logErrorWithThrowable("ImgDowAsyncTask", "Exception!!!", e);
                }
                return null;
            }
            Objects.toString(this.request);
            try {
                // Saves under the media path derived from request.path, using the same
                // last-segment rule for the file name as downloadBitmap.
                String fullpath = RemoteUrlAccessProvider.getMediaPath(path);

                int pathEndIndex = path.lastIndexOf("/");
                if (pathEndIndex > 0)
                    fileName = path.substring(pathEndIndex + 1);
                else
                    fileName = path;

                InputStream stream = new URL(this.request.getUrl()).openStream();
                File file;
                try {
                    file = AppUtils2.saveStreamToDir(stream, fullpath, fileName);
                } finally {
                    closeStream(stream, "On close stream");
                }
                if (file != null) {
                    BitmapDrawable drawable;
                    try (FileInputStream fileStream = new FileInputStream(file)) {
                        drawable = AppUtils2.loadDrawable(path, fileStream, 0, 0);
                    }
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (IOException e) {
                            FileLogger.logErrorWithThrowable("ImgDowAsyncTask", "On close stream", e);
                        }
                    }
                    return drawable;
                } else
                    FileLogger.logError("ImgDowAsyncTask", "Failed to create file " + fullpath + File.separator + fileName);
            } catch (Exception e) {
                // Any exception here, or a file that could not be created, leads to the second
                // attempt below.
                FileLogger.logErrorWithThrowable("ImgDowAsyncTask", "Exception!", e);
            }
            //try temp name
            fileName = RemoteUrlAccessProvider.getTempName(path);
            String url = "https://media.example/pub/" + fileName;
            try {
                String fullpath = RemoteUrlAccessProvider.getMediaPath(path);
                InputStream stream = new URL(url).openStream();
                File file;
                try {
                    file = AppUtils2.saveStreamToDir(stream, fullpath, fileName);
                } finally {
                    closeStream(stream, "On close stream 2");
                }
                if (file != null) {
                    BitmapDrawable drawable;
                    try (FileInputStream fileStream = new FileInputStream(file)) {
                        drawable = AppUtils2.loadDrawable(path, fileStream, 0, 0);
                    }
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (IOException e) {
                            FileLogger.logErrorWithThrowable("ImgDowAsyncTask", "On close stream 2", e);
                        }
                    }
                    return drawable;
                } else
                    FileLogger.logError("ImgDowAsyncTask", "Failed to create file " + fullpath + File.separator + fileName);
            } catch (Exception e) {
                FileLogger.logErrorWithThrowable("ImgDowAsyncTask", "Exception!", e);
            }

        } else {
            // Decodes straight from the network with no cache file, using a 10 s connect timeout
            // and a 15 s read timeout.
            HttpURLConnection urlConnection = null;
            InputStream stream = null;
            try {
                urlConnection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
                urlConnection.setConnectTimeout(10000);
                urlConnection.setReadTimeout(15000);
                stream = urlConnection.getInputStream();
                if (stream != null) {
                    result = AppUtils2.loadDrawable(path, stream, 0, 0);
                    return result;
                }
            } catch (SocketTimeoutException | ConnectException e) {
                FileLogger.logErrorWithThrowable("ImgDowAsyncTask", "Exception!!!", e);
                if (result != null)
                    this.fromFallback = true;
                return result;
            } catch (Exception e) {
                // any other failure falls back to the media url lookup below
            } finally {
                // This cleanup runs before the media lookup starts and also when the method
                // returns from inside the try.
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (Exception e) {
                        FileLogger.logErrorWithThrowable("ImgDowAsyncTask", "On close stream", e);
                    }
                }
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            HttpURLConnection urlConnection2 = null;
            InputStream stream2 = null;
            try {
                String url = this.request.getUrl();
                // The lookup key is the URL's last segment; for example ".../img/logo.png" gives
                // "logo.png".
                String name = url.substring(url.lastIndexOf("/") + 1);
                AppDataContainer container = AppData.getInstance().getContainer();
                // With no container loaded, the lookup cannot run, so the cached drawable is
                // returned.
                if (container == null) {
                    if (result != null)
                        this.fromFallback = true;
                    return result;
                }
                // media url known for this file name, city entries win over hotel entries
                String mediaUrl = null;
                // Each map value is a prefix with the name appended. For example, hotelMediaUrls
                // {"logo.png": "h/1/"} gives "h/1/logo.png", which is then appended to the media
                // host base.
                Map<String, String> hotelMediaUrls = container.hotelMediaUrls;
                if (hotelMediaUrls != null && hotelMediaUrls.containsKey(name))
                    mediaUrl = container.hotelMediaUrls.get(name) + name;
                Map<String, String> cityMediaUrls = container.cityMediaUrls;
                if (cityMediaUrls != null && cityMediaUrls.containsKey(name))
                    mediaUrl = container.cityMediaUrls.get(name) + name;
                if (mediaUrl == null) {
                    if (result != null)
                        this.fromFallback = true;
                    return result;
                }
                urlConnection2 = (HttpURLConnection) new URL("https://media.example/pub/".concat(mediaUrl)).openConnection();
                // This lookup uses shorter timeouts than the first request: 5 s to connect and 10
                // s to read.
                urlConnection2.setConnectTimeout(5000);
                urlConnection2.setReadTimeout(10000);
                stream2 = urlConnection2.getInputStream();
                if (stream2 != null) {
                    result = AppUtils2.loadDrawable(path, stream2, 0, 0);
                    return result;
                }
                if (result != null)
                    this.fromFallback = true;
                return result;
            } catch (Exception e) {
                // Any failure here returns cachedDrawable and sets fromFallback when it is
                // non-null.
                FileLogger.logErrorWithThrowable("ImgDowAsyncTask", "Exception!!!", e);
                if (result != null)
                    this.fromFallback = true;
                return result;
            } finally {
                if (stream2 != null) {
                    try {
                        stream2.close();
                    } catch (Exception e) {
                        FileLogger.logErrorWithThrowable("ImgDowAsyncTask", "On close stream", e);
                    }
                }
                if (urlConnection2 != null) {
                    urlConnection2.disconnect();
                }
            }
        }
        return null;
    }
}
