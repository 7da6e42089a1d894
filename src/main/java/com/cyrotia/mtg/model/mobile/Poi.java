/*
 * Carries everything the app shows for one point of interest: texts, a location or areas, photo
 * sets, media and attachment lists, tags, contact and partner data, the screen to open it in and a
 * few display flags. The list fields start as empty ArrayLists and viewType starts as picture, so
 * a freshly made Poi opens the picture screen and is shown on the map. Each list setter replaces
 * the list with the one passed in.
 */
package com.cyrotia.mtg.model.mobile;

import com.cyrotia.model.AudioFile;
import com.cyrotia.model.VideoFile;
import com.cyrotia.mtg.model.misc.NamedList;
import com.cyrotia.mtg.model.misc.PoiViewType;
import com.cyrotia.mtg.model.misc.QRCodeData;
import com.cyrotia.mtg.model.mobile.contact.Contact;
import com.cyrotia.mtg.model.mobile.geometry.IArea;

import java.util.ArrayList;
import java.util.List;

/**
 * A point of interest of a destination or hotel. Photos are arrays of image paths (one per
 * size); the audio and video lists are never null.
 */
public class Poi {

    private String id;
    private String title;
    private String body;
    private String bodyLong;
    private String board;
    /**
     * Boxed Long, so an unset date is null, unlike the primitive long dates of the statistics
     * models.
     */
    private Long date;
    private String deviceId;
    private String videoUrl;
    private String tagPic;
    /**
     * A single point. areas can describe shapes as well, and both may be set at once because
     * nothing here enforces a choice.
     */
    private LatLng location;
    private List<IArea> areas;
    /**
     * Each element is one photo given as an array of paths; which index holds which size is
     * decided by the code that fills it.
     */
    private List<String[]> photos = new ArrayList<String[]>();
    /**
     * Unlike photos, mainPhotos starts as null, so readers must check it before indexing.
     */
    private String[] mainPhotos;
    private List<AudioFile> audioFiles = new ArrayList<AudioFile>();
    private List<VideoFile> videoFiles = new ArrayList<VideoFile>();
    private List<NamedList> attachments = new ArrayList<NamedList>();
    /**
     * tags and tagKeys are separate lists; nothing here keeps them the same length or pairs their
     * entries.
     */
    private List<String> tags = new ArrayList<String>();
    private List<String> tagKeys = new ArrayList<String>();
    /**
     * Contact and QR data are plain references, null until set.
     */
    private Contact contact;
    private QRCodeData qrCodeData;
    /**
     * Defaults to picture rather than standard, so a Poi built without a view type opens the
     * picture slides.
     */
    private PoiViewType viewType = PoiViewType.picture;
    private boolean autoPlay;
    private boolean nomoney;
    /**
     * The only flag that defaults to true; the others start false.
     */
    private boolean showOnMap = true;
    private boolean userDefined;
    private boolean userTracking;

    public String getId() { return id; }

    public void setId(String id) { this.id = id; }

    public String getTitle() { return title; }

    public void setTitle(String title) { this.title = title; }

    public String getBody() { return body; }

    public void setBody(String body) { this.body = body; }

    public String getBodyLong() { return bodyLong; }

    public void setBodyLong(String bodyLong) { this.bodyLong = bodyLong; }

    public String getBoard() { return board; }

    public void setBoard(String board) { this.board = board; }

    public Long getDate() { return date; }

    public void setDate(Long date) { this.date = date; }

    public String getDeviceId() { return deviceId; }

    public void setDeviceId(String deviceId) { this.deviceId = deviceId; }

    public String getVideoUrl() { return videoUrl; }

    public void setVideoUrl(String videoUrl) { this.videoUrl = videoUrl; }

    public String getTagPic() { return tagPic; }

    public void setTagPic(String tagPic) { this.tagPic = tagPic; }

    public LatLng getLocation() { return location; }

    public void setLocation(LatLng location) { this.location = location; }

    /** The areas the POI covers, or null. */
    public List<IArea> getAreas() { return areas; }

    public void setAreas(List<IArea> areas) { this.areas = areas; }

    public List<String[]> getPhotos() { return photos; }

    /**
     * Stores the caller's list itself, so later additions through getPhotos go into that same
     * list.
     */
    public void setPhotos(List<String[]> photos) { this.photos = photos; }

    public String[] getMainPhotos() { return mainPhotos; }

    public void setMainPhotos(String[] mainPhotos) { this.mainPhotos = mainPhotos; }

    public List<AudioFile> getAudioFiles() { return audioFiles; }

    public void setAudioFiles(List<AudioFile> audioFiles) { this.audioFiles = audioFiles; }

    public List<VideoFile> getVideoFiles() { return videoFiles; }

    public void setVideoFiles(List<VideoFile> videoFiles) { this.videoFiles = videoFiles; }

    public List<NamedList> getAttachments() { return attachments; }

    public void setAttachments(List<NamedList> attachments) { this.attachments = attachments; }

    public List<String> getTags() { return tags; }

    public void setTags(List<String> tags) { this.tags = tags; }

    public List<String> getTagKeys() { return tagKeys; }

    public void setTagKeys(List<String> tagKeys) { this.tagKeys = tagKeys; }

    public Contact getContact() { return contact; }

    public void setContact(Contact contact) { this.contact = contact; }

    public QRCodeData getQrCodeData() { return qrCodeData; }

    public void setQrCodeData(QRCodeData qrCodeData) { this.qrCodeData = qrCodeData; }

    public PoiViewType getViewType() { return viewType; }

    public void setViewType(PoiViewType viewType) { this.viewType = viewType; }

    public boolean isAutoPlay() { return autoPlay; }

    public void setAutoPlay(boolean autoPlay) { this.autoPlay = autoPlay; }

    public boolean isNomoney() { return nomoney; }

    public void setNomoney(boolean nomoney) { this.nomoney = nomoney; }

    public boolean isShowOnMap() { return showOnMap; }

    public void setShowOnMap(boolean showOnMap) { this.showOnMap = showOnMap; }

    /** True for the user's own entries (journal comments, favourites), whose id is a timestamp. */
    public boolean isUserDefined() { return userDefined; }

    public void setUserDefined(boolean userDefined) { this.userDefined = userDefined; }

    /** Whether a visit is recorded by itself when the user comes near the poi (RouteActivity). */
    public boolean isUserTracking() { return userTracking; }
}
