/*
 * Pairs a content type OID that is fixed at construction with a WritableContent. writeTo and
 * getResult forward to that content. Unlike DelegatingResult, the type is returned as stored and
 * is not looked up from the owner.
 */
package app.signing;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

import java.io.IOException;
import java.io.OutputStream;

class ResultHolder implements TypedResult {

    final WritableContent delegate;
    final ASN1ObjectIdentifier info;
    final SigningGenerator owner;

    ResultHolder(SigningGenerator owner, ASN1ObjectIdentifier info, WritableContent delegate)
        throws NetworkState, IOException {
        this.owner = owner;
        this.info = info;
        this.delegate = delegate;
    }


    public ASN1ObjectIdentifier getInfo() {
        return info;
    }


    public void writeTo(OutputStream out)
        throws IOException, NetworkState {
        delegate.writeTo(out);
    }


    public Object getResult() {
        return delegate.getResult();
    }
}
