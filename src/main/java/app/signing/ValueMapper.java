/*
 * Maps one AlgorithmIdentifier to another.
 */
package app.signing;

import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

public interface ValueMapper {

    AlgorithmIdentifier transform(AlgorithmIdentifier input);

}
