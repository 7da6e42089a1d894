/*
 * Declares one method through which an implementer supplies a Drawable icon.
 */
package com.cyrotia.audioguide.ui.activities;

import android.graphics.drawable.Drawable;

public interface IconProvider {
    Drawable getIcon();
}
