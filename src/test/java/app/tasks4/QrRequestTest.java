/*
 * Calls the QR request job directly, one kind per operation, with answers from ReplacementServer.
 * The tests show three kinds: 2 resolves a scanned code to a partner, 3 returns the partner
 * history, and 4 registers a device. A code resolved with kind 2 then shows up in the history that
 * kind 3 returns.
 */
package app.tasks4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cyrotia.audioguide.data.hotels.QRData;
import com.cyrotia.audioguide.data.hotels.QRResponseDataHolder;
import com.cyrotia.audioguide.data.hotels.ResponseHolder;
import com.cyrotia.audioguide.data.hotels.TokenHolder;
import com.cyrotia.mtg.model.hotel.DeviceForm;
import com.cyrotia.mtg.model.misc.DownloadPartnerInfo;
import com.cyrotia.mtg.model.misc.QRCodeData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.ReplacementServer;

/** The QR scan job's server side: a scanned code is read, validated, and remembered as a partner. */
@RunWith(RobolectricTestRunner.class)
public class QrRequestTest {

    @Before
    public void startServer() {
        ReplacementServer.start();
    }

    /**
     * Each call must come back with a null response code; the answer's payload is returned for the
     * caller to cast.
     */
    private static Object call(Object payload, int kind) {
        ResponseHolder<?> holder = (ResponseHolder<?>) new QrRequest(payload, kind).call();
        assertEquals(null, holder.getResponseCode());
        return holder.getResponse();
    }

    @Test
    public void scannedHotelCodeResolvesToThePartnerAndItsCity() {
        // The code text names the hotel id and the destination id, and the server adds the hotel's
        // name.
        QRData code = new QRData("hotel_h-grand_d-rome");
        assertTrue(code.isValid());
        QRResponseDataHolder answer = (QRResponseDataHolder) call(code, 2);
        assertEquals("h-grand", answer.hotelId);
        assertEquals("d-rome", answer.getDestinationId());
        assertEquals("Grand Hotel", answer.getHotelName());
        boolean remembered = false;
        // Kind 3, with an empty map, returns the partner history; it must include the hotel just
        // scanned.
        for (DownloadPartnerInfo p : ((QRCodeData) call(new java.util.HashMap<>(), 3)).getDownloadPartnerHistory()) {
            remembered |= "h-grand".equals(p.getHotelId());
        }
        assertTrue(remembered);
    }

    @Test
    public void partnerLinkAndUnknownPartner() {
        // A "p_" link resolves to its partner's hotel id, and a hotel unknown to the server gives
        // "-1".
        assertEquals("h-alpen", ((QRResponseDataHolder) call(new QRData("p_alpen"), 2)).hotelId);
        assertEquals("-1", ((QRResponseDataHolder) call(new QRData("hotel_h-none_d-rome"), 2)).hotelId);
        // This code is judged invalid by QRData itself, with no request made.
        assertFalse(new QRData("footprint_x").isValid());
    }

    @Test
    public void deviceRegistersAnonymously() {
        // A registration gives a non-empty token, and registering the same device id again gives
        // the same user id.
        TokenHolder token = (TokenHolder) call(new DeviceForm("device-1"), 4);
        assertFalse(token.getToken().isEmpty());
        assertEquals(token.getUserId(), ((TokenHolder) call(new DeviceForm("device-1"), 4)).getUserId());
    }
}
