/*
 * Loads the SQLite content databases of the selected city and optional hotel into JsonDoc objects
 * and handles their media downloads. In fillAppDataContainer, getJsonDoc picks for each name of
 * the form type_id_lang the newest local file, a fresh download or an older local copy; readLite
 * parses it, and the docs are merged into an AppDataContainer for AppData. Files are stored as
 * name_timestamp.sqlite. AppData caches handles and parsed docs by file name, and the preference
 * map latestLiteDbsTS holds each name's timestamp in use, which steers removal of older and
 * other-language files. Media files download into per-name folders under a name ending in '_'
 * until complete.
 */
package com.cyrotia.audioguide.json;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.data.hotels.QRResponseDataHolder;
import com.cyrotia.audioguide.data.sqllite.DestinationDAO;
import com.cyrotia.audioguide.data.sqllite.HotelDAO;
import com.cyrotia.audioguide.services.FirebaseService;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.AppUpdateAndResultHandler;
import com.cyrotia.mtg.model.hotel.Node;
import com.cyrotia.mtg.model.json.AdsNodeTagIndexDoc;
import com.cyrotia.mtg.model.json.DbMetaDoc;
import com.cyrotia.mtg.model.json.DestinationInfoDoc;
import com.cyrotia.mtg.model.json.HotelInfoDoc;
import com.cyrotia.mtg.model.json.MapClusterListDoc;
import com.cyrotia.mtg.model.json.MapPropertyDoc;
import com.cyrotia.mtg.model.json.MediaDoc;
import com.cyrotia.mtg.model.json.NodeDoc;
import com.cyrotia.mtg.model.json.NodeIndexDoc;
import com.cyrotia.mtg.model.json.PoiDoc;
import com.cyrotia.mtg.model.json.PoiTagIndexDoc;
import com.cyrotia.mtg.model.mobile.Meteo;
import com.cyrotia.mtg.model.mobile.Poi;
import com.cyrotia.mtg.model.mobile.Route;
import com.cyrotia.utils.hotels.HttpRequestHelper;

import app.dispatch3.TaggedHolder;
import app.monitor.AppState;
import app.prefs.PreferenceStore;
import app.tasks5.BackgroundActionTask;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import crashlog.FileLogger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipException;

import javax.net.ssl.SSLHandshakeException;

import org.apache.commons.io.FileUtils;

public class JsonRequestHelper {
    /**
     * Keys in the objid column of a database's document table. The readers below match some of
     * them exactly and others as prefixes, so a key such as info_2 still counts as an info
     * document.
     */
    public static final String INFO = "info";
    public static final String POI = "poi";
    private static final String MAPINFO = "mapinfo";
    private static final String MEDIA = "media";
    private static final String MEDIA_V2 = "media_v2";
    private static final String NODE_INDEX = "nodeIndex";
    private static final String FILTER_POI_CACHE = "filterPoiCache";
    private static final String FILTER_ADS_NODE_CACHE = "filterAdsNodeCache";
    private static final String ADS_SETTINGS = "adsSettings";
    private static final String SIMPLEROUTE = "simpleroute-";
    private static final String BANNERCONTENT = "bannerContent_";
    /**
     * Set to true for a city id by downloadCityBasesAndFiles once that city's doc is cached or
     * loaded. Nothing in this class sets an entry back to false.
     */
    public static volatile Map<String, Boolean> isLoadLiteCompleted = new HashMap<>();
    /**
     * Progress shared between calls of checkDownloadPercentage, read or written only under the
     * class lock. It holds the last percent computed for a hotel name containing the hard-coded
     * id, 100 once that download completed, and 0 otherwise. A later call that passes an old hotel
     * name averages it into its result.
     */
    private static int percentOfFakeCity;
    private static final String TAG = "JsonRequestHelper";
    private static final String DB_META_DOC = "dbMetaDoc";
    private static final String METEO = "meteo";
    private static final String CROWD_INFO = "crowdInfo";

    /**
     * Parsed city docs by city id. downloadCityBasesAndFiles returns early on a hit, and
     * fillAppDataContainer overwrites the entry for the current city after each successful build.
     */
    public static volatile Map<String, JsonDoc> jDocForCitiesMap = new HashMap<>();
    /**
     * Parsed hotel docs by hotel id, written by fillAppDataContainer when a hotel doc was part of
     * the build.
     */
    public static volatile Map<String, JsonDoc> jDocForHotelsMap = new HashMap<>();

    // Files still being downloaded carry a trailing '_' until they are complete.
    private static final java.io.FilenameFilter fnf = (dir, name) -> !name.endsWith("_");
    /**
     * Matches names that still end in '_', that is, downloads not yet renamed.
     * checkDownloadPercentage treats those of zero length as stuck.
     */
    private static final java.io.FilenameFilter fnfNotLoaded = (dir, name) -> name.endsWith("_");
    /**
     * Per hotel database name, the number of consecutive progress checks at or above the cap in
     * which the count of empty unfinished files stayed the same and above zero. Once it passes the
     * limit, the progress is forced to 100.
     */
    private static final ConcurrentHashMap<String, Integer> auxCountMap = new ConcurrentHashMap<>();
    /**
     * Per hotel database name, the count of empty unfinished files seen at the previous check. It
     * is compared with the current count to advance or reset auxCountMap.
     */
    private static final ConcurrentHashMap<String, Integer> auxPrevsMap = new ConcurrentHashMap<>();

    /**
     * Returns true when nothing in the map is missing from the folder, including when the map is
     * null. It goes through getMediaURLs4Downloaded, so as a side effect it also deletes folder
     * files that are not keys of the map, leftover '_' partial files among them.
     */
    public static boolean checkMediaIsDownloaded(Map<String, String> mediaFilesMap, java.io.File mediaFolder) {
        Map<String, String> mediaFiles = getMediaURLs4Downloaded(mediaFilesMap, mediaFolder);
        return mediaFiles.isEmpty();
    }

    /**
     * Acts only on names with exactly three '_' parts. For city_42_en it deletes the files of
     * sibling folders such as city_42_de and then those folders, keeping city_42_en and the shared
     * city_42 folder.
     */
    public static void cleanMediaDb(String path, String dbName) {
        String[] dbNameArray = dbName.split("_");
        if (dbNameArray.length == 3) {
            deleteOtherLanguage(path, dbName, true);
        }
    }

    /**
     * Deletes every file under the folder, recursing into subfolders, except files named
     * excludeFile at any depth; the directories themselves stay. A file that cannot be deleted now
     * is queued with deleteOnExit. A null listing does nothing.
     */
    private static void deleteFiles(java.io.File folder, String excludeFile) {
        java.io.File[] files = folder.listFiles();
        if (files != null && files.length > 0) {
            for (int idx = 0; idx < files.length; idx++) {
                java.io.File f = files[idx];
                if (f.isDirectory()) {
                    deleteFiles(f, excludeFile);
                } else {
                    if (excludeFile == null || !f.getName().equals(excludeFile)) {
                        if (!f.delete()) {
                            f.deleteOnExit();
                        }
                    }
                }
            }
        }
    }

