/*
 * Holds every record parsed from one guide data set: points of interest, nodes and routes, the
 * hotel, destination, map and ads documents and others, media lookup tables, and a SQLite database
 * handle with the dbFilePass string. Wrappers such as HotelInfoDocWrapper read and write these
 * public fields directly, so they all share one mutable state. Fields ending in 2 hold an
 * alternate hotel record, its pois and its image, which HotelInfoDocWrapper serves in partner
 * mode.
 */
package com.cyrotia.audioguide.json;

import android.database.sqlite.SQLiteDatabase;

import com.cyrotia.mtg.model.hotel.Node;
import com.cyrotia.mtg.model.json.AdsNodeTagIndexDoc;
import com.cyrotia.mtg.model.json.DestinationInfoDoc;
import com.cyrotia.mtg.model.json.HotelInfoDoc;
import com.cyrotia.mtg.model.json.MapClusterListDoc;
import com.cyrotia.mtg.model.json.NodeIndexDoc;
import com.cyrotia.mtg.model.json.PoiTagIndexDoc;
import com.cyrotia.mtg.model.mobile.MapArea;
import com.cyrotia.mtg.model.mobile.Meteo;
import com.cyrotia.mtg.model.mobile.Poi;
import com.cyrotia.mtg.model.mobile.Route;

import java.util.HashMap;
import java.util.Map;

public class JsonDoc {

    public Map<String, Poi> pois;
    public Map<String, Poi> pois2;
    public Map<String, Node> nodes;
    public Map<String, Route> routes;
    public PoiTagIndexDoc poiTagIndexDoc;
    public DestinationInfoDoc destinationInfoDoc;
    public HotelInfoDoc hotelInfoDoc;
    public HotelInfoDoc hotelInfoDoc2;
    public HotelInfoDoc hotelInfoDoc3;
    public MapArea mapArea;
    public NodeIndexDoc nodeIndexDoc;
    public Meteo meteo;
    public MapClusterListDoc crowdInfo;
    public String parentSpecialNodeId;
    public Map<String, String> attachNameToDocId;
    public Map<String, String> mediaUrls;
    public Map<String, String> mediaAttributesV2;
    public Map<String, String> langMediaUrls;
    public Map<String, String> mediaAttributes;
    public Map<String, AdsBannerContentDocWrapper> adsBannerContentObjects;
    public Map<String, String> cityadsMediaUrls;
    public AdsSettings adsSettings;
    public AdsNodeTagIndexDoc adsNodeTagIndexDoc;
    /**
     * The only value the short constructor takes; both constructors set it first.
     */
    public String jsonDbTimestamp;
    public String hotelImage;
    public String hotelImage2;

    public SQLiteDatabase mDatabase;
    public String dbFilePass;

    /**
     * Builds an empty document to be filled in later. The pois, pois2, nodes, routes,
     * attachNameToDocId, mediaUrls, langMediaUrls and adsBannerContentObjects maps start empty.
     * mediaAttributes, mediaAttributesV2, cityadsMediaUrls, both hotel images, adsSettings,
     * adsNodeTagIndexDoc, meteo, crowdInfo, mDatabase and dbFilePass stay null, so readers must
     * null-check them.
     */
    public JsonDoc(String jsonDbTimestamp)
    {
        this.jsonDbTimestamp = jsonDbTimestamp;
        pois = new HashMap<>();
        // Starts empty rather than null, which HotelInfoDocWrapper counts as present in partner
        // mode.
        pois2 = new HashMap<>();
        nodes = new HashMap<>();
        routes = new HashMap<>();
        // These assignments match Java's default for object fields, so they change nothing at run
        // time.
        poiTagIndexDoc = null;
        destinationInfoDoc = null;
        hotelInfoDoc = null;
        hotelInfoDoc2 = null;
        hotelInfoDoc3 = null;
        mapArea = null;
        nodeIndexDoc = null;
        parentSpecialNodeId = null;
        attachNameToDocId = new HashMap<>();
        mediaUrls = new HashMap<>();
        langMediaUrls = new HashMap<>();
        adsBannerContentObjects = new HashMap<>();
    }

    /**
     * Assembles a fully loaded document. Each argument is stored by reference, so the caller's
     * maps and documents become this object's state and changes made through either side are
     * shared. Nothing is null-checked or defaulted. The parameter order follows no field order, so
     * callers must match positions carefully.
     */
    public JsonDoc(String jsonDbTimestamp, Map<String, Poi> pois, Map<String, Node> nodes, Map<String, Route> routes,
                   PoiTagIndexDoc poiTagIndexDoc,
                   DestinationInfoDoc destinationInfoDoc, HotelInfoDoc hotelInfoDoc, MapArea mapArea,
                   NodeIndexDoc nodeIndexDoc, Map<String, String> attachNameToDocId, String parentSpecialNodeId,
                   String hotelImage, Map<String, String> mediaUrls, Map<String, String> langMediaUrls,
                   Map<String, AdsBannerContentDocWrapper> adsBannerContentObjects, AdsSettings adsSettings,
                   Map<String, String> cityadsMediaUrls, AdsNodeTagIndexDoc adsNodeTagIndexDoc, Meteo meteo,
                   MapClusterListDoc crowdInfo, Map<String, String> mediaAttributes, SQLiteDatabase mDatabase,
                   String dbFilePass, Map<String, Poi> pois2, HotelInfoDoc hotelInfoDoc2, String hotelImage2,
                   HotelInfoDoc hotelInfoDoc3, Map<String, String> mediaAttributesV2)
    {
        this.jsonDbTimestamp = jsonDbTimestamp;
        this.pois = pois;
        this.nodes = nodes;
        this.routes = routes;
        this.poiTagIndexDoc = poiTagIndexDoc;
        this.destinationInfoDoc = destinationInfoDoc;
        this.hotelInfoDoc = hotelInfoDoc;
        this.mapArea = mapArea;
        this.nodeIndexDoc = nodeIndexDoc;
        this.attachNameToDocId = attachNameToDocId;
        this.parentSpecialNodeId = parentSpecialNodeId;
        this.hotelImage = hotelImage;
        this.mediaUrls = mediaUrls;
        this.langMediaUrls = langMediaUrls;
        // This field holds the map the cityadsMediaUrls
        // argument holds.
        this.cityadsMediaUrls = cityadsMediaUrls;
        this.adsBannerContentObjects = adsBannerContentObjects;
        this.adsSettings = adsSettings;
        this.adsNodeTagIndexDoc = adsNodeTagIndexDoc;
        this.meteo = meteo;
        this.crowdInfo = crowdInfo;
        this.mediaAttributes = mediaAttributes;
        this.mDatabase = mDatabase;
        this.dbFilePass = dbFilePass;
        this.pois2 = pois2;
        this.hotelInfoDoc2 = hotelInfoDoc2;
        this.hotelImage2 = hotelImage2;
        this.hotelInfoDoc3 = hotelInfoDoc3;
        this.mediaAttributesV2 = mediaAttributesV2;
    }
}
