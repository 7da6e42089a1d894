/*
 * Holds one partner history row as plain mutable fields, each with a getter and a setter. No
 * method derives, checks or converts anything, so each value reads back exactly as it was last
 * set. The string fields start as null, hotelLoadDate and guiViewType start at 0, and loaded
 * starts as false.
 */
package com.cyrotia.audioguide.data.hotels;

/** One entry of the partners history list. */
public class PartnerHistoryData {
    /**
     * The field is public as well as reachable through getId and setId, so code may write it
     * directly; both routes reach the same value.
     */
    public String id;
    private String title;
    private String cityId;
    private String cityName;
    private String countryName;
    private String hotelImage;
    private String hotelStartpageViewType;
    private String hotelStartpageImageSize;
    /**
     * A plain long whose unit this class does not fix; code that compares or shows it must agree
     * on its meaning.
     */
    private long hotelLoadDate;
    private boolean loaded;
    /**
     * An int kept apart from the two start-page strings; nothing here ties its value to theirs.
     */
    private int guiViewType;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getHotelImage() {
        return hotelImage;
    }

    public void setHotelImage(String hotelImage) {
        this.hotelImage = hotelImage;
    }

    public String getHotelStartpageViewType() {
        return hotelStartpageViewType;
    }

    public void setHotelStartpageViewType(String hotelStartpageViewType) {
        this.hotelStartpageViewType = hotelStartpageViewType;
    }

    public String getHotelStartpageImageSize() {
        return hotelStartpageImageSize;
    }

    public void setHotelStartpageImageSize(String hotelStartpageImageSize) {
        this.hotelStartpageImageSize = hotelStartpageImageSize;
    }

    public long getHotelLoadDate() {
        return hotelLoadDate;
    }

    public void setHotelLoadDate(long hotelLoadDate) {
        this.hotelLoadDate = hotelLoadDate;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public int getGuiViewType() {
        return guiViewType;
    }

    public void setGuiViewType(int guiViewType) {
        this.guiViewType = guiViewType;
    }
}
