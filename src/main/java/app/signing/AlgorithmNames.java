package app.signing;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.operator.DefaultAlgorithmNameFinder;

/**
 * The names of digest and key algorithms, looked up by their OIDs.
 */
enum AlgorithmNames {
    INSTANCE;

    private final DefaultAlgorithmNameFinder finder = new DefaultAlgorithmNameFinder();

    String hashAlgorithmName(String oid) {
        return finder.getAlgorithmName(new ASN1ObjectIdentifier(oid));
    }

    String keyAlgorithmName(String oid) {
        return finder.getAlgorithmName(new ASN1ObjectIdentifier(oid));
    }
}
