/*
 * WritableContent that also reports its ASN.1 content type identifier.
 */
package app.signing;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

interface TypedResult extends WritableContent {

    ASN1ObjectIdentifier getInfo();

}
