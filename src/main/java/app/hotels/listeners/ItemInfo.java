/*
 * Plain public-field holder for an item's name, contact details, ratings, counts and icon, with no
 * behavior.
 */
package app.hotels.listeners;

import android.graphics.drawable.Drawable;

public final class ItemInfo {
    public int rating;
    public int capacity;
    public String name;
    public String address;
    public String phone;
    public String website;
    public int stars;
    public int priceLevel;
    public int distance;
    public int roomCount;
    public Drawable icon;
}
