/*
 * Presents a loaded JsonDoc as a HotelInfo, so the rest of the app reads hotel settings, logos,
 * location and nodes straight from the parsed document rather than from fields of its own. A
 * static partner flag, shared by every instance, picks between the primary records (hotelInfoDoc,
 * pois, hotelImage) and the alternate ones (hotelInfoDoc2, pois2, hotelImage2) for name,
 * description, logos, logo dimensions, image and location. Every other getter reads only the
 * primary record. Most setters write into the same JsonDoc, and never into the alternate records,
 * so their changes are seen by any other holder of that document.
 */
package com.cyrotia.audioguide.json;

import app.prefs.PreferenceStore;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.mtg.model.hotel.HotelInfo;
import com.cyrotia.mtg.model.hotel.Node;
import com.cyrotia.mtg.model.hotel.Question;
import com.cyrotia.mtg.model.json.HotelInfoDoc;
import com.cyrotia.mtg.model.mobile.LatLng;
import com.cyrotia.mtg.model.mobile.Poi;

import java.util.List;
import java.util.Map;

public class HotelInfoDocWrapper extends HotelInfo {

    /**
     * Held by reference, not copied: every read and write below goes straight to this document's
     * fields.
     */
    JsonDoc jsonDoc;
    /**
     * Static, so one value governs every wrapper in the process; when true, the partner-facing
     * getters prefer the alternate records wherever those are non-null.
     */
    private static boolean isAlterModeForPartner;

    public static void setAlterModeForPartner(boolean alterMode)
    {
        isAlterModeForPartner = alterMode;
    }

    public HotelInfoDocWrapper(JsonDoc jsonDoc)
    {
        this.jsonDoc = jsonDoc;

        // The constructor can only switch partner mode on from the app container and never clears
        // it, so a true value stays until setAlterModeForPartner(false) is called; a null
        // container leaves the flag as it was.
        AppDataContainer appDataContainer = AppData.getInstance().getContainer();
        if(appDataContainer!=null && appDataContainer.isAlterModeForPartner)
        {
            isAlterModeForPartner = true;
        }

    }

    @Override
    public void addNode(Node node) {
        // Keyed by node id, so a node whose id is already present replaces the earlier one;
        // getNodes returns this same map.
        jsonDoc.nodes.put(node.getId(), node);
    }

    @Override
    public String[] getBackground() {
        return super.getBackground();
    }

    @Override
    public String getDescription() {
        // In partner mode with an alternate record present, the description comes from that
        // record's nested HotelInfo; otherwise it comes from the primary record's nested
        // HotelInfo.
        if(isAlterModeForPartner && jsonDoc.hotelInfoDoc2!=null) {
            return jsonDoc.hotelInfoDoc2.hotelInfo.getDescription();
        }

        return jsonDoc.hotelInfoDoc.hotelInfo.getDescription();
    }

    @Override
    public String getEditOwnAppUrl() {
        if(jsonDoc.hotelInfoDoc!=null) {
            return jsonDoc.hotelInfoDoc.editOwnAppUrl;
        }

        return null;
    }

    /**
     * Falls back to the primary image whenever the alternate image is null, even in partner mode.
     */
    public String getHotelImage() {
        if(isAlterModeForPartner && jsonDoc.hotelImage2!=null){
            return jsonDoc.hotelImage2;
        }

        return jsonDoc.hotelImage;
    }

    @Override
    public LatLng getHotelLocation() {

        // Once partner mode is on and pois2 exists, the primary pois are never consulted, and a
        // missing "poi" entry or location yields an empty LatLng. JsonDoc's short constructor sets
        // pois2 to an empty map, so such a document in partner mode always gets new LatLng() here.
        if(isAlterModeForPartner && jsonDoc.pois2 != null){
            if (jsonDoc.pois2.get("poi") != null && jsonDoc.pois2.get("poi").getLocation() != null)
                return jsonDoc.pois2.get("poi").getLocation();

            return new LatLng();
        }

        // The fixed key "poi" holds the hotel's own point; with no entry or no location, a fresh
        // default LatLng is returned instead of null.
        if (jsonDoc.pois.get("poi") != null && jsonDoc.pois.get("poi").getLocation()!=null)
            return jsonDoc.pois.get("poi").getLocation();

        return new LatLng();
    }

    @Override
    public String[] getImages() {
        // Images and logo are the same data here: this returns the three-slot logo array, and
        // setImages stores into the logo.
        return getLogo();
    }

    public JsonDoc getJsonDoc() {
        return jsonDoc;
    }

