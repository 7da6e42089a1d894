package com.cyrotia.audioguide.data;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.guide.model.PoiMapItem;
import app.guide.model.PhotoSet;
import app.guide.model.PoiIcons;
import app.monitor.AppState;
import com.cyrotia.audioguide.data.providers.RemoteUrlAccessProvider;
import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.couch.UserDb;
import com.cyrotia.audioguide.data.sqllite.CommentDB;
import com.cyrotia.mtg.model.misc.AdsNodeTagIndex;
import java.io.File;
import java.util.LinkedHashSet;
import app.guide.model.RouteBase;
import app.guide.model.RouteInfo;
import app.hotels.listeners.ListItem;
import app.listeners.CountryRecord;
import app.listeners.FlagHolder;
import app.listeners.RoutePolyline;

import com.cyrotia.audioguide.data.couch.data.Comment;
import com.cyrotia.audioguide.data.couch.data.Event;
import com.cyrotia.audioguide.data.map.Marker;
import com.cyrotia.audioguide.data.map.TrackingMode;
import com.cyrotia.audioguide.data.places.CitiesContainer;
import com.cyrotia.audioguide.data.places.City;
import com.cyrotia.audioguide.data.sqllite.DestinationDAO;
import com.cyrotia.audioguide.data.sqllite.GlobalSearchHelper;
import com.cyrotia.audioguide.data.sqllite.HotelDAO;
import com.cyrotia.audioguide.json.AppDataContainer;
import com.cyrotia.audioguide.json.JsonRequestHelper;
import com.cyrotia.audioguide.ui.activities.MarkerClickListener;
import com.cyrotia.audioguide.ui.components.hotels.ChooseDestinationMapView;
import com.cyrotia.mtg.model.hotel.Node;
import com.cyrotia.mtg.model.misc.PoiTagIndex;
import com.cyrotia.mtg.model.mobile.ILabelledImage;
import com.cyrotia.mtg.model.mobile.LatLng;
import com.cyrotia.mtg.model.mobile.Meteo;
import com.cyrotia.mtg.model.mobile.Poi;
import com.cyrotia.mtg.model.mobile.Route;
import com.cyrotia.mtg.model.mobile.favorites.Point;
import com.cyrotia.mtg.model.mobile.favorites.UserRoute;

import app.prefs.PreferenceStore;
import com.google.gson.Gson;
import location2.LocationTracker;

import java.io.FileDescriptor;
import java.io.InputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The app's shared runtime state: the loaded destination and its caches, the screens' modes and
 * selections, download progress and the flags the start chain sets. One instance per process.
 */
public class AppData {
    /** Guards the destinations list (CitiesLoadTask, LinkNavigationActivity). */
    public static final Object CITIES_MONITOR = new Object();
    public static boolean cachingFinished;

    public enum ContainerUpdateStatus { PROCESSING, FINISHED, ERROR }

    /** The sizes of a photo in the order of its path array (PhotoSet: mobile, thumb, tablet); callers index by ordinal. */
    public enum ImageFilter { MOBILE, THUMB, TABLET }

    private static volatile AppData instance;
    private static final Set<String> notFoundOnServer = Collections.synchronizedSet(new HashSet<>());
    private static final SecureRandom random = new SecureRandom();
    private static final String RANDOM_CHARS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

    public static AppData getInstance() {
        if (instance == null) {
            synchronized (AppData.class) {
                if (instance == null) {
                    instance = new AppData();
                }
            }
        }
        return instance;
    }

    /** Remembers a url the server answered 404 for, so it is not asked for again. */
    public static void reportUrlNotFoundOnServer(String url) {
        if (url != null) {
            notFoundOnServer.add(url);
        }
    }

    public static boolean isNotFoundOnServer(String url) {
        return url != null && notFoundOnServer.contains(url);
    }

    /** Web pages open in the app's own browser; other schemes (mail, phone, app links) go to the system. */
    public static boolean useEmbededBrowser(String url) {
        return url != null && (url.trim().startsWith("http://") || url.trim().startsWith("https://"));
    }

    /** Clears the map and search filters: selected tags, their sub-tags, the search word and the node filters. */
    public static void clearFilter() {
        AppData data = getInstance();
        data.selectedTags.clear();
        data.subTagIndexMap.clear();
        data.mapSearchWordFilter = null;
        data.mapOfNodeFilters = null;
    }

