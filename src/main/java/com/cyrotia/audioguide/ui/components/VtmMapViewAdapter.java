/*
 * Wraps a VTM map view as the app's map component. The constructor picks a base tile source: a
 * local MBTiles file when the downloaded file opens and the city's view mode allows it, or else an
 * online vector-tile server with an on-disk tile cache. It then stacks gesture, building, label,
 * marker, location and scale-bar layers on that source. Callers add and remove markers, routes and
 * cluster circles and move, rotate and zoom the camera through the MapView2 methods. Marker and
 * route state live in two concurrent tables keyed by the caller's objects, and taps on drawn items
 * are mapped back through the marker table to the listener.
 */
package com.cyrotia.audioguide.ui.components;

import app.trust.ActivityHolder;

import app.prefs.PreferenceStore;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.util.AttributeSet;
import android.view.View;

import app.listeners.MapView2;
import app.listeners.RoutePolyline;
import app.listeners.ZoomChangeListener;
import app.listeners.ThrottledMap;
import app.listeners.ClusterRendererFactory;
import app.listeners.LocationUpdateListener;
import app.listeners.LayoutListener;
import app.listeners.MapGestureLayer;
import app.listeners.TilePathFormatter;

import app.monitor.AppState;
import app.guide.model.PoiMapItem;
import com.cyrotia.audioguide.R;
import location2.LocationTracker;
import crashlog.FileLogger;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.ResourceProvider;
import com.cyrotia.audioguide.data.download.DMDownloadManager;
import com.cyrotia.audioguide.data.download.IDownload;
import com.cyrotia.audioguide.data.map.BoundingBox;
import com.cyrotia.audioguide.data.map.MapViewListener;
import com.cyrotia.audioguide.data.map.Marker;
import com.cyrotia.audioguide.data.map.TrackingMode;
import com.cyrotia.audioguide.ui.activities.RouteMapFragment;
import com.cyrotia.audioguide.ui.components.hotels.ChooseDestinationMapView;
import com.cyrotia.audioguide.vtm.mvt.MBTiles4TileSource;
import com.cyrotia.audioguide.vtm.mvt.MBTilesDataSource;
import com.cyrotia.audioguide.vtm.mvt.OpenMapTilesGZIPMvtTileSource;
import com.cyrotia.mtg.model.mobile.LatLng;
import com.cyrotia.mtg.model.mobile.MapArea;
import com.cyrotia.mtg.model.mobile.MapCluster;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;

import org.oscim.android.cache.TileCache;
import org.oscim.android.canvas.AndroidGraphics;
import org.oscim.backend.canvas.Bitmap;
import org.oscim.backend.canvas.Paint;
import org.oscim.core.GeoPoint;
import org.oscim.core.MapPosition;
import org.oscim.layers.LocationLayer;
import org.oscim.layers.PathLayer;
import org.oscim.layers.marker.ItemizedLayer;
import org.oscim.layers.marker.MarkerItem;
import org.oscim.layers.marker.NonClusterable;
import org.oscim.layers.marker.MarkerSymbol;
import org.oscim.layers.tile.buildings.BuildingLayer;
import org.oscim.layers.tile.vector.OsmTileLayer;
import org.oscim.layers.tile.vector.VectorTileLayer;
import org.oscim.layers.tile.vector.labeling.LabelLayer;
import org.oscim.map.Map;
import org.oscim.renderer.BitmapRenderer;
import org.oscim.renderer.GLViewport;
import org.oscim.scalebar.DefaultMapScaleBar;
import org.oscim.scalebar.ImperialUnitAdapter;
import org.oscim.scalebar.MapScaleBar;
import org.oscim.scalebar.MapScaleBarLayer;
import org.oscim.scalebar.MetricUnitAdapter;
import org.oscim.theme.VtmThemes;
import org.oscim.theme.styles.LineStyle;
import org.oscim.tiling.ITileCache;
import org.oscim.tiling.source.OkHttpEngine;
import org.oscim.tiling.source.mapfile.MapFileTileSource;

