package app.signing;

import app.common.params.Parameters;
import app.operator.BuildException;
import app.operator.Signer;
import app.operator.basic.CalculatorProvider;
import app.operator.builder.ContentSignerBuilder;
import app.signing.builder.SignerEntryBuilder;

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
    final Object certificate;

    final AttributeSource signedAttributes;
    final AttributeSource unsignedAttributes;

    final Parameters parameters;

    SignatureBuilder(SigningGenerator owner,
        PrivateKey privateKey, Object certificate,
        String hashName, String keyName,
        AttributeSource signedAttributes, AttributeSource unsignedAttributes,
        Parameters parameters) {
        this.owner = owner;
        this.privateKey = privateKey;
        this.certificate = certificate;
        this.hashName = hashName;
        this.keyName = keyName;
        this.signedAttributes = signedAttributes;
        this.unsignedAttributes = unsignedAttributes;
        this.parameters = parameters;
    }


    SignerEntry build(SecureRandom secureRandom, Provider provider, boolean addSigningTime)
        throws IOException, CertificateEncodingException, NetworkState, BuildException,
                    NoSuchAlgorithmException {
        String name = AlgorithmNames.INSTANCE.hashAlgorithmName(hashName)
            + separator +
            AlgorithmNames.INSTANCE.keyAlgorithmName(keyName);
        int[] flags = NetworkState.flags();
        SignerEntryBuilder generator =
            new SignerEntryBuilder(new CalculatorProvider());

        try {
            if (addSigningTime) {
                generator.setSignedAttributes(signedAttributes);
            }
        }
        catch (IllegalArgumentException cause) {
            throw propagate(cause);
        }

        try {
            // the flag is inverted while runtime flags are present
            boolean direct = addSigningTime;
            if (flags != null) {
                direct = !direct;
            }
            generator.setDirect(direct);



            generator.setUnsignedAttributes(unsignedAttributes);
            ContentSignerBuilder builder = null;
            try {
                builder = new ContentSignerBuilder(name).withRandom(secureRandom);
            }
            catch (IllegalArgumentException cause) {
                throw new NoSuchAlgorithmException(cause.getMessage());
            }

            try {
                if (provider != null) {
                    builder.withProvider(provider);
                }
            }
            catch (IllegalArgumentException cause) {
                throw propagate(cause);
            }

            Signer signer = builder.build(privateKey);
            if (certificate instanceof X509Certificate) {
                return generator.buildForCertificate(signer, (X509Certificate)certificate);
            }
            else {
                return generator.buildForIdentifier(signer, (byte[])certificate);
            }
        }
        catch (IllegalArgumentException iae) {
            throw propagate(iae);
        }
    }

    private static IllegalArgumentException propagate(IllegalArgumentException e) {
        return e;
    }
}
