package com.cyrotia.audioguide.data.sqllite;

import com.cyrotia.audioguide.json.HotelInfoDocWrapper;
import com.cyrotia.audioguide.json.JsonDoc;

/**
 * The loaded partner (hotel) as the app's data container keeps it: its document, read through
 * HotelInfoDocWrapper.
 */
public class HotelDAO extends HotelInfoDocWrapper {
    /** Bytes of the partner's offline media, from the meta document of its content database. */
    public long mediaSize;

    public HotelDAO(JsonDoc jsonDoc) {
        super(jsonDoc);
    }

    public long getMediaSize() {
        return mediaSize;
    }

    /** The partner asks its guests profile questions. */
    public boolean hasQuestionnaire() {
        return getUserProfileQuestions() != null && !getUserProfileQuestions().isEmpty();
    }
}