public class VtmMapViewAdapter extends VtmMapView implements MapView2, ItemizedLayer.OnItemGestureListener {
  /**
   * Shared by every instance; it is set as the URL formatter of the online tile source built in
   * the constructor.
   */
  public static final TilePathFormatter urlFormatter = new TilePathFormatter();
  public static final Bitmap[] bitmapPool = new Bitmap[100];
  public BoundingBox mapBoundingBox;
  /**
   * Maps each caller Marker to the item drawn on the marker layer; addMarker refuses keys already
   * present, and the tap handlers scan it to turn a drawn item back into its Marker.
   */
  public final ConcurrentHashMap<Marker, MarkerItem> markerItems = new ConcurrentHashMap<>();
  /**
   * Holds each route's path layer so addRoute can replace a route and removeRoute or clearRoutes
   * can take it off the map.
   */
  public final ConcurrentHashMap<RoutePolyline, PathLayer> pathLayers = new ConcurrentHashMap<>();
  /**
   * Circle layers created by setClusters; every call appends to it and nothing in this class
   * removes entries.
   */
  public final ArrayList clusterLayers = new ArrayList<>();
  /**
   * Created only when the constructor sets up a base layer; the marker and route methods all
   * depend on it having been created.
   */
  public ItemizedLayer markerLayer;
  public LocationLayer locationLayer;
  /**
   * Non-null while the periodic task runs; onDetachedFromWindow cancels and clears it, and
   * onAttachedToWindow starts a new one.
   */
  public Timer timer;
  public MapViewListener mapViewListener;
  public ChooseDestinationMapView chooseDestinationMapView;
  public float savedZoom;
  public LatLng lastCenter;
  public boolean drawAccuracyEnabled = false;
  public View.OnClickListener onClickListener;

  /**
   * Given to the marker layer as its symbol source when that layer is created.
   */
  public final ClusterRendererFactory markerSymbolFactory = new ClusterRendererFactory(this);
  /**
   * Registered with LocationTracker by startLocationUpdates and removed again by
   * stopLocationUpdates.
   */
  public final LocationUpdateListener locationListener = new LocationUpdateListener(this);

  /**
   * Picks the label language for the city map. Without a destination or without network, the
   * stored app language is returned as is. Otherwise the first map area's center is
   * reverse-geocoded to a country code, and the app language is kept only if that country lists it
   * among its locale languages. Every other path yields "en": an empty map list, no address, an
   * unknown country or any exception. Example: app language "de" and a center in a country whose
   * locales include "de" gives "de"; "fr" in that country gives "en".
   */
  private String getLanguageForCityMap() {
    var result = PreferenceStore.instance.getCurrentLanguage();
    if (AppData.getInstance().getDestination() != null && AppState.isNetworkAvailable()) {
      try {
        // The shared country-to-languages table is filled once from the platform locales, grouping
        // each language under its country; locales with an empty country or language are skipped,
        // and later calls reuse the filled table.
        if (AGApplication.countryLanguages.isEmpty()) {
          Locale[] locales = Locale.getAvailableLocales();
          for (Locale l : locales) {
            String country = l.getCountry();
            String lang = l.getLanguage();
            if (!country.isEmpty() && !lang.isEmpty()) {
              HashMap countryLanguages = AGApplication.countryLanguages;
              if (countryLanguages.containsKey(country)) {
                HashSet languages = (HashSet) countryLanguages.get(country);
                Objects.requireNonNull(languages);
                languages.add(lang);
              } else {
                countryLanguages.put(country, new HashSet<>(Collections.singletonList(lang)));
              }
            }
          }
        }
        Geocoder geoc = new Geocoder(AGApplication.instance);
        List<MapArea> currentMaps = AppData.getInstance().getDestination().getMaps();
        if (currentMaps != null && currentMaps.size() > 0 && currentMaps.get(0) != null) {
          var hsPos = new LatLng(currentMaps.get(0).getCenterLat(), currentMaps.get(0).getCenterLng());
          // Asks for at most one address; the geocoder lookup blocks the calling thread, and this
          // method is called from the constructor.
          List<Address> adrs = geoc.getFromLocation(hsPos.getLat(), hsPos.getLng(), 1);
          if (adrs != null && adrs.size() > 0) {
            Address adr = adrs.get(0);
            String ac = adr.getCountryCode();
            HashSet st = (HashSet) AGApplication.countryLanguages.get(ac);
            if (st != null) {
              Iterator<String> it = st.iterator();
              while (it.hasNext()) {
                String t = it.next();
                // An exact match returns the app language at once; running past the last entry
                // means the country lacks it.
                if (t.equals(result)) {
                  return result;
                }
              }
              return "en";
            }
          }
        }
      } catch (Exception e) {
        FileLogger.logErrorWithThrowable("VtmMapViewAdapter", "Exception!!!", e);
      }
      result = "en";
    }
    return result;
  }

