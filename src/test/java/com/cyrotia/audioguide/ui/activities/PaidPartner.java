/*
 * Installs a one-node partner as AppData's container. load fills a partner document and node n1,
 * wraps them in a HotelDAO and makes the result the current container. It returns the live node so
 * callers can change its type or questions afterwards.
 */
package com.cyrotia.audioguide.ui.activities;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.sqllite.HotelDAO;
import com.cyrotia.audioguide.json.AppDataContainer;
import com.cyrotia.audioguide.json.JsonDoc;
import com.cyrotia.mtg.model.json.HotelInfoDoc;
import com.cyrotia.mtg.model.hotel.Node;

import java.util.Collections;
import java.util.HashMap;

/** A loaded partner whose node n1 is sold as product prod1 (payType 2 per node, 1 subscription, 0 free). */
public final class PaidPartner {
    private PaidPartner() {
    }

    public static Node load(int payType) {
        AppData.getInstance().setNormalStart();
        JsonDoc doc = new JsonDoc("1");
        doc.hotelInfoDoc = new HotelInfoDoc();
        // pay follows payType: 0 gives an unpaid partner, and any other value gives a paid one.
        doc.hotelInfoDoc.pay = payType != 0;
        doc.hotelInfoDoc.payType = payType;
        doc.hotelInfoDoc.nodeProductIds = Collections.singletonList("n1");
        Node node = new Node();
        node.setId("n1");
        node.setName("Spa guide");
        node.setProductId("prod1");
        doc.nodes = new HashMap<>(Collections.singletonMap("n1", node));
        // Only the HotelDAO and HotelInfoDoc slots are filled; every other slot of the container
        // is null.
        AppData.getInstance().setContainer(new AppDataContainer(null, new HotelDAO(doc), null, null, null,
                doc.hotelInfoDoc, null, null, null, null, null, null, null, null, null, null, null, null, null,
                null, null, null, null, null, null, null, null, null));
        return node;
    }
}
