/*
 * One chat message: sender, room, hotel, creation and receipt times, content, TYPE, duration and
 * status flags. Methods named after fields call the matching setter and return this, so a message
 * can be built in one chain. sent has no such method and is set through setSent.
 */
package com.cyrotia.model.chat;

import java.util.Date;

public class ChatMessage {

	/**
	 * The kinds of message the type field can hold; a null type is also accepted.
	 */
	public enum TYPE {
		TEXT, IMAGE, AUDIO, VIDEO, GPS
	};

	private String	id;
	private String	hotelId;
	private Date	dateCreated;
	private Date	dateReceived;
	private String	content;
	private TYPE	type;
	private int		duration;
	private String	templateChatRoomId;
	private String	roomId;
	private String	senderId;
	private boolean	sent;
	private boolean	removed;
	/**
	 * This flag, sent and removed all default to false.
	 */
	private boolean base64;

	/**
	 * Unlike ChatHotel's allowed(), the boolean chain methods here take the value, so they can
	 * clear a flag as well as set it.
	 */
	public ChatMessage base64(boolean base64){

		this.setBase64(base64);
		return this;
	}

	public ChatMessage content(String content) {

		this.setContent(content);

		return this;
	}

	/**
	 * Both dates are stored as the given references; Date is mutable, so a caller changing its
	 * Date afterwards changes this message.
	 */
	public ChatMessage dateCreated(Date dateCreated) {

		this.setDateCreated(dateCreated);
		return this;
	}

	public ChatMessage dateReceived(Date dateReceived) {

		this.setDateReceived(dateReceived);
		return this;
	}

	/**
	 * Defaults to 0, and nothing here checks the range of the value.
	 */
	public ChatMessage duration(int duration) {

		this.setDuration(duration);
		return this;
	}

	public String getContent() {
		return content;
	}

	public Date getDateCreated() {
		return dateCreated;
	}

	public Date getDateReceived() {
		return dateReceived;
	}

	public int getDuration() {
		return duration;
	}

	public String getHotelId() {
		return hotelId;
	}

	public String getId() {
		return id;
	}

	public String getRoomId() {
		return roomId;
	}

	public String getSenderId() {
		return senderId;
	}

	public String getTemplateChatRoomId() {
		return templateChatRoomId;
	}

	public TYPE getType() {
		return type;
	}

	public ChatMessage hotelId(String hotelId) {

		this.setHotelId(hotelId);
		return this;
	}

	public ChatMessage id(String id) {

		this.setId(id);
		return this;
	}

	public boolean isBase64(){
		return base64;
	}

	public boolean isRemoved() {
		return removed;
	}

	public boolean isSent() {
		return sent;
	}

	public ChatMessage removed(boolean removed) {

		this.setRemoved(removed);
		return this;
	}

	public ChatMessage roomId(String roomId) {

		this.setRoomId(roomId);
		return this;
	}

	public ChatMessage senderId(String senderId) {

		this.setSenderId(senderId);
		return this;
	}

	public void setBase64(boolean base64) {
		this.base64 = base64;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setDateCreated(Date dateCreated) {
		this.dateCreated = dateCreated;
	}

	public void setDateReceived(Date dateReceived) {
		this.dateReceived = dateReceived;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public void setHotelId(String hotelId) {
		this.hotelId = hotelId;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setRemoved(boolean removed) {
		this.removed = removed;
	}

	public void setRoomId(String roomId) {
		this.roomId = roomId;
	}

	public void setSenderId(String senderId) {
		this.senderId = senderId;
	}

	public void setSent(boolean sent) {
		this.sent = sent;
	}

	public void setTemplateChatRoomId(String templateChatRoomId) {
		this.templateChatRoomId = templateChatRoomId;
	}

	public void setType(TYPE type) {
		this.type = type;
	}

	public ChatMessage templateChatRoomId(String templateChatRoomId) {

		this.setTemplateChatRoomId(templateChatRoomId);
		return this;
	}

	@Override
	public String toString() {
		// Every field except hotelId is printed, and content is printed in full.
		return "ChatMessage [id=" + id + ", dateCreated=" + dateCreated + ", dateReceived=" + dateReceived
						+ ", content=" + content + ", type=" + type + ", duration=" + duration
						+ ", templateChatRoomId=" + templateChatRoomId + ", roomId=" + roomId + ", senderId="
						+ senderId + ", sent=" + sent + ", removed=" + removed+ ", base64=" + base64 + "]";
	}

	public ChatMessage type(TYPE type) {

		this.setType(type);
		return this;
	}
}