  /**
   * Builds the map in a fixed order: work out the view mode, try the local file, fall back to the
   * online source, then add the layer stack, initial position, location layer, scale bar and
   * timer. The layer stack is built only when some base layer exists.
   */
  public VtmMapViewAdapter(Context context, AttributeSet attrs) {
    super(context, attrs);
    String localMapPath = ResourceProvider.getlocalMapPath();
    HashMap stringMap = PreferenceStore.instance.getStringMap("citiesViewMode");
    String destinationIdOrEmpty = PreferenceStore.instance.getDestinationIdOrEmpty();
    VectorTileLayer baseLayer = null;
    boolean mapFileSet = false;
    // Offline tiles are used only when the city's view mode is a number of at least 10
    boolean useOfflineMap = false;
    // Example: a stored mode of "12" turns the local map on, "5" leaves it off, and "online" or
    // any non-number is treated as off.
    if (stringMap.get(destinationIdOrEmpty) != null) {
      String viewMode = (String) stringMap.get(destinationIdOrEmpty);
      Objects.requireNonNull(viewMode);
      if (!viewMode.equals("online")) {
        try {
          useOfflineMap = Integer.parseInt(viewMode) >= 10;
        } catch (Exception e) {
          useOfflineMap = false;
        }
      }
    }

    // The local file is considered only when online tiles are not forced or the network is down.
    if (!AppData.getInstance().isForceOnlineMap() || !AppState.isNetworkAvailable()) {
      if (AppData.getInstance().getContainer() != null && new File(localMapPath).exists()) {
        // The first .mbtiles download decides whether the local map file may be used
        IDownload next = null;
        Iterator<IDownload> downloads = DMDownloadManager.getInstance().getDownloadsFromProvider().iterator();
        while (downloads.hasNext()) {
          IDownload download = downloads.next();
          if (download.toString().contains(".mbtiles")) {
            next = download;
            break;
          }
          download.toString();
        }
        // The loop above stops at the first download whose text contains ".mbtiles". If there is
        // one, the file is test-opened only when its text also contains "FINISHED"; with no such
        // download, the file is test-opened directly.
        if (next != null) {
          if (next.toString().contains("FINISHED")) {
            next.toString();
            // This tile source serves only to test the file: the boolean from setMapFile becomes
            // mapFileSet, and the layer below reads the same path through MBTiles4TileSource
            // instead.
            MapFileTileSource mapFileTileSource = new MapFileTileSource();
            mapFileTileSource.setPreferredLanguage("en");
            mapFileSet = mapFileTileSource.setMapFile(ResourceProvider.getlocalMapPath());
          } else {
            next.toString();
          }
        } else {
          MapFileTileSource mapFileTileSource2 = new MapFileTileSource();
          mapFileTileSource2.setPreferredLanguage("en");
          mapFileSet = mapFileTileSource2.setMapFile(ResourceProvider.getlocalMapPath());
        }
        if (mapFileSet && useOfflineMap) {
          // The static tile-load and thread tables of MBTilesDataSource are emptied before a new
          // source is built over the file.
          MBTilesDataSource.tileLoads.clear();
          MBTilesDataSource.tileThreads.clear();
          // Inversion, GZIP and default overzoom come from the container's map area, so the
          // container checked above must also hold a non-null map area here.
          MBTiles4TileSource tileSource = MBTiles4TileSource.builder()
                  .locale(getLanguageForCityMap())
                  .fileName(localMapPath)
                  .inverted(AppData.getInstance().getContainer().mapArea.isInverted())
                  .useGZIP(AppData.getInstance().getContainer().mapArea.isGzip())
                  .defaultOverzoom(AppData.getInstance().getContainer().mapArea.getDefaultOverzoom())
                  .build();
          baseLayer = new OsmTileLayer(map);
          // A single loader reads tiles from the local file.
          baseLayer.setNumLoaders(1);
          baseLayer.setTileSource(tileSource);
          map.setBaseMap(baseLayer);
        }
      }
    }

    // The online source is also used when the map file fails to open, the download is unfinished
    // or the view mode is below 10. The system property map.tiles.url can point it at another
    // tile server.
    if (baseLayer == null) {
      // Tiles are requested as {Z}/{X}/{Y} paths under the base URL with gzip off, and the shared
      // urlFormatter formats each request.
      OpenMapTilesGZIPMvtTileSource openMapTilesTileSource =
              OpenMapTilesGZIPMvtTileSource.builder()
                      .locale(getLanguageForCityMap())
                      .httpFactory(new OkHttpEngine.OkHttpFactory())
                      .url(System.getProperty("map.tiles.url", "http://203.0.113.10/pub/map2"))
                      .tilePath("/{Z}/{X}/{Y}.pbf.pict")
                      .useGzip(false)
                      .build();
      openMapTilesTileSource.setUrlFormatter(urlFormatter);
      ITileCache cache = new TileCache(AGApplication.instance, AppState.getStoragePath(), "tile.db");
      // The cache is the tile.db file under the app storage path, limited to 1024 * 512 = 524288
      // in the cache's own size units.
      cache.setCacheSize(1024 * 512);
      openMapTilesTileSource.setCache(cache);
      baseLayer = map.setBaseMap(openMapTilesTileSource);
    }

    if (baseLayer != null) {
      // Layers are appended in drawing order, so those added later, such as markers, the location
      // dot and the scale bar, are drawn over buildings and labels.
      map.setTheme(VtmThemes.OPENMAPTILES);
      map.layers().add(new MapGestureLayer(this, map));
      map.layers().add(new BuildingLayer(map, baseLayer));
      map.layers().add(new LabelLayer(map, baseLayer));
      markerLayer = new ItemizedLayer(map, new ArrayList<>(), markerSymbolFactory, this);
      map.layers().add(markerLayer);
      // The map-area box is converted to the app's own BoundingBox type and is what
      // getMapBoundingBox and getVisibleBoundingBox return; it stays null when there is no
      // container or map area.
      if (AppData.getInstance().getContainer() != null && AppData.getInstance().getContainer().mapArea != null) {
        com.cyrotia.mtg.model.mobile.BoundingBox mapBoundingBox = AppData.getInstance().getContainer().mapArea.getBoundingBox();
        this.mapBoundingBox = new BoundingBox(mapBoundingBox);
      }
      MapPosition currentPosition = map.getMapPosition();
      // A position of exactly 0,0 is taken as unset, so the view starts at the center from
      // findInitialCenter at zoom 14 with no tilt.
      if (currentPosition == null || (currentPosition.getLatitude() == 0.0D && currentPosition.getLongitude() == 0.0D)) {
        LatLng hpos = RouteMapFragment.findInitialCenter();
        MapPosition mapPosition = new MapPosition();
        mapPosition.setPosition(new GeoPoint(hpos.getLat(), hpos.getLng()));
        mapPosition.setZoomLevel(14);
        mapPosition.setTilt(0.0f);
        map.setMapPosition(mapPosition);
      }
      locationLayer = new LocationLayer(map);
      // The location dot is drawn with its own shader and enabled only when a last position is
      // known, with an accuracy of 0.
      locationLayer.locationRenderer.setShader("location_1_reverse");
      LatLng position = AppState.instance.getPosition();
      if (position != null) {
        locationLayer.setPosition(position.getLat(), position.getLng(), 0.0f);
        locationLayer.setEnabled(true);
      } else {
        locationLayer.setEnabled(false);
      }
      map.layers().add(locationLayer);
      DefaultMapScaleBar mapScaleBar = new DefaultMapScaleBar(map);
      mapScaleBar.setScaleBarMode(DefaultMapScaleBar.ScaleBarMode.BOTH);
      mapScaleBar.setDistanceUnitAdapter(MetricUnitAdapter.INSTANCE);
      mapScaleBar.setSecondaryDistanceUnitAdapter(ImperialUnitAdapter.INSTANCE);
      mapScaleBar.setScaleBarPosition(MapScaleBar.ScaleBarPosition.BOTTOM_LEFT);
      MapScaleBarLayer mapScaleBarLayer = new MapScaleBarLayer(map, mapScaleBar);
      BitmapRenderer renderer = mapScaleBarLayer.getRenderer();
      renderer.setPosition(GLViewport.Position.BOTTOM_LEFT);
      // The 5 offset is in density-independent units converted to pixels, for example 10 px at
      // density 2.
      renderer.setOffset(5 * getResources().getDisplayMetrics().density, 0);
      map.layers().add(mapScaleBarLayer);
      timer = new Timer();
      // The task first runs after 100 ms and then every 100 ms on the timer thread until the view
      // detaches.
      timer.schedule(new ActivityHolder(this, 2), 100, 100);
    }
    setOnClickListener(onClickListener);
  }

