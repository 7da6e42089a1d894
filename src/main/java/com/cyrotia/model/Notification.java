/*
 * Holds the data for one notification: text fields, owner and node ids, URL lists for images and
 * attachments, two long values and a view type. Apart from the constructor's default view type,
 * the class has only plain getters and setters.
 */
package com.cyrotia.model;

import java.util.List;

public class Notification {

	/**
	 * View types a notification can carry; the constructor picks DEFAULT.
	 */
	public static enum PUSH_VIEW_TYPE {

		DEFAULT, GALLERY, ATTACH, CUSTOM
	}

	private List<String> attachmentThumbUrls;
	private List<String> attachmentUrls;
	private boolean checkDb;
	private String description;
	private String id;
	private List<String> imageUrls;
	private String message;
	private long month;
	private String nodeId;
	private String ownerId;
	private String ownerInfo;
	private String title;
	private long updated;
	private PUSH_VIEW_TYPE viewType;

	/**
	 * Sets DEFAULT so getViewType is non-null unless setViewType(null) is called later.
	 */
	public Notification() {
		viewType = PUSH_VIEW_TYPE.DEFAULT;
	}

	public List<String> getAttachmentThumbUrls() {
		return attachmentThumbUrls;
	}

	public List<String> getAttachmentUrls() {
		return attachmentUrls;
	}
	
	public String getDescription() {
		return description;
	}

	public String getId() {
		return id;
	}

	public List<String> getImageUrls() {
		return imageUrls;
	}

	public String getMessage() {
		return message;
	}

	public long getMonth() {
		return month;
	}

	public String getNodeId() {
		return nodeId;
	}

	public String getOwnerId() {
		return ownerId;
	}

	public String getOwnerInfo() {
		return ownerInfo;
	}

	public String getTitle() {
		return title;
	}

	public long getUpdated() {
		return updated;
	}

	public PUSH_VIEW_TYPE getViewType() {
		return viewType;
	}

	public boolean isCheckDb() {
		return checkDb;
	}

	public void setAttachmentThumbUrls(List<String> attachmentThumbUrls) {
		this.attachmentThumbUrls = attachmentThumbUrls;
	}

	public void setAttachmentUrls(List<String> attachmentUrls) {
		this.attachmentUrls = attachmentUrls;
	}

	public void setCheckDb(boolean checkDb) {
		this.checkDb = checkDb;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setImageUrls(List<String> imageUrls) {
		this.imageUrls = imageUrls;
	}

	/**
	 * Writes the same field as setImageUrls, so either setter replaces the list the other set.
	 */
	public void setImages(List<String> imageUrls) {
		this.imageUrls = imageUrls;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setMonth(long month) {
		this.month = month;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}

	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}

	public void setOwnerInfo(String ownerInfo) {
		this.ownerInfo = ownerInfo;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUpdated(long updated) {
		this.updated = updated;
	}

	public void setViewType(PUSH_VIEW_TYPE viewType) {
		this.viewType = viewType;
	}
}
