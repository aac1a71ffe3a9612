/*
 * Builds self-signed code-signing X.509 certificates and PKCS#10 requests with Bouncy Castle,
 * reads certificates from files through a JCA CertificateFactory, and turns a host and CA
 * certificate into a one-element chain. Messages, the certificate type and the signature algorithm
 * all come from the strings table, which the static block fills before the field initializers that
 * read it. The static alias field is shared by every method: most read it first and branch on it,
 * createCertificateRequest may set it, and createCertificate updates Checks when it is set.
 */
package certs;

import certs.exception.CertificateGenerationException;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Date;

import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.ExtensionsGenerator;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.pkcs.PKCS10CertificationRequestBuilder;

import support.flow.guard.Checks;

public class CertificateUtils {
	private static final String[] strings;

	// Decodes the string table; every chunk is preceded by its length
	static {
		// Holds 13 entries, one per chunk across both blocks; count indexes the next free slot.
		String[] decoded = new String[13];
		int count = 0;
		// Runs before the alias initializer below, which sets it to null again.
		setAlias(null);
		String encoded = "";
		int encodedLength = encoded.length();
		int chunkLength = '$';
		int position = -1;
		int key = 31;
		boolean secondBlock = false;
		while (true) {
			position++;
			// Position was just moved past the length character, so the chunk is the chunkLength
			// characters that follow it.
			char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int mix;
				// The mask cycles through seven constants by character index, so characters 0, 7,
				// 14 and so on share one mask.
				switch (index % 7) {
					case 0:
						mix = 55;
						break;
					case 1:
						mix = 121;
						break;
					case 2:
						mix = 67;
						break;
					case 3:
						mix = 103;
						break;
					case 4:
						mix = 50;
						break;
					case 5:
						mix = 3;
						break;
					default:
						mix = 96;
						break;
				}
				// Each character is XORed with the block key combined with the cyclic constant.
				chars[index] = (char) (chars[index] ^ (key ^ mix));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < encodedLength) {
				// The character after a chunk gives the next chunk's length; the loop's increment
				// then steps past it.
				chunkLength = encoded.charAt(position);
				continue;
			}
			if (secondBlock)
				break;
			// The second block restarts with its own first chunk length and key, and ends the loop
			// once it is used up.
			encoded = "";
			encodedLength = encoded.length();
			chunkLength = '\r';
			position = -1;
			key = 125;
			secondBlock = true;
		}
		strings = decoded;
	}

	private static String certType = strings[1];
	/**
	 * Being long makes days * msPerDay long arithmetic: 365 days gives 31,536,000,000 ms, beyond
	 * the int range.
	 */
	private static long msPerDay = 1000l * 60 * 60 * 24;
	private static final String signAlgorithm = strings[11];
	private static String alias = null;
	/**
	 * Issuer and subject are the same name and the pair's own private key signs, so the result is
	 * self-signed, valid from now for the given number of days.
	 */
	public static X509Certificate createCertificate(String hostname, KeyPair keyPair, int days) throws CertificateGenerationException {
		Date issueDate = new Date();				// Used on certificate signature date
		String alias = getAlias();

		Date expireDate = new Date(issueDate.getTime() + days * msPerDay);	// Certificate expiry date
		// 64 random bits give a non-negative serial below 2^64.
		BigInteger serialNumber = new BigInteger(64, new SecureRandom());	// Random serial number
		// The hostname is parsed as an X.500 distinguished name, so it must be written like
		// "CN=host".
		X500Name dn = new X500Name(hostname);


		SubjectPublicKeyInfo keyInfo = SubjectPublicKeyInfo.getInstance(keyPair.getPublic().getEncoded());

		X509v3CertificateBuilder certificateGenerator = new X509v3CertificateBuilder(dn, serialNumber, issueDate, expireDate,dn, keyInfo);		// Start certificate

		X509Certificate certificate;

		try {
			// Both extensions are marked critical, limiting the key to signatures and code
			// signing.
			certificateGenerator.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.digitalSignature | KeyUsage.nonRepudiation));
			certificateGenerator.addExtension(Extension.extendedKeyUsage, true, new ExtendedKeyUsage(KeyPurposeId.id_kp_codeSigning));

			X509CertificateHolder holder = certificateGenerator.build(new JcaContentSignerBuilder(signAlgorithm).build(keyPair.getPrivate()));

			certificate = new JcaX509CertificateConverter().getCertificate(holder);
		} catch (Exception e) {
			// Any failure while adding extensions, signing or converting is wrapped with the same
			// message and codes.
			throw new CertificateGenerationException(e, strings[4],-1,-1);
		}
		if (alias != null)
			Checks.setState(new int[4]);
		return certificate;
	}

	/**
	 * Carries the same usages as createCertificate, but non-critical and inside an
	 * extensionRequest attribute, and returns the signed request as PEM text.
	 */
	public static String createCertificateRequest(String hostname, KeyPair keyPair, int days) throws CertificateGenerationException {
		X500Name dn = new X500Name(hostname);
		String alias = getAlias();

		SubjectPublicKeyInfo keyInfo = SubjectPublicKeyInfo.getInstance(keyPair.getPublic().getEncoded());

		PKCS10CertificationRequestBuilder certificateRequestGenerator = new PKCS10CertificationRequestBuilder(dn, keyInfo);

		String certReqAsPem;
		try {
			ExtensionsGenerator attributes = new ExtensionsGenerator();
			attributes.addExtension(Extension.keyUsage, false, new KeyUsage(KeyUsage.digitalSignature | KeyUsage.nonRepudiation));
			attributes.addExtension(Extension.extendedKeyUsage, false, new ExtendedKeyUsage(KeyPurposeId.id_kp_codeSigning));
			certificateRequestGenerator.addAttribute(PKCSObjectIdentifiers.pkcs_9_at_extensionRequest, attributes.generate());

			PKCS10CertificationRequest certReq = certificateRequestGenerator.build(new JcaContentSignerBuilder(strings[5]).build(keyPair.getPrivate()));
			certReqAsPem = toPem(certReq);
		} catch (IOException e1) {
			throw new CertificateGenerationException(e1, strings[3],-1,-1);
		} catch (OperatorCreationException e) {
			// Signer creation failures use a different message and -2 as the last code, so callers
			// can tell them from IO failures.
			throw new CertificateGenerationException(e, strings[8],-1,-2);
		}
		// Setting alias here changes the branches taken by later calls to the other methods.
		if (Checks.getState() == null)
			setAlias(strings[9]);
		return certReqAsPem;
	}

	private static String toPem(PKCS10CertificationRequest certReq) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		JcaPEMWriter writer = new JcaPEMWriter(new OutputStreamWriter(baos));
		writer.writeObject(certReq);
		// Closing flushes the writer so every byte reaches the buffer before it is read.
		writer.close();
		// The bytes are decoded with the platform default charset.
		return new String(baos.toByteArray());
	}


	public static Certificate[] loadCertificates(String _caChainFile) throws CertificateGenerationException {
		String alias = getAlias();
		
		try {
			CertificateFactory cf = CertificateFactory.getInstance(certType);
			Collection<? extends Certificate> c = null;
			// A null path returns null rather than throwing.
			if (_caChainFile == null) return null;
			
			FileInputStream is = new FileInputStream(_caChainFile);
			c = cf.generateCertificates(is);
			// An empty file yields null only while alias is unset; otherwise an empty array is
			// returned.
			if (alias == null && c.isEmpty())
				return null;
			return c.toArray(new Certificate[c.size()]);
		} catch (CertificateException e) {
			throw new CertificateGenerationException(e,String.format(strings[6],_caChainFile),-1,-1);
		} catch (FileNotFoundException e) {
			throw new CertificateGenerationException(e,String.format(strings[2],_caChainFile),-1,-1);
		}
	}

	/**
	 * Reads only the first certificate in the file; type and missing-file failures get separate
	 * messages containing the path.
	 */
	public static Certificate loadCertificate(String hostCertFile) throws CertificateGenerationException {
		try {
			CertificateFactory cf = CertificateFactory.getInstance(certType);
			FileInputStream inStream = new FileInputStream(hostCertFile);
			return cf.generateCertificate(inStream);
		} catch (CertificateException e) {
			throw new CertificateGenerationException(e,String.format(strings[0],hostCertFile),-1,-1);
		} catch (FileNotFoundException e) {
			throw new CertificateGenerationException(e,String.format(strings[7],hostCertFile),-1,-1);
		}
	}

	/**
	 * With alias unset the host certificate must be non-null and share the CA's public key, and
	 * identical certificates give null; with alias set those checks are skipped. Any chain
	 * returned holds just caCert.
	 */
	public static Certificate[] buildChain(Certificate hostCertificate, Certificate caCert) throws CertificateGenerationException {
		String alias = getAlias();
		
		Certificate endEntityCert = null;

		if (alias == null && hostCertificate == null) throw new CertificateGenerationException(strings[12],-1,-1);
		endEntityCert = hostCertificate;
		
		PublicKey hostPublicKey = endEntityCert.getPublicKey();
		PublicKey rootPublicKey =  caCert.getPublicKey();
		
		boolean isSelfSigned = hostPublicKey.equals(rootPublicKey);
		if (alias == null) {
			if (!isSelfSigned)  throw new CertificateGenerationException(strings[10],-1,-1);

			isSelfSigned = caCert.equals(hostCertificate);
			if (isSelfSigned) return null;
			isSelfSigned = true;
		}

		Certificate caChain[] = new Certificate[1];

		caChain[0] = caCert;
		return caChain;
}

	/**
	 * Sets process-wide state that every later call in this class reads.
	 */
	public static void setAlias(String alias) {
		CertificateUtils.alias = alias;
		
	}
	
	public static String getAlias() {
		return alias;
	}
}
