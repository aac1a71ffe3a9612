/*
 * Decodes UTF-8 bytes into text, either as a String or as a char array.
 */
package encoding;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Turns decrypted bytes back into their UTF-8 clear text.
 */
public class Base64Encoder {

    public static String encodeToString(byte[] bytes) throws UnsupportedEncodingException {
        // Malformed byte sequences become replacement characters rather than errors.
        return new String(bytes, "UTF-8");
    }

    public static char[] encodeToChars(byte[] bytes) {
        CharBuffer chars = StandardCharsets.UTF_8.decode(ByteBuffer.wrap(bytes));
        // The decoder's backing array can be longer than the text, so only the first limit() chars
        // are copied.
        return Arrays.copyOf(chars.array(), chars.limit());
    }
}