    /** A partner has offline content once its download has been recorded in "hotelsLoad". */
    public static boolean isHotelAvaliableOffline(String hotelId) {
        String percents = PreferenceStore.instance.getStringMap("hotelsLoad").get(hotelId);
        try {
            return percents != null && Integer.parseInt(percents) >= 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** Shown in place of an image that is still being fetched. */
    public static Drawable getSpinner() {
        return new ColorDrawable(Color.LTGRAY);
    }

    // download and update state
    public final Map<String, Boolean> isInterruptLoading = new ConcurrentHashMap<>();
    private final Map<String, AtomicInteger> loadedPdfProgress = new ConcurrentHashMap<>();
    private final Map<String, Integer> citiesTotalPercents = new ConcurrentHashMap<>();
    private final Map<String, Integer> hotelsPercents = new ConcurrentHashMap<>();
    private final Map<String, Timer> checkDlsTimer = new ConcurrentHashMap<>();
    private final Map<String, Timer> checkDlsTimerForMap = new ConcurrentHashMap<>();
    private final Map<String, Timer> checkDlsTimerForHotel = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, SQLiteDatabase> liteDbs = new ConcurrentHashMap<>();
    private final Map liteJsonDocs = new ConcurrentHashMap();
    private ContainerUpdateStatus containerUpdateStatus;
    private boolean wasContainerUpdated;
    private boolean appDataUpdate;
    private long timeOfLastCycle;
    private long servicesLoaded;
    public boolean moveToStartPage;
    public long lastChatGetCallTime;

    // image caches
    private final Map<String, Bitmap> imageCache = new ConcurrentHashMap<>();
    private final Map<String, Drawable> iconCache = new ConcurrentHashMap<>();

    // start chain
    private boolean normalStart;
    private boolean askedForVitalPermissions;

    // selections and modes of the screens
    private String currentSubDestinationId;
    private String previousSubDestinationId;
    private String selectedCurrencyFrom;
    private String selectedCurrencyTo;
    private String lastOpenedService;
    private String filterViewPresentation = "grid";
    private String mapSearchWordFilter;
    private String poiIdFromLink;
    private String nodeIdFromLink;
    private String currentSearchDbPath;
    private String currentSpeType;
    private String answerYesOrNo;
    private String searchNodeId;
    private String partnersHistorySearchWord;
    private String lastChatName = "";
    private String lastThreadName_1 = "";
    private String lastThreadName_3 = "";
    private String returnToCityInfo;
    private final Map subTagIndexMap = new HashMap();
    private HashMap mapOfNodeFilters;
    private Set<String> previousBeaconIds = new HashSet<>();
    private float savedBearing;
    private int selectedRouteId;
    private int transportFlags;
    private int beaconInterval = 60;
    private boolean backgroundMusicPlaying;
    private boolean stoppedByFinger;
    private boolean beaconsChildActive;
    private boolean beaconsGridActivityRunning;
    private boolean singleBeaconActivityRunning;
    private boolean beaconMaintenanceEnabled;
    private boolean additionalLockForBilling;
    private boolean calcFromDistancePoi;
    private boolean clearSearch;
    private boolean favoritesMode;
    private boolean forceOnlineMap;
    private boolean generalTrackersRefreshing;
    private boolean journalPlaybackMode;
    private boolean mapFilterInSpecialMode;
    private boolean planningPointsEnabled;
    private boolean recordingJournal;
    private boolean registerMode;
    private boolean settingRoute;
    private boolean showPlay;
    private boolean skipAskingAfterScan;
    private boolean smallDevice;
    private boolean userPushPullViaRestRunning;
    private boolean splashForMainPage;
    private boolean cameFromContent;
    private boolean wasJournalHelpLoaded;

    // the loaded destination (city) and, in hotel mode, its partner
    private AppDataContainer container;
    private DestinationDAO destination;

    public AppDataContainer getContainer() { return container; }
    public void setContainer(AppDataContainer appDataContainer) { container = appDataContainer; }
    public DestinationDAO getDestination() { return destination; }
    public void setDestination(DestinationDAO destinationDAO) { destination = destinationDAO; }

    /** Installs a freshly built container: its destination becomes the current one. */
    public void setDestinationAndSetFields(AppDataContainer appDataContainer) {
        container = appDataContainer;
        destination = appDataContainer == null ? null : appDataContainer.destinationDAO;
        wasContainerUpdated = true;
    }

    public HotelDAO getHotelDAO() { return container == null ? null : container.hotelDAO; }

    /** A node of the partner (hotel) or, failing that, of the destination; null when neither has it. */
    public Node getNodeById(String id) {
        if (id == null) {
            return null;
        }
        HotelDAO hotel = getHotelDAO();
        Node node = hotel == null ? null : hotel.getNodeById(id);
        return node != null || destination == null ? node : destination.getNodeById(id);
    }

    /** The first destination node whose JSON form contains the fragment (e.g. a link to a filtered grid). */
    public Node getDestinationNodeByLikeParameter(String jsonFragment) {
        if (destination == null || jsonFragment == null) {
            return null;
        }
        Gson gson = new Gson();
        for (Node node : destination.getNodes(new ArrayList<>(destination.getParentNodes().keySet()))) {
            if (gson.toJson(node).contains(jsonFragment)) {
                return node;
            }
        }
        return null;
    }

    public PoiMapItem getDestinationPoiById(String id) {
        if (destination == null || id == null) {
            return null;
        }
        for (PoiMapItem item : destination.getAGPOIs()) {
            if (id.equals(item.getId())) {
                return item;
            }
        }
        return null;
    }

    public PoiMapItem getPoiById(String id) { return getDestinationPoiById(id); }

    /** The destination's pois, with the user's own ones (those of the running recording too) when asked. */
    public List<PoiMapItem> getPOIs(boolean withUserPois) {
        List<PoiMapItem> pois = new ArrayList<>(getDestAGPOIs());
        if (withUserPois) {
            pois.addAll(userPOIsPlusTemporal);
        }
        return pois;
    }

    /** The pois of the ids, in the ids' order; ids without a poi are left out. */
    public List<PoiMapItem> getPOIs(Collection<String> ids) {
        List<PoiMapItem> pois = new ArrayList<>();
        for (String id : ids) {
            PoiMapItem item = getPoiById(id);
            if (item != null) {
                pois.add(item);
            }
        }
        return pois;
    }

    /** The partner's own poi (its place on the map): the "poi" entry of its loaded document. */
    public Poi getHotelPoi() {
        HotelDAO hotel = getHotelDAO();
        if (hotel == null || hotel.getJsonDoc() == null) {
            return null;
        }
        Map<String, Poi> pois = container.isAlterModeForPartner && hotel.getJsonDoc().pois2 != null
                ? hotel.getJsonDoc().pois2 : hotel.getJsonDoc().pois;
        return pois == null ? null : pois.get("poi");
    }

    /** The root of the special offers tree, as the loaded content names it. */
    public String getOffersRootNodeId() { return container == null ? null : container.parentSpecialNodeId; }

    /** Toolbar colours: the partner's own when it sets them, else none (the theme's stay). */
    public String getBarsBackColor() { HotelDAO hotel = getHotelDAO(); return hotel == null ? null : hotel.getToolbarColor(); }
    public String getBarsIconsColor() { HotelDAO hotel = getHotelDAO(); return hotel == null ? null : hotel.getToolbarIconColor(); }

    /** The destination's tag tree, the root of the map and grid filters. */
    public PoiTagIndex getFilterPoiCache() {
        return container == null || container.poiTagIndexDoc == null ? null : container.poiTagIndexDoc.poiTagIndex;
    }

    // the user's own pois and those made while recording, shown on the map until the recording ends
    private final List<PoiMapItem> userPOIsPlusTemporal = Collections.synchronizedList(new ArrayList<>());

    public List<PoiMapItem> getUserPOIsPlusTemporal() { return userPOIsPlusTemporal; }

    /** The ids of the partner's nodes that a beacon announces (the node's "beaconId" parameter). */
    public List<String> getItemIdsFromBeacon(String beaconId) {
        List<String> ids = new ArrayList<>();
        for (Node node : getBeaconNodes()) {
            if (beaconId != null && beaconId.equals(node.getParams().get("beaconId"))) {
                ids.add(node.getId());
            }
        }
        return ids;
    }

    public List<String> getAllBeaconItemIds() {
        List<String> ids = new ArrayList<>();
        for (Node node : getBeaconNodes()) {
            ids.add(node.getId());
        }
        return ids;
    }

    /** The partner's nodes that name a beacon: those of its document and, as HotelDAO.getNodeById finds them, its database's node rows (readLite leaves those there). */
    private List<Node> getBeaconNodes() {
        List<Node> beaconNodes = new ArrayList<>();
        HotelDAO hotel = getHotelDAO();
        if (hotel == null) {
            return beaconNodes;
        }
        Map<String, Node> nodes = new LinkedHashMap<>();
        List<ILabelledImage> rows = hotel.getJsonDoc().mDatabase == null ? null
                : GlobalSearchHelper.getAllFromDbByType(hotel.getJsonDoc().mDatabase, GlobalSearchHelper.TYPE_NODE);
        if (rows != null) {
            for (ILabelledImage row : rows) {
                nodes.put(row.getId(), (Node) row);
            }
        }
        if (hotel.getNodes() != null) {
            nodes.putAll(hotel.getNodes());
        }
        for (Node node : nodes.values()) {
            if (node.getParams() != null && node.getParams().get("beaconId") != null) {
                beaconNodes.add(node);
            }
        }
        return beaconNodes;
    }

    /** Loads the destination's routes and sights (its pois as map items) once, so lists and the map open at once. */
    public void cacheSights() {
        if (destination != null) {
            destination.getRoutes();
            destination.getAGPOIs();
        }
    }

    /** Starts the location updates the map, the guide and the beacons listen to. */
    public void subscribeOnLocationUpdates() {
        if (LocationTracker.instance != null) {
            LocationTracker.instance.restartLocationUpdates(10000L);
        }
    }

    // the periodic refresh of the loaded content (JsonRequestHelper installs each new container)
    private Timer appDataUpdateTimer;

    public synchronized void startAppDataUpdate() {
        if (appDataUpdateTimer != null) {
            return;
        }
        appDataUpdate = true;
        timeOfLastCycle = System.currentTimeMillis();
        appDataUpdateTimer = new Timer("appDataUpdate", true);
        appDataUpdateTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                timeOfLastCycle = System.currentTimeMillis();
                synchronizedAppDataUpdate();
            }
        }, 60000L, 60000L);
    }

    public synchronized void stopAppDataUpdate() {
        if (appDataUpdateTimer != null) {
            appDataUpdateTimer.cancel();
            appDataUpdateTimer = null;
        }
        appDataUpdate = false;
    }

    /** Drops the cancelled refresh cycles; the next start schedules them anew. */
    public synchronized void clearAppDataUpdateHandler() {
        if (appDataUpdateTimer != null) {
            appDataUpdateTimer.purge();
        }
    }

    public synchronized void synchronizedAppDataUpdate() {
        if (container != null) {
            JsonRequestHelper.fillAppDataContainer(container, false, true);
        }
    }

    /** Downloads (or finishes) the city's bases and files in the background, once per city at a time. */
    public void startTimerForCityMap(final String cityId, final String cityLang) {
        if (cityId == null || checkDlsTimerForMap.containsKey(cityId)) {
            return;
        }
        final Timer timer = new Timer("cityMap", true);
        checkDlsTimerForMap.put(cityId, timer);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    JsonRequestHelper.downloadCityBasesAndFiles(cityId, cityLang);
                } finally {
                    checkDlsTimerForMap.remove(cityId);
                    timer.cancel();
                }
            }
        }, 0L);
    }

    /** The same for the hotel's city, once the storage permission allows it. */
    public void startTimerForHotel() {
        String cityId = PreferenceStore.instance.getHotelCityId();
        if (cityId != null && !cityId.isEmpty()) {
            startTimerForCityMap(cityId, PreferenceStore.instance.getHotelLanguage());
        }
    }

    /** After the network comes back, the current city's download that had not finished goes on. */
    public void resumeCurrentCityDownloadIfLoading() {
        String cityId = PreferenceStore.instance.getDestinationIdOrEmpty();
        Integer percents = citiesTotalPercents.get(cityId);
        if (cityId != null && !cityId.isEmpty() && percents != null && percents < 100) {
            startTimerForCityMap(cityId, PreferenceStore.instance.getCityLang());
        }
    }

    /** A media image by file name, fetched into the view when not yet on disk; placeholder until then. */
    public Drawable getImageByName(String fileName, ImageView view, Activity activity, Drawable placeholder, boolean afterAdvertisement) {
        return ResourceProvider.getInstance().getDrawableResourceByNameFromMedia(fileName, view, activity, placeholder, afterAdvertisement);
    }

    // selections of the map, its filter and the route editor
    private ArrayList<ListItem> mapFilter;
    private PoiMapItem distancePoi;
    private PoiMapItem editedUserPoi;
    private PoiMapItem favoritePoiFromLink;

    public ArrayList<ListItem> getMapFilter() { return mapFilter; }
    public void setMapFilter(ArrayList<ListItem> filter) { mapFilter = filter; }
    public PoiMapItem getDistancePoi() { return distancePoi; }
    public void setDistancePoi(PoiMapItem poi) { distancePoi = poi; }
    public PoiMapItem getEditedUserPoi() { return editedUserPoi; }
    public void setEditedUserPoi(PoiMapItem poi) { editedUserPoi = poi; }
    public void setFavoritePoiFromLink(PoiMapItem poi) { favoritePoiFromLink = poi; }

    /** Distances on the map are measured from the chosen poi, when one is chosen. */
    public LatLng getDistanceLocation() { return distancePoi == null ? null : distancePoi.location; }

    public List<PoiMapItem> getDestAGPOIs() { return destination == null ? new ArrayList<>() : destination.getAGPOIs(); }
    public Node getDestinationNodeById(String id) { return destination == null || id == null ? null : destination.getNodeById(id); }
    public boolean isCityNode(String id) { return getDestinationNodeById(id) != null; }

    public Node getPartnerNodeById(String id) {
        HotelDAO hotel = getHotelDAO();
        return hotel == null || id == null ? null : hotel.getNodeById(id);
    }

    public String getDestinationPoiTitleById(String id) {
        PoiMapItem item = getDestinationPoiById(id);
        return item == null ? null : item.poi.getTitle();
    }

    public Meteo getMeteo() { return container == null ? null : container.meteo; }

    public InputStream getVideoResourceInputStream(String fileName) {
        return ResourceProvider.getInstance().getVideoResourceInputStream(fileName);
    }

    public FileDescriptor getAudioResourceAssetDescriptor(String fileName) {
        return ResourceProvider.getInstance().getAudioResourceAssetDescriptorByName(fileName);
    }

    public Drawable getBannerAdById(String key) { return ResourceProvider.getInstance().getBannerAdById(key); }

    public Drawable getImageByName(String fileName, ImageView view) {
        return ResourceProvider.getInstance().getDrawableResourceByNameFromMedia(fileName, view, 0, 0);
    }

    /** Without a view the image is read at once, at its own size. */
    public Drawable getImageByName(String fileName) {
        return ResourceProvider.getInstance().getDrawableResourceByNameFromMedia(fileName, null, 0, 0);
    }

    /** The same, keeping each loaded image in the caller's cache by name. */
    public Drawable getImageByName(String fileName, ImageView view, Map<String, Drawable> cache) {
        return ResourceProvider.getInstance().getDrawableResourceByNameFromMedia(fileName, view, 0, 0, cache);
    }

    // the map markers made from pois' photos, by poi id
    private final Map<String, Drawable> photoCache = new ConcurrentHashMap<>();

    public Drawable getPhotoFromCache(PoiMapItem item) { return item == null ? null : photoCache.get(item.getId()); }

    public void putPhotoToCache(PoiMapItem item, Drawable photo) {
        if (item != null && photo != null) {
            photoCache.put(item.getId(), photo);
        }
    }

    public Drawable getVideoThumbnail(String fileName) {
        return ResourceProvider.getInstance().getDrawableVideoResourceByName(fileName);
    }

    // the destination's routes as list entries, numbered in list order; screens address a route by its number
    private final Map<String, Integer> routesStringIdsToIntegers = new LinkedHashMap<>();
    private List<RouteBase> routes;
    private DestinationDAO routesDestination;

    public synchronized List<RouteBase> getRoutes() {
        if (routes == null || routesDestination != destination) {
            routes = new ArrayList<>();
            routesDestination = destination;
            if (destination != null) {
                for (Route route : destination.getRoutes()) {
                    routes.add(new RouteInfo(route, routes.size()));
                }
            }
        }
        return routes;
    }

    public void setRoutesStringIdsToIntegers() {
        routesStringIdsToIntegers.clear();
        for (RouteBase route : getRoutes()) {
            routesStringIdsToIntegers.put(((RouteInfo) route).route.getId(), route.routeId);
        }
    }

    public Map<String, Integer> getRoutesStringIdsToIntegers() { return routesStringIdsToIntegers; }

    public RouteBase getRoute(String id) {
        Integer number = routesStringIdsToIntegers.get(id);
        return number == null ? null : (RouteBase) RouteBase.findById(getRoutes(), number);
    }

    public RouteBase getSelectedRoute() { return (RouteBase) RouteBase.findById(getRoutes(), selectedRouteId); }

    // background images (logos, flags, covers) from the media folders, placed into the parent or the view
    public Drawable getBackgroundImageByName(String fileName, LinearLayout parent, ImageView view, boolean isMini, boolean isRounded, boolean isCrop) {
        return ResourceProvider.getInstance().getDrawableResourceByNameFromMedia(fileName, parent, view, 0, 0, isMini, isRounded, isCrop);
    }

    public Drawable getBackgroundImageByName(String fileName, LinearLayout parent, ImageView view, boolean isMini, boolean isRounded, boolean isCrop, boolean fitXY) {
        return ResourceProvider.getInstance().getDrawableResourceByNameFromMedia(fileName, parent, view, 0, 0, isMini, isRounded, isCrop, fitXY);
    }

    public Drawable getBackgroundImageByName(String fileName, LinearLayout parent, ImageView view, boolean isMini, boolean isRounded, boolean isCrop,
                                             ChooseDestinationMapView mapView, City city, CountryRecord country) {
        return ResourceProvider.getInstance().getDrawableResourceByNameFromMedia(fileName, parent, view, 0, 0, isMini, isRounded, isCrop, mapView, city, country);
    }

    /** fitXY is not read on this path (the media loader fits the image itself); the flag tells an async load. */
    public Drawable getBackgroundImageByName(String fileName, LinearLayout parent, ImageView view, boolean isMini, boolean isRounded, boolean isCrop,
                                             boolean fitXY, FlagHolder flagHolder) {
        return ResourceProvider.getInstance().getDrawableResourceByNameFromMedia(fileName, parent, view, 0, 0, isMini, isRounded, isCrop, flagHolder);
    }

    public Drawable getBackgroundImageByName2(String fileName, LinearLayout parent, ImageView view, boolean isMini, boolean isRounded, boolean isCrop, FlagHolder flagHolder) {
        return ResourceProvider.getInstance().getDrawableResourceByNameFromMedia2(fileName, parent, view, 0, 0, isMini, isRounded, isCrop, flagHolder);
    }

    // the comment just saved (screens wait for it), the route editor's point and the last search
    private Comment justMadeComment;
    private Point editedRoutePoint;
    private HashMap<String, ILabelledImage> globalSearchResult;
    private ArrayList listOfAllPossibleFilterMenuItems;
    private final List<String> userPOIsMinusTemporal = Collections.synchronizedList(new ArrayList<>());

    public Comment getJustMadeComment() { return justMadeComment; }
    public void setJustMadeComment(Comment comment) { justMadeComment = comment; }
    public Point getEditedRoutePoint() { return editedRoutePoint; }
    public void setEditedRoutePoint(Point point) { editedRoutePoint = point; }
    public void setGlobalSearchResult(HashMap<String, ILabelledImage> result) { globalSearchResult = result; }
    public ArrayList getListOfAllPossibleFilterMenuItems() { return listOfAllPossibleFilterMenuItems; }
    public void setListOfAllPossibleFilterMenuItems(ArrayList items) { listOfAllPossibleFilterMenuItems = items; }
    /** The ids of the user's own pois (comments) that are saved, not made during the running recording. */
    public List<String> getUserPOIsMinusTemporal() { return userPOIsMinusTemporal; }

    // the destinations list (CitiesLoadTask, placesCache2.json), guarded by CITIES_MONITOR
    private CitiesContainer citiesInfo;

    public void setCitiesInfo(CitiesContainer cities) { citiesInfo = cities; }

    public List<City> getCitiesInfo() { return citiesInfo == null ? null : citiesInfo.getList(); }

    public City getCityInfoById(String id) {
        List<City> cities = getCitiesInfo();
        if (cities == null || id == null) {
            return null;
        }
        for (City city : cities) {
            if (id.equals(city.getId())) {
                return city;
            }
        }
        return null;
    }

    public void setNormalStart() { normalStart = true; }
    public boolean isNormalStart() { return normalStart; }
    public boolean isAskedForVitalPermissions() { return askedForVitalPermissions; }
    public void setAskedForVitalPermissions(boolean asked) { askedForVitalPermissions = asked; }

    public String getRandomString() {
        StringBuilder sb = new StringBuilder(16);
        for (int i = 0; i < 16; i++) {
            sb.append(RANDOM_CHARS.charAt(random.nextInt(RANDOM_CHARS.length())));
        }
        return sb.toString();
    }

    public String getRandomToken() { return getRandomString() + getRandomString(); }

    public AtomicInteger getLoadedPdfProgress(String pdfName) { return pdfName == null ? null : loadedPdfProgress.get(pdfName); }
    public void setLoadedPdfProgress(String pdfName, AtomicInteger progress) {
        if (pdfName != null && progress != null) loadedPdfProgress.put(pdfName, progress);
    }
    public Map<String, AtomicInteger> getLoadedPdfProgressMap() { return loadedPdfProgress; }
    public Map<String, Integer> getCitiesTotalPercents() { return citiesTotalPercents; }
    public Map<String, Integer> getHotelsPercents() { return hotelsPercents; }
    public Map<String, Timer> getCheckDlsTimer2() { return checkDlsTimer; }
    public Map<String, Timer> getCheckDlsTimerForMap2() { return checkDlsTimerForMap; }
    public Map<String, Timer> getCheckDlsTimerForHotel2() { return checkDlsTimerForHotel; }
    public ConcurrentHashMap<String, SQLiteDatabase> getLiteDbs() { return liteDbs; }
    public Map getLiteJsonDocs() { return liteJsonDocs; }
    public ContainerUpdateStatus getContainerUpdateStatus() { return containerUpdateStatus; }
    public void setContainerUpdateStatus(ContainerUpdateStatus status) { containerUpdateStatus = status; }
    public boolean getWasContainerUpdated() { return wasContainerUpdated; }
    public void setWasContainerUpdated(boolean updated) { wasContainerUpdated = updated; }
    public boolean getAppDataUpdate() { return appDataUpdate; }
    public long getTimeOfLastCycle() { return timeOfLastCycle; }
    public long getServicesLoaded() { return servicesLoaded; }
    public void setServicesLoaded(long time) { servicesLoaded = time; }

    public Bitmap getImageFromCache(String name) { return name == null ? null : imageCache.get(name); }
    public void putImageToCache(String name, Bitmap d) { if (name != null && d != null) imageCache.put(name, d); }
    public int getImagesFromCacheSize() { return imageCache.size(); }
    public Drawable getIconFromCache(String name) { return name == null ? null : iconCache.get(name); }
    public void putIconToCache(String name, Drawable d) { if (name != null && d != null) iconCache.put(name, d); }

    public String getCurrentSubDestinationId() { return currentSubDestinationId; }
    public void setCurrentSubDestinationId(String id) { currentSubDestinationId = id; }
    public String getPreviousSubDestinationId() { return previousSubDestinationId; }
    public void setPreviousSubDestinationId(String id) { previousSubDestinationId = id; }
    public String getSelectedCurrencyFrom() { return selectedCurrencyFrom; }
    public void setSelectedCurrencyFrom(String currency) { selectedCurrencyFrom = currency; }
    public String getSelectedCurrencyTo() { return selectedCurrencyTo; }
    public void setSelectedCurrencyTo(String currency) { selectedCurrencyTo = currency; }
    public String getLastOpenedService() { return lastOpenedService; }
    public void setLastOpenedService(String service) { lastOpenedService = service; }
    public String getFilterViewPresentation() { return filterViewPresentation; }
    public void setFilterViewPresentation(String presentation) { filterViewPresentation = presentation; }
    public String getMapSearchWordFilter() { return mapSearchWordFilter; }
    public void setMapSearchWordFilter(String filter) { mapSearchWordFilter = filter; }
    public String getPoiIdFromLink() { return poiIdFromLink; }
    public void setPoiIdFromLink(String id) { poiIdFromLink = id; }
    public String getNodeIdFromLink() { return nodeIdFromLink; }
    public void setNodeIdFromLink(String id) { nodeIdFromLink = id; }
    public String getCurrentSearchDbPath() { return currentSearchDbPath; }
    public void setCurrentSearchDbPath(String path) { currentSearchDbPath = path; }
    public String getCurrentSpeType() { return currentSpeType; }
    public void setCurrentSpeType(String type) { currentSpeType = type; }
    public String getAnswerYesOrNo() { return answerYesOrNo; }
    public void setAnswerYesOrNo(String answer) { answerYesOrNo = answer; }
    public String getSearchNodeId() { return searchNodeId; }
    public void setSearchNodeId(String id) { searchNodeId = id; }
    public String getPartnersHistorySearchWord() { return partnersHistorySearchWord; }
    public String getLastChatName() { return lastChatName; }
    public void setLastChatName(String name) { lastChatName = name; }
    public String getLastThreadName_1() { return lastThreadName_1; }
    public void setLastThreadName_1(String name) { lastThreadName_1 = name; }
    public String getLastThreadName_3() { return lastThreadName_3; }
    /** The city page to go back to after a partner's screens; cleared when a new city is entered. */
    public void setReturnToCityInfo(String cityInfo) { returnToCityInfo = cityInfo; }
    public void setLastThreadName_3(String name) { lastThreadName_3 = name; }
    public Map getSubTagIndexMap() { return subTagIndexMap; }
    public HashMap getMapOfNodeFilters() { return mapOfNodeFilters; }
    public void setMapOfNodeFilters(HashMap filters) { mapOfNodeFilters = filters; }
    public Set<String> getPreviousBeaconIds() { return previousBeaconIds; }
    public void setPreviousBeaconIds(Set<String> ids) { previousBeaconIds = ids; }
    public float getSavedBearing() { return savedBearing; }
    public void setSavedBearing(float bearing) { savedBearing = bearing; }
    public int getSelectedRouteId() { return selectedRouteId; }
    public void setSelectedRouteId(int id) { selectedRouteId = id; }
    public int getTransportFlags() { return transportFlags; }
    public int getBeaconInterval() { return beaconInterval; }

    public boolean isBackgroundMusicPlaying() { return backgroundMusicPlaying; }
    public void setBackgroundMusicPlaying(boolean playing) { backgroundMusicPlaying = playing; }
    public boolean isStoppedByFinger() { return stoppedByFinger; }
    public void setStoppedByFinger(boolean stopped) { stoppedByFinger = stopped; }
    public boolean isBeaconsChildActive() { return beaconsChildActive; }
    public void setBeaconsChildActive(boolean active) { beaconsChildActive = active; }
    public boolean isBeaconsGridActivityRunning() { return beaconsGridActivityRunning; }
    public void setBeaconsGridActivityRunning(boolean running) { beaconsGridActivityRunning = running; }
    public boolean isSingleBeaconActivityRunning() { return singleBeaconActivityRunning; }
    public void setSingleBeaconActivityRunning(boolean running) { singleBeaconActivityRunning = running; }
    public void setBeaconMaintenanceEnabled(boolean enabled) { beaconMaintenanceEnabled = enabled; }
    /** Set while a purchase flow is open, so a second one is not started. */
    public void setAdditionalLockForBilling(boolean lock) { additionalLockForBilling = lock; }
    public boolean isBuyingInProcess() { return additionalLockForBilling; }
    public boolean isCalcFromDistancePoi() { return calcFromDistancePoi; }
    public boolean isClearSearch() { return clearSearch; }
    public void setClearSearch(boolean clear) { clearSearch = clear; }
    public boolean isFavoritesMode() { return favoritesMode; }
    public void setFavoritesMode(boolean mode) { favoritesMode = mode; }
    public boolean isForceOnlineMap() { return forceOnlineMap; }
    public void setForceOnlineMap(boolean force) { forceOnlineMap = force; }
    public boolean isGeneralTrackersRefreshing() { return generalTrackersRefreshing; }
    public void setGeneralTrackersRefreshing(boolean refreshing) { generalTrackersRefreshing = refreshing; }
    public boolean isJournalPlaybackMode() { return journalPlaybackMode; }
    public void setIsJournalPlaybackMode(boolean mode) { journalPlaybackMode = mode; }
    public boolean isMapFilterInSpecialMode() { return mapFilterInSpecialMode; }
    public boolean isPlanningPointsEnabled() { return planningPointsEnabled; }
    public boolean isRecordingJournal() { return recordingJournal; }
    public boolean isRegisterMode() { return registerMode; }
    public void setRegisterMode(boolean mode) { registerMode = mode; }
    public boolean isSettingRoute() { return settingRoute; }
    public void setSettingRoute(boolean setting) { settingRoute = setting; }
    public boolean isShowPlay() { return showPlay; }
    public void setShowPlay(boolean show) { showPlay = show; }
    public boolean isSkipAskingAfterScan() { return skipAskingAfterScan; }
    public void setSkipAskingAfterScan(boolean skip) { skipAskingAfterScan = skip; }
    public boolean isSmallDevice() { return smallDevice; }
    public void setSmallDevice(boolean small) { smallDevice = small; }
    public boolean isUserPushPullViaRestRunning() { return userPushPullViaRestRunning; }
    public void setUserPushPullViaRestRunning(boolean running) { userPushPullViaRestRunning = running; }
    public void setSplashForMainPage(boolean splash) { splashForMainPage = splash; }
    public void setCameFromContent(boolean came) { cameFromContent = came; }
    public boolean getWasJournalHelpLoaded() { return wasJournalHelpLoaded; }

    // route and map state
    private UserRoute editedUserRoute;
    private MarkerClickListener positionSelector;
    private Marker calculatedRouteEndMarker;
    private RoutePolyline calculatedRoutePath;
    /** The public transport paths and stop markers drawn on the fast map, removed before the next search. */
    public final ArrayList<RoutePolyline> transportPaths = new ArrayList<>();
    public final ArrayList<com.cyrotia.audioguide.data.map.Marker> transportMarkers = new ArrayList<>();
    private RoutePolyline routeCalculationArea;
    private Marker startPoint;
    private Marker endPoint;
    private String selectedPoiId;
    private TrackingMode userLocationTrackingMode = TrackingMode.NONE;
    private final Map<String, RouteMapData> displayRouteMapData = new ConcurrentHashMap<>();
    private final Map<String, MarkerMapData> displayMarkerMapData = new ConcurrentHashMap<>();
    private final Map<String, Event> poiTodayEvents = new HashMap<>();
    private final Set<PoiTagIndex> selectedTags = new HashSet<>();

    public UserRoute getEditedUserRoute() { return editedUserRoute; }
    public void setEditedUserRoute(UserRoute route) { editedUserRoute = route; }
    /** The handler of the next tap on the map, set while the user picks a position. */
    public MarkerClickListener getPositionSelector() { return positionSelector; }
    public void setPositionSelector(MarkerClickListener selector) { positionSelector = selector; }
    public void setCalcFromDistancePoi(boolean calc) { calcFromDistancePoi = calc; }
    public Marker getCalculatedRouteEndMarker() { return calculatedRouteEndMarker; }
    public void setCalculatedRouteEndMarker(Marker marker) { calculatedRouteEndMarker = marker; }
    public RoutePolyline getCalculatedRoutePath() { return calculatedRoutePath; }
    public void setCalculatedRoutePath(RoutePolyline path) { calculatedRoutePath = path; }
    public RoutePolyline getRouteCalculationArea() { return routeCalculationArea; }
    public void setRouteCalculationArea(RoutePolyline area) { routeCalculationArea = area; }
    public Marker getStartPoint() { return startPoint; }
    public void setStartPoint(Marker marker) { startPoint = marker; }
    public Marker getEndPoint() { return endPoint; }
    public void setEndPoint(Marker marker) { endPoint = marker; }
    public String getSelectedPoiId() { return selectedPoiId; }
    public void setSelectedPoiId(String id) { selectedPoiId = id; }
    public TrackingMode getUserLocationTrackingMode() { return userLocationTrackingMode; }
    public void setUserLocationTrackingMode(TrackingMode mode) { userLocationTrackingMode = mode; }
    /** Journals to draw on the route map, by journal id. */
    public Map<String, RouteMapData> getDisplayRouteMapData() { return displayRouteMapData; }
    public void removeDisplayRouteMapData(List<String> ids) { displayRouteMapData.keySet().removeAll(ids); }
    /** Single points to mark on the route map, by id. */
    public Map<String, MarkerMapData> getDisplayMarkerMapData() { return displayMarkerMapData; }
    public void removeDisplayMarkerMapData(List<String> ids) { displayMarkerMapData.keySet().removeAll(ids); }
    /** The pois visited today that were logged automatically, by poi id. */
    public Map<String, Event> getPoiTodayEvents() { return poiTodayEvents; }
    /** The tags chosen in the fast map's filter. */
    public Set<PoiTagIndex> getSelectedTags() { return selectedTags; }

    // content the screens read that no loader in the build fills yet: the offers list, the map's count
    private final List<SpecialOffer> specialOffers = new ArrayList<>();
    private String mapPOIFiltered;

    public List<SpecialOffer> getSpecialOffers() { return specialOffers; }
    /** The ads filter tree of the loaded destination's document, or null. */
    public AdsNodeTagIndex getFilterAdsCache() { return destination == null ? null : destination.getAdsNodeTagIndex(); }
    /** The number of pois the map's filter lets through, as shown in the filter bar. */
    public String getMapPOIFiltered() { return mapPOIFiltered; }

    public LatLng getLastUserLocation() { return AppState.instance == null ? null : AppState.instance.getPosition(); }

    /** A node has an image when its first image entry names a file (index 2). */
    public boolean checkNodeImage(Node node) {
        return node != null && node.getImages() != null && !node.getImages().isEmpty() && node.getImages().get(0) != null
                && node.getImages().get(0).length > 2 && node.getImages().get(0)[2] != null && !node.getImages().get(0)[2].isEmpty();
    }

    public boolean checkNodeMainImage(Node node) {
        return node != null && node.getMainImages() != null && node.getMainImages().length > 2
                && node.getMainImages()[2] != null && !node.getMainImages()[2].isEmpty();
    }

    public boolean checkSpecialOfferImage(SpecialOffer offer) {
        return offer != null && offer.getImage() != null && !offer.getImage().trim().isEmpty();
    }

    /** The image of the url's media file, not swapped to another size ("as is"). */
    public Drawable getImageByUrlAsIsNotBackground(String url, ImageView view) {
        return ResourceProvider.getInstance().getDrawableResourceByNameFromMedia(url, view, 0, 0);
    }

    public Drawable getBackgroundImageByUrlAsIs(String url, ImageView view) {
        return ResourceProvider.getInstance().getDrawableResourceByNameFromMedia(url, view, 0, 0);
    }

    /** An image fetched earlier from the REST media (RESTImageCache); null when it is not there. */
    public Drawable getImageByNameFromREST(String fileName) {
        if (fileName == null) {
            return null;
        }
        int slash = fileName.lastIndexOf("/");
        String dir = AppState.getStoragePath() + File.separator + "RESTImageCache" + File.separator + (slash > 0 ? fileName.substring(0, slash) : fileName);
        File file = RemoteUrlAccessProvider.getMediaFile(fileName, dir);
        return file == null ? null : Drawable.createFromPath(file.getPath());
    }

    /** The credit (author, licence) the content gives for an image file; null when none. */
    public String getImageInfoByName(String fileName) {
        if (fileName == null || container == null || container.mediaAttributes == null) {
            return null;
        }
        String info = container.mediaAttributes.get(fileName);
        return info != null ? info : container.mediaAttributes.get(fileName.substring(fileName.lastIndexOf("/") + 1));
    }

    /** The paths of the poi's photos (at most max), each indexed by ImageFilter ordinal. */
    public List<String[]> getImagesNames(PoiMapItem item, ImageFilter filter, int max) {
        List<String[]> names = new ArrayList<>();
        if (item == null) {
            return names;
        }
        for (Object o : item.getPhotoSets()) {
            if (names.size() >= max) {
                break;
            }
            PhotoSet set = (PhotoSet) o;
            names.add(new String[]{set.mobileUrl, set.thumbUrl, set.tabletUrl});
        }
        return names;
    }

    /** The credits of the poi's photos, in photo order (null where a photo has none). */
    public List<String> getImageInfos(PoiMapItem item) {
        List<String> infos = new ArrayList<>();
        for (String[] names : getImagesNames(item, ImageFilter.MOBILE, Integer.MAX_VALUE)) {
            infos.add(getImageInfoByName(names[ImageFilter.MOBILE.ordinal()]));
        }
        return infos;
    }

    /** The poi's photos in the filter's size, each array holding it at the filter's ordinal. */
    public List<Drawable[]> getImages(PoiMapItem item, ImageFilter filter, int max) {
        List<Drawable[]> images = new ArrayList<>();
        for (String[] names : getImagesNames(item, filter, max)) {
            Drawable image = getImageByName(names[filter.ordinal()]);
            if (image != null) {
                Drawable[] sizes = new Drawable[ImageFilter.values().length];
                sizes[filter.ordinal()] = image;
                images.add(sizes);
            }
        }
        return images;
    }

    public List<Drawable[]> getImages(PoiMapItem item, ImageFilter filter) {
        return getImages(item, filter, Integer.MAX_VALUE);
    }

    /** A route's picture and its tablet size; null when the route has no photos. */
    public PoiIcons getImages(RouteBase route) {
        if (route == null || route.photos == null) {
            return null;
        }
        PoiIcons icons = new PoiIcons();
        icons.icon = getImageByName(route.photos.mobileUrl);
        icons.highlightIcon = getImageByName(route.photos.tabletUrl);
        return icons;
    }

    /** Where the user's own photo of a comment poi is kept: the comments folder, by its file name. */
    public String getUrlInCommentFolder(PoiMapItem item) {
        if (item == null || item.getPhotoSets().isEmpty()) {
            return null;
        }
        String url = ((PhotoSet) item.getPhotoSets().get(0)).mobileUrl;
        return AppState.getStoragePath() + File.separator + "comments" + File.separator + url.substring(url.lastIndexOf("/") + 1);
    }

    /** The user's photo of a comment poi, read from the comments folder (the first photo, or its thumbnail). */
    public Drawable getDrawableForUserComments(PoiMapItem item, boolean fullSize) {
        if (item == null || item.getPhotoSets().isEmpty()) {
            return null;
        }
        PhotoSet set = (PhotoSet) item.getPhotoSets().get(0);
        String url = fullSize ? set.mobileUrl : set.thumbUrl;
        return ResourceProvider.getInstance().getDrawableResourceByNameFromGallery(
                AppState.getStoragePath() + File.separator + "comments" + File.separator + url.substring(url.lastIndexOf("/") + 1));
    }

    // the journal: the user's comments grouped by destination, year, month and day (day keys are UTC midnights)
    public List<PoiMapItem> getUserPOIByDate(long date, String destinationId) {
        List<PoiMapItem> items = new ArrayList<>();
        for (Poi poi : UserDb.getInstance(AGApplication.instance).getCommentByDateFromLiteBase(date, destinationId)) {
            items.add(new PoiMapItem(poi));
        }
        return items;
    }

    public List<PoiMapItem> getUserPOIByDateAndDeviceId(long date, String deviceId, String destinationId) {
        List<PoiMapItem> items = new ArrayList<>();
        for (Poi poi : UserDb.getInstance(AGApplication.instance).getCommentByDateAndDeviceFromLiteBase(date, deviceId, destinationId)) {
            items.add(new PoiMapItem(poi));
        }
        return items;
    }

    /** The days with journal entries of a destination, sorted; of every device or only of this one. */
    private List<Long> getJournalDates(String destinationId, boolean allDevices) {
        Set<Long> dates = new java.util.TreeSet<>();
        String own = destinationId + "_" + AppState.getAndroidId();
        for (String containerId : CommentDB.getInstance().getAllDateContainerIds()) {
            if (allDevices ? containerId.startsWith(destinationId + "_") : containerId.equals(own)) {
                dates.addAll(CommentDB.getInstance().getAllDatesForContainer(containerId));
            }
        }
        return new ArrayList<>(dates);
    }

    private static int dateField(long date, int field) {
        java.util.Calendar calendar = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"));
        calendar.setTimeInMillis(date);
        return field == java.util.Calendar.MONTH ? calendar.get(field) + 1 : calendar.get(field);
    }

    /** A tile of the journal's group levels: its poi id is the group's key, its title what the tile shows. */
    private static PoiMapItem journalGroup(String id, String title) {
        Poi poi = new Poi();
        poi.setId(id);
        poi.setTitle(title);
        return new PoiMapItem(poi);
    }

    public List<PoiMapItem> getUserDestinationsAGPois() {
        Set<String> ids = new LinkedHashSet<>();
        for (String containerId : CommentDB.getInstance().getAllDateContainerIds()) {
            int cut = containerId.lastIndexOf("_");
            if (cut > 0) {
                ids.add(containerId.substring(0, cut));
            }
        }
        List<PoiMapItem> items = new ArrayList<>();
        for (String id : ids) {
            City city = getCityInfoById(id);
            items.add(journalGroup(id, city == null ? id : city.getName()));
        }
        return items;
    }

    public List<PoiMapItem> getUserYearsAGPois(String destinationId, boolean allDevices) {
        Set<Integer> years = new java.util.TreeSet<>();
        for (Long date : getJournalDates(destinationId, allDevices)) {
            years.add(dateField(date, java.util.Calendar.YEAR));
        }
        List<PoiMapItem> items = new ArrayList<>();
        for (Integer year : years) {
            items.add(journalGroup(String.valueOf(year), String.valueOf(year)));
        }
        return items;
    }

    public List<PoiMapItem> getUserMonthsAGPois(String destinationId, Integer year, boolean allDevices) {
        Set<Integer> months = new java.util.TreeSet<>();
        for (Long date : getJournalDates(destinationId, allDevices)) {
            if (dateField(date, java.util.Calendar.YEAR) == year) {
                months.add(dateField(date, java.util.Calendar.MONTH));
            }
        }
        List<PoiMapItem> items = new ArrayList<>();
        for (Integer month : months) {
            items.add(journalGroup(String.valueOf(month), new java.text.DateFormatSymbols().getMonths()[month - 1]));
        }
        return items;
    }

    /** The month's journal days, one tile a day and device: its id the day (as the comments grid takes it), its device. */
    public List<PoiMapItem> getUserDateAGPois(String destinationId, Integer year, Integer month, boolean allDevices) {
        List<PoiMapItem> items = new ArrayList<>();
        String own = destinationId + "_" + AppState.getAndroidId();
        for (String containerId : CommentDB.getInstance().getAllDateContainerIds()) {
            if (allDevices ? containerId.startsWith(destinationId + "_") : containerId.equals(own)) {
                for (Long date : new java.util.TreeSet<>(CommentDB.getInstance().getAllDatesForContainer(containerId))) {
                    if (dateField(date, java.util.Calendar.YEAR) == year && dateField(date, java.util.Calendar.MONTH) == month) {
                        java.text.DateFormat dayFormat = java.text.DateFormat.getDateInstance();
                        dayFormat.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
                        PoiMapItem day = journalGroup(String.valueOf(date), dayFormat.format(new java.util.Date(date)));
                        day.poi.setDate(date);
                        day.poi.setDeviceId(containerId.substring(destinationId.length() + 1));
                        items.add(day);
                    }
                }
            }
        }
        return items;
    }
}
