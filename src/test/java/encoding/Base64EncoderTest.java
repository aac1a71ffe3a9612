/*
 * Round-trips text made of multi-byte UTF-8 characters, two and three bytes long, and checks that
 * both the String and the char array forms restore it exactly.
 */
package encoding;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class Base64EncoderTest {

    @Test
    void givesBackTheClearTextOfUtf8Bytes() throws Exception {
        String text = "Пароль – größer € 密码";
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        assertEquals(text, Base64Encoder.encodeToString(bytes));
        assertArrayEquals(text.toCharArray(), Base64Encoder.encodeToChars(bytes));
    }
}
