/*
 * Calls CitiesRequestCallable directly with a JSON query against the replacement server and
 * checks, in order, the ids in the CitiesContainer it returns. The two queries differ only in the
 * withDestinationIds array. Listing "d-lake" there appends "d-lake" to the same four ids.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.cyrotia.audioguide.data.hotels.ResponseHolder;
import com.cyrotia.audioguide.data.places.CitiesContainer;
import com.cyrotia.audioguide.data.places.City;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubserver.ReplacementServer;

/** The start page's destinations list: active destinations, and scanned ones even when inactive. */
@RunWith(RobolectricTestRunner.class)
public class CitiesRequestCallableTest {

    @Before
    public void startServer() {
        // Started before each test, so the callable's request has a server to answer it.
        ReplacementServer.start();
    }

    /**
     * call() runs on the test thread. The holder must carry no response code before its response
     * is cast to CitiesContainer and read.
     */
    private static List<String> ids(String query) {
        ResponseHolder<?> holder = (ResponseHolder<?>) new CitiesRequestCallable(new StringBuilder(query), 1).call();
        assertNull(holder.getResponseCode());
        List<String> ids = new ArrayList<>();
        for (City city : ((CitiesContainer) holder.getResponse()).getList()) {
            ids.add(city.getId());
        }
        return ids;
    }

    @Test
    public void activeDestinationsAreListed() {
        assertEquals(List.of("5cbdbe6b9008572f353bb931", "d-rome", "d-milan", "d-vienna"), ids("{\"withDestinationIds\": [], \"getActive\":\"true\"}"));
    }

    @Test
    public void scannedDestinationIsListedEvenWhenInactive() {
        assertEquals(List.of("5cbdbe6b9008572f353bb931", "d-rome", "d-milan", "d-vienna", "d-lake"),
                ids("{\"withDestinationIds\": [\"d-lake\"], \"getActive\":\"true\"}"));
    }
}