  /**
   * Draws a caller Marker and records it in markerItems. A marker already in the table is not
   * added again, and null is returned; otherwise the marker itself is returned. Clusterable
   * markers become plain MarkerItems and the rest become NonClusterable items. The hotspot is
   * matched to the VTM enum by name, so a name VTM lacks makes valueOf throw.
   */
  public final Marker addMarker(Marker marker) {
    if (markerItems.containsKey(marker)) {
      return null;
    }
    MarkerSymbol markerSymbol = new MarkerSymbol(AndroidGraphics.drawableToBitmap(marker.getDrawable()), MarkerSymbol.HotspotPlace.valueOf(marker.getHotspot().name()));
    MarkerItem markerItem;
    if (marker.isClusterable()) {
      markerItem = new MarkerItem("", "", new GeoPoint(marker.getPoint().getLat(), marker.getPoint().getLng()));
    } else {
      markerItem = new NonClusterable("", "", new GeoPoint(marker.getPoint().getLat(), marker.getPoint().getLng()));
    }
    markerItems.put(marker, markerItem);
    markerItem.setMarker(markerSymbol);
    markerLayer.addItem(markerItem);
    return marker;
  }

  /**
   * Draws a route as its own path layer plus one icon near its middle. A route already shown is
   * removed first, including its old icon, so calling again replaces it. The stroke cap is mapped
   * by enum position, so the paint's cap enum and VTM's Paint.Cap must list their values in the
   * same order.
   */
  public final void addRoute(RoutePolyline route) {
    Map map = this.map;
    if (map == null || pathLayers == null || route == null) {
      return;
    }
    if (pathLayers.containsKey(route)) {
      removeRoute(route);
    }
    Paint.Cap cap = Paint.Cap.values()[route.paint.getStrokeCap().ordinal()];
    LineStyle style = new LineStyle(route.paint.getColor(), route.paint.getStrokeWidth(), cap);
    PathLayer line = new PathLayer(map, style);
    for (Object o : route.points) {
      LatLng point = (LatLng) o;
      line.addPoint(new GeoPoint(point.getLat(), point.getLng()));
    }
    // An empty route still gets a path layer but no icon.
    if (route.points.size() > 0) {
      // The route's marker goes to the middle of the path
      LatLng pointToAssignMarker = null;
      // Example: with 5 points, size / 2 is 2, so the icon sits halfway between points 1 and 2.
      // With 4 points it also lies between points 1 and 2, the middle of the central segment. Two
      // points use their midpoint, and a single point is used as is.
      if (route.points.size() > 2) {
        pointToAssignMarker = new LatLng((((LatLng) route.points.get(route.points.size() / 2 - 1)).getLat() + ((LatLng) route.points.get(route.points.size() / 2)).getLat()) / 2., (((LatLng) route.points.get(route.points.size() / 2 - 1)).getLng() + ((LatLng) route.points.get(route.points.size() / 2)).getLng()) / 2.);
      } else if (route.points.size() > 1) {
        pointToAssignMarker = new LatLng((((LatLng) route.points.get(0)).getLat() + ((LatLng) route.points.get(1)).getLat()) / 2., (((LatLng) route.points.get(0)).getLng() + ((LatLng) route.points.get(1)).getLng()) / 2.);
      } else if (route.points.size() == 1) {
        pointToAssignMarker = new LatLng((((LatLng) route.points.get(0)).getLat()), (((LatLng) route.points.get(0)).getLng()));
      }
      if (pointToAssignMarker != null) {
        Resources r = getResources();
        getContext();
        Drawable defaultDrawable = null;
        // The icon follows the transport label: known modes get their own drawable, any other
        // label gets the generic one, and a route with no label gets a blank placeholder.
        if (route.label != null) {
          switch (route.label) {
            case "RAIL":
              defaultDrawable = r.getDrawable(R.drawable.transport_rail);
              break;
            case "BUS":
              defaultDrawable = r.getDrawable(R.drawable.transport_bus);
              break;
            case "FERRY":
              defaultDrawable = r.getDrawable(R.drawable.transport_ferry);
              break;
            case "TRAM":
              defaultDrawable = r.getDrawable(R.drawable.transport_tram);
              break;
            case "FUNICULAR":
              defaultDrawable = r.getDrawable(R.drawable.transport_funicular);
              break;
            case "WALK":
              defaultDrawable = r.getDrawable(R.drawable.transport_walk);
              break;
            case "BIKE":
              defaultDrawable = r.getDrawable(R.drawable.transport_bike);
              break;
            case "CAR":
              defaultDrawable = r.getDrawable(R.drawable.transport_car);
              break;
            case "SUBWAY":
              defaultDrawable = r.getDrawable(R.drawable.transport_subway);
              break;
            default:
              defaultDrawable = r.getDrawable(R.drawable.transport_other);
              break;
          }
        } else {
          defaultDrawable = r.getDrawable(R.drawable.blank_placeholder);
        }
        MarkerSymbol markerSymbol = new MarkerSymbol(AndroidGraphics.drawableToBitmap(defaultDrawable), MarkerSymbol.HotspotPlace.CENTER);
        MarkerItem markerItem = new NonClusterable("", "", new GeoPoint(pointToAssignMarker.getLat(), (pointToAssignMarker.getLng())));
        markerItem.setMarker(markerSymbol);
        // The icon is kept in the route's overlays so removeRoute can take it back off the marker
        // layer.
        route.overlays.add(markerItem);
        markerLayer.addItem(markerItem);
      }
    }
    // Inserted at position 2 rather than appended, which puts it ahead of the marker layer added
    // in the constructor, so paths are drawn beneath route icons and markers.
    map.layers().add(2, line);
    pathLayers.put(route, line);
  }

