package com.cyrotia.mtg.model.json;

import com.cyrotia.mtg.model.misc.AdsNodeTagIndex;

/**
 * The advertisement filter tree of a destination.
 */
public class AdsNodeTagIndexDoc {


	public AdsNodeTagIndex adsNodeTagIndex;
}
