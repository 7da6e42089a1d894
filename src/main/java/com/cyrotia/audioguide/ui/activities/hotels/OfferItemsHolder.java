/*
 * Holds an untyped list of offer items in its only field, items.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import java.util.ArrayList;

public final class OfferItemsHolder {
   public ArrayList items;
}
