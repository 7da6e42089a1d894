/*
 * Builds a footprint QR string from a partner id, a table and an event name, checks that it is
 * accepted and that a link of another form is rejected, and reads the partner and event back by
 * their key constants. It then stores a visit and finds it among the kept visits by its id.
 */
package com.cyrotia.audioguide.data.footprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cyrotia.model.VisitInfo;

import java.util.ArrayList;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A footprint QR names partner, table and event; a visit is kept in the visits database. */
@RunWith(RobolectricTestRunner.class)
public class FootprintHelperTest {

    @Test
    public void qrRoundTripAndVisitsKept() {
        String qr = FootprintHelper.getFootprintStringFromFields("h-12", "t7", "Wine tasting");
        assertTrue(FootprintHelper.checkFootprintQr(qr));
        // A link that names a footprint but not in the form the builder produces is turned down.
        assertFalse(FootprintHelper.checkFootprintQr("https://tours.example/mobileapp?footprint_h12"));
        Map<String, String> fields = FootprintHelper.getFootprintFieldsFromQr(qr);
        assertEquals("h-12", fields.get(FootprintHelper.PARTNER_ID_KEY));
        assertEquals("Wine tasting", fields.get(FootprintHelper.EVENT_NAME_KEY));

        VisitInfo visit = new VisitInfo(1700000000000L, "h-12", new ArrayList<>());
        FootprintHelper.addVisitInfo(visit);
        // getVisitInfos is a map keyed by visit id.
        assertTrue(FootprintHelper.getVisitInfos().containsKey(visit.getId()));
    }
}
