/*
 * Turns an image request into a Drawable and also serves as a speech and HTTP callback.
 * downloadDrawable picks a path from the request flags. Remote, non-secure requests are saved to
 * the media directory and then decoded. Secure ones go through downloadToCache. All others are
 * streamed straight from their URL and, failing that, from a mirror path looked up in the app data
 * container. When a failure path returns the request's placeholder instead of a fresh image, it
 * sets busy. onFinished and onResponse later read that flag to decide what to do next.
 */
package app.image;

import app.audio.SpeechCallback;
import app.monitor.AppState;
import app.prefs.PreferenceStore;
import app.tasks2.DispatchRunnable;
import app.util.AppUtils2;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.ResourceProvider;
import com.cyrotia.audioguide.data.hotels.ResponseHolder;
import com.cyrotia.audioguide.data.hotels.ServiceData;
import com.cyrotia.audioguide.data.providers.RemoteUrlAccessProvider;
import com.cyrotia.audioguide.json.AppDataContainer;
import com.cyrotia.audioguide.ui.activities.CommonServicesListFragment;

import crashlog.FileLogger;

import image.ImageLoadRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import guide.player.PoiPlayer;

import svg.ImageLoadException;

/**
 * One object serves several unrelated callbacks. Each method casts target to the type it needs
 * (PoiPlayer or CommonServicesListFragment), so an instance may only be used through the
 * callbacks that match the object it was built with.
 */
public final class ImageDownloader implements SpeechCallback, Callback {
    /**
     * Set to true by the download paths when they fall back to the placeholder; it can also be
     * fixed at construction. onFinished hands it to the player, and onResponse only posts to the
     * UI thread when it is true.
     */
    public boolean busy;
    /**
     * Cast to PoiPlayer in onFinished and to CommonServicesListFragment in onResponse, so it must
     * hold whichever type the callback in use expects.
     */
    public Object target;

    public ImageDownloader(Object target) {
        this.target = target;
    }

    public ImageDownloader(Object target, boolean busy) {
        this.target = target;
        this.busy = busy;
    }

    /**
     * Stores a String as the target, so neither onFinished nor onResponse can be used with an
     * instance built this way.
     */
    public ImageDownloader(boolean busy, String target) {
        this.busy = busy;
        this.target = target;
    }

    public ImageDownloader() {
    }

