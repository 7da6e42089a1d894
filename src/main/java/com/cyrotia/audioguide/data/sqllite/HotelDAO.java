package com.cyrotia.audioguide.data.sqllite;

import com.cyrotia.audioguide.json.HotelInfoDocWrapper;
import com.cyrotia.audioguide.json.JsonDoc;
import com.cyrotia.mtg.model.hotel.Node;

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

    /** A node of the partner's document or, failing that, a node row of its database (readLite leaves those there), as DestinationDAO.getNodeById. */
    public Node getNodeById(String id) {
        Node node = getNodes() == null ? null : getNodes().get(id);
        Object row = node != null || getJsonDoc().mDatabase == null ? null : GlobalSearchHelper.searchInDbById(id, getJsonDoc().mDatabase);
        return row instanceof Node ? (Node) row : node;
    }

    /** The partner asks its guests profile questions. */
    public boolean hasQuestionnaire() {
        return getUserProfileQuestions() != null && !getUserProfileQuestions().isEmpty();
    }
}
