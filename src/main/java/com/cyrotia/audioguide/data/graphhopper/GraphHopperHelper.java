/*
 * Computes walking and public-transport routes for the selected destination, either from a locally
 * loaded GraphHopper GTFS graph or, when none is loaded and the network is up, from a remote
 * routing service. Graphs and their routers sit in two concurrent maps keyed by the destination id
 * from PreferenceStore. loadGraph fills them and the routing calls read them, so each call routes
 * against whatever destination is selected at that moment. calcPath runs getPath on the io
 * scheduler and hands the result to listeners on the Android main thread, while
 * calculateTransportGraph turns transit results into Plan, Itinerary and Leg objects. Both go
 * through getGraphHopperResponse, which builds the request, applies the transport flags and
 * filters the paths.
 */
package com.cyrotia.audioguide.data.graphhopper;

import app.dispatch.TaskRunnable;

import io.reactivex.schedulers.Schedulers;


import app.listeners.RouteTypeLabels;

import app.request.NodeRequestTask;

import io.reactivex.android.schedulers.AndroidSchedulers;

import app.prefs.PreferenceStore;

import app.monitor.AppState;

import io.reactivex.Observer;

import io.reactivex.disposables.Disposable;

import crashlog.FileLogger;

import com.graphhopper.GHResponse;
import com.graphhopper.GraphHopperConfig;
import com.graphhopper.ResponsePath;
import com.graphhopper.Trip;
import com.graphhopper.config.Profile;
import com.graphhopper.gtfs.GraphHopperGtfs;
import com.graphhopper.gtfs.PtRouter;
import com.graphhopper.gtfs.PtRouterImpl;
import com.graphhopper.gtfs.Request;
import com.graphhopper.util.Constants;
import com.graphhopper.util.PointList;
import com.graphhopper.util.StopWatch;
import com.graphhopper.util.TranslationMap;
import com.graphhopper.util.shapes.GHPoint;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.ResourceProvider;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.data.transport.From;
import com.cyrotia.audioguide.data.transport.Itinerary;
import com.cyrotia.audioguide.data.transport.Leg;
import com.cyrotia.audioguide.data.transport.LegGeometry;
import com.cyrotia.audioguide.data.transport.Plan;
import com.cyrotia.audioguide.data.transport.To;
import com.cyrotia.audioguide.data.transport.TransportGraph;
import com.cyrotia.mtg.model.mobile.BoundingBox;
import com.cyrotia.mtg.model.mobile.LatLng;
import com.cyrotia.utils.hotels.HttpRequestHelper;

import java.io.File;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.TimeUnit;

import org.locationtech.jts.geom.Coordinate;

/**
 * Routing works only after a graph is loaded for the current destination with loadGraphStorage.
 * Until then getPath asks the server when the network is available, and returns null otherwise.
 */
public class GraphHopperHelper {

    /**
     * Only loadGraph writes to this map; getPath, getCurrentHopper and isReady read it. A missing
     * entry for the current destination means there is no local graph, and getPath then asks the
     * server.
     */
    private final ConcurrentMap<String, GraphHopperGtfs> hoppers = new ConcurrentHashMap<>();
    /**
     * Holds the router built from the hopper stored under the same key. getGraphHopperResponse
     * returns null when the current key has no entry.
     */
    private final ConcurrentMap<String, PtRouter> routers = new ConcurrentHashMap<>();
    /**
     * Set through setGraphHopperEventListener. It gets null-path and error notices even when
     * calcPath is given its own listener.
     */
    private GraphHoperEventListener graphHopperEventListener;
    private static final String TAG = "GraphHopperHelper";
    /**
     * Uses the holder idiom: the JVM creates INSTANCE once, on the first call, while it
     * initialises LazyHolder.
     */
    public static GraphHopperHelper getInstance() {
        return LazyHolder.INSTANCE;
    }