  /**
   * Moves the camera to a point at the current zoom; a null rotation keeps the bearing. Duration 0
   * jumps at once, and any other value animates over that many milliseconds.
   */
  public final void animateMapTo(LatLng point, final Float rotation, int duration) {
    MapPosition mapPosition = map.getMapPosition();
    mapPosition.setPosition(point.getLat(), point.getLng());
    if (rotation != null) {
      mapPosition.setBearing(rotation);
    }
    if (duration == 0) {
      map.setMapPosition(mapPosition);
      return;
    }
    map.animator().animateTo(duration, mapPosition);
  }

  /**
   * Jumps to the point without animation, keeping zoom, tilt and bearing.
   */
  public final void centerMapOn(LatLng point) {
    MapPosition mapPosition = map.getMapPosition();
    mapPosition.setPosition(point.getLat(), point.getLng());
    map.setMapPosition(mapPosition);
  }

  /**
   * Routes with a null title go through removeRoute, which also takes their icons off the marker
   * layer; removing keys from the concurrent map while iterating its key set is allowed. Every
   * path layer still in the table, titled ones included, is then removed from the map in one call,
   * and the table is emptied.
   */
  public final void clearRoutes() {
    if (pathLayers.size() > 0) {
      Set<RoutePolyline> routes = pathLayers.keySet();
      for (RoutePolyline route : routes) {
        if (route.title == null) {
          removeRoute(route);
        }
      }
    }
    map.layers().removeAll(pathLayers.values());
    pathLayers.clear();
  }

