/*
 * Basic Base64 through java.util.Base64, with no line breaks; decode throws
 * IllegalArgumentException on malformed text.
 */
package codec;

/**
 * Base64 text of binary data.
 */
public class Base64 {

    public static String encode(byte[] bytes) {
        return java.util.Base64.getEncoder().encodeToString(bytes);
    }

    public static byte[] decode(String text) {
        return java.util.Base64.getDecoder().decode(text);
    }
}
