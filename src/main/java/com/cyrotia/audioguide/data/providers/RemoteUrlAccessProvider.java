/*
 * Resolves media URLs to local files, streams, descriptors and URIs, and starts background image
 * downloads into views. getMediaPath and getMediaRemoteUrl look up a URL's bare file name in the
 * five media URL maps of the AppData container to choose a local folder and a remote path.
 * getMediaFile then probes a fixed sequence of folders under the app storage path. The instance
 * getInputStream overloads try the cache first, then the network, and otherwise hand the request
 * to the next provider in the chain. The static load methods build an ImageLoadRequest, mostly
 * skip it when offline or when its URL is marked not found on the server, and run it on an
 * ImageDownloadTask, a new HandlerThread or a CommentHost thread.
 */
package com.cyrotia.audioguide.data.providers;

import loader.ImageLoadJob;

import app.monitor.AppState;

import app.prefs.PreferenceStore;

import app.util.ImageDownloadTask;

import cache.CacheStream;

import image.ImageLoadRequest;

import app.listeners.CountryRecord;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.StrictMode;
import android.view.View;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.ViewHelpers;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.ResourceType;
import com.cyrotia.audioguide.data.places.City;
import com.cyrotia.audioguide.json.AppDataContainer;
import com.cyrotia.audioguide.ui.activities.CommentHost;
import com.cyrotia.audioguide.ui.components.hotels.ChooseDestinationMapView;

import crashlog.FileLogger;


import util.StringUtils;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

/**
 * Link in the access-provider chain; when every local and remote attempt fails, the three-argument
 * getInputStream passes the request to the next field.
 */
public class RemoteUrlAccessProvider extends AbstractAccessProviderChain {

    /**
     * Tag passed to FileLogger for the errors this class logs.
     */
    private static final String TAG = "RemoteUrlAccessProvider";

    // streams ##

    @Override
    public InputStream getInputStream(ResourceType type, final String url)
            throws IOException {
        Objects.toString(type);
        // Treats the request as non-media and goes through the cache-then-network lookup of the
        // three-argument overload.
        return getInputStream(type, url, false);
    }

    /**
     * With a target view this lookup reads only the cache, never the network, and returns a new
     * CacheStream instead of null on a miss. Without a view it falls back to the network-capable
     * overload.
     */
    @Override
    public InputStream getInputStream(ResourceType type, final String url,
                                      final ImageView view) throws IOException {
        if (view == null) {
            return getInputStream(type, url);
        }

        if (url == null || url.isEmpty()) {
            return null;
        }

        {
            // The full url is passed as the file name; getMediaFile reduces it to the part after
            // the last slash itself.
            InputStream res = findFileInCache(url);

            if (res != null) {
                return res;
            }

            return new CacheStream();
        }
    }

    /**
     * Returns null for a null or empty url. Otherwise it reads the local copy named by the url's
     * last segment from the folder chosen by getMediaPath and falls back to the network.
     */
    @Override
    public InputStream getInputStream(ResourceType type, final String url, boolean isMedia)
            throws IOException {
        Objects.toString(type);

        if (url == null || url.isEmpty()) {
            return null;
        }

        // For "poi/7/img.jpg" lastIndexOf gives 5, so fileName is "img.jpg"; a url whose only
        // slash is at index 0, or that has none, is used whole as the name.
        int index = url.lastIndexOf("/");
        String fileName = url;
        if (index > 0) {
            fileName = url.substring(index + 1);
        }
        String mediaPath = getMediaPath(url);

        File mediaFile = getMediaFile(fileName, mediaPath);
        InputStream res = null;

        if (mediaFile != null) {
            res = new FileInputStream(mediaFile);
        }

        if (res != null) {
            return res;
        }

        // When offline this returns null at once, without asking the next provider.
        if (!AppState.isNetworkAvailable()) {
            return null;
        }

        // The thread policy is widened so the network open below is allowed on any calling thread,
        // including the main thread. The saved policy is put back in finally on every return path.
        StrictMode.ThreadPolicy oldPolicy = StrictMode.getThreadPolicy();
        try {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.getThreadPolicy();
            StrictMode.setThreadPolicy(policy);
            // With no entry in any media URL map the url itself is opened. Otherwise the map
            // prefix plus name is appended to the fixed media host base.
            String remoteUrl = getMediaRemoteUrl(url);
            if (remoteUrl == null) {
                URL myURL = new URL(url);
                return myURL.openStream();
            } else {
                String path = "https://media.example/pub/" + remoteUrl;
                URL myURL = new URL(path);
                return myURL.openStream();
            }
        } catch (Exception e) {
            // Any failure here, such as a malformed URL or an I/O error on open, first retries the
            // temp-folder form of the url (see getTempName) on the media host. It then tries the
            // next provider.
            FileLogger.logErrorWithThrowable(TAG, "Exception!!!", e);
            try {
                String tempName = "https://media.example/pub/" + getTempName(url);
                URL myURL = new URL(tempName);
                return myURL.openStream();
            } catch (Exception e1) {
                if (next != null) {
                    return next.getInputStream(type, url);
                }
            }

            if (next != null) {
                return next.getInputStream(type, url);
            }
            return null;
        } finally {
            // Runs after every return and catch above, so the caller's StrictMode policy never
            // stays widened.
            StrictMode.setThreadPolicy(oldPolicy);
        }
    }

