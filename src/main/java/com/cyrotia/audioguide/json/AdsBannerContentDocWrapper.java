package com.cyrotia.audioguide.json;

import com.cyrotia.mtg.model.json.AdsBannerContentDoc;

/**
 * An advertisement document with the provider it came from and its language (null for all).
 */
public class AdsBannerContentDocWrapper {

	private final AdsBannerContentDoc doc;
	private final String providerId;
	private final String lang;

	public AdsBannerContentDocWrapper(AdsBannerContentDoc doc, String providerId, String lang) {
		this.doc = doc;
		this.providerId = providerId;
		this.lang = lang;
	}

	public AdsBannerContentDoc getDoc() {
		return doc;
	}

	public String getProviderId() {
		return providerId;
	}

	public String getLang() {
		return lang;
	}
}
