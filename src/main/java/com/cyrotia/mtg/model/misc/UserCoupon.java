/*
 * Links a coupon activation to the user, device, destination, ad action and campaign it came from,
 * with the moment of activation in dt. Fields are set one by one through setters and read back
 * unchanged, with no validation or defaults, so all start as null.
 */
package com.cyrotia.mtg.model.misc;

import java.sql.Timestamp;

/** A coupon a user activated from an ad action. */
public class UserCoupon {

    private String id;
    private String userId;
    private String deviceCode;
    private String destinationId;
    private String adsActionId;
    private String campaignId;
    /**
     * A java.sql.Timestamp, unlike the plain long dates of UserVotes and ActionLog. The getter
     * returns the same mutable object, so a caller that changes it changes this coupon.
     */
    private Timestamp dt;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getDeviceCode() {
        return deviceCode;
    }

    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }

    public String getDestinationId() {
        return destinationId;
    }

    public void setDestinationId(String destinationId) {
        this.destinationId = destinationId;
    }

    public String getAdsActionId() {
        return adsActionId;
    }

    public void setAdsActionId(String adsActionId) {
        this.adsActionId = adsActionId;
    }

    public String getCampaignId() {
        return campaignId;
    }

    public void setCampaignId(String campaignId) {
        this.campaignId = campaignId;
    }

    public Timestamp getDt() {
        return dt;
    }

    public void setDt(Timestamp dt) {
        this.dt = dt;
    }
}
