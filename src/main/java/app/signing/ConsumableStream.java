/*
 * Wraps one InputStream so it can be handed out either as a raw stream or piped into an
 * OutputStream. getStream, getResult and writeTo each call markConsumed first. markConsumed
 * records the use, and when NetworkState.flags() returns non-null it rejects a second use with an
 * IllegalStateException. Only writeTo closes the stream, so a caller of getStream is responsible
 * for closing what it receives.
 */
package app.signing;

import org.bouncycastle.util.io.Streams;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class ConsumableStream implements WritableContent, InputStreamSource {

    private InputStream stream;
    /**
     * Set by the first getStream, getResult or writeTo call and never cleared afterwards.
     */
    private boolean consumed = false;

    /**
     * Message for the repeat-use exception, built once by the static block below.
     */
    private static final String illegalStateMessage;

    static {
        char[] chars = "".toCharArray();
        int length = chars.length;
        int index = 0;
        // a string of at most one character is decoded before the length is checked
        boolean decodeNext = length <= 1;
        while (true) {
            if (decodeNext) {
                int key;
                // Each character is XORed with 21 ^ key, where key cycles through seven values by
                // position; index 8 gives 8 % 7 = 1 and so uses the second key. The loop
                // alternates between decoding one character and checking whether index has reached
                // length.
                switch (index % 7) {
                    case 0:
                        key = 43;
                        break;
                    case 1:
                        key = 127;
                        break;
                    case 2:
                        key = 93;
                        break;
                    case 3:
                        key = 3;
                        break;
                    case 4:
                        key = 7;
                        break;
                    case 5:
                        key = 92;
                        break;
                    default:
                        key = 81;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (21 ^ key));
                index++;
                decodeNext = false;
                continue;
            }
            if (length <= index) {
                illegalStateMessage = new String(chars).intern();
                break;
            }
            decodeNext = true;
        }
    }

    public ConsumableStream(InputStream stream) {
        this.stream = stream;
    }

    public InputStream getStream() {
        markConsumed();
        return stream;
    }

    public void writeTo(OutputStream out)
        throws IOException, NetworkState {
        markConsumed();
        try {
            // Streams.pipeAll copies until end of stream, and the finally closes the stream even
            // if the copy throws.
            Streams.pipeAll(stream, out);
        } finally {
            stream.close();
        }
    }

    public Object getResult() {
        // Going through getStream means getResult also counts as the single use.
        return getStream();
    }

    // The stream may be handed out only once; the check applies only while flags are present
    private synchronized void markConsumed() {
        int[] flags = NetworkState.flags();
        if (flags != null) {
            if (consumed) {
                throw new IllegalStateException(illegalStateMessage);
            }
        }
        consumed = true;
    }
}
