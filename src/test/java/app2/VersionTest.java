/*
 * Pins Version's numeric code and its four-part version string to fixed expected values.
 */
package app2;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class VersionTest {

    @Test
    void packsMajorMinorPatchAndNamesTheBuild() {
        assertEquals(1200000, Version.getVersionCode());
        assertEquals("12.0.0.16", Version.getVersionString());
    }
}
