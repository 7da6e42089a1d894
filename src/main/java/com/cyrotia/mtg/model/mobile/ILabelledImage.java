package com.cyrotia.mtg.model.mobile;

/**
 * An item shown as an image with a label: pois, nodes, tags, offers.
 */
public interface ILabelledImage {

	String getId();

	String getName();

	String getImg();
}