    @Override
    public String[] getLogo() {


        if(isAlterModeForPartner && jsonDoc.hotelInfoDoc2!=null){

            // A null logo list gives null, while an empty one gives an array of three nulls.
            if(jsonDoc.hotelInfoDoc2.logo==null)
                return null;

            int size = jsonDoc.hotelInfoDoc2.logo.length;
            // slots: 0 = mobile (or fallback), 1 = thumb, 2 = tablet
            String[] logoStrings = new String[3];
            // Each name goes to a slot by substring, tested in the order -mobile, -tablet, -thumb,
            // and a later name overwrites an earlier one in the same slot. Example:
            // ["a-thumb.png", "a-mobile.png", "a.png"] ends as ["a.png", "a-thumb.png", null],
            // because the plain name lands in slot 0 after the mobile one; slots with no match
            // stay null.
            for (int i = 0; i < size; i++) {
                if (jsonDoc.hotelInfoDoc2.logo[i].toString().contains("-mobile"))
                    logoStrings[0] = jsonDoc.hotelInfoDoc2.logo[i].toString();
                else if (jsonDoc.hotelInfoDoc2.logo[i].toString().contains("-tablet"))
                    logoStrings[2] = jsonDoc.hotelInfoDoc2.logo[i].toString();
                else if (jsonDoc.hotelInfoDoc2.logo[i].toString().contains("-thumb"))
                    logoStrings[1] = jsonDoc.hotelInfoDoc2.logo[i].toString();
                else
                    logoStrings[0] = jsonDoc.hotelInfoDoc2.logo[i].toString();
            }

            return logoStrings;

        }


            // Same slotting as the alternate branch above, applied to the primary record's logos.
            if(jsonDoc.hotelInfoDoc.logo==null)
                return null;

        int size = jsonDoc.hotelInfoDoc.logo.length;
        String[] logoStrings = new String[3];
        for (int i = 0; i < size; i++) {
            if (jsonDoc.hotelInfoDoc.logo[i].toString().contains("-mobile"))
                logoStrings[0] = jsonDoc.hotelInfoDoc.logo[i].toString();
            else if (jsonDoc.hotelInfoDoc.logo[i].toString().contains("-tablet"))
                logoStrings[2] = jsonDoc.hotelInfoDoc.logo[i].toString();
            else if (jsonDoc.hotelInfoDoc.logo[i].toString().contains("-thumb"))
                logoStrings[1] = jsonDoc.hotelInfoDoc.logo[i].toString();
            else
                logoStrings[0] = jsonDoc.hotelInfoDoc.logo[i].toString();
        }

        return logoStrings;

    }

    @Override
    public Map<String, int[]> getLogoDimensions() {

        // Uses the same record choice as getLogo, so the dimensions belong to the logos that
        // method returns.
        if(isAlterModeForPartner && jsonDoc.hotelInfoDoc2!=null){
            return jsonDoc.hotelInfoDoc2.logoDimensions;
        }

        return jsonDoc.hotelInfoDoc!=null? jsonDoc.hotelInfoDoc.logoDimensions : null;
    }

    @Override
    public String getName()
    {

        if(isAlterModeForPartner && jsonDoc.hotelInfoDoc2!=null){
            return jsonDoc.hotelInfoDoc2.name;
        }

        return jsonDoc.hotelInfoDoc.name;
    }

    @Override
    public List<String> getNodeProductIds() {
        // Here and in the getters below, only the primary record is read. With no primary record,
        // object getters return null, getPayType returns 0 and the boolean flags return false.
        return jsonDoc.hotelInfoDoc!=null? jsonDoc.hotelInfoDoc.nodeProductIds : null;
    }

    @Override
    public Map<String, Node> getNodes() {
        return jsonDoc.nodes;
    }

    @Override
    public int getPayType() {
        return jsonDoc.hotelInfoDoc!=null? jsonDoc.hotelInfoDoc.payType : 0;
    }


    @Override
    public String getRootNodeId()
    {
        // The root node id is the hotel id saved in preferences, not a value from the document;
        // setRootNodeId stores into the superclass, so it does not change what this returns.
        return PreferenceStore.instance.getHotelId();
    }

    @Override
    public String getRootPageCustomNodeId() {
        return jsonDoc.hotelInfoDoc!=null? jsonDoc.hotelInfoDoc.rootPageCustomNodeId : null;
    }

    @Override
    public String getStartPageCustomNodeId() {
        return jsonDoc.hotelInfoDoc!=null? jsonDoc.hotelInfoDoc.startPageCustomNodeId : null;
    }

    @Override
    public String getSubscriptionProductDescription() {
        return jsonDoc.hotelInfoDoc!=null? jsonDoc.hotelInfoDoc.subscriptionProductDescription : null;
    }


    @Override
    public List<String> getSubscriptionProductIds() {
        return jsonDoc.hotelInfoDoc!=null? jsonDoc.hotelInfoDoc.subscriptionProductIds : null;
    }

