/*
 * Adapts a WritableContent into a TypedResult whose writeTo and getResult forward to that content.
 * getInfo reads the content type from the owner's source encapsulated content info on every call
 * rather than storing it.
 */
package app.signing;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

import java.io.IOException;
import java.io.OutputStream;

class DelegatingResult implements TypedResult {

    final WritableContent delegate;
    final ContentContainer owner;

    DelegatingResult(ContentContainer owner, WritableContent delegate)
        throws NetworkState, IOException {
        this.owner = owner;
        this.delegate = delegate;
    }


    public ASN1ObjectIdentifier getInfo() {
        return owner.source.getEncapContentInfo().getContentType();
    }


    public void writeTo(OutputStream out)
        throws IOException, NetworkState {
        delegate.writeTo(out);
    }


    public Object getResult() {
        return delegate.getResult();
    }
}
