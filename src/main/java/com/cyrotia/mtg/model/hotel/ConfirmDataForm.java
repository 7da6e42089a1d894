/*
 * Bean holding the destination and hotel ids, language and confirm state of one confirmation, with
 * nothing here requiring either id.
 */
package com.cyrotia.mtg.model.hotel;

/**
 * Confirms a downloaded destination or hotel to the server.
 */
public class ConfirmDataForm {

	private String destinationId;
	private String hotelId;
	private String language;
	private int confirmState;

	public String getDestinationId() {
		return destinationId;
	}

	public void setDestinationId(String destinationId) {
		this.destinationId = destinationId;
	}

	public String getHotelId() {
		return hotelId;
	}

	public void setHotelId(String hotelId) {
		this.hotelId = hotelId;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public int getConfirmState() {
		return confirmState;
	}

	public void setConfirmState(int confirmState) {
		this.confirmState = confirmState;
	}

	/**
	 * Overload for a byte state; the byte widens to int keeping its sign, so a byte of -1 stores
	 * -1, not 255.
	 */
	public void setConfirmState(byte confirmState) {
		this.confirmState = confirmState;
	}
}
