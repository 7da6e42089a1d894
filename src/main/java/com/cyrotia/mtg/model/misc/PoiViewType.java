package com.cyrotia.mtg.model.misc;

/**
 * How a poi is shown: its screen depends on it.
 */
public enum PoiViewType {
	standard, audio, picture, web, business, node
}
