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
 * A point of interest of a destination. User-defined pois hold the user's own audio and video.
 */
public class Poi implements ILabelledImage, java.io.Serializable {

	private String id;
	private String title;
	private String body;
	private String bodyLong;
	private LatLng location;
	private PoiViewType viewType;
	private List<AudioFile> audioFiles = new ArrayList<AudioFile>();
	private List<VideoFile> videoFiles = new ArrayList<VideoFile>();
	private Contact contact;
	private QRCodeData qrCodeData;
	private String board;
	private String deviceId;
	private long date;
	private boolean userDefined;
	private String videoUrl;
	private ArrayList<String[]> photos = new ArrayList<String[]>();
	private String[] mainPhotos;
	private List<NamedList> attachments = new ArrayList<NamedList>();
	private List<String> tags = new ArrayList<String>();
	private List<String> tagKeys = new ArrayList<String>();
	private String tagPic;
	private List<IArea> areas;
	private boolean autoPlay;
	private boolean showOnMap = true;
	private boolean nomoney;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getBodyLong() {
		return bodyLong;
	}

	public void setBodyLong(String bodyLong) {
		this.bodyLong = bodyLong;
	}

	public LatLng getLocation() {
		return location;
	}

	public void setLocation(LatLng location) {
		this.location = location;
	}

	public PoiViewType getViewType() {
		return viewType;
	}

	public void setViewType(PoiViewType viewType) {
		this.viewType = viewType;
	}

	public List<AudioFile> getAudioFiles() {
		return audioFiles;
	}

	public void setAudioFiles(List<AudioFile> audioFiles) {
		this.audioFiles = audioFiles;
	}

	public List<VideoFile> getVideoFiles() {
		return videoFiles;
	}

	public void setVideoFiles(List<VideoFile> videoFiles) {
		this.videoFiles = videoFiles;
	}

	public Contact getContact() {
		return contact;
	}

	public void setContact(Contact contact) {
		this.contact = contact;
	}

	public QRCodeData getQrCodeData() {
		return qrCodeData;
	}

	public void setQrCodeData(QRCodeData qrCodeData) {
		this.qrCodeData = qrCodeData;
	}

	public String getBoard() {
		return board;
	}

	public void setBoard(String board) {
		this.board = board;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public boolean isUserDefined() {
		return userDefined;
	}

	public void setUserDefined(boolean userDefined) {
		this.userDefined = userDefined;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public ArrayList<String[]> getPhotos() {
		return photos;
	}

	public void setPhotos(ArrayList<String[]> photos) {
		this.photos = photos;
	}

	public String[] getMainPhotos() {
		return mainPhotos;
	}

	public void setMainPhotos(String[] mainPhotos) {
		this.mainPhotos = mainPhotos;
	}

	public List<NamedList> getAttachments() {
		return attachments;
	}

	public void setAttachments(List<NamedList> attachments) {
		this.attachments = attachments;
	}

	public List<String> getTags() {
		return tags;
	}

	public void setTags(List<String> tags) {
		this.tags = tags;
	}

	public List<String> getTagKeys() {
		return tagKeys;
	}

	public void setTagKeys(List<String> tagKeys) {
		this.tagKeys = tagKeys;
	}

	public String getTagPic() {
		return tagPic;
	}

	public void setTagPic(String tagPic) {
		this.tagPic = tagPic;
	}

	public List<IArea> getAreas() {
		return areas;
	}

	public void setAreas(List<IArea> areas) {
		this.areas = areas;
	}

	public boolean isAutoPlay() {
		return autoPlay;
	}

	public void setAutoPlay(boolean autoPlay) {
		this.autoPlay = autoPlay;
	}

	public boolean isShowOnMap() {
		return showOnMap;
	}

	public void setShowOnMap(boolean showOnMap) {
		this.showOnMap = showOnMap;
	}

	public boolean isNomoney() {
		return nomoney;
	}

	public void setNomoney(boolean nomoney) {
		this.nomoney = nomoney;
	}

	@Override
	public String getName() {
		return title;
	}

	/** The first main photo, or null. */
	@Override
	public String getImg() {
		return mainPhotos != null && mainPhotos.length > 0 ? mainPhotos[0] : null;
	}
}
