/*
 * Supplies an InputStream; ConsumableStream implements it and marks itself used when asked.
 */
package app.signing;

import java.io.IOException;
import java.io.InputStream;

interface InputStreamSource {

    InputStream getStream()
        throws IOException, NetworkState;

}
