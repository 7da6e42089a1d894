package com.cyrotia.mtg.model.misc;

/**
 * Which screen a poi opens in: picture slides, audio guide, business card, web page, node page
 * or the standard poi page.
 */
public enum PoiViewType {
	standard, picture, audio, business, web, node
}
