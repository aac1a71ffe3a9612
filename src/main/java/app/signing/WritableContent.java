/*
 * Content that writes itself to a stream and exposes a result object.
 */
package app.signing;

import java.io.IOException;
import java.io.OutputStream;

interface WritableContent {

    void writeTo(OutputStream out)
        throws IOException, NetworkState;

    Object getResult();

}
