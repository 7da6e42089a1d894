package com.cyrotia.audioguide.ui.activities.hotels;

import java.util.ArrayList;
import java.util.List;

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
  /** Reminder rows: kind, text, pill details and the formatted date. */
  public String type;
  public String text;
  public String details;
  public String date;
  /** Pill editing: reminder times ("HH:mm"), note and whether the times are shown. */
  public List<String> items = new ArrayList<>();
  public String description;
  public boolean expanded;
}
