package com.cyrotia.mtg.model.json;

import com.cyrotia.mtg.model.misc.PoiTagIndex;

/**
 * The poi filter tree of a destination.
 */
public class PoiTagIndexDoc {


	public PoiTagIndex poiTagIndex;
}
