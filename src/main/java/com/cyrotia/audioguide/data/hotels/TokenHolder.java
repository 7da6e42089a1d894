package com.cyrotia.audioguide.data.hotels;

/** Server answer to a registration or password request: the session token and the user id. */
public class TokenHolder {
    private String token;
    private String userId;
    private QRResponseDataHolder downloadPartners;
    private String auxiliaryData;

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public QRResponseDataHolder getDownloadPartners() {
        return downloadPartners;
    }

    public String getAuxiliaryData() {
        return auxiliaryData;
    }

    public void setAuxiliaryData(String auxiliaryData) {
        this.auxiliaryData = auxiliaryData;
    }
}
