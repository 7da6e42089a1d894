/*
 * Holds a plain and a highlighted Drawable, both public and mutable.
 */
package app.guide.model;

import android.graphics.drawable.Drawable;

public final class PoiIcons {
	public Drawable icon;
	public Drawable highlightIcon;
}
