/*
 * Carries a server answer as plain fields in three groups: the destination, the hotel it resolves
 * to, and a parallel set for a first hotel. It also holds a stay id, a keep-current-hotel flag,
 * question answers and a download history. No method computes anything, and the getters return the
 * fields as stored. query, destinationName, every firstHotel field and questionAnswers have
 * getters only, so no code in this class assigns them and they stay null unless something other
 * than these accessors fills them.
 */
package com.cyrotia.audioguide.data.hotels;

import com.cyrotia.mtg.model.hotel.Question;
import com.cyrotia.mtg.model.misc.DownloadPartnerInfo;
import com.cyrotia.mtg.model.misc.Language;

import java.util.List;

/** Server answer to a QR code or partner request: the destination and hotel (partner) it resolves to. */
public class QRResponseDataHolder {
    private String query;
    private String userStayId;
    private String destinationId;
    private String destinationName;
    private String destinationImage;
    /**
     * Typed as Language, whereas firstHotelLanguage below is a plain String, so one cannot be
     * compared with or copied into the other without a conversion.
     */
    private Language destinationLanguage;
    private String destinationPassword;
    /**
     * The field is public, so it can be read or written directly as well as through getHotelId and
     * setHotelId.
     */
    public String hotelId;
    /**
     * Stored apart from destinationId, and setting one never changes the other.
     */
    private String hotelDestinationId;
    private String hotelName;
    private String hotelImage;
    private Language hotelLanguage;
    /**
     * The destination and the hotel each carry their own password string; nothing here checks or
     * transforms either one.
     */
    private String hotelPassword;
    private String hotelStartpageViewType;
    private String hotelStartpageImageSize;
    /**
     * Begins the firstHotel group: nine values, including the language and two colours, all held
     * as strings with getters only.
     */
    private String firstHotelId;
    private String firstHotelDestinationId;
    private String firstHotelName;
    private String firstHotelImage;
    private String firstHotelLanguage;
    private String firstHotelStartpageViewType;
    private String firstHotelStartpageImageSize;
    private String firstHotelGalleryFontColor;
    private String firstHotelGradientBGColor;
    /**
     * A primitive boolean, so an answer that never sets it reads as false rather than null.
     */
    private boolean remainCurrentHotel;
    /**
     * Has no initializer, so the list is null until filled and callers must check it before
     * iterating.
     */
    private List<Question> questionAnswers;
    /**
     * Null until setDownloadPartnerHistory is called; the getter hands back the stored list
     * itself, so changes a caller makes to it show through here.
     */
    private List<DownloadPartnerInfo> downloadPartnerHistory;

    public String getQuery() {
        return query;
    }

    public String getUserStayId() {
        return userStayId;
    }

    public void setUserStayId(String userStayId) {
        this.userStayId = userStayId;
    }

    public String getDestinationId() {
        return destinationId;
    }

    public void setDestinationId(String destinationId) {
        this.destinationId = destinationId;
    }

    public String getDestinationName() {
        return destinationName;
    }

    public String getDestinationImage() {
        return destinationImage;
    }

    public void setDestinationImage(String destinationImage) {
        this.destinationImage = destinationImage;
    }

    public Language getDestinationLanguage() {
        return destinationLanguage;
    }

    public void setDestinationLanguage(Language destinationLanguage) {
        this.destinationLanguage = destinationLanguage;
    }

    public String getDestinationPassword() {
        return destinationPassword;
    }

    public void setDestinationPassword(String destinationPassword) {
        this.destinationPassword = destinationPassword;
    }

    public String getHotelId() {
        return hotelId;
    }

    public void setHotelId(String hotelId) {
        this.hotelId = hotelId;
    }

    public String getHotelDestinationId() {
        return hotelDestinationId;
    }

    public void setHotelDestinationId(String hotelDestinationId) {
        this.hotelDestinationId = hotelDestinationId;
    }

    public String getHotelName() {
        return hotelName;
    }

    public void setHotelName(String hotelName) {
        this.hotelName = hotelName;
    }

    public String getHotelImage() {
        return hotelImage;
    }

    public void setHotelImage(String hotelImage) {
        this.hotelImage = hotelImage;
    }

    public Language getHotelLanguage() {
        return hotelLanguage;
    }

    public void setHotelLanguage(Language hotelLanguage) {
        this.hotelLanguage = hotelLanguage;
    }

    public String getHotelPassword() {
        return hotelPassword;
    }

    public void setHotelPassword(String hotelPassword) {
        this.hotelPassword = hotelPassword;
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

    public String getFirstHotelId() {
        return firstHotelId;
    }

    public String getFirstHotelDestinationId() {
        return firstHotelDestinationId;
    }

    public String getFirstHotelName() {
        return firstHotelName;
    }

    public String getFirstHotelImage() {
        return firstHotelImage;
    }

    public String getFirstHotelLanguage() {
        return firstHotelLanguage;
    }

    public String getFirstHotelStartpageViewType() {
        return firstHotelStartpageViewType;
    }

    public String getFirstHotelStartpageImageSize() {
        return firstHotelStartpageImageSize;
    }

    public String getFirstHotelGalleryFontColor() {
        return firstHotelGalleryFontColor;
    }

    public String getFirstHotelGradientBGColor() {
        return firstHotelGradientBGColor;
    }

    public boolean isRemainCurrentHotel() {
        return remainCurrentHotel;
    }

    public void setRemainCurrentHotel(boolean remainCurrentHotel) {
        this.remainCurrentHotel = remainCurrentHotel;
    }

    public List<Question> getQuestionAnswers() {
        return questionAnswers;
    }

    public List<DownloadPartnerInfo> getDownloadPartnerHistory() {
        return downloadPartnerHistory;
    }

    public void setDownloadPartnerHistory(List<DownloadPartnerInfo> downloadPartnerHistory) {
        this.downloadPartnerHistory = downloadPartnerHistory;
    }
}
