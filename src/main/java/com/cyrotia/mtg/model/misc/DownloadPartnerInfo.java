/*
 * Bean of one downloaded partner with its id, name, image, language, date and push flag, read and
 * written only through getters and setters.
 */
package com.cyrotia.mtg.model.misc;

/**
 * A partner (hotel) the user downloaded, from the download history service.
 */
public class DownloadPartnerInfo {

	private String hotelId;
	private String hotelName;
	private String hotelImage;
	/**
	 * A plain String, not the Language enum, so codes outside that enum are kept as given.
	 */
	private String language;
	/**
	 * A long that reads 0 until set; its unit is not fixed here.
	 */
	private long date;
	/**
	 * False until set.
	 */
	private boolean pushAllowed;

	public String getHotelId() {
		return hotelId;
	}

	public void setHotelId(String hotelId) {
		this.hotelId = hotelId;
	}

	public String getHotelName() {
		return hotelName;
	}

	public void setHotelName(String hotelName) {
		this.hotelName = hotelName;
	}

	public String getHotelImage() {
		return hotelImage;
	}

	public void setHotelImage(String hotelImage) {
		this.hotelImage = hotelImage;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public boolean isPushAllowed() {
		return pushAllowed;
	}

	public void setPushAllowed(boolean pushAllowed) {
		this.pushAllowed = pushAllowed;
	}
}
