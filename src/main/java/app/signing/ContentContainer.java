/*
 * Pairs the CMS SignedData built by SigningGenerator with the content object that was signed.
 */
package app.signing;

import java.io.IOException;

import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.SignedData;

/**
 * The signed data that {@link SigningGenerator} made, with its content.
 */
public class ContentContainer {

    /**
     * Both fields are package-private and final, set once from the constructor's references.
     */
    final SignedData source;
    final WritableContent content;

    ContentContainer(SignedData source, WritableContent content) {
        this.source = source;
        this.content = content;
    }

    public TypedResult getSignedContent()
        throws NetworkState, IOException {
        // Each call builds a new DelegatingResult over this container and its content.
        return new DelegatingResult(this, content);
    }

    public byte[] getEncoded()
        throws IOException {
        // Wraps the SignedData in a ContentInfo typed as signedData before encoding.
        return new ContentInfo(CMSObjectIdentifiers.signedData, source).getEncoded();
    }
}
