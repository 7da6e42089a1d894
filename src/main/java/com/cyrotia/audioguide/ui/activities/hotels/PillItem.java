package com.cyrotia.audioguide.ui.activities.hotels;

/**
 * Plain data for one pill row. id becomes the card's view tag, and pillId decides where a click
 * leads.
 */
public final class PillItem
{
  public String title;
  public String detail;
  public String id;
  public String subtitle;
  public String imageUrl;
  public String pillId;
}
