/*
 * Builds file paths under the app's storage and external data folders from the chosen destination
 * and language, resolves string resources in a chosen locale, parses JSON with Gson, and opens
 * images, video, audio and GPX routes. Most media goes through one provider chain: external files,
 * then bundled assets, then the remote URL provider. Most image overloads share a pattern: open a
 * stream; if it is a CacheStream, start an asynchronous load into the given view and return a
 * placeholder; otherwise decode it at once. Map marker drawables are made by cropping a photo to a
 * circle over a scaled background, with caching through AppData.
 */
package com.cyrotia.audioguide.data;

import androidx.core.content.res.ResourcesCompat;

import advertisements.AdvertisementItem;

import advertisements.AdvertisementManager;

import com.bumptech.glide.load.engine.GlideException;

import app.listeners.CountryRecord;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.Primitives;
import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.download.Utils;
import com.cyrotia.audioguide.data.favorites.FavoritesHelper;
import com.cyrotia.audioguide.data.places.Address;
import com.cyrotia.audioguide.data.places.AddressContainer;
import com.cyrotia.audioguide.data.places.CitiesContainer;
import com.cyrotia.audioguide.data.places.City;
import com.cyrotia.audioguide.data.providers.AbstractAccessProviderChain;
import com.cyrotia.audioguide.data.providers.AssetsAccessProvider;
import com.cyrotia.audioguide.data.providers.ExternalAccessProvider;
import com.cyrotia.audioguide.data.providers.GalleryAccessProvider;
import com.cyrotia.audioguide.data.providers.RemoteUrlAccessProvider;
import com.cyrotia.audioguide.json.AppDataContainer;
import com.cyrotia.audioguide.ui.activities.FastMapActivity;
import com.cyrotia.audioguide.ui.components.hotels.ChooseDestinationMapView;
import com.cyrotia.mtg.model.hotel.Node;
import com.cyrotia.mtg.model.mobile.Poi;

import com.bumptech.glide.request.RequestListener;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import svg.FootprintAdapter;

import app.util.AppUtils2;
import app.util.LocaleUtils;

import cache.CacheStream;

import crashlog.FileLogger;

import app.monitor.AppState;

import app.prefs.PreferenceStore;

import location2.GpxParser;

import app.guide.model.PoiMapItem;

import app.listeners.FlagHolder;

import com.bumptech.glide.load.DataSource;

import com.bumptech.glide.request.target.Target;

/**
 * The only instance state is the two providers set up in the constructor; paths, preferences and
 * caches are read from AppState, PreferenceStore and AppData at call time, so results change as
 * soon as the destination or language in PreferenceStore changes.
 */
public class ResourceProvider {
    private static final String TAG = "ResourceProvider";

    /**
     * Compared with endsWith, so any path that finishes with this name is answered with the
     * bundled default favourite drawable instead of being looked up in the provider chain.
     */
    public static final String DEFAULT_FAV_POI_IMAGE = "default_fav_poi_image-mobile.jpg";
    /**
     * Widens the marker background for every sign size except the map sign; see the markerWidth
     * calculation in provideDrawableSignForMarker for a worked value.
     */
    private static final float SHADOW_MARKER_SIZE_ADJUSTMENT_RATIO = 1.90f;

    /**
     * Head of the lookup chain built in the constructor; each provider hands a request on to the
     * next one set with setNext.
     */
    private AbstractAccessProviderChain accessProvider;
    private GalleryAccessProvider galleryProvider;

    /**
     * The instance is created when LazyHolder is first loaded, which the JVM does once and
     * thread-safely on the first call here.
     */
    public static ResourceProvider getInstance(){
        return LazyHolder.INSTANCE;
    }

    /**
     * Holder-class idiom: nesting the field delays building the providers until getInstance is
     * actually called, with no explicit locking.
     */
    public static class LazyHolder {
        static final ResourceProvider INSTANCE = new ResourceProvider();

        private LazyHolder() {}
    }

    /**
     * Order matters: external storage is asked first, then bundled assets, then the remote URL
     * provider, so a downloaded file overrides the bundled copy of the same name.
     */
    private ResourceProvider(){
        AbstractAccessProviderChain external = new ExternalAccessProvider();

        AbstractAccessProviderChain assets = new AssetsAccessProvider();
        assets.setNext(new RemoteUrlAccessProvider());

        external.setNext(assets);
        accessProvider = external;

        // The gallery provider is kept outside the chain and is only used by the two gallery
        // methods below.
        galleryProvider = new GalleryAccessProvider();
    }

    /**
     * With storage path S and destination id D this yields S/D.mbtiles; an empty id gives a file
     * named just .mbtiles.
     */
    public static String getlocalTilesPath(){
        return AppState.getStoragePath() + File.separator + PreferenceStore.instance.getDestinationIdOrEmpty() + ".mbtiles";
    }

    /**
     * With storage path S, destination id D and destination language L this yields
     * S/city_D_L.sqlite, so each destination and language pair gets its own database file.
     */
    public static String getLocalDBPath(){
        return AppState.getStoragePath() + File.separator +
            "city_"+
            PreferenceStore.instance.getDestinationIdOrEmpty()+
            "_"+
            PreferenceStore.instance.getDestinationLanguage()+
            ".sqlite";
    }

    /**
     * Lives under the external data path rather than the storage path used by getlocalTilesPath,
     * and carries an _2 suffix before the extension.
     */
    public static String getlocalMapPath() {
        return AppState.getExternalDataPath() + File.separator + PreferenceStore.instance.getDestinationIdOrEmpty() + "_2.mbtiles";
    }

    /**
     * Keyed by the current interface language, not by the destination, so switching destination
     * keeps the same help video.
     */
    public static String getlocalVideoHelpPath() {
        return AppState.getExternalDataPath() + File.separator + "CyroTia-Mobile_800_"+ PreferenceStore.instance.getCurrentLanguage() + ".mp4";
    }

    /**
     * Any exception, including a missing resource id, is swallowed and a single space is returned,
     * so callers get a non-null string that renders as blank.
     */
    public static String getStringForCurrentLocale(int resId) {
        try {
            return getInstance().getAnotherLocaleResource(AGApplication.instance, resId, new
                    Locale(PreferenceStore.instance.getCurrentLanguage()));
        }catch(Exception ex){
            return " ";
        }
    }

    /**
     * Fixed names with no destination or language part, so every destination shares these two
     * journal files.
     */
    public static String getlocalJournalPicturePath() {
        return AppState.getStoragePath() + File.separator + "CyroTia-Journal_640.jpg";
    }

    public static String getlocalJournalVideoPath() {
        return AppState.getExternalDataPath() + File.separator + "CyroTia-Journal_640.mp4";
    }

    /**
     * The routing data folder name is the destination id plus _13-gh; the overload below builds
     * the same name for an explicit id.
     */
    public static String getLocalGraphHopperPath(){
        return AppState.getExternalDataPath() + File.separator + PreferenceStore.instance.getDestinationIdOrEmpty() + "_13-gh";
    }

    public static String getLocalGraphHopperPath(String destinationId){
        return AppState.getExternalDataPath() + File.separator + destinationId + "_13-gh";
    }

    /**
     * These four files sit directly under the storage path with fixed names, shared across
     * destinations.
     */
    public static String getLocalOverzoomDescriptorPath(){
        return AppState.getStoragePath() + File.separator + "overzoomDescriptor.json";
    }

    public static String getLocalVisitInfoDBPath() {
        return AppState.getStoragePath() + File.separator + "visit_info_db.sqlite";
    }

    public static String getLocalQuestionsInfoDBPath() {
        return AppState.getStoragePath() + File.separator + "questions_info_db.sqlite";
    }

    public static String getLocalAdsDBPath(){
        return AppState.getStoragePath() + File.separator + "ads_db.sqlite";
    }

