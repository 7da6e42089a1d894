/*
 * Plain record of one advertisement event: the ad, poi, partner and campaign it concerns, a
 * free-form type string and a numeric date, all set and read through accessors with no checks.
 */
package com.cyrotia.mtg.model.mobile;

/**
 * One advertisement event counted for the statistics upload.
 */
public class AdvertisementStatistic {

	private String adId;
	private String poiId;
	private String partnerId;
	private String campaignId;
	/**
	 * A plain String, not an enum, so any value is accepted here.
	 */
	private String type;
	private long date;

	public String getAdId() {
		return adId;
	}

	public void setAdId(String adId) {
		this.adId = adId;
	}

	public String getPoiId() {
		return poiId;
	}

	public void setPoiId(String poiId) {
		this.poiId = poiId;
	}

	public String getPartnerId() {
		return partnerId;
	}

	public void setPartnerId(String partnerId) {
		this.partnerId = partnerId;
	}

	public String getCampaignId() {
		return campaignId;
	}

	public void setCampaignId(String campaignId) {
		this.campaignId = campaignId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}
}