    /** The stream behind the last descriptor handed out, kept open so the descriptor stays valid. */
    private FileInputStream descriptorStream;

    /**
     * Local only. Returns null when no readable file is found. The stream behind the previous
     * descriptor is closed here.
     */
    @Override
    public FileDescriptor getFileDescriptor(ResourceType type, String path) throws IOException {
        // The new stream is opened before the old one is closed. A miss still closes the previous
        // stream and stores null, so only one descriptor stream is held at a time.
        FileInputStream fileInputStream = getCachedFileInputStream(path);
        if (descriptorStream != null) {
            descriptorStream.close();
        }
        descriptorStream = fileInputStream;
        // The descriptor stays valid only while descriptorStream is open, that is, until the next
        // call.
        return fileInputStream != null ? fileInputStream.getFD() : null;
    }

    /**
     * Only normalises the path through URL and URI and does no cache lookup. Parse errors are
     * printed, not rethrown.
     */
    @Override
    public android.net.Uri getUri(ResourceType type, String path) {
        String url = "";
        try {
            url = new URL(path).toURI().toString();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        return android.net.Uri.parse(url);
    }

    /**
     * Local-only lookup that returns null on a miss, or when the file cannot be opened after the
     * existence check; that FileNotFoundException is logged, not thrown.
     */
    private InputStream findFileInCache(String url) {
        if (url == null || url.isEmpty()) {
            return null;
        }

        String mediaPath = getMediaPath(url);

        try {
            File mediaFile = getMediaFile(url, mediaPath);

            if (mediaFile != null) {
                return new FileInputStream(mediaFile);
            }

            return null;
        } catch (FileNotFoundException e) {
            FileLogger.logErrorWithThrowable(TAG, "File not found: " + mediaPath, e);
        }

        return null;
    }

    /**
     * Same lookup as findFileInCache, but a miss or an open failure yields a new CacheStream
     * rather than null, and nothing is logged.
     */
    public static InputStream findFileInCacheStatic(String url) {
        if (url == null || url.isEmpty()) {
            return null;
        }

        String mediaPath = getMediaPath(url);

        try {
            File mediaFile = getMediaFile(url, mediaPath);

            if (mediaFile != null) {
                return new FileInputStream(mediaFile);
            }

            return new CacheStream();
        } catch (FileNotFoundException e) {
            return new CacheStream();
        }
    }

    /**
     * Same name and folder resolution as the three-argument getInputStream but local only. The
     * type is FileInputStream so getFileDescriptor can take its descriptor.
     */
    private FileInputStream getCachedFileInputStream(String path) throws FileNotFoundException {
        if (path == null || path.isEmpty()) {
            return null;
        }

        int index = path.lastIndexOf("/");
        String fileName = path;
        if (index > 0) {
            fileName = path.substring(index + 1);
        }
        String mediaPath = getMediaPath(path);
        File mediaFile = getMediaFile(fileName, mediaPath);
        InputStream inputStream = null;

        if (mediaFile != null) {
            inputStream = new FileInputStream(mediaFile);
        }

        if (inputStream != null) {
            // The cast holds because the only value ever assigned here is a FileInputStream.
            return (FileInputStream) inputStream;
        }

        return null;
    }

    /**
     * Static cache-then-network lookup that leaves StrictMode alone and has no chain fallback. The
     * network is tried only off the main thread and only for names found in a media URL map; every
     * failure yields null.
     */
    public static InputStream getInputStream2(String url) throws FileNotFoundException {
        if (url == null || url.isEmpty()) {
            return null;
        }
        int index = url.lastIndexOf("/");
        String fileName = url;
        if (index > 0) {
            fileName = url.substring(index + 1);
        }
        String mediaPath = getMediaPath(url);
        File mediaFile = getMediaFile(fileName, mediaPath);
        InputStream inputStream = null;

        if (mediaFile != null) {
            inputStream = new FileInputStream(mediaFile);
        }

        if (inputStream != null) {
            return inputStream;
        } else {
            try {
                // No network access from the main thread
                if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                    return null;
                }

                String remoteUrl = getMediaRemoteUrl(url);
                // An unmapped name, an empty result or the literal text "null" all end the lookup
                // with null, without touching the network.
                if (remoteUrl == null || remoteUrl.isEmpty() || remoteUrl.equals("null")) {
                    return null;
                }
                String path = "https://media.example/pub/" + remoteUrl;
                URL myURL = new URL(path);
                return myURL.openStream();
            } catch (Exception e) {
                FileLogger.logErrorWithThrowable(TAG, "Exception!!!", e);
            }
        }

        return null;
    }