    /**
     * The points list is replaced with an empty list before parsing, so callers get a non-null
     * list even when opening or parsing fails; an IOException is only printed and the partly
     * filled parser is still returned.
     */
    public GpxParser getGpxRoute(String fileName){
        BufferedInputStream bis = null;
        GpxParser gpxParser = new GpxParser();
        gpxParser.points = new ArrayList<>();
        try {
            InputStream is = accessProvider.getInputStream(ResourceType.Gpx, fileName);
            bis = new BufferedInputStream(is);
            gpxParser.parseWaypoints(bis);
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            if(bis!=null){
                try {
                    bis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return gpxParser;
    }

    /**
     * Copies the app's current configuration so the shared one is not changed, swaps in the
     * requested locale, and builds a separate Resources object over the same assets and display
     * metrics, letting one string be read in another language without switching the whole app.
     */
    public String getAnotherLocaleResource(Context context, int resourceId, Locale locale) {
        // get the package configuration and set the new desired locale
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.locale = locale;

        // get resources using the asset manager and the current display metrics
        Resources res = new Resources(context.getAssets(), AppState.instance.displayMetrics, configuration);

        // Resources.getString throws Resources.NotFoundException for an unknown id; nothing here
        // catches it.
        String result = res.getString(resourceId);

        return result;
    }

    /**
     * Prefers the language of the current destination from AppData; only when there is no
     * destination does it use the stored interface language. If neither maps to a locale,
     * LocaleUtils.DEFAULT_LOCALE is used.
     */
    public String getPackageLocaleResource(Context context, int resourceId){
        String language = PreferenceStore.instance.getCurrentLanguage();
        Locale locale;
        if(AppData.getInstance().getDestination() != null) {
            locale = LocaleUtils.getLocaleForLanguage2(AppData.getInstance().getDestination().getLanguage());
        } else {
            locale = LocaleUtils.getLocaleForLanguage2(language);
        }
        // getLocaleForLanguage2 may return null for a language it does not know, which this
        // fallback covers.
        if(locale ==null) {
            locale = LocaleUtils.DEFAULT_LOCALE;
        }
        return getAnotherLocaleResource(context, resourceId, locale);
    }

    /**
     * Same as the overload above but passes formatArgs to getString, which fills the placeholders
     * in the resource text with String.format rules in the chosen locale.
     */
    public String getAnotherLocaleResource(Context context, int resourceId, Locale locale, Object... formatArgs) {
        // get the package configuration and set the new desired locale
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.locale = locale;

        // get resources using the asset manager and the current display metrics
        Resources res = new Resources(context.getAssets(), AppState.instance.displayMetrics, configuration);

        String result = res.getString(resourceId, formatArgs);

        return result;
    }

    /**
     * Same locale choice as the two-argument version, then forwards the format arguments.
     */
    public String getPackageLocaleResource(Context context, int resourceId, Object... formatArgs) {
        String language = PreferenceStore.instance.getCurrentLanguage();
        Locale locale;
        if(AppData.getInstance().getDestination() != null) {
            locale = LocaleUtils.getLocaleForLanguage2(AppData.getInstance().getDestination().getLanguage());
        } else {
            locale = LocaleUtils.getLocaleForLanguage2(language);
        }
        if(locale ==null) {
            locale = LocaleUtils.DEFAULT_LOCALE;
        }
        return getAnotherLocaleResource(context, resourceId, locale, formatArgs);
    }

    /**
     * The stream is read but not closed; the caller owns it. Arrays.asList returns a fixed-size
     * list backed by the array, so adding to or removing from the container's list throws.
     */
    public CitiesContainer parseCitiesJson(InputStream stream){
        InputStreamReader isr = new InputStreamReader(stream);
        Gson gson = new GsonBuilder().create();
        City[] objects = gson.fromJson(isr, City[].class);
        CitiesContainer ar = new CitiesContainer();
        ar.setList(Arrays.asList(objects));

        return ar;
    }

    /**
     * Same shape as parseCitiesJson, for an array of addresses.
     */
    public AddressContainer parseAddressesJson(InputStream stream){
        InputStreamReader isr = new InputStreamReader(stream);
        Gson gson = new GsonBuilder().create();
        Address[] objects = gson.fromJson(isr, Address[].class);
        AddressContainer ar = new AddressContainer();
        ar.setList(Arrays.asList(objects));

        return ar;
    }

    /**
     * Primitives.wrap turns a primitive class such as int.class into Integer.class, because
     * Class.cast on a primitive class rejects any non-null boxed value.
     */
    public <T> T parseJsonString(String jsonString, Class<T> classOfT){
        Gson gson = new GsonBuilder().create();

        return Primitives.wrap(classOfT).cast(gson.fromJson(jsonString, classOfT));
    }

    /**
     * Reads a root-level file through the provider chain, stores its raw text in shared
     * preferences under the key json, and parses it; when the file cannot be opened the last
     * stored text is parsed instead, so the previous data set is reused offline.
     */
    public  <T> T parseJson(String filename, Class<T> classOfT){
        Object obj = null;
        InputStream is = null;
        StringBuilder apiAnswer = null;
        try {
            is = accessProvider.getInputStream(ResourceType.Root, filename);
            Gson gson = new GsonBuilder().create();
            if(is != null) {
                InputStreamReader streamReader = new InputStreamReader(is);
                BufferedReader bufferedReader = new BufferedReader(streamReader);
                String answer = "";
                apiAnswer = new StringBuilder();
                // readLine drops line terminators, so the lines are joined with no separator; JSON
                // stays valid because whitespace between tokens is optional.
                while ((answer = bufferedReader.readLine()) != null) {
                    apiAnswer.append(answer);
                }

                ((SharedPreferences) PreferenceStore.instance.primary).edit().putString("json", apiAnswer.toString()).apply();
                is.close();
            }

            // fall back to the last stored JSON when the file is not available
            obj = gson.fromJson(apiAnswer == null ?
                    ((SharedPreferences) PreferenceStore.instance.primary).getString("json", "") : apiAnswer.toString(),
                    classOfT);
            // On the success path the stream was already closed above; the null branch only logs
            // that the stored fallback was used.
            if(is!=null){
                is.close();
            }else{
                FileLogger.logError("ResourceProvider", "PJ: is is null!!!!");
            }
        } catch (IOException e) {
            FileLogger.logErrorWithThrowable(TAG, "failed to open JSON file", e);
            e.printStackTrace();
            if(is != null) {
                try {
                    is.close();
                } catch (IOException ioe) {
                }
            }
        }
        return Primitives.wrap(classOfT).cast(obj);
    }

    /**
     * Parses straight from a caller-owned stream with no preference fallback; the stream is not
     * closed here.
     */
    public <T> T parseJson(InputStream stream, Class<T> classOfT){
        InputStreamReader isr = new InputStreamReader(stream);
        Gson gson = new GsonBuilder().create();
        Object obj = gson.fromJson(isr, classOfT);

        return Primitives.wrap(classOfT).cast(obj);
    }

    /**
     * Exposes the shared chain so other classes can open resources with the same lookup order.
     */
    public AbstractAccessProviderChain getAccesProvider(){
        return accessProvider;
    }

    /**
     * Looks only in the remote provider's local cache. A CacheStream result is taken as the signal
     * to load asynchronously into the view and return the AppData spinner; any other stream is
     * decoded at its natural size (0, 0) and closed.
     */
    public Drawable getDrawableResourceByNameFromMedia2(String fileName, ImageView view){
        // Both arguments are required because the asynchronous path writes into the view.
        if(fileName==null||view==null){
            return null;
        }
        Drawable drawable = null;
        InputStream is = null;

        try {
            is = RemoteUrlAccessProvider.findFileInCacheStatic(fileName);

            if(is instanceof CacheStream) {
                RemoteUrlAccessProvider.loadDrawableIntoImageViewNoCache(fileName, view);
                return AppData.getSpinner();
            }else if(is != null) {
                drawable = AppUtils2.loadDrawable(fileName, is, 0, 0);

                try {
                    is.close();
                } catch (IOException e) {
                    FileLogger.logErrorWithThrowable(TAG, "Ex on close input stream", e);
                }
            }
        } catch (Exception ex) {
            FileLogger.logErrorWithThrowable(TAG, "failed to open drawable file: " + fileName, ex);
            if(is != null) {
                try{
                    is.close();
                }catch(IOException ioe){
                    FileLogger.logErrorWithThrowable(TAG, "Ex on close istream", ioe);
                }
            }
        }
        return drawable;
    }

    /**
     * Variant that reads the image cache through a throwaway ImageView and reports through
     * flagHolder whether the returned drawable is only a spinner. An empty or null name returns
     * null without touching the cache.
     */
    public Drawable getDrawableResourceByNameFromMedia2(String fileName, LinearLayout parent, ImageView view, int targetWidth, int targetHeight,
                                                        boolean isMini, boolean isRounded, boolean isCrop, FlagHolder flagHolder){
        if(fileName != null && !fileName.isEmpty()) {
            InputStream is = null;
            try {
                RemoteUrlAccessProvider ruap = new RemoteUrlAccessProvider();
                is = ruap.getInputStreamFromImageCache(ResourceType.Media, fileName, new ImageView(AGApplication.instance));

                // For names containing city, a second lookup is tried before falling back to the
                // background load.
                if(is instanceof CacheStream && fileName.contains("city")) {
                    is = ruap.getInputStreamFromCityImageAvailableInCache(fileName);
                }

                if(is instanceof CacheStream) {
                    RemoteUrlAccessProvider.loadDrawableOnBackground(fileName, parent, view, isMini, isRounded, isCrop);
                    Drawable spinner = AppData.getSpinner();
                    // Set only on the asynchronous path; flagHolder must be non-null here, while
                    // the synchronous path leaves it untouched.
                    flagHolder.active = true;
                    return spinner;
                }else if(is != null) {
                    Drawable drawable = AppUtils2.loadDrawable(fileName, is, targetWidth, targetHeight);

                    try {
                        is.close();
                    } catch (IOException e) {
                        FileLogger.logErrorWithThrowable(TAG, "Ex on close input stream", e);
                    }
                    return drawable;
                }
            } catch (Exception ex) {
                FileLogger.logErrorWithThrowable(TAG, "failed to open drawable file: " + fileName, ex);
                if(is != null) {
                    try{
                        is.close();
                    }catch(IOException ioe){
                        FileLogger.logErrorWithThrowable(TAG, "Ex on close istream", ioe);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Goes through the whole provider chain. With a view, a CacheStream triggers an asynchronous
     * load and a spinner is returned; without a view, the stream is decoded like any other.
     * Exceptions are logged and give null.
     */
    public Drawable getDrawableResourceByNameFromMedia(String fileName, ImageView view, int targetWidth, int targetHeight){
        if(fileName != null) {
            // Two names are answered with bundled drawables before any stream is opened; the hotel
            // icon name is also logged because it belongs to the static getDrawableResourceByName.
            if(fileName.endsWith(DEFAULT_FAV_POI_IMAGE)){
                return AGApplication.instance.getResources().getDrawable(R.drawable.default_image_for_fav_poi);
            }else if(fileName.endsWith("hotel_128_orange_invert")){
                FileLogger.logError(TAG, "WRONG USAGE OF THE METHOD! Use static getDrawableResourceByName(String) method instead!!!");
                return AGApplication.instance.getResources().getDrawable(R.drawable.hotel);
            }
            InputStream is = null;
            try {
                is = accessProvider.getInputStream(ResourceType.Media, fileName, view);

                if(is != null) {
                    if(view != null && is instanceof CacheStream) {
                        boolean success = RemoteUrlAccessProvider.loadDrawableIntoImageViewNoCache(fileName, view);
                        if(!success) {
                            FileLogger.logError(TAG, "No network connection or file " + fileName + " previously was not found on server. Async loading has not been undertaken.");
                        }
                        return AppData.getSpinner();
                    }else if(is != null) {
                        Drawable drawable = AppUtils2.loadDrawable(fileName, is, targetWidth, targetHeight);

                        try {
                            is.close();
                        } catch (IOException e) {
                            FileLogger.logErrorWithThrowable(TAG, "Ex on close input stream", e);
                        }
                        return drawable;
                    }
                }
            } catch (Exception ex) {
                FileLogger.logErrorWithThrowable(TAG, "failed to open drawable file: " + fileName, ex);
                if(is != null) {
                    try{
                        is.close();
                    }catch(IOException ioe){
                        FileLogger.logErrorWithThrowable(TAG, "Ex on close istream", ioe);
                    }
                }
            }
        }
        return null;
    }

    /**
     * When svgAsPng is set and the name ends in svg, a PNG rendered earlier is looked for first in
     * the destination's city folder; if none is found the SVG is opened through the chain and
     * decoded with the caching loader.
     */
    public Drawable getDrawableResourceByNameFromMedia(String fileName, ImageView view, int targetWidth, int targetHeight, boolean svgAsPng){
        if(fileName != null) {
            InputStream is = null;
            try {
                // a PNG rendered earlier from the SVG is used when available
                if (fileName.endsWith("svg") && svgAsPng) {
                    int iDirPoint = fileName.lastIndexOf("/");
                    // A slash at index 0 is treated as no folder, so the name is kept whole in
                    // that case.
                    String fileNameOnly = (iDirPoint > 0) ? fileName.substring(iDirPoint + 1) : fileName;
                    // The last three characters are replaced, e.g. icons/map/pin.svg becomes
                    // pin.png, looked up as S/city_D/pin.png for storage path S and destination id
                    // D.
                    String fileNamePng = fileNameOnly.substring(0, fileNameOnly.length() - 3) + "png";
                    String dirStr = AppState.getStoragePath() + File.separator + "city_" +  PreferenceStore.instance.getDestinationIdOrEmpty();
                    Drawable d = null;
                    try {
                        // createFromPath returns null for a missing file; any exception is ignored
                        // so the method falls through to the SVG.
                        d = Drawable.createFromPath(dirStr + "/" + fileNamePng);
                    } catch(Exception ex) {

                    }
                    if(d != null) {
                        return d;
                    }
                }
                is = accessProvider.getInputStream(ResourceType.Media, fileName, view);
                if(is != null) {
                    if(view != null && is instanceof CacheStream) {
                        boolean success = RemoteUrlAccessProvider.loadDrawableIntoImageViewNoCache(fileName, view);
                        if(!success) {
                            FileLogger.logError(TAG, "No network connection or file " + fileName + " previously was not found on server. Async loading has not been undertaken.");
                        }
                        return AppData.getSpinner();
                    }else if(is != null) {
                        Drawable drawable;

                        // The SVG branch uses AppUtils2.loadDrawableWithCache; other files use the
                        // plain loader, as in the overloads above.
                        if(fileName.endsWith("svg") && svgAsPng) {
                            drawable = AppUtils2.loadDrawableWithCache(fileName, is, targetWidth, targetHeight);

                        } else {
                            drawable = AppUtils2.loadDrawable(fileName, is, targetWidth, targetHeight);
                        }

                        try {
                            is.close();
                        } catch (IOException e) {
                            FileLogger.logErrorWithThrowable(TAG, "Ex on close input stream", e);
                        }
                        return drawable;
                    }
                }
            } catch (Exception ex) {
                FileLogger.logErrorWithThrowable(TAG, "failed to open drawable file: " + fileName, ex);
                if(is != null) {
                    try{
                        is.close();
                    }catch(IOException ioe){
                        FileLogger.logErrorWithThrowable(TAG, "Ex on close istream", ioe);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns a File rather than a drawable: for an SVG with svgAsPng set, an existing PNG in the
     * city folder, or else the PNG written by AppUtils2.cacheSvgAsPng. Every other case returns
     * null.
     */
    public File getFileFromMedia(String fileName, ImageView view, int targetWidth, int targetHeight, boolean svgAsPng) {
        if(fileName != null) {
            InputStream is = null;
            try {
                if (fileName.endsWith("svg") && svgAsPng) {
                    int iDirPoint = fileName.lastIndexOf("/");
                    String fileNameOnly = (iDirPoint > 0) ? fileName.substring(iDirPoint + 1) : fileName;
                    String fileNamePng = fileNameOnly.substring(0, fileNameOnly.length() - 3) + "png";
                    String dirStr = AppState.getStoragePath() + File.separator + "city_" + PreferenceStore.instance.getDestinationIdOrEmpty();
                    try {
                        // getMediaFile is given the PNG name and the city folder; a null result or
                        // an exception moves on to reading the SVG.
                        File f = RemoteUrlAccessProvider.getMediaFile(fileNamePng, dirStr);
                        if (f != null) {
                            return f;
                        }
                    } catch (Exception ex) {

                    }
                }
                is = accessProvider.getInputStream(ResourceType.Media, fileName, view);
                if(is != null) {

                    if(fileName.endsWith("svg") && svgAsPng) {
                        File png = AppUtils2.cacheSvgAsPng(fileName, is, targetWidth, targetHeight);
                        try {
                            is.close();
                        } catch (IOException e) {
                            FileLogger.logErrorWithThrowable(TAG, "Ex on close input stream", e);
                        }
                        return png;
                    }
                    // For non-SVG files the decoded drawable is discarded and null is returned;
                    // only AppUtils2.loadDrawable's own effects remain.
                    AppUtils2.loadDrawable(fileName, is, targetWidth, targetHeight);
                    try {
                        is.close();
                    } catch (IOException e) {
                        FileLogger.logErrorWithThrowable(TAG, "Ex on close input stream", e);
                    }
                    return null;

                }
            } catch (Exception ex) {
                FileLogger.logErrorWithThrowable(TAG, "failed to open drawable file: " + fileName, ex);
                if(is != null) {
                    try {
                        is.close();
                    } catch(IOException ioe){
                        FileLogger.logErrorWithThrowable(TAG, "Ex on close istream", ioe);
                    }
                }
            }
        }
        return null;

    }

    /**
     * Same as the four-argument overload, except that the asynchronous path also receives the
     * cities map through RemoteUrlAccessProvider.loadDrawableIntoImageView.
     */
    public Drawable getDrawableResourceByNameFromMedia(String fileName, ImageView view, int targetWidth, int targetHeight, Map<String, Drawable> cities){
        if(fileName != null) {
            if(fileName.endsWith(DEFAULT_FAV_POI_IMAGE)){
                return AGApplication.instance.getResources().getDrawable(R.drawable.default_image_for_fav_poi);
            }else if(fileName.endsWith("hotel_128_orange_invert")){
                FileLogger.logError(TAG, "WRONG USAGE OF THE METHOD! Use static getDrawableResourceByName(String) method instead!!!");
                return AGApplication.instance.getResources().getDrawable(R.drawable.hotel);
            }
            InputStream is = null;
            try {
                is = accessProvider.getInputStream(ResourceType.Media, fileName, view);

                if(is!=null) {
                    if(view != null && is instanceof CacheStream) {
                        boolean success = RemoteUrlAccessProvider.loadDrawableIntoImageView(fileName, view, cities);
                        if(!success) {
                            FileLogger.logError(TAG, "No network connection or file " + fileName + " previously was not found on server. Async loading has not been undertaken.");
                        }
                        return AppData.getSpinner();
                    }else if(is!=null) {
                        Drawable drawable = AppUtils2.loadDrawable(fileName, is, targetWidth, targetHeight);

                        try {
                            is.close();
                        } catch (IOException e) {
                            FileLogger.logErrorWithThrowable(TAG, "Ex on close input stream", e);
                        }
                        return drawable;
                    }
                }
            } catch (Exception ex) {
                FileLogger.logErrorWithThrowable(TAG, "failed to open drawable file: " + fileName, ex);
                if(is != null) {
                    try{
                        is.close();
                    }catch(IOException ioe){
                        FileLogger.logErrorWithThrowable(TAG, "Ex on close istream", ioe);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Bypasses the chain and asks only the remote provider's image cache; a CacheStream starts a
     * background load that applies the mini, rounded and crop options to the view inside parent.
     */
    public Drawable getDrawableResourceByNameFromMedia(String fileName, LinearLayout parent, ImageView view, int targetWidth, int targetHeight, boolean isMini, boolean isRounded, boolean isCrop){
        if(fileName != null) {
            InputStream is = null;
            try {
                is = new RemoteUrlAccessProvider().getInputStreamFromImageCache(ResourceType.Media, fileName, new ImageView(AGApplication.instance));
                if(is instanceof CacheStream) {
                    RemoteUrlAccessProvider.loadDrawableOnBackground(fileName, parent, view, isMini, isRounded, isCrop);
                    return AppData.getSpinner();
                }else if(is != null) {
                    Drawable drawable = AppUtils2.loadDrawable(fileName, is, targetWidth, targetHeight);

                    try {
                        is.close();
                    } catch (IOException e) {
                        FileLogger.logErrorWithThrowable(TAG, "Ex on close input stream", e);
                    }
                    return drawable;
                }
            } catch (Exception ex) {
                FileLogger.logErrorWithThrowable(TAG, "failed to open drawable file: " + fileName, ex);
                if(is != null) {
                    try{
                        is.close();
                    }catch(IOException ioe){
                        FileLogger.logErrorWithThrowable(TAG, "Ex on close istream", ioe);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Same as the previous overload, but the activity is handed to the background loader.
     */
    public Drawable getDrawableResourceByNameFromMedia(Activity activity, String fileName, LinearLayout parent, ImageView view, int targetWidth, int targetHeight, boolean isMini, boolean isRounded, boolean isCrop){
        if(fileName != null) {
            InputStream is = null;
            try {
                is = new RemoteUrlAccessProvider().getInputStreamFromImageCache(ResourceType.Media, fileName, new ImageView(AGApplication.instance));
                if(is instanceof CacheStream) {
                    RemoteUrlAccessProvider.loadDrawableOnBackground(activity, fileName, parent, view, isMini, isRounded, isCrop);
                    return AppData.getSpinner();
                }else if(is != null) {
                    Drawable drawable = AppUtils2.loadDrawable(fileName, is, targetWidth, targetHeight);

                    try {
                        is.close();
                    } catch (IOException e) {
                        FileLogger.logErrorWithThrowable(TAG, "Ex on close input stream", e);
                    }
                    return drawable;
                }
            } catch (Exception ex) {
                FileLogger.logErrorWithThrowable(TAG, "failed to open drawable file: " + fileName, ex);
                if(is != null) {
                    try{
                        is.close();
                    }catch(IOException ioe){
                        FileLogger.logErrorWithThrowable(TAG, "Ex on close istream", ioe);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Like the FlagHolder overload of getDrawableResourceByNameFromMedia2 without the flag: empty
     * names return null and city images get a second cache lookup before the background load.
     */
    public Drawable getDrawableResourceByNameFromMedia(String fileName, LinearLayout parent, ImageView view, int targetWidth, int targetHeight, boolean isMini, boolean isRounded, boolean isCrop, boolean fitXY){
        if(fileName != null && !fileName.isEmpty()) {
            InputStream is = null;
            try {
                RemoteUrlAccessProvider ruap = new RemoteUrlAccessProvider();
                is = ruap.getInputStreamFromImageCache(ResourceType.Media, fileName, new ImageView(AGApplication.instance));

                if(is instanceof CacheStream) {
                    if(fileName.contains("city")) {
                        is = ruap.getInputStreamFromCityImageAvailableInCache(fileName);
                    }
                }

                if(is instanceof CacheStream) {
                    RemoteUrlAccessProvider.loadDrawableOnBackground(fileName, parent, view, isMini, isRounded, isCrop);
                    return AppData.getSpinner();
                }else if(is != null) {
                    Drawable drawable = AppUtils2.loadDrawable(fileName, is, targetWidth, targetHeight);

                    try {
                        is.close();
                    } catch (IOException e) {
                        FileLogger.logErrorWithThrowable(TAG, "Ex on close input stream", e);
                    }
                    return drawable;
                }
            } catch (Exception ex) {
                FileLogger.logErrorWithThrowable(TAG, "failed to open drawable file: " + fileName, ex);
                if(is != null) {
                    try{
                        is.close();
                    }catch(IOException ioe){
                        FileLogger.logErrorWithThrowable(TAG, "Ex on close istream", ioe);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Background-load variant that also passes the destination map view, the destination and the
     * selected country record to the loader.
     */
    public Drawable getDrawableResourceByNameFromMedia(String fileName, LinearLayout parent, ImageView view, int targetWidth, int targetHeight,
                                                       boolean isMini, boolean isRounded, boolean isCrop, ChooseDestinationMapView destinationMapView,
                                                       City destination, CountryRecord selectedWorldItem){
        if(fileName != null) {
            InputStream is = null;
            try {
                is = new RemoteUrlAccessProvider().getInputStreamFromImageCache(ResourceType.Media, fileName, new ImageView(AGApplication.instance));
                if(is instanceof CacheStream) {
                    RemoteUrlAccessProvider.loadDrawableOnBackground(fileName, parent, view, isMini, isRounded, isCrop, destinationMapView, destination, selectedWorldItem);
                    return AppData.getSpinner();
                }else if(is != null) {
                    Drawable drawable = AppUtils2.loadDrawable(fileName, is, targetWidth, targetHeight);

                    try {
                        is.close();
                    } catch (IOException e) {
                        FileLogger.logErrorWithThrowable(TAG, "Ex on close input stream", e);
                    }
                    return drawable;
                }
            } catch (Exception ex) {
                FileLogger.logErrorWithThrowable(TAG, "failed to open drawable file: " + fileName, ex);
                if(is != null) {
                    try{
                        is.close();
                    }catch(IOException ioe){
                        FileLogger.logErrorWithThrowable(TAG, "Ex on close istream", ioe);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Opens the stream from a new remote provider with the caller's view rather than the chain,
     * and uses loadDrawableOnBackground2; flagHolder is set only when the spinner is returned.
     */
    public Drawable getDrawableResourceByNameFromMedia(String fileName, LinearLayout parent, ImageView view, int targetWidth, int targetHeight,
                                                       boolean isMini, boolean isRounded, boolean isCrop, FlagHolder flagHolder){
        if(fileName != null) {
            InputStream is = null;
            try {
                RemoteUrlAccessProvider ruap = new RemoteUrlAccessProvider();
                is = ruap.getInputStream(ResourceType.Media, fileName, view);
                if(is instanceof CacheStream) {
                    RemoteUrlAccessProvider.loadDrawableOnBackground2(fileName, parent, view, isMini, isRounded, isCrop);
                    Drawable spinner = AppData.getSpinner();
                    flagHolder.active = true;
                    return spinner;
                }else if(is != null) {
                    Drawable drawable = AppUtils2.loadDrawable(fileName, is, targetWidth, targetHeight);

                    try {
                        is.close();
                    } catch (IOException e) {
                        FileLogger.logErrorWithThrowable(TAG, "Ex on close input stream", e);
                    }
                    return drawable;
                }
            } catch (Exception ex) {
                FileLogger.logErrorWithThrowable(TAG, "failed to open drawable file: " + fileName, ex);
                if(is != null) {
                    try{
                        is.close();
                    }catch(IOException ioe){
                        FileLogger.logErrorWithThrowable(TAG, "Ex on close istream", ioe);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Chain-based overload that, like the one above, marks flagHolder active when a spinner stands
     * in for an image still loading.
     */
    public Drawable getDrawableResourceByNameFromMedia(String fileName, ImageView view, int targetWidth, int targetHeight, FlagHolder flagHolder){
        if(fileName != null) {
            if(fileName.endsWith(DEFAULT_FAV_POI_IMAGE)){
                return AGApplication.instance.getResources().getDrawable(R.drawable.default_image_for_fav_poi);
            }else if(fileName.endsWith("hotel_128_orange_invert")){
                FileLogger.logError(TAG, "WRONG USAGE OF THE METHOD! Use static getDrawableResourceByName(String) method instead!!!");
                return AGApplication.instance.getResources().getDrawable(R.drawable.hotel);
            }
            InputStream is = null;
            try {
                is = accessProvider.getInputStream(ResourceType.Media, fileName, view);

                if(is!=null) {
                    if(view != null && is instanceof CacheStream) {
                        boolean success = RemoteUrlAccessProvider.loadDrawableIntoImageViewNoCache(fileName, view);
                        if(!success) {
                            FileLogger.logError(TAG, "No network connection or file " + fileName + " previously was not found on server. Async loading has not been undertaken.");
                        }
                        Drawable spinner = AppData.getSpinner();
                        flagHolder.active = true;
                        return spinner;
                    }else if(is != null) {
                        Drawable drawable = AppUtils2.loadDrawable(fileName, is, targetWidth, targetHeight);

                        try {
                            is.close();
                        } catch (IOException e) {
                            FileLogger.logErrorWithThrowable(TAG, "Ex on close input stream", e);
                        }
                        return drawable;
                    }
                }
            } catch (Exception ex) {
                FileLogger.logErrorWithThrowable(TAG, "failed to open drawable file: " + fileName, ex);
                if(is != null) {
                    try{
                        is.close();
                    }catch(IOException ioe){
                        FileLogger.logErrorWithThrowable(TAG, "Ex on close istream", ioe);
                    }
                }
            }
        }
        return null;
    }

    /**
     * The asynchronous path writes the image both into the cache and into the view; instanceof is
     * false for null, so a null stream falls through to the final return null.
     */
    public Drawable getDrawableResourceByNameFromMedia(String fileName, ImageView view, int targetWidth, int targetHeight, Activity activity){
        if(fileName != null) {
            if(fileName.endsWith(DEFAULT_FAV_POI_IMAGE)){
                return AGApplication.instance.getResources().getDrawable(R.drawable.default_image_for_fav_poi);
            }else if(fileName.endsWith("hotel_128_orange_invert")){
                FileLogger.logError(TAG, "WRONG USAGE OF THE METHOD! Use static getDrawableResourceByName(String) method instead!!!");
                return AGApplication.instance.getResources().getDrawable(R.drawable.hotel);
            }
            InputStream is = null;

            try {
                is = accessProvider.getInputStream(ResourceType.Media, fileName, view);

                if(view != null && is instanceof CacheStream) {
                    boolean success = RemoteUrlAccessProvider.loadDrawableIntoCacheAndImageView(fileName, view, activity, false);
                    if(!success) {
                        FileLogger.logError(TAG, "No network connection or file " + fileName + " previously was not found on server. Async loading has not been undertaken.");
                    }
                    return AppData.getSpinner();
                }else if(is != null) {
                    Drawable drawable = AppUtils2.loadDrawable(fileName, is, targetWidth, targetHeight);

                    try {
                        is.close();
                    } catch (IOException e) {
                    }
                    return drawable;
                }
            } catch (Exception ex) {
                FileLogger.logErrorWithThrowable(TAG, "failed to open drawable file: " + fileName, ex);
                if(is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        return null;
    }

    /**
     * The chain is queried with a fresh ImageView built from the activity. On the asynchronous
     * path null is returned, so callers cannot tell a pending load from a failure by the result
     * alone.
     */
    public Drawable getDrawableResourceByNameFromMedia(String fileName, ImageSwitcher view, int targetWidth, int targetHeight, Activity activity){
        if(fileName != null) {
            InputStream is = null;

            try {
                is = accessProvider.getInputStream(ResourceType.Media, fileName, new ImageView(activity));

                if(view != null && is instanceof CacheStream) {
                    RemoteUrlAccessProvider.loadDrawableIntoCacheAndImageSwitcher(fileName, view, activity, true);
                    return null;
                }else if(is != null) {
                    Drawable drawable = AppUtils2.loadDrawable(fileName, is, targetWidth, targetHeight);

                    try {
                        is.close();
                    } catch (IOException e) {
                    }
                    return drawable;
                }
            } catch (Exception ex) {
                FileLogger.logErrorWithThrowable(TAG, "failed to open drawable file: " + fileName, ex);
                if(is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        return null;
    }

    /**
     * Opens the stream from the remote provider and, if that gives a CacheStream, tries the image
     * cache before starting the background load with the caption text, overlay, container and
     * background alpha.
     */
    public Drawable getDrawableResourceByNameFromMedia(String fileName, ImageSwitcher view, int targetWidth, int targetHeight, Activity activity, String text, TextView overlay, View imageContainer, float alphaBackground){
        Drawable drawable = null;
        if(fileName != null && view != null) {

            InputStream is = null;
            try {
                RemoteUrlAccessProvider provider = new RemoteUrlAccessProvider();
                is = provider.getInputStream(ResourceType.Media, fileName, new ImageView(activity));

                // The second lookup lets an image already in the image cache be decoded
                // synchronously instead of loaded again.
                if(is instanceof CacheStream) {
                    is = provider.getInputStreamFromImageCache(ResourceType.Media, fileName, new ImageView(activity));
                }
                if(is instanceof CacheStream) {
                    RemoteUrlAccessProvider.loadDrawableIntoCacheAndImageSwitcher(fileName, view, activity, true, text, overlay, imageContainer, alphaBackground);
                    return null;
                }else if(is != null) {
                    drawable = AppUtils2.loadDrawable(fileName, is, targetWidth, targetHeight);

                    try {
                        is.close();
                    } catch (IOException e) {
                    }
                    return drawable;
                }
            } catch (Exception ex) {
                FileLogger.logErrorWithThrowable(TAG, "Exception!!!", ex);
                if(is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        return drawable;
    }

    /**
     * Same as the previous overload, with noInternetDrawable passed to the background loader.
     */
    public Drawable getDrawableResourceByNameFromMedia(String fileName, ImageSwitcher view, int targetWidth, int targetHeight, Activity activity, String text, TextView overlay, View imageContainer, float alphaBackground, Drawable noInternetDrawable){
        Drawable drawable = null;
        if(fileName != null && view != null) {

            InputStream is = null;
            try {
                RemoteUrlAccessProvider provider = new RemoteUrlAccessProvider();
                is = provider.getInputStream(ResourceType.Media, fileName, new ImageView(activity));

                if(is instanceof CacheStream) {
                    is = provider.getInputStreamFromImageCache(ResourceType.Media, fileName, new ImageView(activity));
                }
                if(is instanceof CacheStream) {
                    RemoteUrlAccessProvider.loadDrawableIntoCacheAndImageSwitcher(fileName, view, activity, true, text, overlay, imageContainer, alphaBackground, noInternetDrawable);
                    return null;
                }else if(is != null) {
                    drawable = AppUtils2.loadDrawable(fileName, is, targetWidth, targetHeight);

                    try {
                        is.close();
                    } catch (IOException e) {
                    }
                    return drawable;
                }
            } catch (Exception ex) {
                FileLogger.logErrorWithThrowable(TAG, "Exception!!!", ex);
                if(is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        return drawable;
    }

    /**
     * With a view and a CacheStream, the background load is started and noInternetDrawable is
     * returned in place of the spinner when one is supplied; a stream found locally is decoded at
     * natural size.
     */
    public Drawable getDrawableResourceByNameFromMedia(String fileName, ImageView view, Activity activity, Drawable noInternetDrawable, boolean needLoadAfterLoadAdvertisement){
        if(fileName != null) {
            if(fileName.endsWith(DEFAULT_FAV_POI_IMAGE)){
                return AGApplication.instance.getResources().getDrawable(R.drawable.default_image_for_fav_poi);
            }
            InputStream is = null;

            try {
                is = accessProvider.getInputStream(ResourceType.Media, fileName, view);

                if(view != null && is instanceof CacheStream) {
                    boolean success = RemoteUrlAccessProvider.loadDrawableIntoCacheAndImageView(fileName, view, activity, needLoadAfterLoadAdvertisement);
                    if(!success) {
                        FileLogger.logError(TAG, "No network connection or file " + fileName + " previously was not found on server. Async loading has not been undertaken.");
                    }
                    if(noInternetDrawable!=null){
                        return noInternetDrawable;
                    }
                    return AppData.getSpinner();
                }else if(is != null) {
                    Drawable drawable = AppUtils2.loadDrawable(fileName, is, 0, 0);

                    try {
                        is.close();
                    } catch (IOException e) {
                    }
                    return drawable;
                }
            } catch (Exception ex) {
                FileLogger.logErrorWithThrowable(TAG, "failed to open drawable file: " + fileName, ex);
                if(is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        return null;
    }

    /**
     * Reads through the gallery provider and builds a BitmapDrawable from the stream; exceptions
     * are logged and null is returned.
     */
    public Drawable getDrawableResourceByNameFromGallery(String filePath){
        Drawable drawable = null;
        InputStream is = null;

        if(filePath==null){
            return null;
        }

        try {
            is = galleryProvider.getInputStream(filePath);

            if(is != null) {
                drawable = new BitmapDrawable(AGApplication.instance.getResources(), is);

                is.close();
            }
        } catch (Exception ex) {
            FileLogger.logErrorWithThrowable(TAG, "failed to open drawable file: " + filePath, ex);
            if(is != null) {
                try{
                    is.close();
                }catch(IOException ioe){
                }
            }
        }
        return drawable;
    }

    /**
     * The caller owns the returned stream and must close it; an IOException gives null.
     */
    public InputStream getVideoResourceInputStreamFromGallery(String filePath){
        try {
            return galleryProvider.getInputStream(filePath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * fileName must be non-null, since endsWith is called before any check. SVG files are rendered
     * into an ARGB_8888 bitmap at the document's own width and height, other formats go through
     * BitmapFactory.
     */
    public Bitmap getBitmapResourceByNameFromMedia(String fileName){
        if(fileName.endsWith(DEFAULT_FAV_POI_IMAGE)){
            return (((BitmapDrawable)AGApplication.instance.getResources().getDrawable(R.drawable.default_image_for_fav_poi)).getBitmap());
        }else if(fileName.endsWith("hotel_128_orange_invert")){
            FileLogger.logError(TAG, "WRONG USAGE OF THE METHOD! Use static getDrawableResourceByName(String) method instead!!!");
            return (((BitmapDrawable)AGApplication.instance.getResources().getDrawable(R.drawable.hotel)).getBitmap());
        }

        InputStream is = null;
        try {
            is = RemoteUrlAccessProvider.getInputStream2(fileName);

            // A null stream from getInputStream2 means the file is not available and null is
            // returned.
            if(is == null) {
                return null;
            }
            Bitmap bitmap;

            if(fileName.endsWith("svg")) {
                FootprintAdapter svg = FootprintAdapter.fromStream(is);
                bitmap = Bitmap.createBitmap((int)svg.getWidth(), (int) svg.getHeight(), Bitmap.Config.ARGB_8888);
                svg.renderTo(new Canvas(bitmap));
            } else {
                bitmap = BitmapFactory.decodeStream(is);
            }
            is.close();
            return bitmap;
        } catch (Exception ex) {
            FileLogger.logErrorWithThrowable(TAG, "failed to open drawable file: " + fileName, ex);

            if(is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }

            return null;
        }


    }

    /**
     * Opens video through the provider chain; the caller closes the stream. An IOException gives
     * null.
     */
    public InputStream getVideoResourceInputStream(String fileName) {
        try {
            return accessProvider.getInputStream(ResourceType.Video, fileName);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Both an IOException and a NullPointerException, such as from a null stream, are logged, and
     * the current value of drawable is returned.
     */
    public Drawable getDrawableVideoResourceByName(String fileName){
        InputStream is = null;
        Drawable drawable = null;

        try {
            is = accessProvider.getInputStream(ResourceType.Video, fileName);

            drawable = new BitmapDrawable(AGApplication.instance.getResources(), is);

            is.close();
        } catch (IOException ex) {
            FileLogger.logErrorWithThrowable(TAG, "failed to open drawable file: " + fileName, ex);
        } catch(NullPointerException ne){
            FileLogger.logErrorWithThrowable(TAG, "failed to get input stream: " + fileName, ne);
        }
        return drawable;
    }

    /**
     * Audio is returned as a FileDescriptor from the chain for use by a player; an IOException
     * gives null.
     */
    public FileDescriptor getAudioResourceAssetDescriptorByName(String fileName) {
        try {
            return accessProvider.getFileDescriptor(ResourceType.Audio, fileName);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads only from bundled assets, skipping external files and the remote provider. The finally
     * block closes the stream too, which covers a failure between opening and the first close.
     */
    public static Drawable getDrawableLocalizedResourceByName(ResourceType resourceType, String fileName){
        Drawable drawable = null;
        InputStream is = null;
        try {
            is = new AssetsAccessProvider().getInputStream(resourceType, fileName);
            drawable = new BitmapDrawable(AGApplication.instance.getResources(), is);
            is.close();
        } catch (Exception ex) {
            FileLogger.logErrorWithThrowable(TAG, "Exception!!!", ex);
        } finally {
            if(is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return drawable;
    }

    /**
     * Same as the overload above with the type fixed to ResourceType.Localized.
     */
    public static Drawable getDrawableLocalizedResourceByName(String fileName){
        Drawable drawable = null;
        InputStream is = null;
        try {
            is = new AssetsAccessProvider().getInputStream(ResourceType.Localized, fileName);
            drawable = new BitmapDrawable(AGApplication.instance.getResources(), is);
            is.close();
        } catch (Exception ex) {
            FileLogger.logErrorWithThrowable(TAG, "Exception!!!", ex);
        } finally {
            if(is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return drawable;
    }

    /**
     * Looks up a drawable in the app's own resources by name; getIdentifier returns 0 for an
     * unknown name, and getDrawable then throws Resources.NotFoundException.
     */
    public static Drawable getDrawableResourceByName(String drawableName) {
        String pkgName = AGApplication.instance.getPackageName();
        int resId = AGApplication.instance.getResources().getIdentifier(drawableName, "drawable", pkgName);

        return AGApplication.instance.getResources().getDrawable(resId);
    }

    /**
     * The advertisement must exist, as its fields are read without a check. The landing URL is
     * preferred; the landing attachment id is used only when the URL is null.
     */
    public Drawable getFrameAdById(String key){
        AdvertisementItem ad = AdvertisementManager.getInstance().findAdvertisement(key);
        if(ad.landingUrl!=null){
            return AppData.getInstance().getImageByName(ad.landingUrl);
        }else {
            return AppData.getInstance().getImageByName(ad.landingAttachmentId);
        }
    }

    /**
     * Same choice as above, with the target view passed on so AppData can load into it.
     */
    public Drawable getFrameAdById(String key, ImageView targetView){
        AdvertisementItem ad = AdvertisementManager.getInstance().findAdvertisement(key);
        if(ad.landingUrl!=null){
            return AppData.getInstance().getImageByName(ad.landingUrl, targetView);
        }else {
            return AppData.getInstance().getImageByName(ad.landingAttachmentId, targetView);
        }
    }

    /**
     * The banner uses the image URL when set and falls back to the banner attachment id.
     */
    public Drawable getBannerAdById(String key){
        AdvertisementItem ad = AdvertisementManager.getInstance().findAdvertisement(key);
        if(ad.imageUrl!= null){
            return AppData.getInstance().getImageByName(ad.imageUrl);
        }else {
            return AppData.getInstance().getImageByName(ad.bannerImageAttachmentId);
        }
    }

    /**
     * The result has bmp1's size; bmp2 is drawn at (left, top) and any part past the edges is
     * clipped. Neither input is modified.
     */
    public Bitmap putOverlay(Bitmap bmp1, Bitmap bmp2, int left, int top) {
        Bitmap bmOverlay = Bitmap.createBitmap(bmp1.getWidth(), bmp1.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmOverlay);
        Paint paint = new Paint();
        canvas.drawBitmap(bmp1, 0, 0, paint);
        canvas.drawBitmap(bmp2, left, top, paint);
        return bmOverlay;
    }

    /**
     * Shortcut with no eat-and-drink icon and the favourites read from FavoritesHelper.
     */
    public Drawable provideDrawableSignForMarker(PoiMapItem itemToFind, Context context, int type) {
        return provideDrawableSignForMarker(itemToFind, context, type, false, null);
    }

    /**
     * Picks the marker drawable for a POI in a fixed order: cost 5, favourite, hotel location,
     * type 3, eat-and-drink icon, type 5 node icon, cached photo, then a photo marker built from
     * the POI's image. Some branches also set itemToFind.enabled.
     */
    public Drawable provideDrawableSignForMarker(PoiMapItem itemToFind, Context context, int type, boolean shopsEatCategorizedIconFlag, Map<String, PoiMapItem> favorites) {
        Context localContext = (context!=null) ? context : AGApplication.instance;

        // A cost of 5 short-circuits everything else and enables the item.
        if(itemToFind.getCost() == 5) {
            itemToFind.enabled = true;
            return ResourcesCompat.getDrawable(localContext.getResources(), R.drawable.from_this_hotel_location, null);
        }

        boolean isFavorite;

        // A supplied map replaces the FavoritesHelper lookup, checked by POI id.
        if(favorites == null) {
            isFavorite = FavoritesHelper.isUserFavorite(itemToFind.poi.getId());
        } else {
            isFavorite = favorites.containsKey(itemToFind.poi.getId());
        }

        if(isFavorite) {
            return ResourcesCompat.getDrawable(localContext.getResources(), R.drawable.favorites_on_map_v2, null);
        }

        Bitmap markerImage;

        // Without a stored hotel id the default hotel location sign is used; otherwise the hotel
        // POI's cached photo is tried, and on a miss the item continues as type 0.
        if(itemToFind.poi.getId().equals("hotel_location")) {
            if(PreferenceStore.instance.getHotelId() == null) {
                itemToFind.enabled = true;
                return ResourcesCompat.getDrawable(localContext.getResources(), R.drawable.from_this_hotel_location, null);
            }
            Drawable d = null;
            Poi hotelPoi = AppData.getInstance().getHotelPoi();
            if (hotelPoi != null) {
                PoiMapItem poiMapItem = new PoiMapItem(hotelPoi);
                d = AppData.getInstance().getPhotoFromCache(poiMapItem);
            }
            if(d != null) {
                return d;
            }


            // Forcing type 0 makes the generic marker built below go into the photo cache.
            type = 0;
        }

        if(type == 3) {
            return ResourcesCompat.getDrawable(localContext.getResources(), R.drawable.default_image_for_poi_no_media, null);
        }

        // The categorized icon is used only when the flag is set, MapHelpers.hasOwnPicture(itemToFind) is false and a
        // tag key starts with ":s:eat_drink". The scan stops at the first match.
        if(shopsEatCategorizedIconFlag) {

            // Set only when the flag is on, the POI has no own picture and a tag key matches.
            boolean isTypeEatShops = false;

            // eat & drink POIs get a categorized icon
            if (!android.support.v4.media.session.MapHelpers.hasOwnPicture(itemToFind)) {
                Iterator<String> tagKeys = itemToFind.poi.getTagKeys().iterator();
                while (tagKeys.hasNext()) {
                    if (tagKeys.next().startsWith(":s:eat_drink")) {
                        isTypeEatShops = true;
                        break;
                    }
                }
            }

            if(isTypeEatShops) {
                // Types 1 and 2 are passed to the eat-and-drink marker as found; any other type is
                // passed as not found.
                boolean found = type == 1 || type == 2;
                return android.support.v4.media.session.MapHelpers.eatDrinkMarker(localContext, itemToFind, found, true);
            }
        }

        // Type 5 draws the icon of the node named by the POI's picture tag. Without a tag or node,
        // the default hotel location sign is returned and the item enabled.
        if(type == 5) {
            String mediaPath = null;
            Drawable d = null;
            if(itemToFind.poi.getTagPic() != null) {
                Node iconNode = AppData.getInstance().getNodeById(itemToFind.poi.getTagPic());

                if(iconNode != null) {
                    AppDataContainer rj = AppData.getInstance().getContainer();

                    if (rj != null) {

                        // City media URLs take precedence over hotel media URLs; each lookup is
                        // keyed by the node's map icon name.
                        if (rj.cityMediaUrls != null && rj.cityMediaUrls.containsKey(iconNode.getIcoMap())) {
                            mediaPath = rj.cityMediaUrls.get(iconNode.getIcoMap()) + iconNode.getIcoMap();
                        }
                        if (mediaPath == null && rj.hotelMediaUrls != null && rj.hotelMediaUrls.containsKey(iconNode.getIcoMap())) {
                            mediaPath = rj.hotelMediaUrls.get(iconNode.getIcoMap()) + iconNode.getIcoMap();
                        }
                    }
                    // With no URL prefix from either map, a path is built from the node id and
                    // icon name.
                    if(mediaPath == null) {
                        mediaPath = "node/" + 1 + "/" + iconNode.getId() + "/" + iconNode.getIcoMap();
                    }
                    d = AppData.getInstance().getIconFromCache(mediaPath);
                    if (d == null) {
                        BitmapDrawable drawable = ((BitmapDrawable) AppData.getInstance().getImageByName(mediaPath));
                        markerImage = drawable.getBitmap();
                        markerImage = Bitmap.createScaledBitmap(markerImage, android.support.v4.media.session.MapHelpers.dpToPx(20.0F),
                                android.support.v4.media.session.MapHelpers.dpToPx(20.0F), false);


                        // The 20dp icon is drawn at half its own width and height, i.e. 10dp, on a
                        // 40dp ALPHA_8 canvas, which centres it: 10dp + 20dp + 10dp = 40dp.
                        Bitmap backgroundImage = Bitmap.createBitmap(android.support.v4.media.session.MapHelpers.dpToPx(40.0F),
                                android.support.v4.media.session.MapHelpers.dpToPx(40.0F), Bitmap.Config.ALPHA_8);
                        Bitmap bitmap = putOverlay(backgroundImage, markerImage, markerImage.getWidth() / 2, markerImage.getHeight() / 2);
                        d = new BitmapDrawable(localContext.getResources(), bitmap);

                        AppData.getInstance().putIconToCache(mediaPath, d);
                        // Both the freshly built and the cached node icon leave the item disabled.
                        itemToFind.enabled = false;
                    } else {
                        itemToFind.enabled = false;
                    }
                    return d;
                }
            }

            itemToFind.enabled = true;
            return ResourcesCompat.getDrawable(localContext.getResources(), R.drawable.from_this_hotel_location, null);
        }

        // The photo cache is consulted for every type but returned only for type 0, matching the
        // fact that only type 0 results are stored.
        Drawable d = AppData.getInstance().getPhotoFromCache(itemToFind);

        if(d != null) {
            if (type == 0) {
                return d;
            }
        }

        // The main image URL wins; otherwise the first photo URL is used, and an empty list leaves
        // the URL null.
        String url = itemToFind.getMainImageUrl();

        if(url == null) {
            ArrayList<String> urls = itemToFind.getPhotoUrls();
            if(urls.size() > 0) {
                url = urls.get(0);
            }
        }

        if(url!=null) {
            // Only the first matching word is replaced, every occurrence of it, e.g.
            // poi/12/photo_tablet.jpg becomes poi/12/photo_thumb.jpg.
            if(url.contains("tablet")) {
                url = url.replace("tablet", "thumb");
            } else  if(url.contains("mobile")) {
                url = url.replace("mobile", "thumb");
            }

            String fileName = null;
            int iDirPoint = url.lastIndexOf("/");
            // A short cache key is made only for URLs containing poi with a slash after the first
            // character; for the example above it is photo_thumb.jpg, otherwise the full URL is
            // used for the lookup.
            if(iDirPoint > 0) {
                if(url.contains("poi")) {
                    fileName = url.substring(iDirPoint + 1);
                }

            }


            if(fileName != null) {
                markerImage = AppData.getInstance().getImageFromCache(fileName);
            } else {
                markerImage = AppData.getInstance().getImageFromCache(url);
            }
            // On a cache miss the image is read synchronously; a successful read is stored under
            // the short file name.
            if(markerImage == null) {
                markerImage = getBitmapResourceByNameFromMedia(url);
                if (markerImage != null) {
                    AppData.getInstance().putImageToCache(fileName, markerImage);
                } else {
                    // load in the background when called on the UI thread
                    if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                        final String capturedUrl = url;
                        final String capturedFileName = fileName;
                        new Thread() {
                            @Override
                            public void run() {
                                final Bitmap markerImage = getBitmapResourceByNameFromMedia(capturedUrl);
                                if (markerImage != null) {
                                    AppData.getInstance().putImageToCache(capturedFileName, markerImage);
                                    FastMapActivity.markersChanged = true;
                                }
                            }
                        }.start();
                    }
                }
            }
        } else {
            // Without any image URL, a bundled marker is chosen by media kind: video first, then
            // audio, else photo.
            if(!itemToFind.poi.getVideoFiles().isEmpty()) {
                markerImage = ((BitmapDrawable)ResourcesCompat.getDrawable(localContext.getResources(), R.drawable.video_marker, null)).getBitmap();
            } else if(!itemToFind.poi.getAudioFiles().isEmpty()) {
                markerImage = ((BitmapDrawable)ResourcesCompat.getDrawable(localContext.getResources(), R.drawable.audio_marker, null)).getBitmap();
            } else {
                markerImage = ((BitmapDrawable)ResourcesCompat.getDrawable(localContext.getResources(), R.drawable.photo_marker, null)).getBitmap();
            }
        }



        // Covers a failed or pending load above so cropping always gets a bitmap.
        if(markerImage == null) {
            markerImage = ((BitmapDrawable)ResourcesCompat.getDrawable(localContext.getResources(), R.drawable.photo_marker, null)).getBitmap();
        }

        // A non-empty video URL switches each size to the video variant of its background.
        boolean hasVideo = (itemToFind.poi != null && itemToFind.poi.getVideoUrl() != null && !itemToFind.poi.getVideoUrl().isEmpty());

        int backgroundResId;
        int logoResId;
        int backgroundSizeResId;

        // Type 2 uses the map sign sizes; type 1 and every other type use the top sign sizes. Type
        // 1 and 2 share the green backgrounds, the rest use the top marker background.
        switch (type) {
            case 1: {
                backgroundResId = hasVideo ? R.drawable.top_green_sign_video : R.drawable.top_green_sign;
                logoResId = R.dimen.fastmap_top_sign_logo_size_px;
                backgroundSizeResId = R.dimen.fastmap_top_sign_size_px;
                break;
            }
            case 2: {
                logoResId = R.dimen.fastmap_map_sign_logo_size_px;
                backgroundSizeResId = R.dimen.fastmap_map_sign_size_px;
                backgroundResId = hasVideo ? R.drawable.top_green_sign_video : R.drawable.top_green_sign;
                break;
            }
            default: {
                backgroundResId = hasVideo ? R.drawable.video_sign : R.drawable.top_marker;
                logoResId = R.dimen.fastmap_top_sign_logo_size_px;
                backgroundSizeResId = R.dimen.fastmap_top_sign_size_px;
                break;
            }
        }

        int logoSizePx =  (int) localContext.getResources().getDimension(logoResId);
        int backgroundSizePx = (int) localContext.getResources().getDimension(backgroundSizeResId);
        Bitmap backgroundImage = ((BitmapDrawable)ResourcesCompat.getDrawable(localContext.getResources(), backgroundResId, null)).getBitmap();

        // Example with background size 10px and logo 40px: the map sign width is 3*10+40 = 70;
        // otherwise it is (int)(2*10*1.90+40) = 78.
        int markerWidth = logoResId == R.dimen.fastmap_map_sign_logo_size_px ? 3 * backgroundSizePx + logoSizePx
                : (int) (2 * backgroundSizePx * SHADOW_MARKER_SIZE_ADJUSTMENT_RATIO + logoSizePx);

        backgroundImage = getMarkerBackground(backgroundImage, markerWidth);

        // The photo is cropped to a circle of logoSizePx, and the background gets the same density
        // so the overlay is not rescaled when drawn.
        markerImage = getCroppedBitmap(markerImage, logoSizePx);
        backgroundImage.setDensity(markerImage.getDensity());

        // The logo is inset by the background size from the left and top edges.
        Bitmap resultImage = putOverlay(backgroundImage, markerImage, backgroundSizePx, backgroundSizePx);

        d = new BitmapDrawable(localContext.getResources(), resultImage);

        // Only type 0 markers are cached, matching the cache read above.
        if(type == 0) {
            AppData.getInstance().putPhotoToCache(itemToFind, d);
        }

        // getCroppedBitmap always returns a new bitmap, so this frees only the temporary circle
        // copy, not the cached source image.
        markerImage.recycle();
        return d;
    }

    /**
     * Keeps the aspect ratio with integer maths, e.g. a 100x150 background scaled to width 78
     * becomes 78x117 (150*78/100 = 117).
     */
    private static Bitmap getMarkerBackground(Bitmap backgroundResource, int requestedWidth) {
        return Bitmap.createScaledBitmap(backgroundResource, requestedWidth,
                backgroundResource.getHeight() * requestedWidth / backgroundResource.getWidth(), false);
    }

    /**
     * Serves the image from the local REST image cache when present; offline it shows
     * noInternetImage; otherwise it downloads with Glide, saves a PNG copy into the cache folder
     * and shows the bitmap on the UI thread.
     */
    public void getDrawableWithGlideAndSave(final Activity activity, final String fileName, final ImageView img, int noInternetImage) {
        if(fileName != null && img != null) {
            try {
                int iDirPoint = fileName.lastIndexOf("/");

                // For poi/7/a.jpg the folder is S/RESTImageCache/poi/7 and the file a.jpg; a name
                // without a slash becomes both the folder name and the file name inside it.
                String dirStr = AppState.getStoragePath() + File.separator + "RESTImageCache" + File.separator + (iDirPoint > 0 ? fileName.substring(0, iDirPoint) : fileName);

                String fileNameOnly = (iDirPoint > 0) ? fileName.substring(iDirPoint + 1) : fileName;
                File file = RemoteUrlAccessProvider.getMediaFile(fileNameOnly, dirStr);

                if(file != null) {
                    Glide.with(activity).as(Drawable.class).load(file).centerCrop().into(img);
                    return;
                } else {
                    if(!AppState.isNetworkAvailable()) {
                        Glide.with(activity).load(noInternetImage).centerCrop().into(img);
                        return;
                    }
                    // The folder must exist before the listener writes the file into it.
                    Utils.createFolderForFile(dirStr + File.separator + fileNameOnly);
                    String location = "https://guide.example/".concat(fileName);

                    // the downloaded bitmap is saved to the image cache folder
                    final String capturedFileName = fileNameOnly;
                    // submit runs the request without a view target, so the listener is the only
                    // place the image reaches img, and it is shown without the centre crop used
                    // for cached files.
                    Glide.with(activity).asBitmap().load(location).listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            FileOutputStream out = null;
                            try {
                                File file = new File(dirStr, capturedFileName);
                                out = new FileOutputStream(file);
                                // PNG is lossless, so the quality value has no effect on the saved
                                // file.
                                resource.compress(Bitmap.CompressFormat.PNG, 100, out);
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        img.setImageBitmap(resource);
                                    }
                                });
                            } catch (Exception e) {
                                FileLogger.logErrorWithThrowable(TAG, "Exception!!!", e);
                            } finally {
                                try {
                                    if (out != null) {
                                        out.flush();
                                        out.close();
                                    }
                                } catch (Exception e) {
                                }
                            }
                            // Returning false leaves Glide's normal result handling in place.
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            FileLogger.logErrorWithThrowable(TAG, "Exception!!!", e);
                            return false;
                        }
                    }).submit();

                    return;
                }
            } catch (Exception ex) {
                FileLogger.logErrorWithThrowable(TAG, "Exception!!!", ex);
            }
        }
        return;
    }


    /**
     * Returns a black ColorDrawable as a placeholder while Glide fills img, either from the cached
     * file or from the remote URL built by getMediaRemoteUrl; null means offline, an error or
     * missing arguments.
     */
    public Drawable getDrawableWithGlide(Context context, String fileName, final ImageView img) {
        if(fileName != null && img != null) {
            try {
                int iDirPoint = fileName.lastIndexOf("/");

                String dirStr = AppState.getStoragePath() + File.separator + "RESTImageCache" + File.separator + (iDirPoint > 0 ? fileName.substring(0, iDirPoint) : fileName);

                // Unlike getDrawableWithGlideAndSave, the full name including its folder part is
                // passed to getMediaFile.
                File file = RemoteUrlAccessProvider.getMediaFile(fileName, dirStr);

                if(file != null) {
                    Glide.with(context).as(Drawable.class).load(file).centerCrop().into(img);
                    return new ColorDrawable(Color.BLACK);
                } else {
                    if(!AppState.isNetworkAvailable()) {

                        return null;
                    }
                    try {
                        String query = RemoteUrlAccessProvider.getMediaRemoteUrl(fileName);
                        String location = "https://guide.example/pub" + File.separator + query;
                        Glide.with(context).load(location).centerCrop().into(img);
                        return new ColorDrawable(Color.BLACK);

                    } catch(Exception uex) {

                        return null;
                    }


                }
            } catch (Exception ex) {

            }

        }
        return null;
    }

    /**
     * Builds a marker from a bitmap the caller already has, scaling the dimension values by
     * screenDensity. Type 3 and a null bitmap give bundled drawables; any exception is logged and
     * gives null.
     */
    public Drawable provideDrawableSignForMarker(Bitmap markerImage, Context context, int type, int screenDensity) {
        try {
            if(type == 3) {
                return ResourcesCompat.getDrawable(context.getResources(), R.drawable.default_image_for_poi_no_media, null);
            }

            if (markerImage != null) {

                int backgroundResId = R.drawable.top_green_sign;
                int logoResId = R.dimen.fastmap_top_sign_logo_size_px;
                int backgroundSizeResId = R.dimen.fastmap_top_sign_size_px;

                // Types 1 and 2 keep the green background; type 2 switches to the map sign sizes;
                // other types use the top marker background with the top sign sizes.
                switch (type) {
                    case 1: {
                        break;
                    }
                    case 2: {
                        logoResId = R.dimen.fastmap_map_sign_logo_size_px;
                        backgroundSizeResId = R.dimen.fastmap_map_sign_size_px;
                        break;
                    }
                    default: {
                        backgroundResId = R.drawable.top_marker;
                        break;
                    }
                }

                // The dimension is truncated to int before multiplying, e.g. 12.7px at density 2
                // gives 24, not 25.
                int logoSize = screenDensity * (int) context.getResources().getDimension(logoResId);
                int backgroundSize = screenDensity * (int) context.getResources().getDimension(backgroundSizeResId);

                Bitmap backgroundImage = ((BitmapDrawable)ResourcesCompat.getDrawable(context.getResources(), backgroundResId, null)).getBitmap();

                int markerWidth = logoResId == R.dimen.fastmap_map_sign_logo_size_px ? 3 * backgroundSize + logoSize
                        : (int) (2 * backgroundSize * SHADOW_MARKER_SIZE_ADJUSTMENT_RATIO + logoSize);
                backgroundImage = getMarkerBackground(backgroundImage, markerWidth);

                markerImage = getCroppedBitmap(markerImage, logoSize);
                backgroundImage.setDensity(markerImage.getDensity());

                Bitmap resultImage = putOverlay(backgroundImage, markerImage, backgroundSize, backgroundSize);
                Drawable d = new BitmapDrawable(context.getResources(), resultImage);

                // This frees the cropped copy made by getCroppedBitmap; the caller's bitmap is
                // left intact.
                markerImage.recycle();
                return d;
            } else {
                return ResourcesCompat.getDrawable(context.getResources(), R.drawable.photo_not_available_icon, null);
            }
        } catch (Exception e) {
            FileLogger.logErrorWithThrowable("ResourceProvider", "Exception!!!", e);

            return null;
        }
    }

    /**
     * Returns a targetSize square taken from the centre. For a 200x100 source: target 50 crops the
     * central 100x100 at x = 50 and shrinks it; target 150 crops the same square and enlarges it;
     * target 300 stretches the whole image to 300x300, distorting it.
     */
    private static Bitmap cutSquareInCenterOfImage(Bitmap sourceBitmap, int targetSize) {
        int width = sourceBitmap.getWidth();
        int height = sourceBitmap.getHeight();
        Bitmap resultBitmap;

        // When the target exceeds both sides no crop is made, so non-square sources lose their
        // aspect ratio.
        if(targetSize > width && targetSize > height) {
            resultBitmap = Bitmap.createScaledBitmap(sourceBitmap, targetSize, targetSize, false);
        } else {
            if (targetSize > width) {
                // Target wider than the image only: the square side is the width, centred
                // vertically at y = height/2 - width/2.
                resultBitmap = Bitmap.createBitmap(sourceBitmap, 0, height / 2 - width / 2, width, width);
                resultBitmap = Bitmap.createScaledBitmap(resultBitmap, targetSize, targetSize, false);
            } else if (targetSize > height) {
                resultBitmap = Bitmap.createBitmap(sourceBitmap, width / 2 - height / 2, 0, height, height);
                resultBitmap = Bitmap.createScaledBitmap(resultBitmap, targetSize, targetSize, false);
            } else {
                height = sourceBitmap.getHeight();
                // Both sides reach the target, so the shorter side sets the square, centred on the
                // longer one.
                if (height > width) {
                    resultBitmap = Bitmap.createBitmap(sourceBitmap, 0, height / 2 - width / 2, width, width);
                } else {
                    resultBitmap = Bitmap.createBitmap(sourceBitmap, width / 2 - height / 2, 0, height, height);
                }
                resultBitmap = Bitmap.createScaledBitmap(resultBitmap, targetSize, targetSize, false);
            }
        }

        return resultBitmap;
    }

    /**
     * Non-square or wrongly sized input is first cut to a targetSize square; then a circle is
     * drawn and the bitmap is painted with SRC_IN, which keeps source pixels only where the circle
     * was drawn, leaving transparent corners.
     */
    private static Bitmap getCroppedBitmap(Bitmap bitmap, int targetSize) {
        if(bitmap.getWidth() != targetSize || bitmap.getHeight() != targetSize) {
            bitmap = cutSquareInCenterOfImage(bitmap, targetSize);
        }

        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        // Clears the new bitmap to fully transparent so everything outside the circle stays clear.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(Color.parseColor("#BAB399"));
        // The circle's radius is half the width, so it touches all four sides of the square.
        canvas.drawCircle(bitmap.getWidth() / 2f, bitmap.getHeight() / 2f, bitmap.getWidth() / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

    /**
     * Chain lookup with no view and natural size, so a CacheStream is decoded directly rather than
     * loaded asynchronously.
     */
    public Drawable getDrawableResourceByNameFromMedia(String fileName)
    {
        return getDrawableResourceByNameFromMedia(fileName, null, 0, 0);
    }


    /**
     * For a.mbtiles this yields mbtiles/a.mbtiles.
     */
    private String makeTilePath(String fileName) {
        return removeRelativePathExtraSlashes("/mbtiles/") + fileName;
    }

    /**
     * Runs the replacements in order: collapse repeated slashes, turn plus signs into slashes,
     * drop one leading slash, then ensure a trailing slash; /mbtiles/ becomes mbtiles/.
     */
    private String removeRelativePathExtraSlashes(String path2)
    {
        String result = path2
                .replaceAll("/+", "/")  // replace multiple consecutive slashes by just one
                .replaceAll("\\+", "/") // replace plus signs by a slash
                .replaceAll("^/","");   // remove leading slash
        return new StringBuilder(result)
                .append(result.endsWith("/") ? "" : "/")  // path should end with slash
                .toString()
                ;
    }

    /**
     * Returns the names of entries directly in the storage folder in the order listFiles gives
     * them; null when the folder cannot be listed, an empty list when it has no entries.
     */
    public static List<String> getFileNames() {
        File folder = new File(AppState.getStoragePath());

        List<String> result = new ArrayList<String>();
        File[] filesInFolder = folder.listFiles();
        if(filesInFolder != null) {
            for (File file : filesInFolder) {
                result.add(file.getName());
            }
            return result;
        }
        return null;
    }

    /**
     * Path of the models folder directly under the storage path; nothing here creates it.
     */
    public static String getlocalModelsPath() {
        return AppState.getStoragePath()+File.separator+"models";

    }

}
