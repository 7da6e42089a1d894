package com.cyrotia.audioguide.data;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import app.listeners.RoutePolyline;

import com.cyrotia.audioguide.data.couch.data.Comment;
import com.cyrotia.audioguide.data.couch.data.Event;
import com.cyrotia.audioguide.data.map.Marker;
import com.cyrotia.audioguide.data.map.TrackingMode;
import com.cyrotia.audioguide.data.places.CitiesContainer;
import com.cyrotia.audioguide.data.places.City;
import com.cyrotia.audioguide.ui.activities.MarkerClickListener;
import com.cyrotia.mtg.model.misc.PoiTagIndex;
import com.cyrotia.mtg.model.mobile.ILabelledImage;
import com.cyrotia.mtg.model.mobile.favorites.Point;
import com.cyrotia.mtg.model.mobile.favorites.UserRoute;

import app.prefs.PreferenceStore;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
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

    public enum ImageFilter { MOBILE, TABLET }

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
        String percents = (String) PreferenceStore.instance.getStringMap("hotelsLoad").get(hotelId);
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
    public Map getCheckDlsTimerForHotel2() { return checkDlsTimerForHotel; }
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

    // route and map state (P04)
    private UserRoute editedUserRoute;
    private MarkerClickListener positionSelector;
    private Marker calculatedRouteEndMarker;
    private RoutePolyline calculatedRoutePath;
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
}
