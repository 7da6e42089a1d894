/*
 * Robolectric test of RouteState.findNearby over a hand-built SpatialIndex of points on the
 * equator, and of its result when no index is set.
 */
package app.dispatch3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.location.Location;

import app.guide.model.LocationPoint;
import app.trust.CompatHelper;
import app.trust.DialogClickListener2;

import com.cyrotia.mtg.model.mobile.LatLng;

import geo.index.SpatialIndex;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The navigator finds the pois near a position through the spatial index it builds once.
 */
@RunWith(RobolectricTestRunner.class)
public class RouteStateTest {

    static Location at(double lat, double lng) {
        Location location = new Location("test");
        location.setLatitude(lat);
        location.setLongitude(lng);
        return location;
    }

    @Test
    public void findsOnlyThePoisWithinTheDistance() {
        ArrayList<LocationPoint> pois = new ArrayList<>();
        // a line of 40 points 0.001 degrees (about 111 m) apart along the equator
        for (int i = 0; i < 40; i++) {
            pois.add(new LocationPoint(new LatLng(0.0, i * 0.001)));
        }
        SpatialIndex index = new SpatialIndex();
        index.byX = new ArrayList<>(pois);
        index.byY = new ArrayList<>(pois);
        // Both lists hold the same 40 points, and each is sorted by its own comparator before
        // splitTree is called on the index.
        Collections.sort(index.byX, new DialogClickListener2(1));
        Collections.sort(index.byY, new DialogClickListener2(2));
        CompatHelper.splitTree(index, true);
        RouteState state = new RouteState();
        state.poiIndex = index;

        // The position is point 20; at 150 m, points 19, 20 and 21 (0 and about 111 m away) fall
        // inside, while 18 and 22 (about 222 m) do not.
        ArrayList near = state.findNearby(at(0.0, 0.020), 150.0);
        assertEquals(3, near.size());
        // At 50 m only point 20 itself is close enough; one degree north, about 111 km away,
        // nothing is.
        assertEquals(1, state.findNearby(at(0.0, 0.020), 50.0).size());
        assertEquals(0, state.findNearby(at(1.0, 0.020), 150.0).size());
    }

    @Test
    public void withoutAnIndexNothingIsFound() {
        // With no poiIndex the result is null, not an empty list.
        assertNull(new RouteState().findNearby(at(0.0, 0.0), 100.0));
    }
}
