/*
 * Checks that digest with three iterations equals SHA-1 applied three times in a row, each round
 * digesting the previous result.
 */
package app.crypto;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.junit.jupiter.api.Test;

class EncryptionMethodTest {

    @Test
    void digestsTheSeedAsOftenAsAsked() throws Exception {
        byte[] seed = "seed".getBytes(StandardCharsets.UTF_8);
        MessageDigest sha = MessageDigest.getInstance("SHA-1");
        // digest() resets the MessageDigest after each call, so one instance can be chained three
        // times.
        byte[] expected = sha.digest(sha.digest(sha.digest(seed)));
        assertArrayEquals(expected, new EncryptionMethod(MessageDigest.getInstance("SHA-1")).digest(seed, 3));
    }
}