    /**
     * Returns the first candidate that exists, is not a directory and is readable, or null. Only
     * the last path segment of destinationFileName is used. The order is: the requested folder,
     * the flat RESTImageCache root, the city folders, the hotel folders, then the temp and
     * node/poi fallbacks.
     */
    public static File getMediaFile(String destinationFileName, String destinationSubpath) {
        String name = destinationFileName;
        int index = name.lastIndexOf("/");
        if (index > 0) name = name.substring(index + 1);
        String path = destinationSubpath;

        // First candidate: the file directly inside the folder chosen by the caller.
        File newFile = new File(StringUtils.join(new StringBuilder(path), File.separator, name));
        if (newFile.exists() && !newFile.isDirectory() && newFile.canRead()) {
            return newFile;
        }
        // Second candidate: the flat RESTImageCache root, which has no subfolders.
        String storagePath = AppState.getStoragePath() + File.separator + "RESTImageCache";
        newFile = new File(StringUtils.joinPath(storagePath, File.separator, name));
        if (newFile.exists() && !newFile.isDirectory() && newFile.canRead()) {
            return newFile;
        }

        /**
         * destination folder first, then its language-specific folder
         */
        if (!PreferenceStore.instance.getDestinationIdOrEmpty().equals("6013cb190c0ab3a3829adfdc")) {
            // Skipped for one hard-coded destination id. The folder built from the current
            // language is probed only if the plain city folder exists on disk.
            storagePath = AppState.getStoragePath() + File.separator + "city_" + PreferenceStore.instance.getDestinationIdOrEmpty();
            if (Files.exists(Paths.get(storagePath))) {
                newFile = new File(StringUtils.joinPath(storagePath, File.separator, name));
                if (newFile.exists() && !newFile.isDirectory() && newFile.canRead()) {
                    return newFile;
                }
                storagePath = AppState.getStoragePath() + File.separator + "city_" + PreferenceStore.instance.getDestinationIdOrEmpty() + "_" + PreferenceStore.instance.getCurrentLanguage();
                newFile = new File(StringUtils.joinPath(storagePath, File.separator, name));
                if (newFile.exists() && !newFile.isDirectory() && newFile.canRead()) {
                    return newFile;
                }
            }
        }

        // Hotel folders follow the same pattern as the city ones, and only when a hotel id is set.
        // Here too the language suffix comes from getCurrentLanguage.
        if (PreferenceStore.instance.getHotelId() != null) {
            storagePath = AppState.getStoragePath() + File.separator + "hotel_" + PreferenceStore.instance.getHotelId();
            if (Files.exists(Paths.get(storagePath))) {
                newFile = new File(StringUtils.joinPath(storagePath, File.separator, name));
                if (newFile.exists() && !newFile.isDirectory() && newFile.canRead()) {
                    return newFile;
                }
                storagePath = AppState.getStoragePath() + File.separator + "hotel_" + PreferenceStore.instance.getHotelId() + "_" + PreferenceStore.instance.getCurrentLanguage();
                newFile = new File(StringUtils.joinPath(storagePath, File.separator, name));
                if (newFile.exists() && !newFile.isDirectory() && newFile.canRead()) {
                    return newFile;
                }
            }
        }

        // try the temp name inside the requested folder
        String dest = getTempName(name);
        newFile = new File(StringUtils.joinPath(destinationSubpath, File.separator, dest));
        if (newFile.exists() && !newFile.isDirectory() && newFile.canRead()) {
            return newFile;
        }

        // The node/poi temp subfolders are probed only when the requested folder lies under
        // RESTImageCache; any other folder ends here with null.
        if (!destinationSubpath.contains("RESTImageCache")) {
            return null;
        }

        // "node" is tested before "poi", so a subpath containing both uses the node/1/temp layout.
        // A subpath containing neither ends with null.
        if (destinationSubpath.contains("node")) {
            path = StringUtils.join(ViewHelpers.concat("node", File.separator, "1", File.separator, "temp"), File.separator, name);
        } else if (destinationSubpath.contains("poi")) {
            path = StringUtils.join(ViewHelpers.concat("poi", File.separator, "1", File.separator, "temp"), File.separator, name);
        } else {
            return null;
        }

        // The node or poi temp path is resolved relative to the requested folder, not the storage
        // root.
        newFile = new File(StringUtils.joinPath(destinationSubpath, File.separator, path));
        if (newFile.exists() && !newFile.isDirectory() && newFile.canRead()) {
            return newFile;
        }

        // Last candidate: the flat RESTImageCache root with the bare name.
        storagePath = AppState.getStoragePath() + File.separator + "RESTImageCache";
        newFile = new File(StringUtils.joinPath(storagePath, File.separator, name));
        if (newFile.exists() && !newFile.isDirectory() && newFile.canRead()) {
            return newFile;
        }

        return null;
    }

