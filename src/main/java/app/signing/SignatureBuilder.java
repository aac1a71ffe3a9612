/*
 * Holds one signer's private key, certificate or key identifier, algorithm names and attribute
 * generators, and turns them into a Bouncy Castle SignerInfoGenerator through build. The JCA
 * algorithm name joins the hash and key names mapped by AlgorithmNames with a separator built in
 * the static block. build then configures a JcaSignerInfoGeneratorBuilder with the attribute
 * generators and a direct-signature mode, and creates a ContentSigner from the private key. It
 * finishes with either the X509 certificate or a raw key identifier.
 */
package app.signing;

import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.cms.CMSAttributeTableGenerator;
import org.bouncycastle.cms.SignerInfoGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.bc.BcDigestCalculatorProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;

class SignatureBuilder {

    final SigningGenerator owner;

    final String hashName;
    final String keyName;

    /**
     * Placed between the hash and key algorithm names in build; produced once by the static block.
     */
    private static final String separator;

    static {
        char[] chars = "".toCharArray();
        int length = chars.length;
        int index = 0;
        // a string of at most one character is decoded before the length is checked
        boolean decodeNext = length <= 1;
        while (true) {
            if (decodeNext) {
                int key;
                // Same scheme as in ConsumableStream: character i is XORed with 78 ^ key, with key
                // chosen by i % 7 from seven fixed values, so positions 0 and 7 share a key.
                switch (index % 7) {
                    case 0:
                        key = 18;
                        break;
                    case 1:
                        key = 106;
                        break;
                    case 2:
                        key = 40;
                        break;
                    case 3:
                        key = 90;
                        break;
                    case 4:
                        key = 125;
                        break;
                    case 5:
                        key = 84;
                        break;
                    default:
                        key = 10;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (78 ^ key));
                index++;
                decodeNext = false;
                continue;
            }
            if (length <= index) {
                separator = new String(chars).intern();
                break;
            }
            decodeNext = true;
        }
    }

    final PrivateKey privateKey;
    /**
     * Either an X509Certificate or a byte[]; build picks the generator overload by its runtime
     * type.
     */
    final Object certificate;

    final CMSAttributeTableGenerator signedAttributes;
    final CMSAttributeTableGenerator unsignedAttributes;

    final AttributeTable parameters;

    SignatureBuilder(SigningGenerator owner,
        PrivateKey privateKey, Object certificate,
        String hashName, String keyName,
        CMSAttributeTableGenerator signedAttributes, CMSAttributeTableGenerator unsignedAttributes,
        AttributeTable parameters) {
        this.owner = owner;
        this.privateKey = privateKey;
        this.certificate = certificate;
        this.hashName = hashName;
        this.keyName = keyName;
        this.signedAttributes = signedAttributes;
        this.unsignedAttributes = unsignedAttributes;
        this.parameters = parameters;
    }


    /**
     * addSigningTime decides both whether signedAttributes is installed and the direct-signature
     * mode; a null provider leaves JcaContentSignerBuilder on its default provider lookup.
     */
    SignerInfoGenerator build(SecureRandom secureRandom, Provider provider, boolean addSigningTime)
        throws IOException, CertificateEncodingException, NetworkState, OperatorCreationException,
                    NoSuchAlgorithmException {
        // The joined string is what JcaContentSignerBuilder parses, and a combination it does not
        // recognise is turned into NoSuchAlgorithmException further down.
        String name = AlgorithmNames.INSTANCE.hashAlgorithmName(hashName)
            + separator +
            AlgorithmNames.INSTANCE.keyAlgorithmName(keyName);
        int[] flags = NetworkState.flags();
        JcaSignerInfoGeneratorBuilder generator =
            new JcaSignerInfoGeneratorBuilder(new BcDigestCalculatorProvider());

        try {
            // signedAttributes is installed only when addSigningTime is true; otherwise no
            // caller-supplied signed attribute generator is set.
            if (addSigningTime) {
                generator.setSignedAttributeGenerator(signedAttributes);
            }
        }
        catch (IllegalArgumentException cause) {
            throw cause;
        }

        try {
            // the flag is inverted while runtime flags are present
            boolean direct = addSigningTime;
            if (flags != null) {
                direct = !direct;
            }
            generator.setDirectSignature(direct);



            // Unsigned attributes are installed whatever addSigningTime is.
            generator.setUnsignedAttributeGenerator(unsignedAttributes);
            JcaContentSignerBuilder builder = null;
            try {
                builder = new JcaContentSignerBuilder(name).setSecureRandom(secureRandom);
            }
            catch (IllegalArgumentException cause) {
                // Converts the unchecked error into the declared checked NoSuchAlgorithmException
                // and keeps its message, so an unknown name is reported like a missing algorithm.
                throw new NoSuchAlgorithmException(cause.getMessage());
            }

            try {
                if (provider != null) {
                    builder.setProvider(provider);
                }
            }
            catch (IllegalArgumentException cause) {
                throw cause;
            }

            // builder is non-null here, because a failed constructor call has already thrown
            // above.
            ContentSigner signer = builder.build(privateKey);
            if (certificate instanceof X509Certificate) {
                return generator.build(signer, (X509Certificate)certificate);
            }
            else {
                // Any value that is not an X509Certificate is cast to byte[] and used as the
                // signer's key identifier; a value of another type throws ClassCastException here.
                return generator.build(signer, (byte[])certificate);
            }
        }
        catch (IllegalArgumentException iae) {
            throw iae;
        }
    }
}
