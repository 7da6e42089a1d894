package com.cyrotia.mtg.model.misc;

/** One partner (hotel) in the user's download history on the server. */
public class DownloadPartnerInfo {
    private String hotelId;
    private boolean pushAllowed;

    public String getHotelId() {
        return hotelId;
    }

    public boolean isPushAllowed() {
        return pushAllowed;
    }

    public void setPushAllowed(boolean pushAllowed) {
        this.pushAllowed = pushAllowed;
    }
}
