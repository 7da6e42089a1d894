/*
 * Holds one city's data as Gson reads it from JSON, with each field's JSON key given by its
 * SerializedName, plus two fields for list display: a row view type and an expanded flag. Its id,
 * name and image are also read and written through the ILabelledImage interface.
 */
package com.cyrotia.audioguide.data.places;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.cyrotia.mtg.model.mobile.ILabelledImage;
import com.cyrotia.mtg.model.mobile.LatLng;

public class City implements ILabelledImage {

	/**
	 * Values for guiViewType; a new City starts as VIEW_TYPE_ITEM, and setGuiViewType takes any
	 * int without checking it against these.
	 */
	public static final int VIEW_TYPE_HEADER = 1;
	public static final int VIEW_TYPE_ITEM = 0;
	public static final int VIEW_TYPE_LINK_TO_MAP = 2;

	@SerializedName("appPrimaryColor")
	private String appPrimaryColor;
	
	@SerializedName("applicationIdSuffix")
	private String applicationIdSuffix;
	
	@SerializedName("countryId")
	private String countryId;
	@SerializedName("countryName")
	private String countryName;

	@SerializedName("fetched_at")
	private String fetched_at;
	@SerializedName("id")
	private String id;
	/**
	 * Only this field carries Expose, so a Gson built to require Expose would read or write img
	 * alone.
	 */
	@Expose
	@SerializedName("img")
	private String img;
	
	private int guiViewType = VIEW_TYPE_ITEM;
	private boolean isExpanded = false;
	
	@SerializedName("location")
	private LatLng location;
	
	@SerializedName("logo")
	private String logo;
	
	/**
	 * This initial value stays when the JSON omits mediaSize, because Gson builds City through its
	 * no-arg constructor; an explicit JSON null still sets the field to null.
	 */
	@SerializedName("mediaSize")
	private Integer mediaSize = 209715200;
	@SerializedName("name")
	private String name;
	
	/**
	 * Same default rule as mediaSize: 50 unless the JSON supplies radiusKm.
	 */
	@SerializedName("radiusKm")
	private Integer radiusKm = 50;
	
	@SerializedName("unionId")
	private String unionId;
	
	@SerializedName("unionName")
	private String unionName;
	
	public final String getAppPrimaryColor() {
		return appPrimaryColor;
	}
	public String getApplicationIdSuffix() {
		return applicationIdSuffix;
	}
	public final String getCountryId() {
		return countryId;
	}

	public final String getCountryName() {
		return countryName;
	}

	public int getGuiViewType() {
		return guiViewType;
	}

	@Override
	public final String getId() {
		return id;
	}

	@Override
	public String getImg() {
		return img;
	}

	public LatLng getLocation() {
		return location;
	}

	public String getLogo() {
		return logo;
	}

	/**
	 * Returns an Integer, so a caller that unboxes it gets a NullPointerException when the JSON
	 * set mediaSize to null.
	 */
	public Integer getMediaSize() {
		return mediaSize;
	}

	@Override
	public final String getName() {
		return name;
	}

	public Integer getRadiusKm() {
		return radiusKm;
	}

	public String getUnionId() {
		return unionId;
	}
	public String getUnionName() {
		return unionName;
	}

	public boolean isExpanded() {
		return isExpanded;
	}
	
	public void setAppPrimaryColor(String appPrimaryColor) {
		this.appPrimaryColor = appPrimaryColor;
	}
	
	public void setApplicationIdSuffix(String applicationIdSuffix) {
		this.applicationIdSuffix = applicationIdSuffix;
	}
	
	public void setCountryId(String countryId) {
		this.countryId = countryId;
	}

	public void setCountryName(String countryName) {
		this.countryName = countryName;
	}
	
	public void setExpanded(boolean isExpanded) {
		this.isExpanded = isExpanded;
	}

	public void setGuiViewType(int guiViewType) {
		this.guiViewType = guiViewType;
	}

	/**
	 * The ILabelledImage setters overwrite the values Gson read, with no check for null or empty
	 * input.
	 */
	@Override
	public void setId(String cityId) {
		this.id = cityId;
	}

	@Override
	public void setImg(String img) {
		this.img = img;
	}

	public void setLocation(LatLng location) {
		this.location = location;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public void setMediaSize(Integer mediaSize) {
		this.mediaSize = mediaSize;
	}

	@Override
	public void setName(String cityName) {
		this.name = cityName;
	}

	public void setRadiusKm(Integer radiusKm) {
		this.radiusKm = radiusKm;
	}

	public void setUnionId(String unionId) {
		this.unionId = unionId;
	}
	public void setUnionName(String unionName) {
		this.unionName = unionName;
	}
	
}
