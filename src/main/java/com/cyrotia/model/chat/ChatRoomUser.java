/*
 * Links a user to a chat room within a hotel, with the date the user was added, a private key
 * string for the room and an int status. Every field has a chain method that calls its setter and
 * returns this.
 */
package com.cyrotia.model.chat;

import java.util.Date;

public class ChatRoomUser {

	/**
	 * Status codes. 0 and 1 have the same names as ChatRoom's active and inactive, but 2 here is
	 * INVITED, while in ChatRoom 2 is DELETED.
	 */
	public static final int STATUS_ACTIVE				= 0;
	public static final int STATUS_INACTIVE				= 1;
	public static final int STATUS_INVITED				= 2;
	public static final int STATUS_REJECTED				= 3;
	public static final int STATUS_DEACTIVATED_BY_ADMIN				= 4;

	private String			userId;
	private String			roomId;
	private String			hotelId;
	/**
	 * The Date is stored by reference, so a caller changing its Date later changes this record.
	 */
	private Date			dateAdded;
	private String			roomPrivateKey;
	/**
	 * Defaults to STATUS_ACTIVE. setStatus and status store any int without checking it against
	 * these constants.
	 */
	private int				status						= STATUS_ACTIVE;

	public ChatRoomUser dateAdded(Date dateAdded) {

		this.setDateAdded(dateAdded);
		return this;
	}

	public Date getDateAdded() {
		return dateAdded;
	}

	public String getHotelId() {
		return hotelId;
	}

	public String getRoomId() {
		return roomId;
	}

	public String getRoomPrivateKey() {
		return roomPrivateKey;
	}

	public int getStatus() {
		return status;
	}

	public String getUserId() {
		return userId;
	}

	public ChatRoomUser hotelId(String hotelId) {

		this.setHotelId(hotelId);
		return this;
	}

	public ChatRoomUser roomId(String roomId) {

		this.setRoomId(roomId);
		return this;
	}

	public ChatRoomUser roomPrivateKey(String roomPrivateKey) {

		this.setRoomPrivateKey(roomPrivateKey);
		return this;
	}

	public void setDateAdded(Date dateAdded) {
		this.dateAdded = dateAdded;
	}

	public void setHotelId(String hotelId) {
		this.hotelId = hotelId;
	}

	public void setRoomId(String roomId) {
		this.roomId = roomId;
	}

	public void setRoomPrivateKey(String roomPrivateKey) {
		this.roomPrivateKey = roomPrivateKey;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public ChatRoomUser status(int status) {

		this.setStatus(status);
		return this;
	}

	@Override
	public String toString() {
		// All six fields are printed.
		return "ChatRoomUser [roomId=" + roomId + ", userId=" + userId + ", hotelId=" + hotelId
				+ ", dateAdded=" + dateAdded + ", roomPrivateKey=" + roomPrivateKey + ", status=" + status + "]";
	}

	public ChatRoomUser userId(String userId) {

		this.setUserId(userId);
		return this;
	}
}
