/*
 * Collects signers and produces CMS signed data with the content embedded. Each addSigner call
 * appends one SignatureBuilder to this instance's list; generate turns each listed builder into a
 * signer info generator, feeds the input stream through a ResultHolder adapted to CMSTypedData,
 * and returns the resulting SignedData with that holder.
 */
package app.signing;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.cms.SignedData;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.CMSTypedData;
import org.bouncycastle.cms.DefaultSignedAttributeTableGenerator;
import org.bouncycastle.operator.OperatorCreationException;

/**
 * Signs content with the signers added to it.
 */
public class SigningGenerator {

    /**
     * Kept in insertion order and only ever appended to, so each signer added applies to every
     * later generate call.
     */
    private final List<SignatureBuilder> signers = new ArrayList<SignatureBuilder>();

    public void addSigner(PrivateKey key, X509Certificate certificate,
        String digestOid, String encryptionOid) {
        signers.add(new SignatureBuilder(this, key, certificate, digestOid, encryptionOid,
            new DefaultSignedAttributeTableGenerator(), null, null));
    }

    public ContentContainer generate(InputStream content)
        throws IOException, NetworkState, CMSException, CertificateEncodingException,
                    OperatorCreationException, NoSuchAlgorithmException {
        // The content type given to the signers is the plain data OID; a new holder is built per
        // generate call.
        final ResultHolder holder = new ResultHolder(this, CMSObjectIdentifiers.data,
            new ConsumableStream(content));
        CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
        for (SignatureBuilder signer : signers) {
            generator.addSignerInfoGenerator(signer.build(new SecureRandom(), null, true));
        }
        CMSTypedData data = new CMSTypedData() {
            public ASN1ObjectIdentifier getContentType() {
                return holder.getInfo();
            }

            public void write(OutputStream out)
                throws IOException, CMSException {
                try {
                    holder.writeTo(out);
                }
                catch (NetworkState cause) {
                    // CMSTypedData.write may throw only IOException or CMSException, so the
                    // checked NetworkState is rethrown as CMSException with the original kept as
                    // cause.
                    throw new CMSException(cause.getMessage(), cause);
                }
            }

            public Object getContent() {
                return holder.getResult();
            }
        };
        // The true flag makes Bouncy Castle encapsulate the content; the result's ContentInfo is
        // then unwrapped to its SignedData.
        SignedData signed = SignedData.getInstance(generator.generate(data, true).toASN1Structure().getContent());
        return new ContentContainer(signed, holder);
    }
}