    /**
     * The per-call listener is null, so results reach only the registered listener.
     */
    public void calcPath(double startLat, double startLon, double endLat, double endLon) {
        calcPath(startLat, startLon, endLat, endLon, null);
    }

    /**
     * A null argument throws NullPointerException here, on the caller's thread, before any task
     * starts.
     */
    public void calcPath(LatLng myPosition, LatLng destinationPosition) {

        calcPath(myPosition.getLat(), myPosition.getLng(), destinationPosition.getLat(), destinationPosition.getLng());
    }


    /**
     * Results and errors arrive on the main thread. A found path goes to exactly one listener. A
     * null path, path errors and task failures go only to the registered listener.
     */
    public void calcPath(final double startLat, final double startLon, final double endLat, final double endLon, GraphHoperEventListener graphHopperEventListener) {
        // getPath wraps every exception in a RuntimeException, which reaches onError below.
        new NodeRequestTask((Callable<ResponsePath>) () -> getPath(startLat, startLon, endLat, endLon), 0).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Observer<ResponsePath>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {

                    }

                    @Override
                    public void onNext(ResponsePath path) {

                        // Null covers several cases: no router for the destination and no usable
                        // path.
                        if (path == null) {
                            // The per-call listener is not told about a null path.
                            if (GraphHopperHelper.this.graphHopperEventListener != null) {
                                GraphHopperHelper.this.graphHopperEventListener.onPathCalculated(null, 0, 0);
                            }
                        } else {
                            // the listener passed to this call takes precedence over the registered one
                            if (graphHopperEventListener != null) {

                                // For a server route, distance and time are the values getPath set
                                // from the response body, with the time cast to int.
                                graphHopperEventListener.onPathCalculated(createLatLngList(path), path.getDistance(), path.getTime());
                            } else if (GraphHopperHelper.this.graphHopperEventListener != null) {

                                GraphHopperHelper.this.graphHopperEventListener.onPathCalculated(createLatLngList(path), path.getDistance(), path.getTime());
                            }
                            // The listener has already received the points by now. Errors on the
                            // path then trigger a second, separate notice.
                            if (path.hasErrors()) {
                                if (path.getErrors().size() > 0) {
                                    // Only the first error is logged and passed on.
                                    FileLogger.logErrorWithThrowable(TAG, "Exception!!!", path.getErrors().get(0));
                                    if (GraphHopperHelper.this.graphHopperEventListener != null) {
                                        GraphHopperHelper.this.graphHopperEventListener.onPathCalculatedWithErrors();
                                    }
                                }
                            }

                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Covers every failure inside getPath, including a server response of an
                        // unexpected shape.
                        FileLogger.logErrorWithThrowable(TAG, "Exception!!!", e);
                        if (GraphHopperHelper.this.graphHopperEventListener != null) {
                            GraphHopperHelper.this.graphHopperEventListener.onPathCalculatedWithErrors();
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Forwards to the private loadGraph on the caller's thread, so code outside the class can load
     * a graph from a given directory.
     */
    public static void invokeLoadGraphStorage(GraphHopperHelper hopperHelper, String path) {
        hopperHelper.loadGraph(path);
    }

    /**
     * Copies the points in order. An empty point list gives an empty list.
     */
    private ArrayList<LatLng> createLatLngList(ResponsePath path) {
        ArrayList<LatLng> latLngList = new ArrayList<>();
        PointList pointList = path.getPoints();
        for (int i = 0; i < pointList.size(); i++) {
            latLngList.add(new LatLng(pointList.getLat(i), pointList.getLon(i)));
        }
        return latLngList;
    }

    /**
     * Returns null when the current destination has no router. It also returns null when filtering
     * leaves no path and the fallback query finds no single-leg path.
     */
    private GHResponse getGraphHopperResponse(double startLat, double startLon, double endLat, double endLon, ZonedDateTime departureTime,
                                              int maxVisitedNodes, boolean wayOnly, String locale) {
        PtRouter router = routers.get(PreferenceStore.instance.getDestinationIdOrEmpty());
        if (router == null) return null;

        Request ghRequest = new Request(startLat, startLon, endLat, endLon);
        // Only the instant is passed on, so the zone of departureTime does not change the query.
        ghRequest.setEarliestDepartureTime(departureTime.toInstant());
        ghRequest.setProfileQuery(true);
        ghRequest.setIgnoreTransfers(false);
        int blockedRouteTypes = 0;
        // getPath passes 2, so its requests block the full mask 255. Any other value builds the
        // mask from the transport flags. Example: flags with 4 and 8 set but 0x10, 0x40 and 0x80
        // clear give 4 | 0x40 | 0x10 = 0x54.
        if (maxVisitedNodes == 2) {
            blockedRouteTypes = 255;
        } else {
            // block the route types whose transport flag is switched off
            int flags = AppData.getInstance().getTransportFlags();
            if ((flags & 4) != 4) {
                blockedRouteTypes |= 8;
            }
            if ((flags & 8) != 8) {
                blockedRouteTypes |= 1;
            }
            if ((flags & 0x10) != 0x10) {
                blockedRouteTypes |= 4;
            }
            if ((flags & 0x40) != 0x40) {
                blockedRouteTypes |= 0x40;
            }
            if ((flags & 0x80) != 0x80) {
                blockedRouteTypes |= 0x10;
            }
        }

        ghRequest.setBlockedRouteTypes(blockedRouteTypes);

        // Paths are removed through the iterator of getAll(), so the isEmpty check below and the
        // caller both see the filtered list.
        GHResponse ghResponse = router.route(ghRequest);
        Iterator<ResponsePath> iter = ghResponse.getAll().iterator();
        while(iter.hasNext()) {
            ResponsePath path = iter.next();
            // Walk-only paths are removed, and the scan goes on with the next path.
            if (path.getLegs().size() == 1 && "walk".equals(path.getLegs().get(0).type)) {
                iter.remove();
                continue;
            }
            // drop paths that use a transport mode switched off in the flags
            for (Trip.Leg leg : path.getLegs()) {
                // The flags are read again for every leg. A WALK leg or an unlisted mode never
                // causes a removal. Example: a BUS leg while bit 4 is clear removes the whole
                // path.
                String routeMode = RouteTypeLabels.routeTypeLabel(leg);
                int flags = AppData.getInstance().getTransportFlags();
                if (!"WALK".equals(routeMode)) {
                    if ("BUS".equals(routeMode)) {
                        if ( (flags & 4) != 4)
                        {
                            // The break leaves the leg loop after one removal. A second remove on
                            // the same element would throw IllegalStateException.
                            iter.remove();
                            break;
                        }
                    } else if ("TRAM".equals(routeMode)) {
                        if ( (flags & 8) != 8)
                        {
                            iter.remove();
                            break;
                        }
                    } else if ("SUBWAY".equals(routeMode)) {
                        if ( (flags & 0x20) != 0x20)
                        {
                            iter.remove();
                            break;
                        }
                    } else if ("RAIL".equals(routeMode)) {
                        if ( (flags & 0x10) != 0x10)
                        {
                            iter.remove();
                            break;
                        }
                    } else if ("FERRY".equals(routeMode)) {
                        if ( (flags & 0x80) != 0x80)
                        {
                            iter.remove();
                            break;
                        }
                    } else if ("FUNICULAR".equals(routeMode)) {
                        if ( (flags & 0x40) != 0x40)
                        {
                            iter.remove();
                            break;
                        }
                    }
                }
            }
        }
        // Retries with every route type in the mask blocked. It keeps that response only if some
        // path has exactly one leg, and then returns the whole response, multi-leg paths included.
        if (ghResponse.getAll().isEmpty()) {
            ghRequest.setBlockedRouteTypes(255);

            ghResponse = router.route(ghRequest);
            for (ResponsePath path : ghResponse.getAll()) {
                if (path.getLegs().size() == 1) {
                    return ghResponse;
                }
            }
            return null;
        }
        return ghResponse;
    }

    /**
     * Runs on the io thread and gives a server route, a local path or null. With no graph and no
     * network it still calls getGraphHopperResponse, which returns null because no router exists
     * either.
     */
    private ResponsePath getPath(double startLat, double startLon, double endLat, double endLon) {
        try {
            GraphHopperGtfs hopper = hoppers.get(PreferenceStore.instance.getDestinationIdOrEmpty());
            // no local graph: ask the server for the route
            if (hopper == null && AppState.isNetworkAvailable()){
                // The body holds the sub-destination id picked from the user's position and both
                // points as lat/lng maps.
                Map<String, Object> data = new HashMap<String, Object>();
                data.put("destinationId", getSubDestinationIdByUserPosition());
                Map<String, Object> startPoint = new HashMap<String, Object>();
                startPoint.put("lat", startLat);
                startPoint.put("lng", startLon);
                data.put("startPoint", startPoint);
                Map<String, Object> endPoint = new HashMap<String, Object>();
                endPoint.put("lat", endLat);
                endPoint.put("lng", endLon);
                data.put("endPoint", endPoint);
                // The token is set on the shared helper before every request.
                HttpRequestHelper.setToken(HotelInfoPreferences.getToken());
                Map<String, Object> routeResponse = HttpRequestHelper.sendPostRequest("https://routing.example/rest/datapub/calculateRoute", data).getBody();
                // The response must hold an int time, a double distance, and a list of maps with
                // double lat and lng. Any other shape throws, and the catch below passes that on
                // as an error.
                int time = (int)routeResponse.get("time");
                double distance = (double) routeResponse.get("distance");
                ArrayList wayPoints = (ArrayList) routeResponse.get("wayPoints");
                // The list is sized to the waypoint count, and false makes it 2D, with no
                // elevation.
                PointList points =new PointList(wayPoints.size(), false);
                for (Object point : wayPoints) {
                    Map<String, Object> pointMap = (Map<String, Object>) point;
                     double lat = (double) pointMap.get("lat");
                    double lng = (double) pointMap.get("lng");
                    GHPoint ghPoint = new GHPoint(lat, lng);
                    points.add(ghPoint);
                }
                // Only time, distance and points are set. The path has no legs, so callers get
                // geometry and totals only.
                ResponsePath pathResponse = new ResponsePath();
                pathResponse.setTime(time);
                pathResponse.setDistance(distance);
                pathResponse.setPoints(points);
                return pathResponse;
            }
            new StopWatch().start();

            // Departure is the current time in the device's zone.
            GHResponse ghResponse = getGraphHopperResponse(startLat, startLon, endLat, endLon,
                    ZonedDateTime.now(ZoneId.systemDefault()),
                    2, false, "en");

            // No router exists for the current destination, or even the fallback query found no
            // single-leg path.
            if (ghResponse == null) return null;

            if (ghResponse.getAll().isEmpty()) return null;

            // The first single-leg path wins; otherwise getBest() picks the path.
            for (ResponsePath path : ghResponse.getAll()) {
                if (path.getLegs().size() == 1) {
                    return path;
                }
            }
            return ghResponse.getBest();
        } catch (Exception ex) {
            // Wrapping the exception lets the Callable's failure reach the observer's onError.
            throw new RuntimeException(ex);
        }
    }

    /**
     * Uses the foot encoder with memory-mapped storage and creates the directory if it is missing.
     * Any failure is rethrown, so nothing is stored and the loading task ends with an error.
     */
    private void loadGraph(String roadDataDir) {
        try {

            GraphHopperConfig ghConfig = new GraphHopperConfig();
            ghConfig.putObject("graph.flag_encoders", "foot");
            // GraphHopper 4 routes by profile: the foot encoder's, as the graph was built
            ghConfig.setProfiles(Collections.singletonList(new Profile("foot").setVehicle("foot").setWeighting("fastest")));
            ghConfig.putObject("graph.location", roadDataDir);
            // MMAP maps the graph files into memory instead of reading them onto the heap.
            ghConfig.putObject("graph.dataaccess", "MMAP");
            File graphHopperDir = new File(roadDataDir);
            if (!graphHopperDir.exists()){
                graphHopperDir.mkdirs();
            }
            GraphHopperGtfs hopper = new GraphHopperGtfs(ghConfig);

            // init applies the config, then load reads the graph files in the directory. Both must
            // finish before the router is built from the hopper's location index and GTFS storage.
            hopper.init(ghConfig);
            hopper.load(roadDataDir);
            PtRouter router = PtRouterImpl.createFactory(ghConfig, new TranslationMap().doImport(),
                    hopper,
                    hopper.getLocationIndex(),
                    hopper.getGtfsStorage()).createWithoutRealtimeFeed();
            log("found graph " + hopper.getGraphHopperStorage().toString() + ", nodes:"
            + hopper.getGraphHopperStorage().getNodes());
            // Both entries go under the destination id that is current when loading ends, not the
            // areaId given to loadGraphStorage. If the selection changes during loading, the graph
            // is stored under the new id.
            hoppers.put(PreferenceStore.instance.getDestinationIdOrEmpty(), hopper);
            routers.put(PreferenceStore.instance.getDestinationIdOrEmpty(), router);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Each path becomes an Itinerary of Legs, with times in epoch milliseconds and durations in
     * seconds. Returns null whenever getGraphHopperResponse does. Path order is kept as returned.
     */
    public TransportGraph calculateTransportGraph(double lat1,
                                                  double lon1,
                                                  double lat2,
                                                  double lon2,
                                                  ZonedDateTime time,
                                                  int maxVisitedNodes,
                                                  boolean wayOnly,
                                                  String locale) {
        GHResponse response = getGraphHopperResponse(lat1, lon1, lat2, lon2, time, maxVisitedNodes, wayOnly, locale);
        if (response == null) return null;
        TransportGraph graph = new TransportGraph();
        Plan plan = new Plan();
        List<ResponsePath> paths = response.getAll();
        ArrayList<Itinerary> itineraries = new ArrayList<>();
        for (ResponsePath path : paths) {
            Itinerary itinerary = new Itinerary();
            if (!path.getLegs().isEmpty()) {
                // Itinerary times come from the first leg's departure and the last leg's arrival.
                itinerary.setStartTime(path.getLegs().get(0).getDepartureTime().getTime());
                itinerary.setEndTime(path.getLegs().get(path.getLegs().size() - 1).getArrivalTime().getTime());
            }
            // For a path with no legs, both times keep the Itinerary defaults and the duration is
            // their difference.
            itinerary.setDuration(TimeUnit.MILLISECONDS.toSeconds(itinerary.getEndTime() - itinerary.getStartTime()));
            List<Trip.Leg> legs = path.getLegs();
            ArrayList<Leg> legsList = new ArrayList<>();
            for (Trip.Leg leg : legs) {
                Leg resultLeg = new Leg();
                resultLeg.setStartTime(leg.getDepartureTime().getTime());
                resultLeg.setEndTime(leg.getArrivalTime().getTime());
                resultLeg.setDistance(leg.getDistance());
                resultLeg.setMode(RouteTypeLabels.routeTypeLabel(leg));
                boolean isPt = leg instanceof Trip.PtLeg;
                if (isPt) {
                    // headsign holds the route name, a space, then the headsign text
                    String headSign = ((Trip.PtLeg) leg).trip_headsign;
                    // Example: a headsign "12 Central Station" gives route "12" and headsign
                    // "Central Station". Without a space, the whole text becomes the headsign and
                    // no route is set.
                    int index = headSign.indexOf(" ");
                    if (index >= 0) {
                        resultLeg.setRoute(headSign.substring(0, index));
                        resultLeg.setHeadsign(headSign.substring(index + 1));
                    } else {
                        resultLeg.setHeadsign(headSign);
                    }
                }
                From from = new From();

                // JTS coordinates hold longitude in x and latitude in y, so y goes to lat.
                if (leg.geometry != null && leg.geometry.getCoordinates().length > 0) {
                    from.setLat(leg.geometry.getCoordinates()[0].y);
                    from.setLon(leg.geometry.getCoordinates()[0].x);
                }
                // The from stop sequence is always 0, while to takes the last stop index. Three
                // stops give 2, and an empty stop list gives -1.
                from.setStopSequence(0);
                if (leg instanceof Trip.PtLeg) {
                    Trip.PtLeg ptLeg = (Trip.PtLeg) leg;
                    if (!ptLeg.stops.isEmpty()) {
                        from.setName(ptLeg.stops.get(0).stop_name);
                    }
                }

                resultLeg.setFrom(from);
                To to = new To();
                if (leg.geometry != null && leg.geometry.getCoordinates().length > 0) {
                    to.setLat(leg.geometry.getCoordinates()[leg.geometry.getCoordinates().length - 1].y);
                    to.setLon(leg.geometry.getCoordinates()[leg.geometry.getCoordinates().length - 1].x);
                }
                if (leg instanceof Trip.PtLeg) {
                    Trip.PtLeg ptLeg = (Trip.PtLeg) leg;
                    to.setStopSequence(ptLeg.stops.size() - 1);
                    if (!ptLeg.stops.isEmpty()) {
                        to.setName(ptLeg.stops.get(ptLeg.stops.size() - 1).stop_name);
                    }
                }

                resultLeg.setTo(to);
                resultLeg.setDuration(TimeUnit.MILLISECONDS.toSeconds(leg.getArrivalTime().getTime() - leg.getDepartureTime().getTime()));
                LegGeometry geometry = new LegGeometry();
                // "POINTS" followed by "x y;" for every point
                String pointsString = "POINTS";
                if (leg instanceof Trip.PtLeg) {
                    for (Trip.Stop stop : ((Trip.PtLeg) leg).stops) {
                        // Transit legs list stop positions rather than the track shape. Example:
                        // two stops give "POINTS13.4 52.5;13.5 52.6;", with no separator after the
                        // prefix.
                        pointsString = pointsString + stop.geometry.getCoordinate().x + " " + stop.geometry.getCoordinate().y + ";";
                    }
                } else {
                    for (Coordinate coordinate : leg.geometry.getCoordinates()) {
                        pointsString = pointsString + coordinate.x + " " + coordinate.y + ";";
                    }
                }
                geometry.setPoints(pointsString);
                // The length counts geometry coordinates even for transit legs, whose point string
                // lists stops, so the two can differ.
                geometry.setLength(leg.geometry.getCoordinates().length);
                resultLeg.setLegGeometry(geometry);
                legsList.add(resultLeg);
            }
            itinerary.setLegs(legsList);
            itineraries.add(itinerary);
        }
        plan.setItineraries(itineraries);
        graph.setPlan(plan);
        return graph;
    }

    /**
     * areaId only picks the directory, and null falls back to the current destination. If isReady
     * holds, both listeners fire at once and nothing is loaded, even when there is no local graph
     * but the network is up.
     */
    public void loadGraphStorage(GraphHoperDataLoadedListener dataLoadedListener, String areaId) {
        String path = ResourceProvider.getLocalGraphHopperPath(areaId != null ? areaId : PreferenceStore.instance.getDestinationIdOrEmpty());
        if (isReady()) {
            if (graphHopperEventListener != null) {
                graphHopperEventListener.onDataLoadingFinished();
            }
            if (dataLoadedListener != null) {
                dataLoadedListener.onDataLoaded();
            }
            return;
        }


        // Makes sure the app storage root exists; loadGraph creates the graph directory itself.
        File graphHopperDir = new File(AppState.getStoragePath());
        if (!graphHopperDir.exists()){
            graphHopperDir.mkdirs();
        }
        logUser("loading graph (" + Constants.VERSION + ") ... ");

        // On completion, both listeners are notified on the main thread. onError is empty, so a
        // failed load notifies neither listener.
        new NodeRequestTask(new TaskRunnable(11, this, path), 1).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Observer<Void>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {

                    }

                    @Override
                    public void onNext(Void dummy) {

                    }

                    @Override
                    public void onError(Throwable throwable) {

                    }

                    @Override
                    public void onComplete() {
                        if (graphHopperEventListener != null) {
                            graphHopperEventListener.onDataLoadingFinished();
                        }
                        if (dataLoadedListener != null) {
                            dataLoadedListener.onDataLoaded();
                        }
                    }
                });
    }

    /**
     * A listener set after loading, or while the network is up, is told at once, so it still gets
     * the finished event. Passing null unregisters the current listener.
     */
    public void setGraphHopperEventListener(GraphHoperEventListener graphHopperEventListener) {
        this.graphHopperEventListener = graphHopperEventListener;
        if (this.graphHopperEventListener != null) {
            if (isReady()) {
                this.graphHopperEventListener.onDataLoadingFinished();
            }
        }
    }

    /**
     * Both log methods discard their input, so logUser has no visible effect.
     */
    private void log(String string) {
    }

    private void logUser(String msg) {
        log(msg);
    }

    private void log(String string, Throwable t) {
    }

    /**
     * Returns null when no graph is loaded for the current destination.
     */
    public GraphHopperGtfs getCurrentHopper() {
        return hoppers.get(PreferenceStore.instance.getDestinationIdOrEmpty());
    }
    /**
     * Returns the first key, in key-set order, whose area contains the distance location, cut just
     * before "_10-gh". Example: "rome_10-gh" gives "rome". Each key must contain that marker,
     * since indexOf -1 makes substring throw.
     */
    public String getSubDestinationIdByUserPosition() {
        Set<String> keys = AppData.getInstance().getContainer().mapArea.getRouteFindingAreas().keySet();
        for (String key : keys) {
            BoundingBox bb = AppData.getInstance().getContainer().mapArea.getRouteFindingAreas().get(key);
            com.cyrotia.audioguide.data.map.BoundingBox boundingBox = new com.cyrotia.audioguide.data.map.BoundingBox(bb);
            // Without a distance location no area can match, and the first area is used.
            if (AppData.getInstance().getDistanceLocation() != null) {
                if (boundingBox.contains(AppData.getInstance().getDistanceLocation())) {
                    int index = key.indexOf("_10-gh");
                    return key.substring(0, index);
                }
            }
        }
        // user is outside every area: fall back to the first one
        String firstAreaId = (String) AppData.getInstance().getContainer().mapArea.getRouteFindingAreas().keySet().toArray()[0];
        int index = firstAreaId.indexOf("_10-gh");
        return firstAreaId.substring(0, index);
    }

    /**
     * Also true with no local graph while the network is up, because getPath can then ask the
     * server. loadGraphStorage therefore skips loading whenever the device is online.
     */
    public boolean isReady() {
        if (hoppers.get(PreferenceStore.instance.getDestinationIdOrEmpty()) != null) {
            return true;
        }
        if (AppState.isNetworkAvailable())
            return true;
        return false;
    }

    /**
     * The holder class is loaded, and INSTANCE created, only when getInstance first runs.
     */
    public static class LazyHolder {
        private static final GraphHopperHelper INSTANCE = new GraphHopperHelper();

        private LazyHolder() {}
    }

}
