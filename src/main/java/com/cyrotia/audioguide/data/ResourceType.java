package com.cyrotia.audioguide.data;

/**
 * Kinds of content resource. Each has its own folder under a provider's base (storage, assets,
 * archive); getSubPath gives that folder with a trailing separator, or "" for the base itself.
 */
public enum ResourceType {
	Root(""), Media("media/"), Audio("audio/"), Video("video/"), Gpx("gpx/"), Localized("localized/");

	private final String subPath;

	ResourceType(String subPath) {
		this.subPath = subPath;
	}

	public String getSubPath() {
		return subPath;
	}
}
