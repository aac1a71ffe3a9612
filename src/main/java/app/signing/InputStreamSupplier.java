/*
 * Declares one method that opens an InputStream and may fail with IOException or NetworkState.
 */
package app.signing;

import java.io.IOException;
import java.io.InputStream;

interface InputStreamSupplier {

    InputStream openStream()
        throws IOException, NetworkState;

}