    /**
     * The url's bare name is matched against the city, city-language, hotel, hotel-language and
     * city-ads maps in that order, and the first match picks a folder under the storage path.
     * Otherwise the result is RESTImageCache plus the url's directory part. url must be non-null.
     */
    public static String getMediaPath(String url) {
        int dirIndex = url.lastIndexOf("/");
        String name = url;
        if (dirIndex > 0) {
            name = url.substring(dirIndex + 1);
        }
        String dir = null;

        String predefinedPath = null;

        AppDataContainer container = com.cyrotia.audioguide.data.AppData.getInstance().getContainer();
        if (container != null) {
            if (container.cityMediaUrls != null && container.cityMediaUrls.containsKey(name)) {
                // The city and city-ads folders are keyed by the destination id; the
                // language-specific folders add getDestinationLanguage or getHotelLanguage after
                // an underscore.
                predefinedPath = "city_" + PreferenceStore.instance.getDestinationIdOrEmpty();
            } else if (container.cityLangMediaUrls != null && container.cityLangMediaUrls.containsKey(name)) {
                predefinedPath = "city_" + PreferenceStore.instance.getDestinationIdOrEmpty() + "_" +
                        PreferenceStore.instance.getDestinationLanguage();
            } else if (container.hotelMediaUrls != null && container.hotelMediaUrls.containsKey(name)) {
                predefinedPath = "hotel_" + PreferenceStore.instance.getHotelId();
            } else if (container.hotelLangMediaUrls != null && container.hotelLangMediaUrls.containsKey(name)) {
                predefinedPath = "hotel_" + PreferenceStore.instance.getHotelId() + "_" +
                        PreferenceStore.instance.getHotelLanguage();
            } else if (container.cityadsMediaUrls != null && container.cityadsMediaUrls.containsKey(name)) {
                predefinedPath = "cityads_" + PreferenceStore.instance.getDestinationIdOrEmpty();
            }
        }
        if (predefinedPath != null) {
            dir = StringUtils.join(new StringBuilder().append(AppState.getStoragePath()), File.separator, predefinedPath);
        } else {
            StringBuilder builder = new StringBuilder();
            builder.append(AppState.getStoragePath());
            StringUtils.appendAll(builder, File.separator, "RESTImageCache", File.separator);
            // For "poi/7/x.jpg" with no map match the result is the storage path, then
            // RESTImageCache, then "poi/7". A url with no slash past index 0 is appended whole, so
            // the folder name equals the url.
            dir = builder.append(dirIndex > 0 ? url.substring(0, dirIndex) : url).toString();
        }
        return dir;
    }

