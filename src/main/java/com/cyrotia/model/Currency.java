/*
 * Lists six currency codes and exposes their names as a cached list and as a map from each name to
 * itself.
 */
package com.cyrotia.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public enum Currency {
  CHF,
  EUR,
  RUB,
  USD,
  GBP,
  BRL;

  private static List<String> list = new ArrayList<String>();
  private static final Map<String, String> map = new HashMap<String, String>();

  /**
   * Filled on the first call and then shared, so a caller changing the returned list changes later
   * results.
   */
  public static List<String> list() {
    if (list.size() == 0)
      for (Currency sts : values())
        list.add(sts.name());
    return list;
  }

  /**
   * Maps each name to itself, e.g. "EUR" to "EUR".
   */
  public static Map<String, String> map() {
    if (map.size() == 0)
      for (Currency sts : values())
        map.put(sts.name(), sts.name());
    return map;
  }

}