    /**
     * With delete true, the emptied folder is removed, or queued for removal at exit when
     * File.delete fails, as it does for a folder that still holds entries. With delete false, a
     * stop.txt file is created inside it; downloadFiles and downloadFile check for that file and
     * stop fetching into the folder. Errors while creating it are ignored.
     */
    private static void deleteOrStopFolderDownload(java.io.File folder, boolean delete) {
        if (delete) {
            if (!folder.delete()) {
                folder.deleteOnExit();
            }
        } else {
            File stop = new File(folder.getAbsolutePath() + "/stop.txt");
            try {
                if (!stop.exists()) {
                    stop.createNewFile();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Clears folders of other ids of the same type. For hotel_7_en it handles folders starting
     * with hotel_ but not with hotel_7, so hotel_8 and hotel_8_en are cleared while hotel_7 and
     * hotel_7_de stay. With delete false, stop.txt is kept so that downloads into those folders
     * halt.
     */
    private static void deleteOther(String path, String hotelDbName, boolean delete) {
        String[] dbNameArray = hotelDbName.split("_");
        final String hotelType = dbNameArray[0];
        final String hotelTypeAndId = hotelType + "_" + dbNameArray[1];
        java.io.File root = new java.io.File(path);
        if (root.exists()) {
            java.io.File[] folders = root.listFiles(new FileFilter() {
                public boolean accept(java.io.File pathname) {
                    return pathname.isDirectory() && pathname.getName().startsWith(hotelType + "_") && !pathname.getName().startsWith(hotelTypeAndId);
                }
            });
            if (folders != null && folders.length > 0) {
                for (int idx = 0; idx < folders.length; idx++) {
                    java.io.File f = folders[idx];
                    deleteFiles(f, !delete ? "stop.txt" : null);
                    deleteOrStopFolderDownload(f, delete);
                }
            }
        }
    }

    /**
     * Runs under the class lock, like moveFromOtherLanguage and the database cleanups, so file
     * moves and deletions do not interleave. The filter keeps only folders of the same type and
     * id, other than this language's folder and the shared type_id folder. For city_42_en that
     * means city_42_de but never city_42 or city_42_en.
     */
    private static void deleteOtherLanguage(String path, String hotelDbName, boolean delete) {
        synchronized (JsonRequestHelper.class) {
            String[] dbNameArray = hotelDbName.split("_");
            final String hotelTypeAndId = dbNameArray[0] + "_" + dbNameArray[1];
            java.io.File root = new java.io.File(path);
            if (root.exists()) {
                java.io.File[] folders = root.listFiles(new java.io.FileFilter() {
                    public boolean accept(java.io.File pathname) {
                        return pathname.isDirectory() && !pathname.getName().equals(hotelDbName) && pathname.getName().startsWith(hotelTypeAndId) && !pathname.getName().equals(hotelTypeAndId);
                    }
                });
                if (folders != null && folders.length > 0) {
                    for (int idx = 0; idx < folders.length; idx++) {
                        java.io.File f = folders[idx];
                        deleteFiles(f, !delete ? "stop.txt" : null);
                        deleteOrStopFolderDownload(f, delete);
                    }
                }
            }
        }
    }

    /**
     * Makes the doc of any city available without touching the current selection. An in-memory hit
     * returns at once; otherwise getJsonDoc2 loads it from disk or the server. Either way, the
     * city is flagged as loaded and AppData's map timer is started for it. Failures, an SSL
     * handshake error included, are only logged and leave the flag unset.
     */
    public static void downloadCityBasesAndFiles(final String cityId, final String cityLang) {
        try {
            JsonDoc jsonDoc = jDocForCitiesMap.get(cityId);
            if (jsonDoc != null) {
                isLoadLiteCompleted.put(cityId, true);
                AppData.getInstance().startTimerForCityMap(cityId, cityLang);
                return;
            }
            // This preference map is passed to getJsonDoc2 as its mustBeDeletedMap. A new entry is
            // saved back under the same key together with the other names' timestamps.
            Map<String, String> latestSavedDbsTimestamps = PreferenceStore.instance.getStringMap("latestLiteDbsTS");
            String cityDbName = "city_" + cityId + "_" + cityLang;
            // An empty timestamp makes getJsonDoc2 skip the exact-file check and go straight to
            // the newest local file.
            String oldCityJsonDbTimestamp = "";
            if (latestSavedDbsTimestamps.get(cityDbName) != null) {
                oldCityJsonDbTimestamp = latestSavedDbsTimestamps.get(cityDbName);
            }
            jsonDoc = JsonRequestHelper.getJsonDoc2(cityId, cityLang, oldCityJsonDbTimestamp, cityDbName, latestSavedDbsTimestamps);
            if (jsonDoc != null) {
                jDocForCitiesMap.put(cityId, jsonDoc);
                isLoadLiteCompleted.put(cityId, true);
                AppData.getInstance().startTimerForCityMap(cityId, cityLang);
            }

        } catch (Exception e) {
            FileLogger.logError(TAG, "EXCEPTION LOADING CITY (cityId = "+cityId+") " + e.getMessage());
        }
    }

    /**
     * Tries the download with the certificate flag set and, if the TLS handshake fails, once more
     * with it cleared. The inner method handles most failures itself and returns null. What
     * reaches these catch blocks is mainly an SSLHandshakeException from the second try, which is
     * logged and rethrown.
     */
    private static File getDBFullLite(String fileNameWithType, String jsonDbTimestamp) throws SSLHandshakeException {
        try {
            return getDBFullLite(fileNameWithType, true, jsonDbTimestamp, true);
        } catch (SSLHandshakeException e) {
            try {
                return getDBFullLite(fileNameWithType, false, jsonDbTimestamp, true);
            } catch (Exception e1) {
                FileLogger.logErrorWithThrowable(TAG, "Exception!!!", e1);
                throw e1;
            }
        } catch (Exception e) {
            FileLogger.logErrorWithThrowable(TAG, "Exception!!!", e);
            throw e;
        }
    }

    /**
     * Downloads one database and saves it to the storage path. The name is split on '_' to build
     * the server path: city_42_en with timestamp 120 is requested as
     * .../city/1/42/city_42_en.sqlitez with p=120 and stored as city_42_en_120.sqlite, the shape
     * getTrueDbName parses back. Returns the file, or null when the download fails.
     */
    private static File getDBFullLite(String fileNameWithType, boolean checkIsValidCertificate, String ts, boolean isCompressed) throws SSLHandshakeException {
        HttpURLConnection urlConnection = null;
        InputStream inputStream = null;
        File file = null;
        try {
            String[] typeAndDB = fileNameWithType.split("_");
            String type = typeAndDB[0];
            String skyDb = typeAndDB[1];
            URL url;
            // The compressed form carries the timestamp as query parameter p; the plain fallback
            // does not.
            if (isCompressed) {
                url = new URL("https://guide-content.example/pub/" + type + "/1/" + skyDb + "/" + fileNameWithType + ".sqlitez?p=" + ts);
            } else {
                url = new URL("https://guide-content.example/pub/" + type + "/1/" + skyDb + "/" + fileNameWithType + ".sqlite");
            }
            urlConnection = (HttpURLConnection) url.openConnection();

            urlConnection.setRequestProperty("Content-Type", "application/x-sqlite3; charset=UTF-8");
            urlConnection.setRequestProperty("Accept-Encoding", "gzip, deflate");

            urlConnection.setDoInput(true);
            // Allows 10 s to connect and 15 s between reads. A timeout lands in the generic catch
            // and yields null.
            urlConnection.setConnectTimeout(10000);
            urlConnection.setReadTimeout(15000);

            // Reading a header opens the connection. A gzip Content-Encoding is unwrapped here
            // before saving; any other body is saved as received.
            String contentEncoding = urlConnection.getHeaderField("Content-Encoding");
            boolean gzipped = contentEncoding != null && contentEncoding.toLowerCase().contains("gzip");
            inputStream = urlConnection.getInputStream();
            InputStream responseStream;
            if (gzipped) {
                responseStream = new BufferedInputStream(new GZIPInputStream(inputStream));
            } else {
                responseStream = new BufferedInputStream(inputStream);
            }
            // The timestamp in the file name lets several versions of one database sit side by
            // side. A file with the same name is overwritten.
            String sqliteFileName = fileNameWithType + "_" + ts + ".sqlite";
            file = new File(AppState.getStoragePath() + File.separator + sqliteFileName);
            FileUtils.copyInputStreamToFile(responseStream, file);
        } catch (SSLHandshakeException e) {
            throw e;
        } catch (FileNotFoundException e) {
            // Fall back to the uncompressed database once.
            file = isCompressed ? getDBFullLite(fileNameWithType, checkIsValidCertificate, ts, false) : null;
        } catch (ZipException e) {
            // A body that is not valid gzip falls back to the plain .sqlite once. So does a
            // missing compressed file, which HttpURLConnection reports as FileNotFoundException.
            // The fallback call has isCompressed false, so a second failure yields null.
            file = isCompressed ? getDBFullLite(fileNameWithType, checkIsValidCertificate, ts, false) : null;
        } catch (Exception e) {
            FileLogger.logErrorWithThrowable(TAG, "getDBFullLite error", e);
            file = null;
        } finally {
            // Both the connection and the raw stream are released on every path, including after a
            // fallback call has returned.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    FileLogger.logErrorWithThrowable(TAG, "getDBFullLite error", e);
                }
            }
        }
        return file;
    }

    /**
     * Fetches the descriptor's files one by one in map order. stop.txt is checked before each
     * file, so stopping takes effect after the file in progress. The first argument only appears
     * in log messages; the base URL is the descriptor's own domainName.
     */
    public static void downloadFiles(String domainName, JsonRequestHelper.DownloadDescriptor downloadDescriptor) {
        for (Map.Entry<String, String> mediaEntry : downloadDescriptor.mediaFilesToDownload.entrySet()) {
            java.io.File stopFile = new java.io.File(downloadDescriptor.mediaFolder.getAbsolutePath() + "/stop.txt");
            if (stopFile.exists()) {
                break;
            }
            downloadFile(domainName, downloadDescriptor.domainName, mediaEntry.getKey(), mediaEntry.getValue(), downloadDescriptor.mediaFolder);
        }
    }

    /**
     * Rebuilds the app's content from the city and hotel databases and returns the new container,
     * or null on failure or when nothing new was built. The method is synchronized on the class,
     * so rebuilds overlap neither each other nor the class-locked file cleanups. A non-periodic
     * run loads hotel and city in parallel and fails without a hotel doc when a hotel is selected.
     * A periodic run loads them in sequence. The status in AppData moves from PROCESSING to
     * FINISHED or ERROR, and wasContainerUpdated is set on every exit.
     */
    @SuppressWarnings("unchecked")
    public static synchronized AppDataContainer fillAppDataContainer(AppDataContainer appDataContainerOld, boolean mandatoryTakeFromServer, boolean isPeriodicRefresh) {
        JsonDoc hotelJsonDoc = null;
        JsonDoc cityJsonDoc = null;
        AppDataContainer newAppDataContainer = null;
        AppData.ContainerUpdateStatus status = AppData.ContainerUpdateStatus.PROCESSING;
        // Stamped before any work, so the time is recorded even for runs that fail.
        PreferenceStore.getInstance().setLastFillAppContainerTime(System.currentTimeMillis());
        try {
            AppData.getInstance().setContainerUpdateStatus(status);
            // A forced, non-periodic run clears the needs-update flag up front, whether or not the
            // rebuild later succeeds.
            if (mandatoryTakeFromServer && !isPeriodicRefresh) {
                PreferenceStore.getInstance().setNeedsUpdate(false);
            }
            // True when the current container cannot serve: none exists, it has no destination
            // DAO, or a hotel is selected but it has no hotel DAO. In that case getJsonDoc falls
            // back to older local files even in a periodic refresh instead of returning nothing.
            boolean mandatoryReturnDoc = appDataContainerOld == null || appDataContainerOld.destinationDAO == null || (PreferenceStore.getInstance().getHotelId() != null && appDataContainerOld.hotelDAO == null);
            // Filled with each database name and the timestamp of the file actually used. After a
            // successful build, those timestamps are saved and older files of each name are
            // removed.
            Map<String, String> mustBeDeletedMapFromCallables = new HashMap<>();
            Map<String, String> latestTimestampMap = PreferenceStore.getInstance().getStringMap("latestLiteDbsTS");
            // Names follow type_id_lang, for example city_42_en. The saved timestamp for that
            // name, or an empty string, tells getJsonDoc whether a newer server version may be
            // fetched.
            String cityDbName = "city_" + PreferenceStore.getInstance().getCityId() + "_" + PreferenceStore.getInstance().getCityLang();
            String oldCityJsonDbTimestamp = "";
            if (latestTimestampMap.get(cityDbName) != null) {
                oldCityJsonDbTimestamp = latestTimestampMap.get(cityDbName);
            }
            String hotelDbName = "";
            String oldHotelJsonDbTimestamp = "";
            String startPageCustomNodeId = null;
            String rootPageCustomNodeId = null;
            if (PreferenceStore.getInstance().getHotelId() != null) {
                hotelDbName = "hotel_" + PreferenceStore.getInstance().getHotelId() + "_" + PreferenceStore.getInstance().getHotelLang();
                if (latestTimestampMap.get(hotelDbName) != null) {
                    oldHotelJsonDbTimestamp = latestTimestampMap.get(hotelDbName);
                }
                if (!isPeriodicRefresh) {
                    // Two threads fetch hotel and city at once. Each callable fills its own map,
                    // so the workers share no HashMap. shutdown lets both finish, and get blocks
                    // until each result is there. An exception inside a worker surfaces from get
                    // and ends in the outer catch with status ERROR.
                    ExecutorService executorService = Executors.newFixedThreadPool(2);
                    Future<HotelCallableResult> futureHotel = executorService.submit(new HotelCallable(oldHotelJsonDbTimestamp, hotelDbName, mandatoryTakeFromServer, isPeriodicRefresh, mandatoryReturnDoc));
                    // The city request passes mandatoryReturnDoc as true, so a city doc comes back
                    // from older local files if nothing newer can be had.
                    Future<CityCallableResult> futureCity = executorService.submit(new CityCallable(oldCityJsonDbTimestamp, cityDbName, mandatoryTakeFromServer, isPeriodicRefresh, true));
                    executorService.shutdown();
                    HotelCallableResult resultHotel = futureHotel.get();
                    hotelJsonDoc = resultHotel.hotel;
                    mustBeDeletedMapFromCallables = resultHotel.mustBeDeleted;
                    CityCallableResult resultCity = futureCity.get();
                    cityJsonDoc = resultCity.city;
                    // The city entries are added to the hotel map. The keys cannot clash, since
                    // one starts with hotel_ and the other with city_.
                    mustBeDeletedMapFromCallables.putAll(resultCity.mustBeDeleted);
                } else {
                    // Captures the start and root page node ids that the current hotel DAO reports
                    // before reloading. They are compared after the rebuild to decide on the
                    // APP_DATA_CONTAINER broadcast.
                    if (PreferenceStore.getInstance().isHotelMode() && AppData.getInstance().getHotelDAO() != null) {
                        startPageCustomNodeId = AppData.getInstance().getHotelDAO().getStartPageCustomNodeId();
                        rootPageCustomNodeId = AppData.getInstance().getHotelDAO().getRootPageCustomNodeId();
                    }
                    hotelJsonDoc = getJsonDoc(oldHotelJsonDbTimestamp, hotelDbName, mustBeDeletedMapFromCallables, mandatoryTakeFromServer, isPeriodicRefresh, mandatoryReturnDoc);
                }
            }
            // With a hotel doc in hand, a periodic run still needs the city and insists on getting
            // one. A non-periodic run already got the city from its worker.
            if (hotelJsonDoc != null) {
                if (isPeriodicRefresh) {
                    cityJsonDoc = getJsonDoc(oldCityJsonDbTimestamp, cityDbName, mustBeDeletedMapFromCallables, mandatoryTakeFromServer, isPeriodicRefresh, true);
                }
            } else {
                // A non-periodic run with a hotel selected but no hotel doc gives up here with
                // ERROR and returns null. The finally block still marks the container as updated.
                if (!isPeriodicRefresh) {
                    if (PreferenceStore.getInstance().getHotelId() != null) {
                        AppData.getInstance().setContainerUpdateStatus(AppData.ContainerUpdateStatus.ERROR);
                        return newAppDataContainer;
                    }
                }
                // Otherwise the city is loaded first. Only if that succeeds is the hotel retried,
                // this time asking for any usable doc, older local ones included.
                cityJsonDoc = getJsonDoc(oldCityJsonDbTimestamp, cityDbName, mustBeDeletedMapFromCallables, mandatoryTakeFromServer, isPeriodicRefresh, mandatoryReturnDoc);
                if (cityJsonDoc != null) {
                    if (PreferenceStore.getInstance().getHotelId() != null) {
                        hotelJsonDoc = getJsonDoc(oldHotelJsonDbTimestamp, hotelDbName, mustBeDeletedMapFromCallables, mandatoryTakeFromServer, isPeriodicRefresh, true);
                    }
                }
            }
            // Decision table: a periodic run with nothing loaded ends FINISHED without a
            // container. A non-periodic run missing the city, or missing the hotel while one is
            // selected, ends ERROR. A periodic run with a hotel doc but no city ends FINISHED
            // without a container. Every remaining case builds a new container.
            if (hotelJsonDoc != null || cityJsonDoc != null || !isPeriodicRefresh) {
                if (isPeriodicRefresh || !((hotelJsonDoc == null && PreferenceStore.getInstance().getHotelId() != null) || cityJsonDoc == null)) {
                    if (cityJsonDoc != null) {
                        HotelDAO hotelDAO = null;
                        if (hotelJsonDoc != null) {
                            // The hotel DAO is created only when a hotel doc exists; otherwise the
                            // container gets null for it.
                            hotelDAO = new HotelDAO(hotelJsonDoc);
                        }
                        final DestinationDAO destinationDAO = new DestinationDAO(cityJsonDoc);
                        // Without a hotel doc, the container is built from the city doc alone,
                        // with nulls in the hotel positions.
                        if (hotelJsonDoc == null) {
                            newAppDataContainer = new AppDataContainer(destinationDAO, null, null, cityJsonDoc.poiTagIndexDoc, cityJsonDoc.destinationInfoDoc, null, cityJsonDoc.mapArea, cityJsonDoc.nodeIndexDoc,
                                    cityJsonDoc.attachNameToDocId, cityJsonDoc.parentSpecialNodeId, null, cityJsonDoc.mediaUrls, cityJsonDoc.langMediaUrls, null, null, cityJsonDoc.jsonDbTimestamp, null, null, null, null, null, null,
                                    cityJsonDoc.meteo, cityJsonDoc.crowdInfo, cityJsonDoc.mediaAttributes, null, null, cityJsonDoc.mediaAttributesV2);

                        } else {
                            // City and hotel maps are merged into copies, and hotel entries win
                            // where both use the same key. The docs' own maps are left untouched.
                            Map<String, String> aD2N = new HashMap<>(cityJsonDoc.attachNameToDocId);
                            aD2N.putAll(hotelJsonDoc.attachNameToDocId);
                            Map<String, String> mA = new HashMap<>(cityJsonDoc.mediaAttributes);
                            mA.putAll(hotelJsonDoc.mediaAttributes);
                            Map<String, String> mAV2 = new HashMap<>(cityJsonDoc.mediaAttributesV2);
                            mAV2.putAll(hotelJsonDoc.mediaAttributesV2);
                            newAppDataContainer = new AppDataContainer(destinationDAO, hotelDAO, null, cityJsonDoc.poiTagIndexDoc, cityJsonDoc.destinationInfoDoc, hotelJsonDoc.hotelInfoDoc, cityJsonDoc.mapArea, cityJsonDoc.nodeIndexDoc,
                                    aD2N, cityJsonDoc.parentSpecialNodeId, hotelJsonDoc.hotelImage, cityJsonDoc.mediaUrls, cityJsonDoc.langMediaUrls, hotelJsonDoc.mediaUrls, hotelJsonDoc.langMediaUrls, cityJsonDoc.jsonDbTimestamp, hotelJsonDoc.jsonDbTimestamp, null, null, null, null, null,
                                    cityJsonDoc.meteo, cityJsonDoc.crowdInfo, mA, hotelJsonDoc.hotelInfoDoc2, hotelJsonDoc.hotelInfoDoc3, mAV2);
                        }
                        // Caches both docs by id, so downloadCityBasesAndFiles can reuse the
                        // current city's doc without reading the file again.
                        jDocForCitiesMap.put(PreferenceStore.getInstance().getCityId(), cityJsonDoc);
                        if (hotelJsonDoc != null) {
                            jDocForHotelsMap.put(PreferenceStore.getInstance().getHotelId(), hotelJsonDoc);
                        }
                        // Reads the stored map afresh, keeping entries saved since the start of
                        // this call. It then records each chosen timestamp and deletes older files
                        // of that name while keeping the chosen one. A failure for one name is
                        // logged, and the other names still run.
                        latestTimestampMap = PreferenceStore.getInstance().getStringMap("latestLiteDbsTS");
                        Set<String> dbNames = mustBeDeletedMapFromCallables.keySet();
                        for (String dbName : dbNames) {
                            try {
                                latestTimestampMap.put(dbName, mustBeDeletedMapFromCallables.get(dbName));
                                removeOldLiteDbs(dbName, mustBeDeletedMapFromCallables.get(dbName));
                            } catch (Exception e) {
                                FileLogger.logErrorWithThrowable(TAG, "Exception!!!", e);
                            }
                        }
                        // Deletes the city and hotel files of other languages and drops their
                        // names from the map, which is then saved in one write.
                        removeLiteDbsForCityButDifferentLanguages(latestTimestampMap);
                        removeLiteDbsForHotelButDifferentLanguages(latestTimestampMap);
                        PreferenceStore.getInstance().saveStringMap(latestTimestampMap, "latestLiteDbsTS");

                        // Partner check, run only with a hotel info doc, a stored token and user
                        // id, and a network. The stored partner record for this hotel is split on
                        // @@. Field 7 is compared with the start page view type, field 8 with the
                        // image size, and field 5 with the destination id.
                        if (hotelJsonDoc != null && hotelJsonDoc.hotelInfoDoc != null) {
                            String hotelUserToken = HotelInfoPreferences.getToken();
                            if (!hotelUserToken.isEmpty() && !HotelInfoPreferences.getUserId().isEmpty() && AppState.isNetworkAvailable()) {
                                Map<String, String> partnersData = PreferenceStore.getInstance().getStringMap("partnersData");
                                String partnerData = partnersData.get(PreferenceStore.getInstance().getHotelId());
                                if (partnerData != null) {
                                    try {
                                        // A record with fewer than nine fields throws here and
                                        // lands in the catch at the end of this block, which only
                                        // logs.
                                        String[] dataArray = partnerData.split("@@");
                                        // The device code is sent to the server and createEmptyMap
                                        // is called in two cases: when the doc sets a view type or
                                        // image size that differs from the record, or when the
                                        // destination differs while this is the only partner
                                        // record. The three copies of that request differ only in
                                        // which check led to them.
                                        if (hotelJsonDoc.hotelInfoDoc.startpageViewType == null || dataArray[7].equals(hotelJsonDoc.hotelInfoDoc.startpageViewType)) {
                                            if (hotelJsonDoc.hotelInfoDoc.startpageImageSize == null || dataArray[8].equals(hotelJsonDoc.hotelInfoDoc.startpageImageSize)) {
                                                if (!dataArray[5].equals(hotelJsonDoc.hotelInfoDoc.destinationId) && partnersData.size() == 1) {
                                                    try {
                                                        String deviceCode = AppState.getDeviceId();
                                                        if (deviceCode != null) {
                                                            // The user's token is set on the request helper
                                                            // before the device-code request. Only a
                                                            // SecurityException is caught at this level; other
                                                            // failures reach the outer catch, which logs them.
                                                            HttpRequestHelper.setToken(HotelInfoPreferences.getToken());
                                                            String jsonRequest = "{\"deviceCode\":\"" + deviceCode + "\"}";
                                                            QRResponseDataHolder responseDataHolder = HttpRequestHelper.sendHttpRequest("https://guide-content.example/rest/auth/updateDeviceCode", jsonRequest, QRResponseDataHolder.class).getResponse();
                                                            AGActionBarActivity.createEmptyMap();
                                                        }
                                                    } catch (SecurityException e) {
                                                        FileLogger.logErrorWithThrowable(TAG, "Exception!", e);
                                                    }
                                                }
                                            } else {
                                                try {
                                                    String deviceCode = AppState.getDeviceId();
                                                    if (deviceCode != null) {
                                                        HttpRequestHelper.setToken(HotelInfoPreferences.getToken());
                                                        String jsonRequest = "{\"deviceCode\":\"" + deviceCode + "\"}";
                                                        QRResponseDataHolder responseDataHolder = HttpRequestHelper.sendHttpRequest("https://guide-content.example/rest/auth/updateDeviceCode", jsonRequest, QRResponseDataHolder.class).getResponse();
                                                        AGActionBarActivity.createEmptyMap();
                                                    }
                                                } catch (SecurityException e) {
                                                    FileLogger.logErrorWithThrowable(TAG, "Exception!", e);
                                                }
                                            }
                                        } else {
                                            try {
                                                String deviceCode = AppState.getDeviceId();
                                                if (deviceCode != null) {
                                                    HttpRequestHelper.setToken(HotelInfoPreferences.getToken());
                                                    String jsonRequest = "{\"deviceCode\":\"" + deviceCode + "\"}";
                                                    QRResponseDataHolder responseDataHolder = HttpRequestHelper.sendHttpRequest("https://guide-content.example/rest/auth/updateDeviceCode", jsonRequest, QRResponseDataHolder.class).getResponse();
                                                    AGActionBarActivity.createEmptyMap();
                                                }
                                            } catch (SecurityException e) {
                                                FileLogger.logErrorWithThrowable(TAG, "Exception!", e);
                                            }
                                        }
                                    } catch (Exception e) {
                                        FileLogger.logErrorWithThrowable(TAG, "Exception!", e);
                                    }
                                }
                            }
                        }

                        // A forced, non-periodic rebuild for a hotel with a questionnaire starts a
                        // BackgroundActionTask on a new thread when a network is available.
                        if (hotelJsonDoc != null && hotelJsonDoc.hotelInfoDoc != null) {
                            String hotelUserToken = HotelInfoPreferences.getToken();
                            if (!hotelUserToken.isEmpty() && !HotelInfoPreferences.getUserId().isEmpty()) {
                                if (mandatoryTakeFromServer && !isPeriodicRefresh &&
                                        newAppDataContainer.hotelDAO.hasQuestionnaire()) {
                                    if (AppState.isNetworkAvailable()) {
                                        Thread t = new Thread(new BackgroundActionTask(3));
                                        t.start();
                                    }
                                }
                            }
                        }

                        // Periodic refresh in hotel mode sends the APP_DATA_CONTAINER local
                        // broadcast in two cases: a start page node id that is set now but differs
                        // from the one captured before, or one that was set and is now empty. With
                        // the same id, the broadcast goes out only if the saved hotel timestamp
                        // now differs from the one read at the start, that is, if another hotel
                        // file was taken.
                        if (isPeriodicRefresh && PreferenceStore.getInstance().isHotelMode() && AppData.getInstance().getHotelDAO() != null) {
                            boolean containerBroadcastSent = false;
                            String newStartPageCustomNodeId = AppData.getInstance().getHotelDAO().getStartPageCustomNodeId();
                            if (newStartPageCustomNodeId != null && !newStartPageCustomNodeId.isEmpty()) {
                                if (startPageCustomNodeId == null || !startPageCustomNodeId.equals(newStartPageCustomNodeId)) {
                                    Intent localIntent = new Intent("APP_DATA_CONTAINER");
                                    LocalBroadcastManager.getInstance(AGApplication.instance).sendBroadcast(localIntent);
                                    containerBroadcastSent = true;
                                } else {
                                    Map<String, String> latestLiteDbsTs = PreferenceStore.getInstance().getStringMap("latestLiteDbsTS");
                                    String latestSavedHotelDbTs = "";
                                    if (latestLiteDbsTs.get(hotelDbName) != null) {
                                        latestSavedHotelDbTs = latestLiteDbsTs.get(hotelDbName);
                                    }
                                    if (latestSavedHotelDbTs != null && !latestSavedHotelDbTs.isEmpty() && !latestSavedHotelDbTs.equals(oldHotelJsonDbTimestamp)) {
                                        Intent localIntent = new Intent("APP_DATA_CONTAINER");
                                        LocalBroadcastManager.getInstance(AGApplication.instance).sendBroadcast(localIntent);
                                        containerBroadcastSent = true;
                                    }
                                }
                            } else if (startPageCustomNodeId != null) {
                                Intent localIntent = new Intent("APP_DATA_CONTAINER");
                                LocalBroadcastManager.getInstance(AGApplication.instance).sendBroadcast(localIntent);
                                containerBroadcastSent = true;
                            }

                            // If the start page check sent nothing, the root page id decides. When
                            // a root id was captured and is unchanged, a changed saved hotel
                            // timestamp triggers the broadcast; when the root id is now null, the
                            // broadcast goes out at once. A root id changed to another value sends
                            // nothing here.
                            if (!containerBroadcastSent) {
                                String newRootPageCustomNodeId = AppData.getInstance().getHotelDAO().getRootPageCustomNodeId();
                                if (rootPageCustomNodeId != null && !rootPageCustomNodeId.isEmpty()) {
                                    if (newRootPageCustomNodeId != null && newRootPageCustomNodeId.equals(rootPageCustomNodeId)) {
                                        Map<String, String> latestLiteDbsTs = PreferenceStore.getInstance().getStringMap("latestLiteDbsTS");
                                        String latestSavedHotelDbTs = "";
                                        if (latestLiteDbsTs.get(hotelDbName) != null) {
                                            latestSavedHotelDbTs = latestLiteDbsTs.get(hotelDbName);
                                        }
                                        if (latestSavedHotelDbTs != null && !latestSavedHotelDbTs.isEmpty() && !latestSavedHotelDbTs.equals(oldHotelJsonDbTimestamp)) {
                                            Intent localIntent = new Intent("APP_DATA_CONTAINER");
                                            LocalBroadcastManager.getInstance(AGApplication.instance).sendBroadcast(localIntent);
                                        }
                                    } else if (newRootPageCustomNodeId == null) {
                                        Intent localIntent = new Intent("APP_DATA_CONTAINER");
                                        LocalBroadcastManager.getInstance(AGApplication.instance).sendBroadcast(localIntent);
                                    }
                                }
                            }

                            // When the hotel doc names a news node, the event
                            // newsNodeFromPartnerUpdated goes to the AppUpdateAndResultHandler
                            // held by TaggedHolder, if one is set.
                            if (PreferenceStore.getInstance().getHotelId() != null && hotelJsonDoc != null && hotelJsonDoc.hotelInfoDoc != null && hotelJsonDoc.hotelInfoDoc.newsNodeId != null &&
                                    !hotelJsonDoc.hotelInfoDoc.newsNodeId.isEmpty()) {
                                TaggedHolder appUpdateAndResultHandlerKeeper = TaggedHolder.getInstance();
                                if (appUpdateAndResultHandlerKeeper != null) {
                                    AppUpdateAndResultHandler appUpdateAndResultHandler = (AppUpdateAndResultHandler) appUpdateAndResultHandlerKeeper.content;
                                    if (appUpdateAndResultHandler != null) {
                                        appUpdateAndResultHandler.dispatchEvent("newsNodeFromPartnerUpdated");
                                    }
                                }
                            }
                        }

                        // AppData receives the new container before the status switches to
                        // FINISHED; the same container is also returned to the caller.
                        AppData.getInstance().setDestinationAndSetFields(newAppDataContainer);
                        status = AppData.ContainerUpdateStatus.FINISHED;
                        AppData.getInstance().setContainerUpdateStatus(status);
                    } else {
                        status = AppData.ContainerUpdateStatus.FINISHED;
                        AppData.getInstance().setContainerUpdateStatus(status);
                        AppData.getInstance().setWasContainerUpdated(true);
                    }
                } else {
                    status = AppData.ContainerUpdateStatus.ERROR;
                    AppData.getInstance().setContainerUpdateStatus(status);
                    AppData.getInstance().setWasContainerUpdated(true);
                }
            } else {
                status = AppData.ContainerUpdateStatus.FINISHED;
                AppData.getInstance().setContainerUpdateStatus(status);
                AppData.getInstance().setWasContainerUpdated(true);
            }
        } catch (Exception e) {
            // Any exception, including one rethrown by a worker's get, ends with status ERROR and
            // a null result. The finally block still sets wasContainerUpdated.
            FileLogger.logErrorWithThrowable(TAG, "Exception!!!", e);
            status = AppData.ContainerUpdateStatus.ERROR;
            AppData.getInstance().setContainerUpdateStatus(status);
            return null;
        } finally {
            AppData.getInstance().setWasContainerUpdated(true);
        }
        return newAppDataContainer;
    }

    /**
     * Returns a parsed doc for one database name, trying four sources in order. First, the newest
     * local file, skipped when forced. Second, a download, when the local file was unreadable, or
     * when the server timestamp differs from the saved one and either the run is forced or nothing
     * was saved. Third, older local files newest first, when not periodic or when a doc is
     * mandatory. Last, an unconditional download. mustBeDeletedMap, when given, receives the name
     * and the timestamp of the file used. Returns null when all sources fail.
     */
    private static JsonDoc getJsonDoc(String oldCityJsonDbTimestamp, String dbName, Map<String, String> mustBeDeletedMap, boolean mandatoryTakeFromServer, boolean isPeriodicRefresh, boolean mandatorReturnJsonDoc) {
        String daoTypePart = dbName;
        String basePartOfDbName = null;
        JsonDoc jsonDoc = null;
        try {
            File file = null;
            if (!mandatoryTakeFromServer) {
                // getTrueDbName gives name_maxTs and maxTs for the newest file on disk, or the
                // bare name and 0 when there is none. In that case name.sqlite does not exist and
                // this step is skipped.
                String[] dbInfo = getTrueDbName(daoTypePart, null);
                file = new File(AppState.getStoragePath(), dbInfo[0] + (".sqlite"));
                // A zero-length file counts as missing, as left by an interrupted or failed
                // download.
                if (file != null && file.exists() && file.length() > 0.0) {
                    try {
                        jsonDoc = readLite(file);
                    } catch (Exception e1) {
                        // A file that fails to parse is deleted along with its SQLite side files
                        // and evicted from both caches. Its name is remembered, so the next step
                        // downloads regardless of timestamps and the older-files step skips it.
                        basePartOfDbName = dbInfo[0];
                        try {
                            SQLiteDatabase.deleteDatabase(file);
                            AppData.getInstance().getLiteDbs().remove(dbInfo[0] + ".sqlite");
                            AppData.getInstance().getLiteJsonDocs().remove(dbInfo[0] + ".sqlite");
                        } catch (Exception e2) {
                        }
                    }
                    if (jsonDoc != null) {
                        if (mustBeDeletedMap != null) {
                            // Records the timestamp of the local file used, for example 120 for
                            // city_42_en_120.sqlite.
                            mustBeDeletedMap.put(daoTypePart, dbInfo[1]);
                        }
                    }
                }
            }
            // Network step. Example: saved timestamp 100, server 120, not forced. Because a
            // timestamp was saved, nothing is downloaded here and older local files are tried
            // next; a forced run, or one with nothing saved, fetches the file. An equal timestamp
            // never downloads unless the local file was unreadable.
            if (jsonDoc == null && AppState.isNetworkAvailable()) {
                String newTs = null;
                try {
                    // Server timestamp with 10-second timeouts. Any failure leaves it null and
                    // skips the download.
                    newTs = getJsonDbTimestamp(daoTypePart, 10);
                } catch (Exception e1) {
                }
                if (newTs != null && !newTs.isEmpty()) {
                    boolean sameDb = newTs.equals(oldCityJsonDbTimestamp);
                    if (basePartOfDbName != null || (!sameDb && (mandatoryTakeFromServer || oldCityJsonDbTimestamp.isEmpty()))) {
                        try {
                            file = getDBFullLite(daoTypePart, newTs);
                            if (file != null && file.exists() && file.length() > 0.0) {
                                try {
                                    jsonDoc = readLite(file);
                                    if (mustBeDeletedMap != null) {
                                        mustBeDeletedMap.put(daoTypePart, newTs);
                                    }
                                } catch (Exception e) {
                                    // A downloaded file that cannot be parsed is removed the same
                                    // way, so it is not picked up again.
                                    try {
                                        SQLiteDatabase.deleteDatabase(file);
                                        AppData.getInstance().getLiteDbs().remove(file.getName());
                                        AppData.getInstance().getLiteJsonDocs().remove(file.getName());
                                    } catch (Exception e2) {
                                    }
                                }
                            }
                        } catch (Exception e) {
                            FileLogger.logErrorWithThrowable(TAG, "Exception!!!", e);
                        }
                    }
                }
            }
            // Older local files are tried when the run is not periodic, or when the caller
            // requires a doc.
            boolean takePrev = (!isPeriodicRefresh || mandatorReturnJsonDoc) && jsonDoc == null;
            if (takePrev) {
                // Candidates are the local versions newest first, minus the one that just failed
                // to parse. The first one that parses wins.
                List<String> prevDbs = getTrueDbNamesOnDisk(daoTypePart, basePartOfDbName);
                if (prevDbs != null) {
                    for (String prevDbName : prevDbs) {
                        file = new File(AppState.getStoragePath(), prevDbName + (".sqlite"));
                        if (file != null && file.exists() && file.length() > 0.0) {
                            try {
                                jsonDoc = readLite(file);
                            } catch (Exception e) {
                                continue;
                            }
                            if (mustBeDeletedMap != null) {
                                try {
                                    // Recovers the timestamp from the name: city_42_en_120 splits
                                    // into four parts and yields 120, while a three-part name uses
                                    // its third part.
                                    String[] prevDbInfo = prevDbName.split("_");
                                    if (prevDbInfo.length == 4) {
                                        mustBeDeletedMap.put(daoTypePart, Long.parseLong(prevDbInfo[3]) + "");
                                    } else {
                                        if (prevDbInfo.length == 3) {
                                            mustBeDeletedMap.put(daoTypePart, Long.parseLong(prevDbInfo[2]) + "");
                                        }
                                    }
                                } catch (Exception e) {
                                    FileLogger.logErrorWithThrowable(TAG, "Exception!!!", e);
                                }
                            }
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            FileLogger.logErrorWithThrowable(TAG, "Exception!!!", e);
            return null;
        }
        // Last resort outside the main try. With no doc yet and a network, the current server
        // version is downloaded whatever the saved timestamp. Failures here are swallowed and null
        // is returned.
        if (jsonDoc == null && AppState.isNetworkAvailable()) {
            String newTs = null;
            try {
                newTs = getJsonDbTimestamp(dbName, 10);
            } catch (Exception e1) {
            }
            if (newTs == null || newTs.isEmpty()) {
                return jsonDoc;
            }
            try {
                File file = getDBFullLite(dbName, newTs);
                if (file != null && file.exists() && file.length() > 0.0) {
                    try {
                        jsonDoc = readLite(file);
                        if (mustBeDeletedMap != null) {
                            mustBeDeletedMap.put(dbName, newTs);
                        }
                    } catch (Exception e) {
                        SQLiteDatabase.deleteDatabase(file);
                        AppData.getInstance().getLiteDbs().remove(file.getName());
                        AppData.getInstance().getLiteJsonDocs().remove(file.getName());
                    }
                }
            } catch (Exception e) {
            }
        }
        return jsonDoc;
    }

    /**
     * Loads a doc for any city by id and language. It tries the file with the saved timestamp,
     * then the newest local file, then a download, and returns the first that parses. readLite
     * with id and language builds a reduced doc of map area and media lists, unless a doc for that
     * file is already cached. On the last two paths the new timestamp is put into mustBeDeletedMap
     * and that whole map is saved as latestLiteDbsTS. Exceptions are logged and rethrown.
     */
    private static JsonDoc getJsonDoc2(String cityId, String cityLang, String oldCityJsonDbTimestamp, String dbName, Map<String, String> mustBeDeletedMap) throws SSLHandshakeException {
        String daoTypePart = dbName;
        JsonDoc jsonDoc = null;
        try {
             // With a saved timestamp, the exact file name_ts.sqlite is tried first. A hit returns
             // without updating preferences.
             if (!oldCityJsonDbTimestamp.isEmpty()) {
                 File file = new File(AppState.getStoragePath(), daoTypePart + ("_" + oldCityJsonDbTimestamp + ".sqlite"));
                 if (file != null && file.exists() && file.length() > 0.0) {
                     jsonDoc = readLite(file, cityId, cityLang);
                 }
                 if (jsonDoc != null) {
                     return jsonDoc;
                 }
             }

            String[] dbInfo = getTrueDbName(daoTypePart, null);
            File file = new File(AppState.getStoragePath(), dbInfo[0] + (".sqlite"));
            if (file != null && file.exists() && file.length() > 0.0) {
                jsonDoc = readLite(file, cityId, cityLang);
                if (jsonDoc != null) {
                    mustBeDeletedMap.put(daoTypePart, dbInfo[1]);
                    PreferenceStore.instance.saveStringMap(mustBeDeletedMap, "latestLiteDbsTS");
                    return jsonDoc;
                }
            }

            if (AppState.isNetworkAvailable()) {
                String newTs = null;
                try {
                    newTs = getJsonDbTimestamp(dbName, 10);
                } catch (Exception e1) {
                }
                // Without a server timestamp, the method returns what it has, which is null at
                // this point.
                if (newTs == null || newTs.isEmpty()) {
                    return jsonDoc;
                }
                file = getDBFullLite(daoTypePart, newTs);
                if (file != null && file.exists() && file.length() > 0.0) {
                    jsonDoc = readLite(file, cityId, cityLang);
                    if (jsonDoc != null) {
                        mustBeDeletedMap.put(dbName, newTs);
                        PreferenceStore.instance.saveStringMap(mustBeDeletedMap, "latestLiteDbsTS");
                    }
                }
            }
        } catch (Exception e) {
            FileLogger.logErrorWithThrowable(TAG, "Exception!!!", e);
            throw e;
        }
        return jsonDoc;
    }

    /**
     * Runs getJsonDoc for the hotel database on an executor thread. It uses a map of its own and
     * returns it in the result, so parallel calls do not write to a shared map.
     */
    public static class HotelCallable implements Callable<HotelCallableResult> {
        String hotelJsonDbTimestamp;
        String hotelName;
        boolean mandatoryTakeFromServer;
        boolean isPeriodicRefresh;
        boolean mandatoryReturnDoc;

        public HotelCallable(String hotelJsonDbTimestamp, String hotelName, boolean mandatoryTakeFromServer, boolean isPeriodicRefresh, boolean mandatoryReturnDoc) {
            this.hotelJsonDbTimestamp = hotelJsonDbTimestamp;
            this.hotelName = hotelName;
            this.mandatoryTakeFromServer = mandatoryTakeFromServer;
            this.isPeriodicRefresh = isPeriodicRefresh;
            this.mandatoryReturnDoc = mandatoryReturnDoc;
        }

        @Override
        public HotelCallableResult call() {
            Map<String, String> mustBeDeleted = new HashMap<>();
            JsonDoc jsonDoc = JsonRequestHelper.getJsonDoc(hotelJsonDbTimestamp, hotelName, mustBeDeleted, mandatoryTakeFromServer, isPeriodicRefresh, mandatoryReturnDoc);
            return new HotelCallableResult(jsonDoc, mustBeDeleted);
        }
    }

    /**
     * Same as HotelCallable, for the city database.
     */
    public static class CityCallable implements Callable<CityCallableResult> {
        String cityJsonDbTimestamp;
        String cityName;
        boolean mandatoryTakeFromServer;
        boolean isPeriodicRefresh;
        boolean mandatoryReturnDoc;

        public CityCallable(String cityJsonDbTimestamp, String cityName, boolean mandatoryTakeFromServer, boolean isPeriodicRefresh, boolean mandatoryReturnDoc) {
            this.cityJsonDbTimestamp = cityJsonDbTimestamp;
            this.cityName = cityName;
            this.mandatoryTakeFromServer = mandatoryTakeFromServer;
            this.isPeriodicRefresh = isPeriodicRefresh;
            this.mandatoryReturnDoc = mandatoryReturnDoc;
        }

        @Override
        public CityCallableResult call() {
            Map<String, String> mustBeDeleted = new HashMap<>();
            JsonDoc jsonDoc = JsonRequestHelper.getJsonDoc(cityJsonDbTimestamp, cityName, mustBeDeleted, mandatoryTakeFromServer, isPeriodicRefresh, mandatoryReturnDoc);
            return new CityCallableResult(jsonDoc, mustBeDeleted);
        }
    }

    /**
     * Same shape as CityCallable, for a database name passed in by the caller.
     */
    public static class CityAdsCallable implements Callable<CityAdsCallableResult> {
        String cityAdsJsonDbTimestamp;
        String cityAdsName;
        boolean mandatoryTakeFromServer;
        boolean isPeriodicRefresh;
        boolean mandatoryReturnDoc;

        public CityAdsCallable(String cityAdsJsonDbTimestamp, String cityAdsName, boolean mandatoryTakeFromServer, boolean isPeriodicRefresh, boolean mandatoryReturnDoc) {
            this.cityAdsJsonDbTimestamp = cityAdsJsonDbTimestamp;
            this.cityAdsName = cityAdsName;
            this.mandatoryTakeFromServer = mandatoryTakeFromServer;
            this.isPeriodicRefresh = isPeriodicRefresh;
            this.mandatoryReturnDoc = mandatoryReturnDoc;
        }

        @Override
        public CityAdsCallableResult call() {
            Map<String, String> mustBeDeleted = new HashMap<>();
            JsonDoc jsonDoc = JsonRequestHelper.getJsonDoc(cityAdsJsonDbTimestamp, cityAdsName, mustBeDeleted, mandatoryTakeFromServer, isPeriodicRefresh, mandatoryReturnDoc);
            return new CityAdsCallableResult(jsonDoc, mustBeDeleted);
        }
    }

    /**
     * Pairs a hotel doc, possibly null, with the name-to-timestamp entries recorded while loading
     * it.
     */
    public static class HotelCallableResult {
        public JsonDoc hotel;
        public Map<String, String> mustBeDeleted;

        public HotelCallableResult(JsonDoc hotel, Map<String, String> mustBeDeleted) {
            this.hotel = hotel;
            this.mustBeDeleted = mustBeDeleted;
        }
    }

    /**
     * Pairs a city doc, possibly null, with the name-to-timestamp entries recorded while loading
     * it.
     */
    public static class CityCallableResult {
        public JsonDoc city;
        public Map<String, String> mustBeDeleted;

        public CityCallableResult(JsonDoc city, Map<String, String> mustBeDeleted) {
            this.city = city;
            this.mustBeDeleted = mustBeDeleted;
        }
    }

    /**
     * Pairs the doc loaded by CityAdsCallable, possibly null, with its recorded name-to-timestamp
     * entries.
     */
    public static class CityAdsCallableResult {
        public JsonDoc cityAds;
        public Map<String, String> mustBeDeleted;

        public CityAdsCallableResult(JsonDoc cityAds, Map<String, String> mustBeDeleted) {
            this.cityAds = cityAds;
            this.mustBeDeleted = mustBeDeleted;
        }
    }

    /**
     * Picks the hotel or city reader by whether the file name contains hotel_. Any exception is
     * logged and turned into null.
     */
    private static JsonDoc readLite(java.io.File sqliteFile, final String destinationId, final String destinationLang) {
        try {
            if (sqliteFile.getName().contains("hotel_")) {
                return readLiteForHotel(sqliteFile, destinationId, destinationLang);
            } else {
                return readLiteForCity(sqliteFile, destinationId, destinationLang);
            }
        } catch (Exception e) {
            FileLogger.logErrorWithThrowable(TAG, "Exception!!!", e);
            return null;
        }
    }

    /**
     * Builds a reduced doc for a city file: the map area from mapinfo, plus media lists from
     * media_v2 for the all and given-language buckets. A doc already in the parsed-doc cache is
     * returned as is. The doc built here is not added to that cache, though the open database
     * handle is. An empty destinationId falls back to the stored destination id.
     */
    private static JsonDoc readLiteForCity(java.io.File sqliteFile, final String destinationId, final String destinationLang) {
        final SQLiteDatabase[] db = new SQLiteDatabase[]{null};
        try {
            Cursor cursor = null;
            String sqliteFileName = sqliteFile.getName();
            JsonDoc jsonDocCached = (JsonDoc) AppData.getInstance().getLiteJsonDocs().get(sqliteFileName);
            if (jsonDocCached != null) {
                return jsonDocCached;
            }
            String did = destinationId;
            if (did.isEmpty()) {
                did = PreferenceStore.instance.getDestinationId();
            }
            // Media are read only when the file name starts with city_.
            boolean iAmCity = sqliteFileName.startsWith("city_");
            Gson gson = new Gson();
            Map<String, String> adMediaMap = new HashMap<>();
            Map<String, String> largeFileMap = new LinkedHashMap<>();
            Map<String, String> mediaMap = new HashMap<>();
            db[0] = AppData.getInstance().getLiteDbs().get(sqliteFileName);
            // Reuses a cached handle while it is still open; otherwise it opens the file
            // read-only.
            if (db[0] == null || !db[0].isOpen()) {
                db[0] = SQLiteDatabase.openDatabase(sqliteFile.getPath(), null, SQLiteDatabase.OPEN_READONLY);
            }
            // Descending order puts poi before media_v2 and mapinfo last, so hotelPoiId is known
            // by the time media entries are matched against it.
            String queryforCities = "select * from document where objid like '%media%' or objid = 'poi' or objid like '%mapinfo%' order by objid DESC";
            cursor = db[0].rawQuery(queryforCities, null);
            String hotelPoiId = null;
            MapAreaDocWrapper mapAreaDoc = null;
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        // Column 0 holds the objid and column 3 the JSON text of each document
                        // row.
                        String objId = cursor.getString(0);
                        String jsonDocument = cursor.getString(3);
                        if (objId != null && jsonDocument != null) {
                            if (objId.equals(MAPINFO)) {
                                MapPropertyDoc mapPropertyDoc = gson.fromJson(jsonDocument, MapPropertyDoc.class);
                                mapAreaDoc = new MapAreaDocWrapper(mapPropertyDoc);
                            } else if (objId.equals(POI)) {
                                PoiDoc poiDoc = gson.fromJson(jsonDocument, PoiDoc.class);
                                hotelPoiId = poiDoc.hotelPoiId;
                            } else if (objId.equals(MEDIA_V2) && iAmCity) {
                                try {
                                    MediaDoc mediaDoc = gson.fromJson(jsonDocument, MediaDoc.class);
                                    if (mediaDoc.mediaFiles != null) {
                                        for (String k : mediaDoc.mediaFiles.keySet()) {
                                            // Takes the all bucket and the bucket for the
                                            // requested language. For a city_ file, the
                                            // hotel-language side of the check is not reached.
                                            if (k.equals("all") || (iAmCity ? destinationLang.equals(k) : PreferenceStore.instance.getHotelLang().toLowerCase().equals(k))) {
                                                Map<String, String> m = mediaDoc.mediaFiles.get(k);
                                                for (Map.Entry<String, String> entry : m.entrySet()) {
                                                    try {
                                                        String key = entry.getKey();
                                                        String v = entry.getValue();
                                                        // Video and PDF keys go to the ordered large-file
                                                        // map. Other keys go to the media map with a leading
                                                        // '/', and a key containing tablet also gets a thumb
                                                        // alias with the same path; for example,
                                                        // a_tablet.jpg also registers a_thumb.jpg.
                                                        if (key.contains(".mp4") || key.contains(".pdf")) {
                                                            largeFileMap.put(key, "/" + v);
                                                        } else {
                                                            if (key.contains("tablet")) {
                                                                adMediaMap.put(key.replaceAll("tablet", "thumb"), "/" + v);
                                                            }
                                                            adMediaMap.put(key, "/" + v);
                                                            if (v.contains(did) ||
                                                                    (hotelPoiId != null && v.contains(hotelPoiId))) {
                                                                adMediaMap.put(key, "/" + v);
                                                            }
                                                        }
                                                    } catch (Exception e) {
                                                        FileLogger.logErrorWithThrowable(TAG, "Exception!", e);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    FileLogger.logErrorWithThrowable(TAG, "Exception!", e);
                                }
                            }
                        }
                    } while (cursor.moveToNext());
                }
                // The cursor is closed here, but the database handle stays open for reuse through
                // the cache.
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
            // The handle is cached by file name unless one is already there.
            if (!AppData.getInstance().getLiteDbs().containsKey(sqliteFileName)) {
                AppData.getInstance().getLiteDbs().put(sqliteFileName, db[0]);
            }
            return new JsonDoc(null, null, null, null, null, null, null, mapAreaDoc, null, null, null, null, adMediaMap, largeFileMap,
                    null, null, mediaMap, null, null, null, null, db[0], null, null, null, null, null, null);
        } catch (Exception e) {
            FileLogger.logErrorWithThrowable(TAG, "readLite error", e);
            // On failure, the handle is closed only if it is not the cached one, so other users of
            // the cache keep a working database.
            if (db[0] != null && AppData.getInstance().getLiteDbs().get(sqliteFile.getName()) != db[0]) {
                db[0].close();
            }
        }
        return null;
    }

    /**
     * Same as readLiteForCity for a hotel file, with three differences: a switch on objid, no
     * city_ condition on media, and destinationId used as given. The language bucket is chosen by
     * destinationLang in lower case.
     */
    private static JsonDoc readLiteForHotel(java.io.File sqliteFile, final String destinationId, final String destinationLang) {
        final SQLiteDatabase[] db = new SQLiteDatabase[]{null};
        try {
            Cursor cursor = null;
            String dbName = sqliteFile.getName();
            JsonDoc jsonDocCached = (JsonDoc) AppData.getInstance().getLiteJsonDocs().get(dbName);
            if (jsonDocCached != null) {
                return jsonDocCached;
            }
            Gson gson = new Gson();
            Map<String, String> adsMediaMap = new HashMap<>();
            Map<String, String> largeFileMap = new LinkedHashMap<>();
            db[0] = AppData.getInstance().getLiteDbs().get(dbName);
            if (db[0] == null || !db[0].isOpen()) {
                db[0] = SQLiteDatabase.openDatabase(sqliteFile.getPath(), null, SQLiteDatabase.OPEN_READONLY);
            }
            // Same descending order as the city reader, so poi precedes media_v2.
            String query = "select * from document where objid like '%media%' or objid = 'poi' or objid like '%mapinfo%' order by objid DESC";

            cursor = db[0].rawQuery(query, null);
            String hotelPoiId = null;
            MapAreaDocWrapper mapAreaDoc = null;
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        String objId = cursor.getString(0);
                        String jsonDocument = cursor.getString(3);
                        if (objId != null && jsonDocument != null) {
                            switch (objId) {
                                case MAPINFO: {
                                    MapPropertyDoc mapPropertyDoc = gson.fromJson(jsonDocument, MapPropertyDoc.class);
                                    mapAreaDoc = new MapAreaDocWrapper(mapPropertyDoc);
                                    break;
                                }
                                case POI:
                                    PoiDoc poiDoc = gson.fromJson(jsonDocument, PoiDoc.class);
                                    hotelPoiId = poiDoc.hotelPoiId;
                                    break;
                                case MEDIA_V2: {
                                    try {
                                        MediaDoc mediaDoc = gson.fromJson(jsonDocument, MediaDoc.class);
                                        if (mediaDoc.mediaFiles != null) {
                                            for (String k : mediaDoc.mediaFiles.keySet()) {
                                                // Matches the all bucket or the bucket whose key
                                                // equals the lower-cased language.
                                                if (k.equals("all") || destinationLang.toLowerCase().equals(k)) {
                                                    Map<String, String> m = mediaDoc.mediaFiles.get(k);
                                                    for (Map.Entry<String, String> entry : m.entrySet()) {
                                                        try {
                                                            String key = entry.getKey();
                                                            String v = entry.getValue();
                                                            if (key.contains(".mp4") || key.contains(".pdf")) {
                                                                largeFileMap.put(key, "/" + v);
                                                            } else {
                                                                if (key.contains("tablet")) {
                                                                    adsMediaMap.put(key.replaceAll("tablet", "thumb"), "/" + v);
                                                                }
                                                                adsMediaMap.put(key, "/" + v);
                                                                if (v.contains(destinationId) ||
                                                                        (hotelPoiId != null && v.contains(hotelPoiId))) {
                                                                    adsMediaMap.put(key, "/" + v);
                                                                }
                                                            }
                                                        } catch (Exception e) {
                                                            FileLogger.logErrorWithThrowable(TAG, "Exception!", e);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                        FileLogger.logErrorWithThrowable(TAG, "Exception!", e);
                                    }
                                    break;
                                }
                            }
                        }
                    } while (cursor.moveToNext());
                }
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
            if (!AppData.getInstance().getLiteDbs().containsKey(dbName)) {
                AppData.getInstance().getLiteDbs().put(dbName, db[0]);
            }
            return new JsonDoc(null, null, null, null, null, null, null, mapAreaDoc, null, null, null, null, adsMediaMap, largeFileMap,
                    null, null, null, null, null, null, null, db[0], null, null, null, null, null, null);
        } catch (Exception e) {
            FileLogger.logErrorWithThrowable(TAG, "readLite error", e);
            if (db[0] != null && AppData.getInstance().getLiteDbs().get(sqliteFile.getName()) != db[0]) {
                db[0].close();
            }
        }
        return null;
    }

    /**
     * Full reader for the current city and hotel. It parses every document the query returns into
     * the fields of a JsonDoc, opens or reuses the database handle, and caches both handle and doc
     * by file name. A cached doc is returned at once. Unlike the reduced readers, it rethrows
     * failures, which getJsonDoc relies on to delete an unreadable file.
     */
    public static JsonDoc readLite(java.io.File sqliteFile) {
        String dbName = null;
        final SQLiteDatabase[] db = new SQLiteDatabase[]{null};
        try {
            Cursor cursor = null;
            dbName = sqliteFile.getName();

            JsonDoc jsonDocCached = (JsonDoc) AppData.getInstance().getLiteJsonDocs().get(dbName);
            if (jsonDocCached != null) {
                return jsonDocCached;
            }
            boolean iAmCity = dbName.startsWith("city_");
            boolean iAmHotel = dbName.startsWith("hotel_");
            // Lower-cased city language, used to pick the city's language bucket among the media
            // files.
            String destLang = PreferenceStore.instance.getCityLang().toLowerCase();
            Gson gson = new Gson();
            Map<String, String> mediaAttributes = new HashMap<>();
            Map<String, String> mediaAttributesV2 = new HashMap<>();
            Map<String, Poi> poiDocMap = new HashMap<>();
            Map<String, Poi> poiDocMapV2 = new HashMap<>();
            Map<String, Node> nodeDocMap = new HashMap<>();
            Map<String, Route> routeMap = new HashMap<>();
            Map<String, String> attachNameToDocIdMap = new HashMap<>();
            Map<String, String> poiImages = new HashMap<>();
            Map<String, String> largeFileMap = new LinkedHashMap<>();
            Map<String, String> mediaMap = new HashMap<>();
            Map<String, AdsBannerContentDocWrapper> adsBannerContentDocMap = new HashMap<>();
            db[0] = AppData.getInstance().getLiteDbs().get(dbName);
            if (db[0] == null || !db[0].isOpen()) {
                db[0] = SQLiteDatabase.openDatabase(sqliteFile.getPath(), null, SQLiteDatabase.OPEN_READONLY);
            }
            // AND binds tighter than OR, so a row qualifies when its objid matches none of
            // simpleroute-, bannerContent, node- or poi-, or when it is exactly the node of the
            // current city id. Ascending order puts media_v2 before poi, so poiImages is filled
            // before the poi image path is resolved.
            String queryforCities = "select * from document where objid not like 'simpleroute-%' and objid not like 'bannerContent%' and objid not like '%node-%' and objid not like 'poi-%' or objid = 'node-"
                    + PreferenceStore.instance.getCityId() + "' order by objid ASC";
            cursor = db[0].rawQuery(queryforCities, null);
            String hotelPoiId = null;
            String hotelPoiIdV2 = null;
            DestinationInfoDoc destinationInfoDoc = null;
            HotelInfoDoc hotelInfoDoc = null;
            HotelInfoDoc hotelInfoDoc2 = null;
            HotelInfoDoc hotelInfoDoc3 = null;
            MapAreaDocWrapper mapAreaDoc = null;
            NodeIndexDoc nodeIndexDoc = null;
            AdsSettings adsSettings = null;
            String parentSpecialNodeId = null;
            String poiImage = "";
            String poiImageV2 = "";
            PoiTagIndexDoc poiTagIndexDoc = null;
            AdsNodeTagIndexDoc adsNodeTagIndexDoc = null;
            DbMetaDoc dbMetaDoc = null;
            MapClusterListDoc mapClusterListDoc = null;
            Meteo meteo = null;
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        String objId = cursor.getString(0);
                        String jsonDocument = cursor.getString(3);
                        if (objId != null && jsonDocument != null) {
                            // dbMetaDoc, adsSettings, filterAdsNodeCache, filterPoiCache, info and
                            // nodeIndex are matched by prefix; crowdInfo, meteo, mapinfo, poi,
                            // poi_2, media_v2 and the city node are matched by exact name.
                            if (objId.startsWith(DB_META_DOC)) {
                                dbMetaDoc = gson.fromJson(jsonDocument, DbMetaDoc.class);
                            } else if (objId.equals(CROWD_INFO)) {
                                mapClusterListDoc = gson.fromJson(jsonDocument, MapClusterListDoc.class);
                            } else if (objId.equals(METEO)) {
                                meteo = gson.fromJson(jsonDocument, Meteo.class);
                            } else if (objId.startsWith(ADS_SETTINGS)) {
                                adsSettings = gson.fromJson(jsonDocument, AdsSettings.class);
                            } else if (objId.startsWith(FILTER_ADS_NODE_CACHE)) {
                                adsNodeTagIndexDoc = gson.fromJson(jsonDocument, AdsNodeTagIndexDoc.class);
                            } else if (objId.equals("node-" + PreferenceStore.instance.getCityId())) {
                                NodeDoc nodeDoc = gson.fromJson(jsonDocument, NodeDoc.class);
                                NodeDocWrapper nodeDocWrapper = new NodeDocWrapper(nodeDoc);
                                nodeDocWrapper.setId(PreferenceStore.instance.getCityId());
                                nodeDocMap.put(nodeDocWrapper.getId(), nodeDocWrapper);
                            } else if (objId.startsWith(FILTER_POI_CACHE)) {
                                poiTagIndexDoc = gson.fromJson(jsonDocument, PoiTagIndexDoc.class);
                            } else if (objId.startsWith(INFO)) {
                                // An info document becomes the destination info for a city_ file,
                                // or one of the hotel info docs for a hotel_ file. Other file
                                // names ignore it.
                                if (iAmCity) {
                                    destinationInfoDoc = gson.fromJson(jsonDocument, DestinationInfoDoc.class);
                                    parentSpecialNodeId = destinationInfoDoc.parentSpecialNodeId;
                                } else if (iAmHotel) {
                                    // An objid containing _2 is the second hotel info doc; any
                                    // other info document is the main one.
                                    if (!objId.contains("_2")) {
                                        hotelInfoDoc = gson.fromJson(jsonDocument, HotelInfoDoc.class);
                                        // When the hotel sets a second condition, the same JSON is
                                        // parsed again as hotelInfoDoc3 and the condition is
                                        // stored under the hotel id. The hotel is also given
                                        // state_0 in partnersInAlterMode if it has no state yet.
                                        // These preference read-modify-writes run under
                                        // FirebaseService.lock.
                                        if (hotelInfoDoc.showSecondCondition != null) {
                                            hotelInfoDoc3 = gson.fromJson(jsonDocument, HotelInfoDoc.class);
                                            synchronized (FirebaseService.lock) {
                                                Map<String, String> secondsConditionsMap = PreferenceStore.instance.getStringMap("secondsConditionsMap");
                                                secondsConditionsMap.put(PreferenceStore.instance.getHotelId(), hotelInfoDoc.showSecondCondition);
                                                PreferenceStore.instance.saveStringMap(secondsConditionsMap, "secondsConditionsMap");

                                                Map<String, String> partnersInAlterModeMap = PreferenceStore.instance.getStringMap("partnersInAlterMode");
                                                String stateInfo = partnersInAlterModeMap.get(PreferenceStore.instance.getHotelId());
                                                if (stateInfo == null) {
                                                    partnersInAlterModeMap.put(PreferenceStore.instance.getHotelId(), "state_0");
                                                    PreferenceStore.instance.saveStringMap(partnersInAlterModeMap, "partnersInAlterMode");
                                                }
                                            }
                                        } else {
                                            // Without a second condition, any stored one for this
                                            // hotel is removed.
                                            Map<String, String> secondsConditionsMap = PreferenceStore.instance.getStringMap("secondsConditionsMap");
                                            secondsConditionsMap.remove(PreferenceStore.instance.getHotelId());
                                            PreferenceStore.instance.saveStringMap(secondsConditionsMap, "secondsConditionsMap");
                                        }
                                    } else {
                                        hotelInfoDoc2 = gson.fromJson(jsonDocument, HotelInfoDoc.class);
                                    }
                                }
                            } else if (objId.equals(MAPINFO)) {
                                MapPropertyDoc mapPropertyDoc = gson.fromJson(jsonDocument, MapPropertyDoc.class);
                                mapAreaDoc = new MapAreaDocWrapper(mapPropertyDoc);
                            } else if (objId.startsWith(NODE_INDEX)) {
                                nodeIndexDoc = gson.fromJson(jsonDocument, NodeIndexDoc.class);
                            } else if (objId.equals(POI) || objId.equals(POI + "_2")) {
                                if (objId.equals(POI)) {
                                    PoiDoc poiDoc = gson.fromJson(jsonDocument, PoiDoc.class);
                                    PoiDocWrapper poiDocWrapper = new PoiDocWrapper(poiDoc, "poi");
                                    poiDocWrapper.setId("poi");

                                    // mainImages must hold at least one entry; otherwise the
                                    // exception ends the whole read and is rethrown.
                                    String poiUrl = poiDoc.mainImages[0].toString();

                                    // The image name is switched to its tablet form: a_thumb.jpg
                                    // or a_mobile.jpg becomes a_tablet.jpg. If poiImages has that
                                    // name, its stored value is prefixed to the name; otherwise
                                    // the path is built as poi/1/, the hotelPoiId, a '/', and the
                                    // name.
                                    String tempPoiUrl = poiUrl.replace("thumb", "tablet").replace("mobile", "tablet");
                                    String imgPrefix = "";
                                    if (poiImages.containsKey(tempPoiUrl)) {
                                        imgPrefix = poiImages.get(tempPoiUrl);
                                        imgPrefix = imgPrefix + tempPoiUrl;
                                    } else {
                                        imgPrefix = "poi/1/" + poiDoc.hotelPoiId + "/" + tempPoiUrl;
                                    }
                                    poiImage = imgPrefix;
                                    poiDocMap.put(poiDocWrapper.getId(), poiDocWrapper);
                                    hotelPoiId = poiDoc.hotelPoiId;
                                } else {
                                    // poi_2 is handled like poi but fills the V2 fields. The V2
                                    // map is replaced by a fresh map holding only this entry.
                                    PoiDoc poiDoc = gson.fromJson(jsonDocument, PoiDoc.class);
                                    PoiDocWrapper poiDocWrapper = new PoiDocWrapper(poiDoc, "poi");
                                    poiDocWrapper.setId("poi");

                                    String poiUrl = poiDoc.mainImages[0].toString();

                                    String tempPoiUrl = poiUrl.replace("thumb", "tablet").replace("mobile", "tablet");
                                    String imgPrefix = "";
                                    if (poiImages.containsKey(tempPoiUrl)) {
                                        imgPrefix = poiImages.get(tempPoiUrl);
                                        imgPrefix = imgPrefix + tempPoiUrl;
                                    } else {
                                        imgPrefix = "poi/1/" + poiDoc.hotelPoiId + "/" + tempPoiUrl;
                                    }
                                    poiImageV2 = imgPrefix;
                                    poiDocMapV2 = new HashMap<>();
                                    poiDocMapV2.put(poiDocWrapper.getId(), poiDocWrapper);
                                    hotelPoiIdV2 = poiDoc.hotelPoiId;
                                }

                            } else if (objId.equals(MEDIA_V2) && (iAmCity || iAmHotel)) {
                                try {
                                    MediaDoc mediaDoc = gson.fromJson(jsonDocument, MediaDoc.class);
                                    // The attribute maps are replaced only when the document
                                    // carries them, so they stay non-null.
                                    if (mediaDoc.mediaAttributes != null) {
                                        mediaAttributes = mediaDoc.mediaAttributes;
                                    }
                                    if (mediaDoc.mediaAttributesV2 != null) {
                                        mediaAttributesV2 = mediaDoc.mediaAttributesV2;
                                    }
                                    if (mediaDoc.mediaFiles != null) {
                                        String hotelLang = PreferenceStore.instance.getHotelLang().toLowerCase();
                                        // Starts from the all bucket and adds the city-language
                                        // bucket for a city_ file or the hotel-language bucket for
                                        // a hotel_ file; language entries override all entries
                                        // with the same key. If neither bucket exists, m stays
                                        // null, the loop throws, and the catch below logs it with
                                        // no media added.
                                        Map<String, String> m = mediaDoc.mediaFiles.get("all");
                                        if (iAmCity && (mediaDoc.mediaFiles.get(destLang) != null)) {
                                            if (m != null) {
                                                m.putAll(mediaDoc.mediaFiles.get(destLang));
                                            } else {
                                                m = mediaDoc.mediaFiles.get(destLang);
                                            }
                                        } else if (iAmHotel && (mediaDoc.mediaFiles.get(hotelLang) != null)) {
                                            if (m != null) {
                                                m.putAll(mediaDoc.mediaFiles.get(hotelLang));
                                            } else {
                                                m = mediaDoc.mediaFiles.get(hotelLang);
                                            }
                                        }
                                        // Every entry goes through handleEntry with
                                        // largeFilesImages false, which fills poiImages and
                                        // largeFileMap and leaves mediaMap as it is.
                                        for (Map.Entry<String, String> entry : m.entrySet()) {
                                            handleEntry(entry, false, mediaMap, largeFileMap, poiImages, hotelPoiId, hotelPoiIdV2);
                                        }
                                    }
                                } catch (Exception e) {
                                    FileLogger.logErrorWithThrowable(TAG, "Exception!!!", e);
                                }
                            }
                        }
                    } while (cursor.moveToNext());
                }
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
            // The handle is cached before the doc is built. If building fails afterwards, the
            // catch does not close it, because it is the cached handle.
            if (!AppData.getInstance().getLiteDbs().containsKey(dbName)) {
                AppData.getInstance().getLiteDbs().put(dbName, db[0]);
            }
            // dbMetaDoc must have been read. A database without a dbMetaDoc row throws here, and
            // the rethrow makes getJsonDoc treat the file as unreadable.
            JsonDoc jsonDoc = new JsonDoc(dbMetaDoc.jsonDbTimestamp, poiDocMap, nodeDocMap, routeMap, poiTagIndexDoc, destinationInfoDoc, hotelInfoDoc, mapAreaDoc, nodeIndexDoc, attachNameToDocIdMap, parentSpecialNodeId, poiImage, poiImages, largeFileMap, adsBannerContentDocMap, adsSettings, mediaMap, adsNodeTagIndexDoc, meteo, mapClusterListDoc, mediaAttributes, db[0], sqliteFile.getPath(), poiDocMapV2, hotelInfoDoc2, poiImageV2, hotelInfoDoc3, mediaAttributesV2);
            // Caches the doc by file name unless one is already there, so later reads of the same
            // file return it.
            if (!AppData.getInstance().getLiteJsonDocs().containsKey(dbName)) {
                AppData.getInstance().getLiteJsonDocs().put(dbName, jsonDoc);
            }
            return jsonDoc;
        } catch (Exception e) {
            FileLogger.logErrorWithThrowable(TAG, "Exception!!!", e);
            if (db[0] != null && AppData.getInstance().getLiteDbs().get(dbName) != db[0]) {
                try {
                    db[0].close();
                } catch (Exception e2) {
                    FileLogger.logErrorWithThrowable(TAG, "Exception!!!", e2);
                }
            }
            // Rethrown, unlike in the reduced readers, so callers can delete the bad file.
            throw e;
        }
    }

    /**
     * Finds the newest local version of a database. Each .sqlite file in the storage path whose
     * name contains dbName is parsed for the number between its last '_' and the 7-character
     * .sqlite suffix; for example, city_42_en_120.sqlite gives 120. Names without a number there
     * are logged and skipped. Returns {dbName_max, max}, or {dbName, "0"} when none was found or
     * the listing failed.
     */
    public static String[] getTrueDbName(final String dbName, final String dbNameToIgnore) {
        long maxTypeTs = 0, currentTypeTs = 0;
        try {
            java.io.File file = new java.io.File(AppState.getStoragePath());
            java.io.File[] files = file.listFiles();
            if (files != null) {
                int fileSize = files.length;
                for (int i = 0; i < fileSize; i++) {
                    String fileName = files[i].getName();
                    if (fileName.endsWith(".sqlite") && fileName.contains(dbName)) {
                        String[] tsSplit = fileName.split("_");
                        try {
                            currentTypeTs = Long.parseLong(tsSplit[tsSplit.length - 1].substring(0, tsSplit[tsSplit.length - 1].length() - 7));
                            // With dbNameToIgnore set, a timestamp is passed over when its digits
                            // occur anywhere in that string.
                            if (dbNameToIgnore == null) {
                                if (currentTypeTs > maxTypeTs) {
                                    maxTypeTs = currentTypeTs;
                                }
                            } else {
                                if (currentTypeTs > maxTypeTs && !dbNameToIgnore.contains(currentTypeTs + "")) {
                                    maxTypeTs = currentTypeTs;
                                }
                            }
                        } catch (Exception e2) {
                            FileLogger.logErrorWithThrowable(TAG, "Exception!!!", e2);
                        }
                    }

                }
                if (maxTypeTs > 0) {
                    return new String[]{dbName + "_" + maxTypeTs, maxTypeTs + ""};
                }
            }
        } catch (Exception e) {
        }
        return new String[]{dbName, maxTypeTs + ""};
    }

    /**
     * Lists the local versions of a database as name_timestamp, newest first. It uses the same
     * name match and parsing as getTrueDbName and skips timestamps found in dbNameToIgnore.
     * Returns an empty list when there is none, and null only on an unexpected exception.
     */
    private static List<String> getTrueDbNamesOnDisk(final String dbName, final String dbNameToIgnore) {
        List<Long> tsToOrder = new ArrayList<>();
        List<String> dbNamesOnDisk = new ArrayList<>();
        try {
            java.io.File file = new java.io.File(AppState.getStoragePath());
            java.io.File[] files = file.listFiles();
            if (files != null) {
                int fileSize = files.length;
                for (int i = 0; i < fileSize; i++) {
                    String fileName = files[i].getName();
                    if (fileName.endsWith(".sqlite") && fileName.contains(dbName)) {
                        String[] tsSplit = fileName.split("_");
                        try {
                            long currentTypeTs = Long.parseLong(tsSplit[tsSplit.length - 1].substring(0, tsSplit[tsSplit.length - 1].length() - 7));
                            if (dbNameToIgnore == null) {
                                tsToOrder.add(currentTypeTs);
                            } else {
                                if (!dbNameToIgnore.contains(currentTypeTs + "")) {
                                    tsToOrder.add(currentTypeTs);
                                }
                            }
                        } catch (Exception e2) {
                            FileLogger.logErrorWithThrowable(TAG, "Exception!!!", e2);
                        }
                    }

                }
                Collections.sort(tsToOrder, Collections.reverseOrder());
                for (Long ts : tsToOrder) {
                    dbNamesOnDisk.add(dbName + "_" + ts);
                }
            }
            return dbNamesOnDisk;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Builds the download descriptors for a database's media. With language media, files in this
     * name's other-language folders are first moved here, and those folders are then stopped;
     * shared files are reused, and downloads still running into the old folders halt. The result
     * holds one descriptor for the shared type_id folder, plus one for the language folder when
     * language media exist. An entry is null when its folder already has everything.
     */
    public static DownloadDescriptor[] prepareMediaDb(String domainName, String path, String dbName, Map<String, String> mediaDocUrlName, Map<String, String> langMediaDocUrlName) {
        if (langMediaDocUrlName != null) {
            moveFromOtherLanguage(path, dbName);
            deleteOtherLanguage(path, dbName, false);
        }
        return prepareDownloadMedia(path, dbName, mediaDocUrlName, langMediaDocUrlName, domainName);
    }

    /**
     * Moves the top-level entries of each other-language folder of the same type and id into this
     * name's folder, creating that folder when needed. An entry that renameTo cannot move stays
     * behind and is removed by the deleteOtherLanguage call that follows in prepareMediaDb.
     */
    private static void moveFromOtherLanguage(String path, String hotelDbName) {
        synchronized (JsonRequestHelper.class) {
            String[] dbNameArray = hotelDbName.split("_");
            final String hotelTypeAndId = dbNameArray[0] + "_" + dbNameArray[1];
            java.io.File root = new java.io.File(path);
            if (root.exists()) {
                java.io.File[] folders = root.listFiles(new java.io.FileFilter() {
                    public boolean accept(java.io.File pathname) {
                        return pathname.isDirectory() && !pathname.getName().equals(hotelDbName) && pathname.getName().startsWith(hotelTypeAndId) && !pathname.getName().equals(hotelTypeAndId);
                    }
                });
                if (folders != null && folders.length > 0) {
                    java.io.File dstFolder = new java.io.File(path + "/" + hotelDbName);
                    if (!dstFolder.exists()) {
                        dstFolder.mkdirs();
                    }
                    for (int idx = 0; idx < folders.length; idx++) {
                        java.io.File[] files = folders[idx].listFiles();
                        if (files != null && files.length > 0) {
                            for (int i = 0; i < files.length; i++) {
                                files[i].renameTo(new java.io.File(dstFolder.getAbsolutePath() + "/" + files[i].getName()));
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Fetches the server's current timestamp for a database. After a TLS handshake failure it
     * retries once with the certificate flag cleared; other errors are logged and rethrown.
     */
    public static String getJsonDbTimestamp(final String dbName, int connectionTimeOutInSeconds) throws IOException {
        try {
            return getJsonDbTimestamp(dbName, true, connectionTimeOutInSeconds);
        } catch (SSLHandshakeException e) {
            try {
                return getJsonDbTimestamp(dbName, false, connectionTimeOutInSeconds);
            } catch (Exception e1) {
                FileLogger.logErrorWithThrowable(TAG, "Exception!!!", e1);
                throw e1;
            }
        } catch (Exception e) {
            FileLogger.logErrorWithThrowable(TAG, "Exception!!!", e);
            throw e;
        }
    }

    /**
     * Requests name_timestamp.json from the same server path as the database, for example
     * .../city/1/42/city_42_en_timestamp.json, and returns the jsonDbTimestamp of the parsed
     * DbMetaDoc. Timeouts are set only for a positive value; 0 keeps the connection's defaults.
     * The stream and connection are released in every case.
     */
    private static String getJsonDbTimestamp(final String dbName, boolean checkIsValidCertificate, int connectionTimeOutInSeconds) throws IOException {
        HttpURLConnection urlConnection = null;
        InputStream in = null;
        try {
            String[] typeAndDB = dbName.split("_");
            String type = typeAndDB[0];
            String skyDb = typeAndDB[1];
            URL url = new URL("https://guide-content.example/pub/" + type + "/1/" + skyDb + "/" + dbName + "_timestamp.json");
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            urlConnection.setRequestProperty("Accept-Encoding", "gzip, deflate");
            urlConnection.setDoInput(true);
            if (connectionTimeOutInSeconds > 0) {
                urlConnection.setConnectTimeout(connectionTimeOutInSeconds * 1000);
                urlConnection.setReadTimeout(connectionTimeOutInSeconds * 1000);
            }
            in = urlConnection.getInputStream();
            DbMetaDoc metaDoc = new Gson().fromJson(new InputStreamReader(in), DbMetaDoc.class);
            return metaDoc.jsonDbTimestamp;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e2) {
                    FileLogger.logErrorWithThrowable(TAG, "Exception!!! On close stream", e2);
                }
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Creates the folder if needed and returns a descriptor of the files still missing, with
     * domainName plus /pub as base URL. Returns null when nothing is missing.
     */
    private static DownloadDescriptor prepareDownloadMedia(java.io.File folder, Map<String, String> mediaFilesMap, String domainName) {
        if (!folder.exists()) {
            folder.mkdirs();
        }
        Map<String, String> mediaFiles = getMediaURLs4Downloaded(mediaFilesMap, folder);
        if (!mediaFiles.isEmpty()) {
            return new DownloadDescriptor(domainName + "/pub", mediaFiles, folder);
        }
        return null;
    }

    private static DownloadDescriptor[] prepareDownloadMedia(String path, String hotelDbName, Map<String, String> mediaUrlsMap, Map<String, String> langMediaUrlsMap, String domainName) {
        // One slot without language media, two with them. Slot 0 is the shared folder named by the
        // first two parts of the name, for example hotel_7 for hotel_7_en, and slot 1 is the
        // language folder hotel_7_en.
        DownloadDescriptor[] downloadDescriptors = new DownloadDescriptor[langMediaUrlsMap == null ? 1 : 2];
        java.io.File root = new java.io.File(path);
        if (!root.exists()) {
            root.mkdirs();
        }
        String[] dbNameArray = hotelDbName.split("_");
        downloadDescriptors[0] = prepareDownloadMedia(new java.io.File(root.getAbsolutePath() + "/" + dbNameArray[0] + "_" + dbNameArray[1]), mediaUrlsMap, domainName);
        if (langMediaUrlsMap != null) {
            downloadDescriptors[1] = prepareDownloadMedia(new java.io.File(root.getAbsolutePath() + "/" + hotelDbName), langMediaUrlsMap, domainName);
        }
        return downloadDescriptors;
    }

    /**
     * Returns the media files of the map that are not yet in the folder; files in the folder that are not in the map are deleted.
     */
    private static Map<String, String> getMediaURLs4Downloaded(Map<String, String> mediaFilesMap, java.io.File folder) {
        // A null map means nothing to fetch, and the folder is left alone.
        if (mediaFilesMap == null) {
            return Collections.emptyMap();
        }
        // A missing folder with a non-empty map needs everything. With an empty map it falls
        // through: the listing is null and an empty result comes back.
        if (!folder.exists()) {
            if (!mediaFilesMap.isEmpty()) {
                return new LinkedHashMap<String, String>(mediaFilesMap);
            }
        }
        java.io.File[] files = folder.listFiles();
        int length = files == null ? 0 : files.length;
        Set<String> files2 = new HashSet<String>();
        if (length > 0) {
            for (java.io.File file : files) {
                String fileName = file.getName();
                // Files not named in the map are deleted, which also clears partial files ending
                // in '_'. Named files are kept and dropped from the result, whose order follows
                // the map.
                if (!mediaFilesMap.containsKey(fileName)) {
                    if (!file.delete()) {
                        file.deleteOnExit();
                    }
                } else {
                    files2.add(fileName);
                }
            }
        }
        Map<String, String> result = new LinkedHashMap<String, String>(mediaFilesMap);
        for (String fileName : files2) {
            result.remove(fileName);
        }
        return result;
    }

    /**
     * Fetches one media file into the folder unless it is interrupted, already there, already
     * started, or stopped. A '_' file counts as started, including the empty one left by a failed
     * request, so later calls do not fetch such a file again. When the first URL fails, a second
     * one is tried.
     */
    private static void downloadFile(String parent, String domainName, String fileName, String remoteFolderUrl, java.io.File folder) {
        String download = folder.getAbsolutePath() + "/" + fileName;
        // Skips the file when a key of isInterruptLoading that is flagged true occurs anywhere in
        // the target path.
        for (String destination : AppData.getInstance().isInterruptLoading.keySet()) {
            if (download.contains(destination) && Boolean.TRUE.equals(AppData.getInstance().isInterruptLoading.get(destination))) {
                return;
            }
        }
        if (new java.io.File(download).exists()) {
            return;
        } else if (new java.io.File(download + "_").exists()) {
            return;
        } else if (new java.io.File(folder.getAbsolutePath() + "/" + "stop.txt").exists()) {
            return;
        }
        remoteFolderUrl = remoteFolderUrl + fileName;
        if (downloadFile(parent, domainName, remoteFolderUrl, folder)) {
            return;
        } else {
            // Retry with the file's parent folder replaced by "temp".
            int pos = remoteFolderUrl.lastIndexOf('/');
            // For example, /poi/1/9/a.jpg becomes /poi/1/temp/a.jpg.
            String areaPart = remoteFolderUrl.substring(0, pos);
            int areaPos = areaPart.lastIndexOf('/');
            areaPart = remoteFolderUrl.substring(0, areaPos + 1) + "temp" + remoteFolderUrl.substring(pos);
            downloadFile(parent, domainName, areaPart, folder);
        }
    }

    /**
     * Performs one HTTP fetch into folder/name_ and returns true when the body was saved, or read
     * and then discarded because stop.txt appeared. Returns false on interruption, a non-200
     * response, an unknown host or an I/O error. On success the trailing '_' is dropped by
     * renaming, which marks the file complete for the percentage count and the skip checks.
     */
    private static boolean downloadFile(String parent, String domainName, String fileUrl, java.io.File folder) {
        String destination = null;
        try {
            destination = fileUrl.substring(fileUrl.lastIndexOf("/") + 1);
            String newfile = folder.getAbsolutePath() + "/" + destination + "_";
            for (String download : AppData.getInstance().isInterruptLoading.keySet()) {
                if (newfile.contains(download) && Boolean.TRUE.equals(AppData.getInstance().isInterruptLoading.get(download))) {
                    return false;
                }
            }
            boolean result = false;
            HttpURLConnection urlConnection = null;
            URL url = null;

            try {
                url = new URL(domainName + fileUrl);
                urlConnection = (HttpURLConnection) url.openConnection();
                int httpResponseCode = urlConnection.getResponseCode();
                java.io.File file = new java.io.File(newfile);
                // The '_' file is created before the response code is checked, so a failed request
                // leaves an empty partial file behind. checkDownloadPercentage counts such files
                // as stuck.
                file.createNewFile();
                if (httpResponseCode != 200) {
                    // A non-200 response reports the full URL to AppData and posts it as a
                    // FileNotFound key-value pair.
                    String fileUrlFull = domainName + fileUrl;
                    AppData.reportUrlNotFoundOnServer(fileUrlFull);
                    HashMap<String, String> nameValueMap = new HashMap<>();
                    nameValueMap.put("FileNotFound", fileUrlFull);
                    AGActionBarActivity.postKeyValuesAsJson(nameValueMap);
                    result = false;
                } else {
                    try (InputStream in = urlConnection.getInputStream();
                         FileOutputStream out = new FileOutputStream(file)) {
                        // Copies in chunks of up to 100000 bytes; both streams are closed by the
                        // try-with-resources.
                        byte[] buffer = new byte[100000];
                        int n = 0;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                        }
                    }
                    // If the folder was stopped during the copy, the data is discarded but true is
                    // returned, so the temp-folder retry is not attempted.
                    if (new java.io.File(folder.getAbsolutePath() + "/" + "stop.txt").exists()) {
                        result = true;
                        if (!file.delete()) {
                            file.deleteOnExit();
                        }
                    } else {
                        result = true;
                        try {
                            // Renaming name_ to name marks the download complete. A failing
                            // renameTo returns false without throwing and leaves the '_' name.
                            // Thrown exceptions and errors are logged and rethrown, and an
                            // IOException among them ends in the outer catch.
                            file = new java.io.File(newfile);
                            file.renameTo(new java.io.File(newfile.substring(0, newfile.length() - 1)));
                        } catch (Exception e) {
                            FileLogger.logErrorWithThrowable(TAG, "renameTo(" + newfile + ") failed with exception", e);
                            throw e;
                        } catch (Error e) {
                            FileLogger.logErrorWithThrowable(TAG, "renameTo(" + newfile + ") failed with error", e);
                            throw e;
                        }
                    }
                }
            } catch (UnknownHostException uhEx) {
                // An unknown host returns false without logging.
                return false;
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            return result;
        } catch (IOException e) {
            FileLogger.logErrorWithThrowable(TAG, parent + " --> Exception!!! CANNOT DONLOAD FILE " + fileUrl, e);
        }
        return false;
    }

    /**
     * Returns a download progress from 0 to 100 for a hotel's media. It counts finished files,
     * those whose names do not end in '_', in the hotel's shared and language folders, the city
     * folder and, if given, the old hotel's folders. The count is set against the total size of
     * the five media maps. With an old hotel name, the result is blended with percentOfFakeCity.
     * Otherwise the value is capped below 100 until complete, and a stall detector forces 100 when
     * the same empty unfinished files persist over several checks.
     */
    @SuppressLint("SuspiciousIndentation")
    public static int checkDownloadPercentage(String path, String hotelDbName, Map<String, String> mediaDocUrlName, Map<String, String> langMediaDocUrlName, String hotelDbNameOld, Map<String, String> hotelMediaDocUrlName,
                                              Map<String, String> hotelLangMediaDocUrlName, String cityDbName, Map<String, String> cityMediaDocUrlName) {
        int totalNumb = 0;
        int doneDownloading = 0;
        int realMedFilesSize = 0;
        if (mediaDocUrlName != null) {
            realMedFilesSize += mediaDocUrlName.size();
        }
        if (langMediaDocUrlName != null) {
            realMedFilesSize += langMediaDocUrlName.size();
        }
        if (hotelMediaDocUrlName != null) {
            realMedFilesSize += hotelMediaDocUrlName.size();
        }
        if (hotelLangMediaDocUrlName != null) {
            realMedFilesSize += hotelLangMediaDocUrlName.size();
        }
        if (cityMediaDocUrlName != null) {
            realMedFilesSize += cityMediaDocUrlName.size();
        }
        java.io.File root = new java.io.File(path);
        if (root.exists()) {
            if (hotelDbName != null) {
                // The shared folder is the name without its last '_' part, for example hotel_7 for
                // hotel_7_en.
                java.io.File destFolder = new java.io.File(root.getAbsolutePath() + "/" + hotelDbName.substring(0, hotelDbName.lastIndexOf('_')));
                if (destFolder.exists() && destFolder.list(fnf) != null) {
                    doneDownloading = destFolder.list(fnf).length;
                }
                destFolder = new java.io.File(root.getAbsolutePath() + "/" + hotelDbName);
                if (destFolder.exists()) {
                    if (destFolder.list(fnf) != null) {
                        doneDownloading += destFolder.list(fnf).length;
                    }
                }
            }
            if (cityDbName != null) {
                java.io.File destFolder = new java.io.File(root.getAbsolutePath() + "/" + cityDbName);
                if (destFolder.exists()) {
                    if (destFolder.list(fnf) != null) {
                        doneDownloading += destFolder.list(fnf).length;
                    }
                }
            }
            if (hotelDbNameOld != null) {
                java.io.File destFolder = new java.io.File(root.getAbsolutePath() + "/" + hotelDbNameOld.substring(0, hotelDbNameOld.lastIndexOf('_')));
                if (destFolder.exists() && destFolder.list(fnf) != null) {
                    doneDownloading += destFolder.list(fnf).length;
                }
                destFolder = new java.io.File(root.getAbsolutePath() + "/" + hotelDbNameOld);
                if (destFolder.exists()) {
                    if (destFolder.list(fnf) != null) {
                        doneDownloading += destFolder.list(fnf).length;
                    }
                }
            }
        }
        totalNumb = realMedFilesSize;
        if (hotelDbNameOld != null) {
            // Old-hotel case, complete. With a stored percent p, (p + 100) / 2 is returned while
            // it stays below 95; for example, p = 60 gives 80. Once it reaches 95, the stored
            // value is cleared and 100 is returned.
            if (doneDownloading == totalNumb) {
                synchronized (JsonRequestHelper.class) {
                    if (percentOfFakeCity > 0) {
                        int value = (percentOfFakeCity + 100) / 2;
                        if (value < 95) {
                            return value;
                        } else {
                            percentOfFakeCity = 0;
                            return 100;
                        }
                    }
                }
                return 100;
            }
            // Old-hotel case, incomplete: the truncated percent is averaged with a non-zero stored
            // value. Above 97, it becomes 100 when the stored value is 0 or 100, which also clears
            // it; otherwise it is returned as is. For example, 49 of 50 files gives 98, and with
            // nothing stored the call returns 100.
            int percent = (int) ((((float) doneDownloading) / ((float) totalNumb)) * 100);
            synchronized (JsonRequestHelper.class) {
                if (percentOfFakeCity > 0) {
                    percent = (percent + percentOfFakeCity) / 2;
                }
                if (percent > 97) {
                    if (percentOfFakeCity == 100 || percentOfFakeCity == 0) {
                        percentOfFakeCity = 0;
                    } else {
                        return percent;
                    }
                } else {
                    return percent;
                }
            }
            return 100;
        }
        // Without an old hotel name, completion returns 100. For a name containing the hard-coded
        // id, it also stores 100, which a later call with an old hotel name then blends in.
        if (doneDownloading == totalNumb) {
            if (hotelDbName != null && hotelDbName.contains("6013cb190c0ab3a3829adfdc")) {
                synchronized (JsonRequestHelper.class) {
                    percentOfFakeCity = 100;
                }
            }
            return 100;
        }
        // For a name with the hard-coded id, the percent is stored and capped at 95. For other
        // names, the stored value is cleared and the cap is 99. Below the cap, the stall counters
        // are reset and the percent is returned.
        int percent = (int) ((((float) doneDownloading) / ((float) totalNumb)) * 100);
        int maxPercent;
        synchronized (JsonRequestHelper.class) {
            if (hotelDbName.contains("6013cb190c0ab3a3829adfdc")) {
                percentOfFakeCity = percent;
                maxPercent = 95;
            } else {
                percentOfFakeCity = 0;
                maxPercent = 99;
            }
        }
        if (percent < maxPercent) {
            auxCountMap.put(hotelDbName, 0);
            auxPrevsMap.put(hotelDbName, 0);
            return percent;
        }
        if (auxCountMap.get(hotelDbName) == null) {
            auxCountMap.put(hotelDbName, 0);
        }
        if (auxPrevsMap.get(hotelDbName) == null) {
            auxPrevsMap.put(hotelDbName, 0);
        }
        // At or above the cap, zero-length '_' files in the shared, language and city folders are
        // counted as not loaded. Once the stall counter already exceeds 5, their relative paths
        // are also listed for the report.
        List<String> notDownloaded = new ArrayList<>();
        int notLoadedCount = 0;
        java.io.File[] files = null;
        java.io.File destFolder = new java.io.File(root.getAbsolutePath() + "/" + hotelDbName.substring(0, hotelDbName.lastIndexOf('_')));
        if (destFolder.exists()) {
            files = destFolder.listFiles(fnfNotLoaded);
            for (File f : files) {
                if (f.length() == 0l) {
                    notLoadedCount++;
                    if (auxCountMap.get(hotelDbName) != null && auxCountMap.get(hotelDbName) > 5) {
                        notDownloaded.add(hotelDbName.substring(0, hotelDbName.lastIndexOf('_')) + "/" + f.getName());
                    }
                }
            }
        }
        destFolder = new java.io.File(root.getAbsolutePath() + "/" + hotelDbName);
        if (destFolder.exists()) {
            files = destFolder.listFiles(fnfNotLoaded);
            for (File f : files) {
                if (f.length() == 0l) {
                    notLoadedCount++;
                    if (auxCountMap.get(hotelDbName) != null && auxCountMap.get(hotelDbName) > 5) {
                        notDownloaded.add(hotelDbName + "/" + f.getName());
                    }
                }
            }
        }
        if (cityDbName != null) {
            destFolder = new java.io.File(root.getAbsolutePath() + "/" + cityDbName);
            if (destFolder.exists()) {
                files = destFolder.listFiles(fnfNotLoaded);
                for (File f : files) {
                    if (f.length() == 0l) {
                        notLoadedCount++;
                        if (auxCountMap.get(hotelDbName) != null && auxCountMap.get(hotelDbName) > 5) {
                            notDownloaded.add(cityDbName + "/" + f.getName());
                        }
                    }
                }
            }
        }
        // Count how many checks in a row the number of unfinished files stayed the same.
        if ((auxPrevsMap.get(hotelDbName) == notLoadedCount) && notLoadedCount > 0) {
            auxCountMap.put(hotelDbName, auxCountMap.get(hotelDbName) + 1);
        } else {
            auxCountMap.put(hotelDbName, 0);
            auxPrevsMap.put(hotelDbName, notLoadedCount);
        }
        int maxNumberOfAttemps = 7;
        if (hotelDbName.contains("6013cb190c0ab3a3829adfdc")) {
            maxNumberOfAttemps = 14;
        }
        // After more than 7 unchanged checks, or 14 for the hard-coded id, the listed files are
        // posted as FileNotFound 0, FileNotFound 1 and so on, the stored value is cleared, and 100
        // is returned. For example, with one stuck file at cap 99, the first check stores 1 with
        // counter 0, the next eight raise the counter to 8, and the ninth check returns 100. With
        // no empty '_' files, the counter stays 0 and the capped percent keeps coming back.
        if (auxCountMap.get(hotelDbName) > maxNumberOfAttemps) {
            int i = 0;
            HashMap<String, String> nameValueMap = new HashMap<>();
            for (String nf : notDownloaded) {
                nameValueMap.put("FileNotFound " + i, nf);
                i++;
            }
            AGActionBarActivity.postKeyValuesAsJson(nameValueMap);
            synchronized (JsonRequestHelper.class) {
                percentOfFakeCity = 0;
            }
            return 100;
        } else {
            return percent;
        }
    }

    /**
     * Holds the media files still to be downloaded from a domain into a folder.
     */
    public static class DownloadDescriptor {
        /**
         * Base URL for the files: the domain plus /pub, as set by prepareDownloadMedia.
         */
        public String domainName;
        /**
         * Maps each file name to its remote path prefix, in map order; downloadFile appends the
         * file name to the prefix to form the URL path.
         */
        public Map<String, String> mediaFilesToDownload;
        /**
         * Local folder the files are written to; a stop.txt file in it halts the run.
         */
        public File mediaFolder;

        public DownloadDescriptor(String domainName, Map<String, String> mediaFilesToDownload, File mediaFolder) {
            this.domainName = domainName;
            this.mediaFilesToDownload = mediaFilesToDownload;
            this.mediaFolder = mediaFolder;
        }
    }

    /**
     * Sorts one media entry into a map, prefixing its value with '/'. With largeFilesImages true,
     * every entry goes to mediaMap, and a non-video, non-PDF key containing tablet also gets a
     * thumb alias. With it false, .mp4 and .pdf keys go to largeFileMap and the rest to poiImages,
     * again with the thumb alias, and mediaMap is untouched. Errors for one entry are logged and
     * do not stop the caller's loop.
     */
    private static void handleEntry(Map.Entry<String, String> entry, boolean largeFilesImages, Map<String, String> mediaMap, Map<String, String> largeFileMap, Map<String, String> poiImages, String hotelPoiId, String hotelNumId) {
        try {
            String key = entry.getKey();
            String v = entry.getValue();
            if (largeFilesImages) {
                if (!key.contains(".mp4") && !key.contains(".pdf")) {
                    if (key.contains("tablet")) {
                        mediaMap.put(key.replaceAll("tablet", "thumb"), "/" + v);
                    }
                    mediaMap.put(key, "/" + v);
                    return;
                }
                mediaMap.put(key, "/" + v);
                return;
            }
            if (key.contains(".mp4") || key.contains(".pdf")) {
                largeFileMap.put(key, "/" + v);
                return;
            }
            if (key.contains("tablet")) {
                poiImages.put(key.replaceAll("tablet", "thumb"), "/" + v);
            }
            poiImages.put(key, "/" + v);
            if (v.contains(PreferenceStore.instance.getCityId()) ||
                    (hotelPoiId != null && v.contains(hotelPoiId)) ||
                    (hotelNumId != null && v.contains(hotelNumId))) {
                poiImages.put(key, "/".concat(v));
            }
        } catch (Exception e) {
            FileLogger.logErrorWithThrowable(TAG, "Exception!", e);
        }
    }

    /**
     * Under the class lock, deletes the city_, hotel_ and cityads_ .sqlite files that end in a
     * numeric timestamp, along with their SQLite side files and both cache entries.
     * latestLiteDbsTS is left as it is.
     */
    public static void removeAllLiteDbsForCityAndHotel() {
        synchronized (JsonRequestHelper.class) {
            Map<Long, File> fileMap = new HashMap<>();
            java.io.File file = new java.io.File(AppState.getStoragePath());
            java.io.File[] files = file.listFiles();
            if (files != null) {
                for (File f : files) {
                    String fileName = f.getName();
                    if (fileName.endsWith(".sqlite")) {
                        if (fileName.contains("city_") || fileName.contains("hotel_") || fileName.contains("cityads_")) {
                            String[] tsSplit = fileName.split("_");
                            try {
                                long currentTypeTs = Long.parseLong(tsSplit[tsSplit.length - 1].substring(0, tsSplit[tsSplit.length - 1].length() - 7));
                                fileMap.put(currentTypeTs, f);
                            } catch (Exception e) {
                                FileLogger.logErrorWithThrowable(TAG, "Exception!!!", e);
                            }
                        }
                    }
                }
                TreeMap<Long, File> treeMap = new TreeMap<>(fileMap);
                Set<Long> forDelete = treeMap.keySet();
                for (Long ts : forDelete) {
                    try {
                        String dbToDelete = treeMap.get(ts).getName();
                        SQLiteDatabase.deleteDatabase(treeMap.get(ts));
                        AppData.getInstance().getLiteDbs().remove(dbToDelete);
                        AppData.getInstance().getLiteJsonDocs().remove(dbToDelete);
                    } catch (Exception e) {
                        FileLogger.logErrorWithThrowable(TAG, "Exception!!!", e);
                    }
                }
            }
        }
    }

    /**
     * Forgets one partner. Its partnersData entry is removed, and each hotel .sqlite file whose
     * name contains the given key is deleted together with its cache entries and its
     * latestLiteDbsTS entry. The entry key is rebuilt from a four-part file name:
     * hotel_7_en_120.sqlite gives hotel_7_en.
     */
    public static void removeAllLiteDbsForPartner(String hotelDbName) {
        if (hotelDbName != null) {
            synchronized (JsonRequestHelper.class) {
                Map<String, String> partnersDataMap = PreferenceStore.instance.getStringMap("partnersData");
                partnersDataMap.remove(hotelDbName);
                PreferenceStore.instance.saveStringMap(partnersDataMap, "partnersData");
                Map<Integer, File> fileMap = new HashMap<>();
                java.io.File file = new java.io.File(AppState.getStoragePath());
                java.io.File[] files = file.listFiles();
                if (files != null) {
                    int count = 0;
                    for (java.io.File f : files) {
                        String fileName = f.getName();
                        if (fileName.endsWith(".sqlite") && fileName.contains(hotelDbName)) {
                            if (fileName.contains("hotel_")) {
                                try {
                                    fileMap.put(count, f);
                                    count++;
                                } catch (Exception e) {

                                }
                            }
                        }
                    }
                    Map<String, String> latestTimestampForDbsMap = PreferenceStore.instance.getStringMap("latestLiteDbsTS");
                    Set<Integer> forDelete = fileMap.keySet();
                    for (Integer i : forDelete) {
                        try {
                            String dbToDelete = fileMap.get(i).getName();
                            SQLiteDatabase.deleteDatabase(fileMap.get(i));
                            AppData.getInstance().getLiteDbs().remove(dbToDelete);
                            AppData.getInstance().getLiteJsonDocs().remove(dbToDelete);
                            String[] dbToDeleteSplit = dbToDelete.split("_");
                            if (dbToDeleteSplit.length == 4) {
                                latestTimestampForDbsMap.remove("hotel_" + dbToDeleteSplit[1] + "_" + dbToDeleteSplit[2]);
                            }
                        } catch (Exception e) {
                            FileLogger.logErrorWithThrowable(TAG, "Exception!!!", e);
                        }
                    }
                    PreferenceStore.instance.saveStringMap(latestTimestampForDbsMap, "latestLiteDbsTS");
                }
            }
        }
    }

    /**
     * Deletes the selected hotel's files in other languages. With hotel id 7 and language en,
     * hotel_7_de_120.sqlite goes and hotel_7_en_120.sqlite stays, because the filter looks for
     * _en_ in the name. The matching entries are removed from the passed map, which the caller
     * saves.
     */
    private static void removeLiteDbsForHotelButDifferentLanguages(Map<String, String> latestTimestampForDbsMap) {
        if (PreferenceStore.instance.getHotelId() != null) {
            synchronized (JsonRequestHelper.class) {
                Map<Integer, File> fileMap = new HashMap<>();
                java.io.File file = new java.io.File(AppState.getStoragePath());
                java.io.File[] files = file.listFiles();
                if (files != null) {
                    int count = 0;
                    for (int i = 0; i < files.length; i++) {
                        String fileName = files[i].getName();
                        if (fileName.endsWith(".sqlite") && fileName.contains(PreferenceStore.instance.getHotelId())) {
                            if (fileName.contains("hotel_")) {
                                if (!fileName.contains("_" + PreferenceStore.instance.getHotelLang() + "_")) {
                                    try {
                                        fileMap.put(count, files[i]);
                                        count++;
                                    } catch (Exception e) {

                                    }
                                }
                            }
                        }
                    }
                    Set<Integer> forDelete = fileMap.keySet();
                    for (Integer i : forDelete) {
                        try {
                            String dbToDelete = fileMap.get(i).getName();
                            SQLiteDatabase.deleteDatabase(fileMap.get(i));
                            AppData.getInstance().getLiteDbs().remove(dbToDelete);
                            AppData.getInstance().getLiteJsonDocs().remove(dbToDelete);
                            String[] dbToDeleteSplit = dbToDelete.split("_");
                            if (dbToDeleteSplit.length == 4) {
                                latestTimestampForDbsMap.remove("hotel_" + dbToDeleteSplit[1] + "_" + dbToDeleteSplit[2]);
                            }
                        } catch (Exception e) {
                            FileLogger.logErrorWithThrowable(TAG, "Exception!!!", e);
                        }
                    }
                }
            }
        }
    }

    /**
     * City counterpart of the hotel cleanup. With city id 42 and language en,
     * city_42_de_120.sqlite is deleted and city_42_de is dropped from the passed map, while
     * city_42_en_120.sqlite stays.
     */
    private static void removeLiteDbsForCityButDifferentLanguages(Map<String, String> latestTimestampForDbsMap) {
        synchronized (JsonRequestHelper.class) {
            Map<Integer, File> fileMap = new HashMap<>();
            java.io.File file = new java.io.File(AppState.getStoragePath());
            java.io.File[] files = file.listFiles();
            if (files != null) {
                int count = 0;
                for (int i = 0; i < files.length; i++) {
                    String fileName = files[i].getName();
                    if (fileName.endsWith(".sqlite") && fileName.contains(PreferenceStore.instance.getCityId())) {
                        if (fileName.contains("city_")) {
                            if (!fileName.contains("_" + PreferenceStore.instance.getCityLang() + "_")) {
                                try {
                                    fileMap.put(count, files[i]);
                                    count++;
                                } catch (Exception e) {

                                }
                            }
                        }
                    }
                }
                Set<Integer> forDelete = fileMap.keySet();
                for (Integer i : forDelete) {
                    try {
                        String dbToDelete = fileMap.get(i).getName();
                        SQLiteDatabase.deleteDatabase(fileMap.get(i));
                        AppData.getInstance().getLiteDbs().remove(dbToDelete);
                        AppData.getInstance().getLiteJsonDocs().remove(dbToDelete);
                        String[] dbToDeleteSplit = dbToDelete.split("_");
                        if (dbToDeleteSplit.length == 4) {
                            latestTimestampForDbsMap.remove("city_" + dbToDeleteSplit[1] + "_" + dbToDeleteSplit[2]);
                        }
                    } catch (Exception e) {
                        FileLogger.logErrorWithThrowable(TAG, "Exception!!!", e);
                    }
                }
            }
        }
    }

    /**
     * Among files whose names contain dbName, spares the one containing dbStampToLeaveOnDisk and
     * those with the hard-coded id, and deletes all but the newest of the rest. For example,
     * keeping 130 with files at 100, 110 and 120 deletes 100 and 110, so 120 and 130 remain. Fewer
     * than two candidates means nothing is deleted.
     */
    private static void removeOldLiteDbs(String dbName, String dbStampToLeaveOnDisk) {
        synchronized (JsonRequestHelper.class) {
            Map<Long, File> fileMap = new HashMap<>();
            java.io.File file = new java.io.File(AppState.getStoragePath());
            java.io.File[] files = file.listFiles();
            if (files != null) {
                int fileSize = files.length;
                for (int i = 0; i < fileSize; i++) {
                    String fileName = files[i].getName();
                    if (fileName.endsWith(".sqlite") && fileName.contains(dbName)) {
                        if (!fileName.contains(dbStampToLeaveOnDisk) && !fileName.contains("6013cb190c0ab3a3829adfdc")) {
                            String[] tsSplit = fileName.split("_");
                            try {
                                long currentTypeTs = Long.parseLong(tsSplit[tsSplit.length - 1].substring(0, tsSplit[tsSplit.length - 1].length() - 7));
                                fileMap.put(currentTypeTs, files[i]);
                            } catch (Exception e) {
                            }
                        }
                    }
                }
                int size = fileMap.size();
                if (size < 2) {
                    return;
                }
                // Keep the newest of the remaining databases.
                int count = 1;
                // The TreeMap orders candidates oldest first, and the loop deletes size - 1 of
                // them.
                TreeMap<Long, File> treeMap = new TreeMap<>(fileMap);
                Set<Long> forDelete = treeMap.keySet();
                for (Long ts : forDelete) {
                    if (count >= size) {
                        break;
                    }
                    try {
                        String dbToDelete = treeMap.get(ts).getName();
                        SQLiteDatabase.deleteDatabase(treeMap.get(ts));
                        AppData.getInstance().getLiteDbs().remove(dbToDelete);
                        AppData.getInstance().getLiteJsonDocs().remove(dbToDelete);
                    } catch (Exception e) {
                        FileLogger.logErrorWithThrowable(TAG, "Exception!!!", e);
                    }
                    count++;
                }
            }
        }
    }

    /**
     * Holds one mutable boolean, so its value can be changed through a final reference.
     */
    public static class BooleanWrapper {
        public boolean value;

        public BooleanWrapper(boolean value) {
            this.value = value;
        }
    }

}
