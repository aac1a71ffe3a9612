/*
 * Combines two algorithm identifiers into a single String.
 */
package app.signing;

import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

public interface PairFormatter {

    String combine(AlgorithmIdentifier first, AlgorithmIdentifier second);

}
