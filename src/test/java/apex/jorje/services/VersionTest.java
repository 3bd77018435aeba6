/*
 * Checks Version ordering, its string form and its range checks. CURRENT tests both at least and
 * at most V194, so it compares as equal to it. A null or NOT_SPECIFIED bound places no limit on
 * that side in these checks.
 */
package apex.jorje.services;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class VersionTest {
    @Test
    public void comparesInApiOrderWithCurrentAsTheNewest() {
        assertTrue(Version.V148.isGreaterThan(Version.V146));
        assertFalse(Version.V148.isGreaterThan(Version.V148));
        assertTrue(Version.V148.isGreaterThanOrEqual(Version.V148));
        assertTrue(Version.V184.isLessThan(Version.V192));
        assertTrue(Version.V168.isLessThanOrEqual(Version.V168));
        assertFalse(Version.V170.isLessThanOrEqual(Version.V168));
        // Being both >= and <= V194, CURRENT sits at the same point as V194.
        assertTrue(Version.CURRENT.isGreaterThanOrEqual(Version.V194));
        assertTrue(Version.CURRENT.isLessThanOrEqual(Version.V194));
        assertEquals("19.4", Version.V194.toString());
    }

    @Test
    public void nullAndNotSpecifiedAreNoBound() {
        assertTrue(Version.V146.isGreaterThanOrEqual(null));
        assertTrue(Version.V194.isLessThanOrEqual(Version.NOT_SPECIFIED));
        // Both ends of isBetween are inclusive.
        assertTrue(Version.V158.isBetween(Version.V158, Version.V168));
        assertTrue(Version.V168.isBetween(Version.V158, Version.V168));
        assertFalse(Version.V170.isBetween(Version.V158, Version.V168));
        // An open upper bound does not relax the lower one: V154 is still below V158.
        assertFalse(Version.V154.isBetween(Version.V158, Version.NOT_SPECIFIED));
        assertTrue(Version.CURRENT.isBetween(Version.V184, Version.NOT_SPECIFIED));
        assertTrue(Version.V146.isBetween(null, Version.V148));
    }
}
