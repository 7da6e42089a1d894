package com.cyrotia.mtg.model.misc;

/** The region a business lies in (members come with its owner part). */
public class RegionLocation {
}