    /**
     * Uses the same map order as getMediaPath, so the remote path and the local folder always come
     * from the same map. The result is the map value followed by the bare name, or null when there
     * is no container or no map holds the name.
     */
    public static String getMediaRemoteUrl(String url) {
        int dirIndex = url.lastIndexOf("/");
        String res = url;
        if (dirIndex > 0) {
            res = url.substring(dirIndex + 1);
        }
        AppDataContainer container = com.cyrotia.audioguide.data.AppData.getInstance().getContainer();
        if (container != null) {
            if (container.cityMediaUrls != null && container.cityMediaUrls.containsKey(res)) {
                res = StringUtils.join(new StringBuilder(), container.cityMediaUrls.get(res), res);
            } else if (container.cityLangMediaUrls != null && container.cityLangMediaUrls.containsKey(res)) {
                res = StringUtils.join(new StringBuilder(), container.cityLangMediaUrls.get(res), res);
            } else if (container.hotelMediaUrls != null && container.hotelMediaUrls.containsKey(res)) {
                res = StringUtils.join(new StringBuilder(), container.hotelMediaUrls.get(res), res);
            } else if (container.hotelLangMediaUrls != null && container.hotelLangMediaUrls.containsKey(res)) {
                res = StringUtils.join(new StringBuilder(), container.hotelLangMediaUrls.get(res), res);
            } else if (container.cityadsMediaUrls != null && container.cityadsMediaUrls.containsKey(res)) {
                res = StringUtils.join(new StringBuilder(), container.cityadsMediaUrls.get(res), res);
            } else {
                res = null;
            }
        } else {
            res = null;
        }
        return res;
    }

    /**
     * Replaces the last directory with a temp segment. For "a/b/c.jpg" the slashes are at 3 and 1,
     * so "a", "/temp/" and "c.jpg" are joined. A url with fewer than two slashes past index 0
     * comes back unchanged.
     */
    public static String getTempName(String url) {
        int dirIndex = url.lastIndexOf("/");
        if (dirIndex > 0) {
            String name = url.substring(dirIndex + 1);

            dirIndex = url.substring(0, dirIndex).lastIndexOf("/");

            if (dirIndex > 0) {
                url = StringUtils.joinPath(url.substring(0, dirIndex), "/temp/", name);
            }
        }
        return url;
    }

    //full
    public static void loadDrawable(String path, ImageView view, android.graphics.drawable.Drawable drawable) {
        // Returns silently when offline. Unlike most loaders below, this one does not consult
        // isNotFoundOnServer before starting the task.
        if (!AppState.isNetworkAvailable()) {
            return;
        }
        ImageLoadRequest request = new ImageLoadRequest();
        request.path = path;
        request.imageView = view;
        request.url = "";
        request.background = false;
        request.noCache = false;
        request.foreground = true;
        // The caller's drawable travels on the request to the download task.
        request.drawable = drawable;
        new ImageDownloadTask().execute(request);

    }

    //goes into cache
    public static boolean loadDrawableIntoCacheAndImageSwitcher(String path, ImageSwitcher view, Activity activity, boolean restoreZoom) {
        if (!AppState.isNetworkAvailable()) {
            return false;
        }
        ImageLoadRequest request = new ImageLoadRequest();
        request.background = false;
        request.noCache = false;
        request.baseUrl = "https://media.example/pub";
        request.iconView = view;
        request.url = path;
        // path is reassigned to the full URL, built from the media base and the given path, and is
        // used only for the not-found check.
        path = request.buildUrl();
        if (AppData.isNotFoundOnServer(path)) {
            return false;
        }

        String rand = UUID.randomUUID().toString();
        // Each call starts its own HandlerThread with a random UUID in its name, so concurrent
        // loads never share a looper. The thread itself is handed to ImageDownloader with the
        // request.
        HandlerThread handlerThread = new HandlerThread("HandlerThread_random_" + rand);
        handlerThread.start();
        Handler handler = new Handler(handlerThread.getLooper());
        Runnable runnable = new ImageDownloader(handlerThread, request, activity, restoreZoom);
        handler.post(runnable);
        return true;
    }