  public ChooseDestinationMapView getChooseDestinationMapView() {
    return chooseDestinationMapView;
  }

  @Override
  public ThrottledMap getMap() {
    return map;
  }

  @Override
  public BoundingBox getMapBoundingBox() {
    return mapBoundingBox;
  }

  @Override
  public LatLng getMapCenter() {
    MapPosition mapPosition = map.getMapPosition();
    return new LatLng(mapPosition.getLatitude(), mapPosition.getLongitude());
  }

  @Override
  public float getMapRotation() {
    return (float) map.getMapPosition().getBearing();
  }

  public ConcurrentHashMap<Marker, MarkerItem> getMarkers() {
    return markerItems;
  }

  @Override
  public float getMaxZoomLevel() {
    return 0;
  }

  @Override
  public float getMinZoomLevel() {
    return 0;
  }

  /**
   * Converts the top-left and bottom-right screen corners to geo points. The box is built from
   * top-left latitude, bottom-right longitude, bottom-right latitude and top-left longitude; at
   * bearing 0 these are the north, east, south and west edges. zoomToBounds compares this box's
   * spans against its target.
   */
  @Override
  public BoundingBox getScreenBoundingBox() {
    GeoPoint p1 = map.viewport().fromScreenPoint(0, 0);
    GeoPoint p2 = map.viewport().fromScreenPoint(getWidth(), getHeight());
    return new BoundingBox(p1.getLatitude(), p2.getLongitude(), p2.getLatitude(), p1.getLongitude());
  }

  @Override
  public TrackingMode getUserLocationTrackingMode() {
    return AppData.getInstance().getUserLocationTrackingMode();
  }

  /**
   * Returns the stored map-area box, not the area currently on screen; getScreenBoundingBox gives
   * the on-screen area.
   */
  public BoundingBox getVisibleBoundingBox() {
    map.getMapPosition();
    return mapBoundingBox;
  }

  @Override
  public float getZoomLevel() {
    return map.getMapPosition().getZoomLevel();
  }

  /**
   * Re-applying the current position asks the map to redraw along with the view's own
   * invalidation.
   */
  @Override
  public final void invalidate() {
    map.setMapPosition(map.getMapPosition());
    super.invalidate();
  }

  @Override
  public final void onLayout(boolean changed, int l, int t, int r, int b) {

  }

