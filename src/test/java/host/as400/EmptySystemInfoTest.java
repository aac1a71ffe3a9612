/*
 * Checks that getInstance returns the same object on each call, that name, version and type are
 * empty strings, and that getHost gives null.
 */
package host.as400;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

class EmptySystemInfoTest {

    @Test
    void isOneInstanceWithEmptyValuesAndNoHost() {
        EmptySystemInfo info = EmptySystemInfo.getInstance();
        assertSame(info, EmptySystemInfo.getInstance());
        assertEquals("", info.getName());
        assertEquals("", info.getVersion());
        assertEquals("", info.getType());
        // Null means no host text was extracted, even though Logger.getHost tries loadHostInfo
        // when the host is null.
        assertNull(info.getHost());
    }
}