    //add to cache and image view
    public static boolean loadDrawableIntoCacheAndImageView(String path, ImageView view, android.app.Activity activity, boolean restoreZoom) {
        Objects.toString(view);
        if (!AppState.isNetworkAvailable()) {
            return false;
        }

        ImageLoadRequest request = new ImageLoadRequest(view, path);
        String fullPath = request.buildUrl();
        if (AppData.isNotFoundOnServer(fullPath)) {
            return false;
        }

        String rand = UUID.randomUUID().toString();
        HandlerThread handlerThread = new HandlerThread("HandlerThread_random_" + rand);
        handlerThread.start();
        Handler handler = new Handler(handlerThread.getLooper());
        Runnable runnable = new ImageDownloader(handlerThread, request, activity, restoreZoom);
        handler.post(runnable);
        return true;
    }

    /**
     * Same checks as the cached ImageView variant. The request runs on an ImageDownloadTask, with
     * no activity and no dedicated thread.
     */
    public static boolean loadDrawableIntoImageViewNoCache(String path, ImageView view) {
        Objects.toString(view);
        if (!AppState.isNetworkAvailable()) {
            return false;
        }

        ImageLoadRequest request = new ImageLoadRequest(view, path);
        String fullPath = request.buildUrl();
        if (AppData.isNotFoundOnServer(fullPath)) {
            return false;
        }
        new ImageDownloadTask().execute(request);
        return true;
    }

    //full
    public static boolean loadDrawableIntoImageView(String path, ImageView view, Map<String, Drawable> drawableMap) {
        Objects.toString(view);
        if (!AppState.isNetworkAvailable()) {
            return false;
        }
        ImageLoadRequest request = new ImageLoadRequest();
        request.background = false;
        request.noCache = false;
        request.baseUrl = "https://media.example/pub";
        request.imageView = view;
        request.url = path;
        request.drawables = drawableMap;

        String fullUrl = request.buildUrl();
        if (AppData.isNotFoundOnServer(fullUrl)) {
            return false;
        }

        new ImageDownloadTask().execute(request);
        return true;
    }

    /**
     * Sets background, noCache and foreground all to true and skips URLs marked not found on the
     * server.
     */
    public static void loadDrawableNotOnBackground(String path, ImageView view) {
        if (!AppState.isNetworkAvailable()) {
            return;
        }
        ImageLoadRequest request = new ImageLoadRequest();
        request.path = path;
        request.imageView = view;
        request.url = "";
        request.background = true;
        request.noCache = true;
        request.foreground = true;
        String fullUrl = request.buildUrl();
        if (AppData.isNotFoundOnServer(fullUrl)) {
            return;
        }

        new ImageDownloadTask().execute(request);
    }

    //full
    public static void loadDrawableOnBackground(String path, ImageView view) {
        if (!AppState.isNetworkAvailable()) {
            return;
        }
        ImageLoadRequest request = new ImageLoadRequest();
        request.path = path;
        request.imageView = view;
        request.url = "";
        request.background = true;
        request.noCache = true;

        String fullUrl = request.buildUrl();
        if (AppData.isNotFoundOnServer(fullUrl)) {
            return;
        }

        ImageDownloadTask task = new ImageDownloadTask();
        task.execute(request);

    }

    /**
     * version2 picks the pub base of the media host; otherwise the host root is used.
     */
    public static void loadDrawableOnBackground(String baseUrl, LinearLayout loadingContainer, ImageView imageView, boolean isDrawable, boolean noCache, boolean version2) {
        if (!AppState.isNetworkAvailable()) {
            return;
        }
        String mediaHost = "https://media.example/pub";
        if (!version2) {
            mediaHost = "https://media.example";
        }

        ImageLoadRequest request = new ImageLoadRequest(mediaHost, loadingContainer, imageView, baseUrl, isDrawable, noCache);
        if (AppData.isNotFoundOnServer(request.buildUrl())) {
            return;
        }
        new ImageDownloadTask().execute(request);
    }

