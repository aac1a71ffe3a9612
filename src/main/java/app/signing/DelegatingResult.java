package app.signing;

import app.common.TypeInfo;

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


    public TypeInfo getInfo() {
        return owner.source.getDescriptor().getType();
    }


    public void writeTo(OutputStream out)
        throws IOException, NetworkState {
        delegate.writeTo(out);
    }


    public Object getResult() {
        return delegate.getResult();
    }
}
