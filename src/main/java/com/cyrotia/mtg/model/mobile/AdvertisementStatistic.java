package com.cyrotia.mtg.model.mobile;

/**
 * Click statistics of one ad, cached until AdStatisticsUploadTask posts them to the server.
 */
public class AdvertisementStatistic {

    private String adId;
    private String poiId;
    private String partnerId;
    private String campaignId;
    private int clicks;

    public String getAdId() { return adId; }

    public void setAdId(String adId) { this.adId = adId; }

    public String getPoiId() { return poiId; }

    public void setPoiId(String poiId) { this.poiId = poiId; }

    public String getPartnerId() { return partnerId; }

    public void setPartnerId(String partnerId) { this.partnerId = partnerId; }

    public String getCampaignId() { return campaignId; }

    public void setCampaignId(String campaignId) { this.campaignId = campaignId; }

    public int getClicks() { return clicks; }

    public void setClicks(int clicks) { this.clicks = clicks; }
}
