/*
 * Verifies that the names AlgorithmNames gives for the SHA-256 and RSA OIDs, joined around "with",
 * form a signature algorithm name that JcaContentSignerBuilder accepts and maps back to the
 * sha256WithRSAEncryption OID.
 */
package app.signing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.security.KeyPairGenerator;

import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.Test;

class AlgorithmNamesTest {

    @Test
    void namesJoinIntoASignatureAlgorithmTheSignerBuilderAccepts() throws Exception {
        // The test passes only if the joined text is a name the signer builder recognises.
        String name = AlgorithmNames.INSTANCE.hashAlgorithmName(NISTObjectIdentifiers.id_sha256.getId())
            + "with" + AlgorithmNames.INSTANCE.keyAlgorithmName(PKCSObjectIdentifiers.rsaEncryption.getId());
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // Key size does not enter the algorithm identifier checked below; build only needs an RSA
        // private key.
        generator.initialize(1024);
        ContentSigner signer = new JcaContentSignerBuilder(name).build(generator.generateKeyPair().getPrivate());
        assertEquals(PKCSObjectIdentifiers.sha256WithRSAEncryption, signer.getAlgorithmIdentifier().getAlgorithm());
    }
}