    /**
     * Returns the decoded image, the request's placeholder, or null. The instance must be non-null
     * whenever a placeholder is set, because the fallback paths write its busy flag before
     * returning the placeholder.
     */
    public static Drawable downloadDrawable(ImageDownloader instance, ImageLoadRequest request) {
        HttpURLConnection url = null;

        InputStream inputStream = null;
        Drawable drawable = request.placeholder;
        String path = request.path;
        // Remote non-secure requests are written to disk before decoding. Remote secure ones use
        // the cache directory. Non-remote requests are decoded straight from the connection stream
        // without saving.
        if (request.remote) {
            if (!request.secure) {
                Objects.toString(request);
                InputStream is = null;
                try {
                    URL imageUrl = new URL(request.getUrl());
                    is = imageUrl.openStream();

                    // The target directory is derived from the request path, while the file name
                    // below is only the last path segment.
                    String filepath = RemoteUrlAccessProvider.getMediaPath(path);
                    int ix = path.lastIndexOf("/");
                    // For example, "a/b/c.jpg" gives ix 3 and "c.jpg". A path with no slash, or
                    // with its only slash at index 0, is used whole.
                    String fileName = ix > 0 ? path.substring(ix + 1) : path;

                    // A null result means the file could not be created. Control then falls past
                    // the catch and finally to the temp-name mirror attempt.
                    File file = AppUtils2.saveStreamToDir(is, filepath, fileName);
                    if (file != null) {
                        try (FileInputStream fileIn = new FileInputStream(file)) {
                            drawable = AppUtils2.loadDrawable(path, fileIn, 0, 0);
                        }
                        // The stream is closed here and again in finally; the second close simply
                        // repeats the call on an already closed stream.
                        if (is != null) {
                            try {
                                is.close();
                            } catch (IOException e) {
                                FileLogger.logErrorWithThrowable("ImgDowInThread", "On close stream", e);
                            }
                        }
                        return drawable;
                    } else {
                        FileLogger.logError("ImgDowInThread", "Failed to create file " + filepath + File.separator + fileName);
                    }
                } catch (Exception e) {
                    FileLogger.logErrorWithThrowable("ImgDowInThread", "Exception!", e);
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            FileLogger.logErrorWithThrowable("ImgDowInThread", "On close stream", e);
                        }
                    }
                }
                is = null;
                // Second attempt: the file is fetched from the mirror under a temp name and saved
                // under that same name, in the same media directory as before.
                String tempName = RemoteUrlAccessProvider.getTempName(path);

                try {
                    URL mirrorUrl = new URL("https://media.example/pub/" + tempName);
                    is = mirrorUrl.openStream();

                    String filepath = RemoteUrlAccessProvider.getMediaPath(path);
                    File file = AppUtils2.saveStreamToDir(is, filepath, tempName);
                    if (file != null) {
                        try (FileInputStream fileIn = new FileInputStream(file)) {
                            drawable = AppUtils2.loadDrawable(path, fileIn, 0, 0);
                        }
                        if (is != null) {
                            try {
                                is.close();
                            } catch (IOException e) {
                                FileLogger.logErrorWithThrowable("ImgDowInThread", "On close stream 2", e);
                            }
                        }
                        return drawable;
                    } else {
                        FileLogger.logError("ImgDowInThread", "Failed to create file " + filepath + File.separator + tempName);
                    }
                } catch (Exception e) {
                    FileLogger.logErrorWithThrowable("ImgDowInThread", "Exception!", e);
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            FileLogger.logErrorWithThrowable("ImgDowInThread", "On close stream 2", e);
                        }
                    }
                }
                // Both the direct and the mirror attempts failed, so null is returned here even
                // when the request carried a placeholder.
                return null;
            } else try {
                // Passing true keeps the scheme unchanged; any exception from the download is
                // logged and mapped to null.
                return downloadToCache(request, true);
            } catch (Exception e3) {
                FileLogger.logErrorWithThrowable("ImgDowInThread", "Exception!!!", e3);
                return null;
            }
        } else {

            // Stream directly from the request URL, allowing 10 seconds to connect and 15 seconds
            // per read (HttpURLConnection timeouts are in milliseconds).
            try {
                url = (HttpURLConnection) new URL(request.getUrl()).openConnection();
                url.setConnectTimeout(10000);
                url.setReadTimeout(15000);

                inputStream = url.getInputStream();
                if (inputStream != null) {
                    // The finally block still runs after this return, closing the stream and
                    // disconnecting.
                    return AppUtils2.loadDrawable(path, inputStream, 0, 0);

                }
            } catch (SocketTimeoutException | ConnectException e) {

                // Only timeouts and refused connections end the method here. Any other exception
                // from the direct attempt goes on to the mirror lookup below.
                FileLogger.logErrorWithThrowable("ImgDowInThread", "Exception!!!", e);
                if (drawable != null) {
                    instance.busy = true;
                    return drawable;
                }

                return drawable;
            } catch (Exception e) {
                // other failures fall through to the media mirror below
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception e) {
                        FileLogger.logErrorWithThrowable("ImgDowInThread", "On close stream", e);
                    }
                }

                if (url != null) {
                    url.disconnect();
                }
            }

            //fallback for image load failure
            HttpURLConnection httpUrlConnection = null;
            try {
                String spec = request.getUrl();
                // Takes the last URL segment as the lookup key. With no slash, lastIndexOf gives
                // -1, so the whole URL becomes the key.
                String fileName = spec.substring(spec.lastIndexOf("/") + 1);
                AppDataContainer container = AppData.getInstance().getContainer();
                // Without loaded app data there are no mirror maps, so the placeholder (possibly
                // null) is returned.
                if (container == null) {
                    if (drawable != null) {
                        instance.busy = true;
                        return drawable;
                    }
                    return drawable;
                }
                String mirrorPath = null;
                Map<String, String> hotelMediaUrls = container.hotelMediaUrls;
                // Each map value is a prefix that gets the file name appended. The city map is
                // checked second, so when both maps hold the key, the city entry wins.
                if (hotelMediaUrls != null && hotelMediaUrls.containsKey(fileName)) {
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append(hotelMediaUrls.get(fileName));
                    stringBuilder.append(fileName);
                    mirrorPath = stringBuilder.toString();
                }
                Map<String, String> cityMediaUrls = container.cityMediaUrls;
                if (cityMediaUrls != null && cityMediaUrls.containsKey(fileName)) {
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append(cityMediaUrls.get(fileName));
                    stringBuilder.append(fileName);
                    mirrorPath = stringBuilder.toString();
                }
                // The file is in neither map, so no mirror request is made.
                if (mirrorPath == null) {
                    if (drawable != null) {
                        instance.busy = true;
                        return drawable;
                    }
                    return drawable;
                }
                URL mirrorUrl = new URL("https://media.example/pub/" + mirrorPath);
                httpUrlConnection = (HttpURLConnection) mirrorUrl.openConnection();
                // The mirror gets shorter timeouts than the direct attempt: 5 seconds to connect
                // and 10 seconds per read.
                httpUrlConnection.setConnectTimeout(5000);
                httpUrlConnection.setReadTimeout(10000);

                inputStream = httpUrlConnection.getInputStream();
                if (inputStream != null) {
                    return AppUtils2.loadDrawable(path, inputStream, 0, 0);

                }
                // A missing stream counts as a failure: the placeholder is returned with busy set,
                // or null if there is none.
                if (drawable != null) {
                    instance.busy = true;
                    return drawable;
                }
                return null;
            } catch (Exception e2) {
                FileLogger.logErrorWithThrowable("ImgDowInThread", "Exception!!!", e2);
                // Any mirror failure, including a bad URL or an HTTP error, ends here after
                // logging.
                if (drawable != null) {
                    instance.busy = true;
                    return drawable;
                }
                return null;
            } finally {

                // inputStream may still point at the stream from the first attempt, which was
                // already closed in the earlier finally; closing it again just repeats the call.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception e3) {
                        FileLogger.logErrorWithThrowable("ImgDowInThread", "On close stream", e3);
                    }
                }

                if (httpUrlConnection != null) {
                    httpUrlConnection.disconnect();
                }
            }
        }

    }

    /**
     * Downloads the request URL into a directory under the app storage root and decodes the saved
     * file. It returns null only when the file cannot be created. Open and read failures propagate
     * to the caller.
     */
    public static BitmapDrawable downloadToCache(ImageLoadRequest request, boolean secure) throws IOException, ImageLoadException {

        String spec = request.getUrl();

        if (!secure) {
            spec = spec.replace("https", "http");
        }

        URL url = new URL(spec);
        InputStream is = url.openStream();
        try {

            String imagepath = request.path;
            // For the path "img/x/p.png", index is 5, giving the directory RESTImageCache/img/x
            // and the name p.png. With no slash, the whole path is used both as the subdirectory
            // and as the file name.
            int index = imagepath.lastIndexOf("/");
            String filepath = AppState.getStoragePath() +
                    File.separator + "RESTImageCache" + File.separator + (index > 0 ? imagepath.substring(0, index) : imagepath);
            String imagename = index > 0 ? imagepath.substring(index + 1) : imagepath;

            // An empty path has no usable name, so the last segment of fallbackUrl is stored
            // directly in the cache root instead.
            if (imagepath.isEmpty()) {
                String localizedPicUrl = request.fallbackUrl;
                if (localizedPicUrl != null) {
                    int imgInd = localizedPicUrl.lastIndexOf("/");
                    filepath = AppState.getStoragePath() + File.separator + "RESTImageCache";
                    imagename = localizedPicUrl.substring(imgInd + 1);
                }
            }

            // Saving consumes the network stream first. The image is then decoded from the local
            // copy, keyed by the original request path.
            File file = AppUtils2.saveStreamToDir(is, filepath, imagename);
            if (file == null) {
                FileLogger.logError("ImgDowInThread", "Exception!!! Failed to create file " + filepath + File.separator + imagename);
                return null;
            }
            try (FileInputStream fileIn = new FileInputStream(file)) {
                return AppUtils2.loadDrawable(request.path, fileIn, 0, 0);
            }
        } finally {
            // Runs on every exit, including exceptions thrown by saving or decoding.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    FileLogger.logErrorWithThrowable("ImgDowInThread", "Exception!!! On close stream", e);
                }
            }
        }
    }

    /**
     * The speech failure callback does nothing, so the player is not resumed after a failure.
     */
    @Override
    public void onFailure() {
    }

    /**
     * Resumes the PoiPlayer held in target, passing busy to playContent. Calling this on an
     * instance whose target is not a PoiPlayer throws ClassCastException.
     */
    @Override
    public void onFinished() {
        ((PoiPlayer) this.target).playContent(this.busy);
    }

    /**
     * Network failures are only logged; the fragment's cache is left untouched.
     */
    @Override
    public void onFailure(Call call, IOException iOException) {
        FileLogger.logErrorWithThrowable("CommonServicesListFragment", "Exception!!!", iOException);
    }

    public boolean isBusy() {
        return this.busy;
    }

    /**
     * Per-item speech start and completion events are ignored.
     */
    @Override
    public void onItemDone(String itemId) {
    }

    @Override
    public void onItemStart(String itemId) {
    }

    /**
     * Parses the HTTP body as an array of ServiceData and stores it through the fragment's cache
     * method. If busy is set, it then schedules a DispatchRunnable on the parent activity's UI
     * thread.
     */
    @Override
    public void onResponse(Call call, Response response) {
        int code = response.code();
        // Any status outside 200–299 is logged, and the response is closed before returning.
        if (code < 200 || code >= 300) {
            FileLogger.logError("CommonServicesListFragment", "Exception!!! " + response.message());
            response.close();
            return;
        }
        ResponseBody body = response.body();
        if (body != null) {
            InputStream inputStream = null;

            try {
                inputStream = body.byteStream();

                // The parsed array is wrapped in a ResponseHolder. saveServicesCache receives the
                // fragment and the holder, and its result becomes the fragment's cacheFile.
                ServiceData[] list = ResourceProvider.getInstance().parseJson(inputStream, ServiceData[].class);
                ResponseHolder<ServiceData[]> holder = new ResponseHolder<>(list);
                ((CommonServicesListFragment) this.target).cacheFile = CommonServicesListFragment.saveServicesCache(((CommonServicesListFragment) this.target), holder);
                // Records the language in effect when the cache was written, stored in a static
                // field shared by all fragment instances.
                CommonServicesListFragment.cachedDestinationId = PreferenceStore.instance.getCurrentLanguage();
                // Nothing is posted when busy is false or the fragment has no parent activity; the
                // cache is still written in both cases.
                if (this.busy) {
                    Activity activity = ((CommonServicesListFragment) this.target).parentActivity;
                    if (activity != null) {
                        try {
                            // The runnable is given this instance and the code 11 and runs later
                            // on the UI thread. An exception while posting is logged and ends the
                            // method.
                            activity.runOnUiThread(new DispatchRunnable(this, 11));
                        } catch (Exception e) {

                            FileLogger.logErrorWithThrowable("CommonServicesListFragment", "Exception!!!", e);
                            return;
                        }
                    }
                }
            } catch (Exception e2) {
                // Parse or cache failures are logged without rethrowing, so the OkHttp callback
                // thread always returns normally.
                FileLogger.logErrorWithThrowable("CommonServicesListFragment", "Exception!!!", e2);
            } finally {
                // Only the byte stream is closed here; on the success path the Response itself is
                // not closed.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        FileLogger.logErrorWithThrowable("CommonServicesListFragment", "Exception!!!", e);
                    }

                }
            }

        }
    }

}
