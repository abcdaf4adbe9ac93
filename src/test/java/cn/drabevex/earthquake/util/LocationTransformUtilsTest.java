/*
 * Unit tests of the WGS-84 to GCJ-02 conversion: a point in China is shifted to a known value
 * within 1e-9, and a point outside comes back exactly unchanged.
 */
package cn.drabevex.earthquake.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** GPS (WGS-84) positions become GCJ-02 inside China and stay as they are outside. */
public class LocationTransformUtilsTest {

    @Test
    public void shiftsAPositionInChina() {
        // Beijing: the published reference value of the offset formula.
        assertArrayEquals(new double[]{39.91640428150164, 116.41024449916938}, LocationTransformUtils.WGS84ToGCJ02(39.915, 116.404), 1e-9);
    }

    @Test
    public void leavesAPositionOutsideChinaAsItIs() {
        // 35.68,139.76 lies outside China, so the conversion returns it with zero tolerance.
        // 30.66,104.06 counts as inside.
        assertTrue(LocationTransformUtils.outOfChina(35.68, 139.76));
        assertArrayEquals(new double[]{35.68, 139.76}, LocationTransformUtils.WGS84ToGCJ02(35.68, 139.76), 0);
        assertFalse(LocationTransformUtils.outOfChina(30.66, 104.06));
    }
}
