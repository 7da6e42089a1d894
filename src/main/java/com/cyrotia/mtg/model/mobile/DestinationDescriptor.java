/*
 * Describes a destination for listing. Id, name, country id and location come from the
 * constructor; links, colour, descriptions, media size, union and country view data come through
 * setters. Descriptors sort by a key made of country name and name, compared without regard to
 * case.
 */
package com.cyrotia.mtg.model.mobile;

import com.cyrotia.mtg.model.misc.Location;

public class DestinationDescriptor implements Comparable<DestinationDescriptor> {
	@Override
	public int compareTo(DestinationDescriptor another) {
		// Compares the "country_name" strings built for both sides, ignoring case. Example:
		// "France_Paris" against "france_Lyon" compares "france_paris" with "france_lyon"; 'p'
		// comes after 'l', so the result is positive. A null country name or name enters the key
		// as the text "null".
		return (countryName + "_" + name).compareToIgnoreCase(another
				.getCountryName()
				+ "_" + another.getName());
	}

	/**
	 * Id, country id and location are final and fixed by the constructor, while name can still be
	 * changed through setName.
	 */
	private final String id;
	private String name;
	private final String countryId;
	private final Location location;
	private String logo;
	private String appPrimaryColor;
	private String countryName;
	private String slug;
	/**
	 * Starts at 50 unless setRadiusKm changes it.
	 */
	private long radiusKm = 50;
	private Location countryLocation;
	private int countryZoom;
	private String applicationIdSuffix;
	private String externalLink;
	private String countryFlag;
	private String androidLink;
	private String iosLink;
	private String shortDescription;
	private String description;
	private long mediaSize;
	private String unionId;
	private String unionName;

	/**
	 * Only these four values are required; every other field stays null, zero or its default until
	 * a setter is called.
	 */
	public DestinationDescriptor(String id, String name, String countryId,
			Location location) {
		super();
		this.id = id;
		this.name = name;
		this.countryId = countryId;
		this.location = location;
	}

	public String getAndroidLink() {
		return androidLink;
	}

	public String getAppPrimaryColor() {
		return appPrimaryColor;
	}

	public String getApplicationIdSuffix() {
		return applicationIdSuffix;
	}

	public String getCountryFlag() {
		return countryFlag;
	}

	public String getCountryId() {
		return countryId;
	}

	public Location getCountryLocation() {
		return countryLocation;
	}

	public String getCountryName() {
		return countryName;
	}

	public int getCountryZoom() {
		return countryZoom;
	}

	public String getDescription() {
		return description;
	}

	public String getExternalLink() {
		return externalLink;
	}

	public String getId() {
		return id;
	}

	public String getIosLink() {
		return iosLink;
	}

	public Location getLocation() {
		return location;
	}

	public String getLogo() {
		return logo;
	}

	public long getMediaSize() {
		return mediaSize;
	}

	public String getName() {
		return name;
	}

	public long getRadiusKm() {
		return radiusKm;
	}

	public String getShortDescription() {
		return shortDescription;
	}

	public String getSlug() {
		return slug;
	}

	public String getUnionId() {
		return unionId;
	}

	public String getUnionName() {
		return unionName;
	}

	public void setAndroidLink(String androidLink) {
		this.androidLink = androidLink;
	}

	public void setAppPrimaryColor(String appPrimaryColor) {
		this.appPrimaryColor = appPrimaryColor;
	}

	public void setApplicationIdSuffix(String applicationIdSuffix) {
		this.applicationIdSuffix = applicationIdSuffix;
	}

	public void setCountryFlag(String countryFlag) {
		this.countryFlag = countryFlag;
	}

	public void setCountryLocation(Location countryLocation) {
		this.countryLocation = countryLocation;
	}

	public void setCountryName(String countryName) {
		this.countryName = countryName;
	}

	public void setCountryZoom(int countryZoom) {
		this.countryZoom = countryZoom;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setExternalLink(String externalLink) {
		this.externalLink = externalLink;
	}

	public void setIosLink(String iosLink) {
		this.iosLink = iosLink;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public void setMediaSize(long mediaSize) {
		this.mediaSize = mediaSize;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setRadiusKm(long radiusKm) {
		this.radiusKm = radiusKm;
	}

	public void setShortDescription(String shortDescription) {
		this.shortDescription = shortDescription;
	}

	public void setSlug(String slug) {
		this.slug = slug;
	}

	public void setUnionId(String unionId) {
		this.unionId = unionId;
	}

	public void setUnionName(String unionName) {
		this.unionName = unionName;
	}

	/**
	 * Prints id, name, country id, location, logo, colour, country name, slug and media size; it
	 * omits links, descriptions, union and country view fields.
	 */
	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("id = ").append(id).append(", name = ").append(name).append(
				", countryId = ").append(countryId).append(", location = ")
				.append(location).append(", logo = ").append(logo).append(
						", appPrimaryColor = ").append(appPrimaryColor).append(
						", countryName = ").append(countryName).append(
						", slug = ").append(slug).append(", mediaSize = ")
				.append(mediaSize);
		return sb.toString();
	}

}
