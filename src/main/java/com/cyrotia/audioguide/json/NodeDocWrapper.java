/*
 * Builds a Node from a NodeDoc by copying each field through the Node setters. Image fields become
 * path arrays through the PoiDocWrapper helpers. The first main image is kept as img, so the node
 * can be shown as a labelled image in search results. No id is taken from the document here, so a
 * caller that needs one must call setId. databaseName stays null until setDatabaseName is called.
 */
package com.cyrotia.audioguide.json;

import com.cyrotia.mtg.model.hotel.Node;
import com.cyrotia.mtg.model.hotel.QuestionItem;
import com.cyrotia.mtg.model.json.NodeDoc;
import com.cyrotia.mtg.model.mobile.ILabelledImage;

import java.util.ArrayList;

/**
 * A Node read from a NodeDoc of a content database (the reverse of NodeDoc(Node)). The database
 * name tells which database the search result came from.
 */
public class NodeDocWrapper extends Node implements ILabelledImage {

    private String databaseName;
    private String img;

    public NodeDocWrapper(NodeDoc doc) {
        setType(doc.type);
        setName(doc.name);
        setKey(doc.key);
        setHref(doc.href);
        setLink(doc.link);
        setLview(doc.lview);
        setLviewSubType(doc.lviewSubType);
        setExtendedNodeId(doc.extendedNodeId);
        setDescription(doc.description);
        setRoomNumber(doc.roomNumber);
        setChildNodeIds(doc.childNodeIds);
        setPoiIds(doc.poiIds);
        setAdvIds(doc.advIds);
        setSpeIds(doc.speIds);
        // The map's values become a list in the map's iteration order. When the map is null, the
        // setter is skipped and Node keeps its own default.
        if (doc.questionItems != null) setQuestionItems(new ArrayList<QuestionItem>(doc.questionItems.values()));
        setAttachments(doc.attachments);
        setDocuments(doc.documents);
        setUpdated(doc.updated);
        setUpdatedTs(doc.updatedTs);
        setCreated(doc.created);
        setParentId(doc.parentId);
        setParams(doc.params);
        setFromAttachment(doc.fromAttachment);
        setGalleryFontColor(doc.galleryFontColor);
        setGalleryBGColor(doc.galleryBGColor);
        setGalleryGradientBGColor(doc.galleryGradientBGColor);
        setPriceCategory(doc.isPriceCategory);
        setLocation(doc.location);
        setInternalRefs(doc.internalRefs);
        setMapObjects(doc.mapObjects);
        setMoreInfoLinkTitle(doc.moreInfoLinkTitle);
        setMoreInfoLink(doc.moreInfoLink);
        setMapOnly(doc.mapOnly);
        setMapClustering(doc.mapClustering);
        setTextUnderChildren(doc.textUnderChildren);
        setOwnerId(doc.ownerId);
        setOwnerType(doc.ownerType);
        setSlug(doc.slug);
        setVideos(doc.videos);
        setVideosnapshots(doc.videosnapshots);
        setLat(doc.lat);
        setLng(doc.lng);
        setZoom(doc.zoom);
        setVisibleConditions(doc.visibleConditions);
        setUnlockConditions(doc.unlockConditions);
        setHasChildConditions(doc.hasChildConditions);
        setUserProfile(doc.userProfile);
        setUserProfileCorrectAnswers(doc.userProfileCorrectAnswers);
        setPressedAnswer(doc.pressedAnswer);
        setPressedSkip(doc.pressedSkip);
        setProductId(doc.productId);
        setIosProductId(doc.iosProductId);
        setProductDescription(doc.productDescription);
        setHasChatRooms(doc.hasChatRooms);
        setIcoMap(doc.icoMap);
        setIcoSmall(doc.icoSmall);
        // toPath turns each element into its text and keeps null elements as null. A null
        // background gives null, not an empty array.
        setBgHorizontal(PoiDocWrapper.toPath(doc.bgHorizontal));
        setBgVertical(PoiDocWrapper.toPath(doc.bgVertical));
        setImageDimensions(doc.photoDimensions);
        // toPaths gives an empty list, never null, when photos is null. Each entry becomes one
        // path array per image.
        setImages(PoiDocWrapper.toPaths(doc.photos));
        // Converted once and reused for both the main images and img. For example, mainPhotos
        // ["a.jpg", "b.jpg"] gives img "a.jpg". A null or empty array gives null.
        String[] main = PoiDocWrapper.toPath(doc.mainPhotos);
        setMainImages(main);
        img = main != null && main.length > 0 ? main[0] : null;
    }

    /**
     * Returns the same value as isMapClustering(), under a get-prefixed name.
     */
    public boolean getMapClustering() { return isMapClustering(); }

    public String getDatabaseName() { return databaseName; }

    public void setDatabaseName(String databaseName) { this.databaseName = databaseName; }

    @Override
    public String getImg() { return img; }

    @Override
    public void setImg(String img) { this.img = img; }
}
