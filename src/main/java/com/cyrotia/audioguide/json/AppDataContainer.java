/*
 * Gathers in one object the destination and hotel DAOs and the documents, media maps, timestamps,
 * weather and crowd data handed to the constructor, all exposed as public fields. Most fields are
 * final. hotelDAO, hotelInfoDoc, hotelImage and isAlterModeForPartner can be replaced after
 * construction. The constructor copies each argument straight to its field, with one exception:
 * adsDAO may be built from the destination's document.
 */
package com.cyrotia.audioguide.json;

import com.cyrotia.audioguide.data.sqllite.AdvertisementDAO;
import com.cyrotia.audioguide.data.sqllite.DestinationDAO;
import com.cyrotia.audioguide.data.sqllite.HotelDAO;
import com.cyrotia.mtg.model.json.DestinationInfoDoc;
import com.cyrotia.mtg.model.json.HotelInfoDoc;
import com.cyrotia.mtg.model.json.MapClusterListDoc;
import com.cyrotia.mtg.model.json.NodeIndexDoc;
import com.cyrotia.mtg.model.json.PoiTagIndexDoc;
import com.cyrotia.mtg.model.mobile.MapArea;
import com.cyrotia.mtg.model.mobile.Meteo;

import java.util.Map;

/**
 * The loaded content of the current destination and, in hotel mode, its hotel (partner): their
 * databases, index documents and media maps, built from the city and hotel JSON documents.
 */
public class AppDataContainer {
    public final DestinationDAO destinationDAO;
    /**
     * Not final, so it can be swapped after construction. Readers should fetch it each time rather
     * than keep an old reference, and it is null whenever the caller passed null.
     */
    public HotelDAO hotelDAO;
    public final AdvertisementDAO adsDAO;
    public final PoiTagIndexDoc poiTagIndexDoc;
    public final DestinationInfoDoc destinationInfoDoc;
    public HotelInfoDoc hotelInfoDoc;
    public final MapArea mapArea;
    public final NodeIndexDoc nodeIndexDoc;
    public final Map<String, String> attachNameToDocId;
    public final String parentSpecialNodeId;
    public String hotelImage;
    /**
     * Each media map is stored as passed, not copied, so later changes to the caller's map are
     * visible here.
     */
    public final Map<String, String> cityMediaUrls;
    public final Map<String, String> cityLangMediaUrls;
    public final Map<String, String> hotelMediaUrls;
    public final Map<String, String> hotelLangMediaUrls;
    public final String cityJsonDbTimestamp;
    public final String hotelJsonDbTimestamp;
    public final Map<String, String> cityadsMediaUrls;
    public final Meteo meteo;
    public final MapClusterListDoc crowdInfo;
    public final Map<String, String> mediaAttributes;
    public final HotelInfoDoc hotelInfoDoc2;
    public final HotelInfoDoc hotelInfoDoc3;
    public final Map<String, String> mediaAttributesV2;
    /**
     * The constructor does not set this, so it starts false until code assigns it.
     */
    public boolean isAlterModeForPartner;

    /**
     * Many neighbouring parameters share the type String or Map<String, String>. The compiler
     * cannot catch two of them swapped at a call site, so callers must keep this exact order.
     */
    public AppDataContainer(DestinationDAO destinationDAO, HotelDAO hotelDAO, AdvertisementDAO adsDAO,
            PoiTagIndexDoc poiTagIndexDoc, DestinationInfoDoc destinationInfoDoc, HotelInfoDoc hotelInfoDoc,
            MapArea mapArea, NodeIndexDoc nodeIndexDoc, Map<String, String> attachNameToDocId,
            String parentSpecialNodeId, String hotelImage, Map<String, String> cityMediaUrls,
            Map<String, String> cityLangMediaUrls, Map<String, String> hotelMediaUrls,
            Map<String, String> hotelLangMediaUrls, String cityJsonDbTimestamp, String hotelJsonDbTimestamp,
            Object adsBannerContentObjects, Object adsSettings, Object adsNodeTagIndexDoc,
            Map<String, String> cityadsMediaUrls, Object adsExtra, Meteo meteo, MapClusterListDoc crowdInfo,
            Map<String, String> mediaAttributes, HotelInfoDoc hotelInfoDoc2, HotelInfoDoc hotelInfoDoc3,
            Map<String, String> mediaAttributesV2) {
        this.destinationDAO = destinationDAO;
        this.hotelDAO = hotelDAO;
        // the ads rows of the destination's database when no DAO is handed in
        this.adsDAO = adsDAO != null || destinationDAO == null ? adsDAO : new AdvertisementDAO(destinationDAO.getJsonDoc());
        this.poiTagIndexDoc = poiTagIndexDoc;
        this.destinationInfoDoc = destinationInfoDoc;
        this.hotelInfoDoc = hotelInfoDoc;
        this.mapArea = mapArea;
        this.nodeIndexDoc = nodeIndexDoc;
        this.attachNameToDocId = attachNameToDocId;
        this.parentSpecialNodeId = parentSpecialNodeId;
        this.hotelImage = hotelImage;
        this.cityMediaUrls = cityMediaUrls;
        this.cityLangMediaUrls = cityLangMediaUrls;
        this.hotelMediaUrls = hotelMediaUrls;
        this.hotelLangMediaUrls = hotelLangMediaUrls;
        this.cityJsonDbTimestamp = cityJsonDbTimestamp;
        this.hotelJsonDbTimestamp = hotelJsonDbTimestamp;
        this.cityadsMediaUrls = cityadsMediaUrls;
        this.meteo = meteo;
        this.crowdInfo = crowdInfo;
        this.mediaAttributes = mediaAttributes;
        this.hotelInfoDoc2 = hotelInfoDoc2;
        this.hotelInfoDoc3 = hotelInfoDoc3;
        this.mediaAttributesV2 = mediaAttributesV2;
    }
}
