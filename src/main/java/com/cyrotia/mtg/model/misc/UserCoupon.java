package com.cyrotia.mtg.model.misc;

import java.sql.Timestamp;

/**
 * A coupon the user activated for an ads action.
 */
public class UserCoupon {

	private String id;
	private String userId;
	private String adsActionId;
	private String destinationId;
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

	public String getAdsActionId() {
		return adsActionId;
	}

	public void setAdsActionId(String adsActionId) {
		this.adsActionId = adsActionId;
	}

	public String getDestinationId() {
		return destinationId;
	}

	public void setDestinationId(String destinationId) {
		this.destinationId = destinationId;
	}

	public Timestamp getDt() {
		return dt;
	}

	public void setDt(Timestamp dt) {
		this.dt = dt;
	}
}
