/*
 * Plain data holder for one service section: title, description, id, expanded flag and an untyped
 * item list.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import java.util.ArrayList;

public final class ServiceSection
{
  public ArrayList items = new ArrayList();
  public String title;
  public String description;
  public boolean expanded;
  public String id;
}
