package com.cyrotia.audioguide.ui.activities.hotels;

import java.util.ArrayList;
import java.util.List;

/**
 * One card of a hotel service list or of the weather forecast: its texts, its view type
 * (weatherType: 1 a forecast day, 50-69 opened by a click, 100-119 with its hourly grid), and a day's hourly groups.
 */
public class HotelServiceItem {
    public int weatherType;
    public int state;
    public String title;
    public String subtitle;
    public String description;
    public String condition;
    public String iconName;
    public String iconCode;
    public String url;
    public String address;
    public String email;
    public String phone;
    public String hours;
    public String timeRange;
    public String maxTemp;
    public String minTemp;
    public Double sunHours;
    public String precipitation;
    public String humidity;
    public String pressure;
    public Integer windDirection;
    public String windSpeed;
    public List<String> alerts;
    public ArrayList<OfferItemsHolder> hourlyGroups;
}
