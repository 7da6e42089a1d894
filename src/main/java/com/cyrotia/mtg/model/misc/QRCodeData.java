/*
 * Plain holder of a partner's id, name, image, language and password, plus a list of download
 * history entries. Each getter returns its field as set and nothing is checked or derived, so
 * every field stays null until its setter runs.
 */
package com.cyrotia.mtg.model.misc;

import java.util.List;

/**
 * Partner data read from a QR code or from the download history service.
 */
public class QRCodeData {

	private String hotelId;
	private String hotelName;
	private String hotelImage;
	private String hotelLanguage;
	private String hotelPassword;
	/**
	 * Holds the list passed to the setter itself, not a copy, so later changes to that list show
	 * through this object.
	 */
	private List<DownloadPartnerInfo> downloadPartnerHistory;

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

	public String getHotelLanguage() {
		return hotelLanguage;
	}

	public void setHotelLanguage(String hotelLanguage) {
		this.hotelLanguage = hotelLanguage;
	}

	public String getHotelPassword() {
		return hotelPassword;
	}

	public void setHotelPassword(String hotelPassword) {
		this.hotelPassword = hotelPassword;
	}

	public List<DownloadPartnerInfo> getDownloadPartnerHistory() {
		return downloadPartnerHistory;
	}

	public void setDownloadPartnerHistory(List<DownloadPartnerInfo> downloadPartnerHistory) {
		this.downloadPartnerHistory = downloadPartnerHistory;
	}
}
