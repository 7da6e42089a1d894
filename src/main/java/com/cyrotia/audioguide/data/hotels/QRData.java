package com.cyrotia.audioguide.data.hotels;

import java.util.Objects;

/**
 * A QR code or partner link sent to the server for validation. A scanned code is read like the
 * query of the app's own links ("hotel_P1_D1", "hotel|P1|D1", "destination_D1", "p_xxx"): a hotel
 * code gives the partner and its destination, a destination code the destination alone.
 */
public class QRData {
    private String code;
    private String destinationId;
    private String hotelId;

    public QRData(String code) {
        this.code = code;
        if (code == null) {
            return;
        }
        String body = code.substring(code.indexOf('?') + 1);
        String[] tokens = body.replace("_", "|").replace("%7C", "|").split("\\|");
        String type = tokens[0];
        for (int i = 1; i < tokens.length; i++) {
            if (tokens[i].isEmpty()) {
                continue;
            }
            if (type.equals("hotel") && hotelId == null) {
                hotelId = tokens[i];
            } else if ((type.equals("hotel") || type.equals("destination")) && destinationId == null) {
                destinationId = tokens[i];
            }
        }
    }

    public QRData(String destinationId, String hotelId) {
        this.destinationId = destinationId;
        this.hotelId = hotelId;
    }

    /** A code is valid when it names a destination, a partner, or is a partner link ("p_..."). */
    public boolean isValid() {
        return destinationId != null || hotelId != null || (code != null && code.contains("p_"));
    }

    public String getDestinationId() {
        return destinationId;
    }

    public void setDestinationId(String destinationId) {
        this.destinationId = destinationId;
    }

    public String getHotelId() {
        return hotelId;
    }

    public void setHotelId(String hotelId) {
        this.hotelId = hotelId;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof QRData)) {
            return false;
        }
        QRData other = (QRData) o;
        return Objects.equals(code, other.code) && Objects.equals(destinationId, other.destinationId)
                && Objects.equals(hotelId, other.hotelId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(code, destinationId, hotelId);
    }
}