    @Override
    public String getToolbarColor() {
        return jsonDoc.hotelInfoDoc!=null? jsonDoc.hotelInfoDoc.toolbarColor : null;
    }

    @Override
    public String getToolbarIconColor() {
        return jsonDoc.hotelInfoDoc!=null? jsonDoc.hotelInfoDoc.toolbarIconColor : null;
    }

    @Override
    public List<Question> getUserProfileQuestions() {
        // Read from the nested HotelInfo inside the primary record, not from a field of the record
        // itself.
        return jsonDoc.hotelInfoDoc!=null? jsonDoc.hotelInfoDoc.hotelInfo.userProfileQuestions : null;
    }

    @Override
    public boolean isAllowCreateOwnApp() {
        return jsonDoc.hotelInfoDoc!=null && jsonDoc.hotelInfoDoc.allowCreateOwnApp;
    }

    @Override
    public boolean isLanguageSelectionOnStart() {
        return jsonDoc.hotelInfoDoc!=null && jsonDoc.hotelInfoDoc.languageSelectionOnStart;
    }

    @Override
    public boolean isNoCityGuide() {
        return jsonDoc.hotelInfoDoc!=null && jsonDoc.hotelInfoDoc.noCityGuide;
    }

    @Override
    public boolean isNoMmgBanner() {
        return jsonDoc.hotelInfoDoc!=null && jsonDoc.hotelInfoDoc.noMmgBanner;
    }

    @Override
    public boolean isNoToolbar() {
        return jsonDoc.hotelInfoDoc!=null && jsonDoc.hotelInfoDoc.noToolbar;
    }

    @Override
    public boolean isPay() {
        return jsonDoc.hotelInfoDoc!=null && jsonDoc.hotelInfoDoc.pay;
    }

    @Override
    public boolean isPushEnabled() {
        return jsonDoc.hotelInfoDoc!=null && jsonDoc.hotelInfoDoc.pushEnabled;
    }

    @Override
    public boolean isShowCityguideBanner() {
        return jsonDoc.hotelInfoDoc!=null && jsonDoc.hotelInfoDoc.showCityguideBanner;
    }

    @Override
    public boolean isShowMenuInvite() {
        return jsonDoc.hotelInfoDoc!=null && jsonDoc.hotelInfoDoc.showMenuInvite;
    }

    @Override
    public boolean isShowMenuMap() {
        return jsonDoc.hotelInfoDoc!=null && jsonDoc.hotelInfoDoc.showMenuMap;
    }

    @Override
    public boolean isShowMenuPush() {
        return jsonDoc.hotelInfoDoc!=null && jsonDoc.hotelInfoDoc.showMenuPush;
    }


    @Override
    public boolean isShowMenuUserProfile() {
        return jsonDoc.hotelInfoDoc!=null && jsonDoc.hotelInfoDoc.showMenuUserProfile;
    }


    @Override
    public boolean isShowMpaIcon() {
        return jsonDoc.hotelInfoDoc!=null && jsonDoc.hotelInfoDoc.showMpaIcon;
    }

    @Override
    public void setBackground(String[] background) {
        super.setBackground(background);
    }

    @Override
    public void setDescription(String description) {

        // Ignored when there is no primary record or it has no nested HotelInfo; getDescription
        // reads this same nested object outside partner mode.
        if(jsonDoc.hotelInfoDoc!=null && jsonDoc.hotelInfoDoc.hotelInfo!=null)
            jsonDoc.hotelInfoDoc.hotelInfo.setDescription(description);
    }

    @Override
    public void setHotelLocation(LatLng location)
    {
        // Expects a "poi" entry already in pois and writes only that one, so in partner mode with
        // pois2 present, getHotelLocation does not return the new value.
        jsonDoc.pois.get("poi").setLocation(location);
    }


    @Override
    public void setImages(String[] images) {
        setLogo(images);
    }


    @Override
    public void setLogo(String[] logo) {
        // Stores the array as given, and getLogo re-sorts it into slots on each read; in partner
        // mode with hotelInfoDoc2 present, getLogo and getImages keep returning the alternate
        // logos.
        if(jsonDoc.hotelInfoDoc!=null)
            jsonDoc.hotelInfoDoc.logo = logo;
    }


    @Override
    public void setName(String name) {
        // As with setLogo, only the primary record changes, so getName in partner mode may still
        // return the alternate name.
        if(jsonDoc.hotelInfoDoc!=null)
            jsonDoc.hotelInfoDoc.name = name;
    }

    @Override
    public void setNodes(Map<String, Node> nodes) {
        // Replaces the document's map reference, so later addNode calls and getNodes use the new
        // map.
        jsonDoc.nodes = nodes;
    }

    @Override
    public void setRootNodeId(String rootNodeId) {
        super.setRootNodeId(rootNodeId);
    }
}
