/*
 * Defines the contract for a view that displays an arrow direction and exposes margin layout
 * parameters.
 */
package com.cyrotia.audioguide.ui.components;

import android.view.ViewGroup;

public abstract interface ArrowStateHolder
{
  ViewGroup.MarginLayoutParams getLayoutParams();

  ArrowPanel.Direction getState();

  void setState( ArrowPanel.Direction paramArrowDirection );
}