  /**
   * Restarts the periodic task when the view is reattached after onDetachedFromWindow cancelled
   * it. Without a marker layer the constructor never built the map layers, so no timer is started.
   */
  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    if (timer == null && markerLayer != null) {
      timer = new Timer();
      timer.schedule(new ActivityHolder(this, 2), 100, 100);
    }
  }

  /**
   * Cancels the task before detaching so it stops running while the view is off the window.
   */
  @Override
  protected void onDetachedFromWindow() {
    if (timer != null) {
      timer.cancel();
      timer = null;
    }
    super.onDetachedFromWindow();
  }

  /**
   * Finds the Marker whose drawn item equals the pressed one by scanning the whole table, and
   * reports it to the listener. Returns true only when a listener is set and the item belongs to a
   * Marker; route icons are not in the table, so pressing them returns false.
   */
  @Override
  public final boolean onItemLongPress(int index, Object markerItem) {
    MarkerItem item = (MarkerItem) markerItem;
    if (mapViewListener != null) {
      for (Marker marker : markerItems.keySet()) {
        MarkerItem itemI = (MarkerItem) markerItems.get(marker);
        Objects.requireNonNull(itemI);
        if (itemI.equals(item)) {
          mapViewListener.onLongPressMarker(this, marker);
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Uses the same lookup as onItemLongPress, but the return value depends on the marker. A POI
   * marker returns true only when its POI is disabled, so a tap on an enabled POI is reported as
   * not handled; any other marker returns true. No listener or an unknown item returns false.
   */
  @Override
  public final boolean onItemSingleTapUp(int index, Object markerItem) {
    MarkerItem item = (MarkerItem) markerItem;
    if (mapViewListener != null) {
      for (Marker marker : markerItems.keySet()) {
        MarkerItem itemI = (MarkerItem) markerItems.get(marker);
        Objects.requireNonNull(itemI);
        if (itemI.equals(item)) {
          mapViewListener.onTapMarker(this, marker);
          if (marker.getRelatedObject() instanceof PoiMapItem) {
            return !((PoiMapItem) marker.getRelatedObject()).enabled;
          } else {
            return true;
          }
        }
      }
    }
    return false;
  }

  /**
   * Takes the marker's item off the layer and then out of the table; a null or unknown marker
   * changes nothing.
   */
  public final void removeMarker(Marker marker) {
    if (markerItems != null && marker != null) {
      MarkerItem markerItem = (MarkerItem) markerItems.get(marker);
      if (markerItem != null) {
        markerLayer.removeItem(markerItem);
        markerItems.remove(marker);
      }
    }
  }

  /**
   * Removes a route's icons, path layer and table entry. A route with no path layer only has its
   * table entry dropped. The loop returns at the first null overlay, before the overlays are
   * cleared and before the path layer and entry are removed.
   */
  public final void removeRoute(RoutePolyline route) {
    if (pathLayers == null || route == null) {
      return;
    }
    PathLayer line = (PathLayer) pathLayers.get(route);
    if (line == null) {
      pathLayers.remove(route);
      return;
    }
    for (Object o : route.overlays) {
      MarkerItem markerItem = (MarkerItem) o;
      if (markerItem == null) {
        return;
      }
      markerLayer.removeItem(markerItem);
    }
    route.overlays.clear();
    map.layers().remove(line);
    pathLayers.remove(route);
  }

  /**
   * Restores a camera position saved as JSON under "mappos", then always deletes the key, so a
   * saved position is applied only once. A missing or empty string leaves the camera where it is.
   */
  public final void restoreMapPosition() {
    String strTmp = PreferenceStore.instance.getString2("mappos");
    MapPosition mapPosition = null;
    if (strTmp != null && strTmp.length() != 0) {
      Gson gson = new GsonBuilder().create();
      mapPosition = gson.fromJson(strTmp, MapPosition.class);
    }
    if (mapPosition != null) {
      map.setMapPosition(mapPosition);
    }
    ((SharedPreferences) PreferenceStore.instance.preferences).edit().remove("mappos").apply();
  }

  public void setChooseDestinationMapView(ChooseDestinationMapView chooseDestinationMapView) {
    this.chooseDestinationMapView = chooseDestinationMapView;
  }

  /**
   * Adds one circle per cluster, each drawn by its own LocationLayer. Its color depends on whether
   * the cluster type is high, its radius is passed as the accuracy value, and a showAccuracyZoom
   * of 1 lets the circle appear from zoom 1. Each call appends new layers without removing earlier
   * ones.
   */
  public void setClusters(List<MapCluster> clusters) {
    for (MapCluster cluster : clusters) {
      LocationLayer clusterLayer = new LocationLayer(map);
      clusterLayers.add(clusterLayer);
      clusterLayer.locationRenderer.setShader("location_1");
      clusterLayer.locationRenderer.setColor(getResources().getColor(cluster.getType().equals(MapCluster.TYPE.high) ? R.color.cluster_high_color : R.color.cluster_low_color));
      clusterLayer.setPosition(cluster.getLat(), cluster.getLng(), (float) cluster.getRadius());
      clusterLayer.locationRenderer.setShowAccuracyZoom(1);
      clusterLayer.setEnabled(true);
      map.layers().add(clusterLayer);
    }
  }

  @Override
  public void setDrawAccuracyEnabled(boolean drawAccuracyEnabled) {
    this.drawAccuracyEnabled = drawAccuracyEnabled;
  }

  /**
   * Jumps without animation and keeps the current bearing, because animateMapTo gets duration 0
   * and a null rotation.
   */
  @Override
  public void setMapCenter(LatLng center) {
    animateMapTo(center, null, 0);
  }

  @Override
  public void setMapRotation(float degrees) {
    map.setMapPosition(map.getMapPosition().setBearing(degrees));
  }

  @Override
  public void setMapViewListener(MapViewListener mapViewListener) {
    this.mapViewListener = mapViewListener;
  }

  /**
   * Only records the listener in the field and does not pass it on to View, so no click handler is
   * registered on the view here.
   */
  @Override
  public void setOnClickListener(View.OnClickListener onClickListener) {
    this.onClickListener = onClickListener;
  }

  public void setScrollableAreaLimit(BoundingBox limit) {

  }

  /**
   * The tracking mode is kept in AppData, not in the view, so anything else reading AppData sees
   * the same value.
   */
  @Override
  public void setUserLocationTrackingMode(TrackingMode mode) {
    AppData.getInstance().setUserLocationTrackingMode(mode);
  }

  /**
   * The zoom is rounded to a whole level: 14.4 becomes 14 and 14.5 becomes 15.
   */
  @Override
  public void setZoom(float zoom) {
    MapPosition mapPosition = map.getMapPosition();
    mapPosition.setZoomLevel(Math.round(zoom));
    map.setMapPosition(mapPosition);
  }

  /**
   * Moves the location marker with each position from the LocationTracker.
   */
  public final void startLocationUpdates() {
    LocationTracker.instance.addListener(locationListener);
  }

  /**
   * Unregisters the listener only if the tracker currently holds it, so a second call, or a call
   * before startLocationUpdates, does nothing.
   */
  public final void stopLocationUpdates() {
    if (locationListener != null) {
      LocationTracker locationTracker = LocationTracker.instance;
      LocationUpdateListener onLocationUpdateListener = locationListener;
      if (locationTracker.listeners != null && locationTracker.listeners.contains(onLocationUpdateListener)) {
        locationTracker.listeners.remove(onLocationUpdateListener);
      }
    } else {
      FileLogger.logError("VtmMapViewAdapter", "startLocationUpdates : onLocationListener is NULL!!!");
    }
  }

  /**
   * Stores the new drawable on the Marker, then redraws its item. If the Marker's clusterable flag
   * no longer matches the item's type, the item is replaced at the same point by one of the right
   * type, in both the layer and the table. A Marker not in the table only has the drawable stored.
   */
  public final void updateMarkerDrawable(Marker point, Drawable drawable) {
    point.setMarker(drawable);
    MarkerItem mi = (MarkerItem) markerItems.get(point);
    if (mi == null) return;
    if (point.isClusterable()) {
      if (mi instanceof NonClusterable) {
        markerLayer.removeItem(mi);
        mi = new MarkerItem("", "", mi.geoPoint);
        markerItems.put(point, mi);
        markerLayer.addItem(mi);
      }
    } else {
      if (!(mi instanceof NonClusterable)) {
        markerLayer.removeItem(mi);
        mi = new NonClusterable("", "", mi.geoPoint);
        markerItems.put(point, mi);
        markerLayer.addItem(mi);
      }
    }
    mi.setMarker(new MarkerSymbol(AndroidGraphics.drawableToBitmap(point.getDrawable()), MarkerSymbol.HotspotPlace.valueOf(point.getHotspot().name())));
  }

  /**
   * Animates over 300 ms by a scale factor of 2, one zoom level in, and updateMap(true) requests
   * the redraw right away.
   */
  public final void zoomIn() {
    map.animator().animateZoom(300, 2, 0.0f, 0.0f);
    map.updateMap(true);
  }

  /**
   * A scale factor of 0.5 halves the scale, one zoom level out, over 300 ms.
   */
  public final void zoomOut() {
    map.animator().animateZoom(300, 0.5, 0.0f, 0.0f);
    map.updateMap(true);
  }

  /**
   * Fits the camera to the given points. An empty list returns at once without calling the
   * listener. Before layout, when width or height is zero, the fit is handed to a LayoutListener
   * with the same arguments, and the listener is still told the current zoom right away.
   */
  public final void zoomToBounds(final ArrayList points, final ZoomChangeListener zoomChangeListener) {
    if (points.isEmpty()) {
      return;
    }
    int newZoom = 20;
    int width = getWidth();
    int height = getHeight();
    if (width <= 0 || height <= 0) {
      getViewTreeObserver().addOnGlobalLayoutListener(new LayoutListener(this, points, zoomChangeListener));

    } else {
      // The target box is the bounds of the points, and its center becomes the camera center at
      // zoom 20.
      BoundingBox bbTmp = BoundingBox.fromLatLngs(points);
      GeoPoint gp = new GeoPoint(bbTmp.getCenter().getLat(), bbTmp.getCenter().getLng());
      Map map = this.map;
      MapPosition mapPosition = map.getMapPosition();
      mapPosition.setPosition(gp);
      mapPosition.setZoomLevel(20);
      map.setMapPosition(mapPosition);
      // Zoom out step by step until the whole bounding box fits on the screen
      while (newZoom > 0) {
        // Each pass sets a level and measures the screen box; the first level at which both the
        // latitude and longitude spans exceed the target's wins. Example: if the points first fit
        // at 14, levels 20 down to 14 are tried, seven in all. If nothing fits down to level 1,
        // the map stays at zoom 1.
        setZoom(newZoom);
        BoundingBox radar = getScreenBoundingBox();
        if (radar.getLatitudeSpan() > bbTmp.getLatitudeSpan() && radar.getLongitudeSpan() > bbTmp.getLongitudeSpan()) {
          break;
        }
        newZoom--;
      }
    }
    // Reports the zoom the map ended at; when the fit was deferred, this is the zoom from before
    // the fit.
    zoomChangeListener.onZoomChanged(getZoomLevel());
  }
}