    /**
     * Same request as the six-argument loadDrawableOnBackground, but with no network or not-found
     * check before execution.
     */
    public static void loadDrawableOnBackground2(String baseUrl, LinearLayout loadingContainer, ImageView imageView, boolean isDrawable, boolean noCache, boolean version2) {
        String mediaHost = "https://media.example/pub";
        if (!version2) {
            mediaHost = "https://media.example";
        }

        new ImageDownloadTask().execute(new ImageLoadRequest(mediaHost, loadingContainer, imageView, baseUrl, isDrawable, noCache));
    }

    /**
     * Both branches overwrite the initial url: version2 selects the pub base. The map view, city
     * and country are carried on the request for the download task.
     */
    public static void loadDrawableOnBackground(String baseUrl, LinearLayout loadingContainer, ImageView imageView, boolean isDrawable, boolean noCache, boolean version2, ChooseDestinationMapView mapView, City city, CountryRecord country) {
        if (!AppState.isNetworkAvailable()) {
            return;
        }
        String url = "https://media.example";
        if (!version2) {
            url = "https://media.example";
        } else {
            url = "https://media.example/pub";
        }

        ImageLoadRequest request = new ImageLoadRequest();
        request.baseUrl = url;
        request.layout = loadingContainer;
        request.imageView = imageView;
        request.url = baseUrl;
        request.background = isDrawable;
        request.noCache = noCache;
        request.mapView = mapView;
        request.city = city;
        request.country = country;
        if (AppData.isNotFoundOnServer(request.buildUrl())) {
            return;
        }
        new ImageDownloadTask().execute(request);
    }

    /**
     * The request runs through an ImageLoadJob inside a CommentHost thread built with the
     * activity. Construction or start failures are logged under their own tag and not rethrown.
     */
    public static void loadDrawableOnBackground(Activity activity, String baseUrl, LinearLayout loadingContainer, ImageView imageView, boolean isDrawable, boolean noCache, boolean version2) {
        if (!AppState.isNetworkAvailable()) {
            return;
        }
        String mediaHost = "https://media.example/pub";
        if (!version2) {
            mediaHost = "https://media.example";
        }

        ImageLoadRequest request = new ImageLoadRequest(mediaHost, loadingContainer, imageView, baseUrl, isDrawable, noCache);
        if (AppData.isNotFoundOnServer(request.buildUrl())) {
            return;
        }
        ImageLoadJob runnable = new ImageLoadJob();
        runnable.target = request;
        try {
            CommentHost thread = new CommentHost(runnable, request, activity, 4);
            thread.start();
        }
        catch (Exception e) {
            FileLogger.logErrorWithThrowable("ImgDowInThread", "Exception!!!", e);
        }
    }

    //full
    public static void loadDrawableIntoCacheAndImageSwitcher(String path, ImageSwitcher view, Activity activity, boolean restoreZoom, String translatedText, TextView targetTextView, View bookmarkContainer, float textSizeZoom) {
        ImageLoadRequest imgLoadRequest = new ImageLoadRequest(view, path, translatedText, targetTextView, bookmarkContainer, textSizeZoom);
        String rand = UUID.randomUUID().toString();
        HandlerThread handlerThread = new HandlerThread("HandlerThread_random_" + rand);
        handlerThread.start();
        Handler handler = new Handler(handlerThread.getLooper());
        Runnable runnable = new ImageDownloader(handlerThread, imgLoadRequest, activity, restoreZoom);
        handler.post(runnable);
    }

    //full
    public static void loadDrawableIntoCacheAndImageSwitcher(String path, ImageSwitcher view, Activity activity, boolean restoreZoom, String translatedText, TextView targetTextView, View bookmarkContainer, float textSizeZoom, Drawable drawable) {
        ImageLoadRequest imgLoadRequest = new ImageLoadRequest(view, path, translatedText, targetTextView, bookmarkContainer, textSizeZoom);
        String rand = UUID.randomUUID().toString();
        HandlerThread handlerThread = new HandlerThread("HandlerThread_random_" + rand);
        handlerThread.start();
        Handler handler = new Handler(handlerThread.getLooper());
        Runnable runnable = new ImageDownloader(handlerThread, imgLoadRequest, activity, restoreZoom, drawable);
        handler.post(runnable);
    }

