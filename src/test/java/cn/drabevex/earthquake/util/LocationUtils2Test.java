/*
 * Plain JUnit checks of LocationUtils2: checkLatLng rejects 0,0 and coordinates out of range, and
 * calculateLineDistance returns kilometres.
 */
package cn.drabevex.earthquake.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Which stored positions count, and the distance the lists show. */
public class LocationUtils2Test {

    @Test
    public void anUnknownOrImpossiblePositionDoesNotCount() {
        // 0,0 counts as unset, yet a zero latitude alone is accepted, as the last case shows.
        assertFalse(LocationUtils2.checkLatLng(0, 0));
        // A latitude beyond 90 and a longitude beyond 180 are both rejected.
        assertFalse(LocationUtils2.checkLatLng(91, 104));
        assertFalse(LocationUtils2.checkLatLng(30, 181));
        assertTrue(LocationUtils2.checkLatLng(30.66, 104.06));
        assertTrue(LocationUtils2.checkLatLng(0, 104.06));
    }

    @Test
    public void distanceIsInKilometres() {
        // Beijing to Shanghai, about 1068 km along the great circle.
        assertEquals(1068, LocationUtils2.calculateLineDistance(39.9042, 116.4074, 31.2304, 121.4737), 2);
        // Two identical points give exactly zero distance.
        assertEquals(0, LocationUtils2.calculateLineDistance(30.66, 104.06, 30.66, 104.06), 1e-9);
    }
}
