package app.signing;

import app.common.TypeInfo;

import java.io.IOException;
import java.io.OutputStream;

class ResultHolder implements TypedResult {

    final WritableContent delegate;
    final TypeInfo info;
    final SigningGenerator owner;

    ResultHolder(SigningGenerator owner, TypeInfo info, WritableContent delegate)
        throws NetworkState, IOException {
        this.owner = owner;
        this.info = info;
        this.delegate = delegate;
    }


    public TypeInfo getInfo() {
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