    //delete for cache
    private void deleteDir(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                deleteDir(f);
            }
        }
        dir.delete();
    }

    /**
     * Serves the single cached image for a url's RESTImageCache folder. Any miss, a missing folder
     * or a stale folder yields a new CacheStream rather than null.
     */
    public InputStream getInputStreamFromCityImageAvailableInCache(String url) {
        int lastIndex = url.lastIndexOf("/");
        StringBuilder builder = new StringBuilder();
        builder.append(AppState.getStoragePath());
        StringUtils.appendAll(builder, File.separator, "RESTImageCache", File.separator);
        String res = builder.append(lastIndex > 0 ? url.substring(0, lastIndex) : url).toString();
        try {
            File dir = new File(res);
            if (!dir.isDirectory()) {
                return new CacheStream();
            }

            // For urls containing "tablet" only file names containing "tablet" qualify; otherwise
            // the first plain file listed is taken. listFiles gives no defined order.
            boolean requestedBooksFile = url.contains("tablet");
            String cachedFileName = null;
            for (File file : dir.listFiles()) {
                if (!file.isDirectory()) {
                    if (!requestedBooksFile) {
                        cachedFileName = file.getName();
                        break;
                    }

                    if (file.getName().contains("tablet")) {
                        cachedFileName = file.getName();
                        break;
                    }
                }
            }

            // A cached file for another image makes the whole folder stale
            if (cachedFileName != null && !url.contains(cachedFileName)) {
                // For url "city/5/b.jpg" with a cached "a.jpg", "a.jpg" is not a substring of the
                // url, so the folder is deleted. A cached "b.jpg" would match and be served.
                deleteDir(dir);
                return new CacheStream();
            }

            if (cachedFileName == null) {
                return new CacheStream();
            }

            // getMediaFile can still return a file from the other candidate folders if the listed
            // one has become unreadable.
            File mediaFile = getMediaFile(cachedFileName, res);

            if (mediaFile != null) {
                return new FileInputStream(mediaFile);
            }

        } catch (FileNotFoundException e) {
            FileLogger.logErrorWithThrowable(TAG, "File not found: " + res, e);
        }

        return new CacheStream();
    }

    /**
     * Like the view overload of getInputStream, but the folder is always RESTImageCache plus the
     * url's directory, not the map-chosen folder. A miss gives a new CacheStream.
     */
    public InputStream getInputStreamFromImageCache(ResourceType type, final String url,
                                                    final ImageView view) throws IOException {
        if (view == null) {
            return getInputStream(type, url);
        }

        if (url == null || url.isEmpty()) {
            return null;
        }

        int lastIndex = url.lastIndexOf("/");
        StringBuilder builder = new StringBuilder();
        builder.append(AppState.getStoragePath());
        StringUtils.appendAll(builder, File.separator, "RESTImageCache", File.separator);
        String res = builder.append(lastIndex > 0 ? url.substring(0, lastIndex) : url).toString();
        try {
            File imageFile = getMediaFile(url, res);

            if (imageFile != null) {
                return new FileInputStream(imageFile);
            }
        } catch (FileNotFoundException e) {
            FileLogger.logErrorWithThrowable(TAG, "File not found: " + res, e);
        }

        return new CacheStream();
    }

    /**
     * Looks the bare name up with the RESTImageCache root as the requested folder. Every exception
     * is swallowed and a miss returns null.
     */
    public InputStream getInputStreamFromRESTForResourceAsIs(String resourceName) {
        String res = StringUtils.join(new StringBuilder().append(AppState.getStoragePath()), File.separator, "RESTImageCache");
        try {
            File mediaFile = getMediaFile(resourceName, res);

            if (mediaFile != null) {
                return new FileInputStream(mediaFile);
            }
        } catch (Exception ignored) {

        }

        return null;
    }
}
