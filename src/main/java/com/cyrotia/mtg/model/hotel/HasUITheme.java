/*
 * Declares the read accessors a themed element supplies to the UI: its id, list-view subtype, and
 * toolbar and gallery color strings.
 */
package com.cyrotia.mtg.model.hotel;

import com.cyrotia.model.StructureNode.LVIEW_SUBTYPE;

public interface HasUITheme {

	public String getId();

	public LVIEW_SUBTYPE getLviewSubType();

	public String getToolbarColor();

	public String getToolbarIconColor();

	public String getGalleryFontColor();

	public String getGalleryBGColor();

	public String getGalleryGradientBGColor();
}
