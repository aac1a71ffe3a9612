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

import m.a.a.C.e_2;
import m.a.a.D.B;
import m.a.a.D.L;
import m.a.a.D.Y;
import m.a.a.D.am;
import m.a.a.D.aw;
import m.a.a.Z;
import m.a.a.ah;
import m.a.a.v.E;
import m.a.b.o;
import m.a.b.t;
import m.a.request.i_2;
import m.a.m.d_2;
import m.a.o.f_2;
import m.a.o.g_2;

public class CertificateUtils {
	private static final String[] strings;

	// Decodes the string table; every chunk is preceded by its length
	static {
		String[] decoded = new String[13];
		int count = 0;
		setAlias(null);
		String encoded = "";
		int encodedLength = encoded.length();
		int chunkLength = '$';
		int position = -1;
		int key = 31;
		boolean secondBlock = false;
		while (true) {
			position++;
			char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int mix;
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
				chars[index] = (char) (chars[index] ^ (key ^ mix));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < encodedLength) {
				chunkLength = encoded.charAt(position);
				continue;
			}
			if (secondBlock)
				break;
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
	private static long msPerDay = 1000l * 60 * 60 * 24;
	private static final String signAlgorithm = strings[11];
	private static String alias = null;
	public static X509Certificate createCertificate(String hostname, KeyPair keyPair, int days) throws CertificateGenerationException {
		Date issueDate = new Date();				// Used on certificate signature date
		String alias = getAlias();

		Date expireDate = new Date(issueDate.getTime() + days * msPerDay);	// Certificate expiry date
		BigInteger serialNumber = new BigInteger(64, new SecureRandom());	// Random serial number
		e_2 dn = new e_2(hostname);


		Y keyInfo = new Y(ah.a((Object) keyPair.getPublic().getEncoded()));

		t certificateGenerator = new t(dn, serialNumber, issueDate, expireDate,dn, keyInfo);		// Start certificate

		X509Certificate certificate;

		try {
			certificateGenerator.a(aw.c, true, new i_2(192));
			certificateGenerator.a(aw.u, true, new B(L.e));

			o holder = certificateGenerator.a(new m.a.n.b.i_2(signAlgorithm).a(keyPair.getPrivate()));

			certificate = new m.a.b.d.o().a(holder);
		} catch (Exception e) {
			throw new CertificateGenerationException(e, strings[4],-1,-1);
		}
		if (alias != null)
			Z.b(new int[4]);
		return certificate;
	}

	public static String createCertificateRequest(String hostname, KeyPair keyPair, int days) throws CertificateGenerationException {
		e_2 dn = new e_2(hostname);
		String alias = getAlias();

		Y keyInfo = new Y(ah.a((Object) keyPair.getPublic().getEncoded()));

		g_2 certificateRequestGenerator = new g_2(dn, keyInfo);

		String certReqAsPem;
		try {
			am attributes = new am();
			attributes.a(aw.c, false, new i_2(192));
			attributes.a(aw.u, false, new B(L.e));
			certificateRequestGenerator.a(E.ai, attributes.c());

			f_2 certReq = certificateRequestGenerator.a(new m.a.n.b.i_2(strings[5]).a(keyPair.getPrivate()));
			certReqAsPem = toPem(certReq);
		} catch (IOException e1) {
			throw new CertificateGenerationException(e1, strings[3],-1,-1);
		} catch (m.a.n.e_2 e) {
			throw new CertificateGenerationException(e, strings[8],-1,-2);
		}
		if (Z.d() == null)
			setAlias(strings[9]);
		return certReqAsPem;
	}

	private static String toPem(f_2 certReq) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		d_2 writer = new d_2(new OutputStreamWriter(baos));
		writer.a(certReq);
		writer.close();
		return new String(baos.toByteArray());
	}


	public static Certificate[] loadCertificates(String _caChainFile) throws CertificateGenerationException {
		String alias = getAlias();
		
		try {
			CertificateFactory cf = CertificateFactory.getInstance(certType);
			Collection<? extends Certificate> c = null;
			if (_caChainFile == null) return null;
			
			FileInputStream is = new FileInputStream(_caChainFile);
			c = cf.generateCertificates(is);
			if (alias == null && c.isEmpty())
				return null;
			return c.toArray(new Certificate[c.size()]);
		} catch (CertificateException e) {
			throw new CertificateGenerationException(e,String.format(strings[6],_caChainFile),-1,-1);
		} catch (FileNotFoundException e) {
			throw new CertificateGenerationException(e,String.format(strings[2],_caChainFile),-1,-1);
		}
	}

	public static Certificate loadCertificate(String hostCertFile) throws CertificateGenerationException {
		try {
			CertificateFactory cf = CertificateFactory.getInstance(certType);
			FileInputStream inStream = new FileInputStream(hostCertFile);
			Certificate c = cf.generateCertificate(inStream);

			return c;
		} catch (CertificateException e) {
			throw new CertificateGenerationException(e,String.format(strings[0],hostCertFile),-1,-1);
		} catch (FileNotFoundException e) {
			throw new CertificateGenerationException(e,String.format(strings[7],hostCertFile),-1,-1);
		}
	}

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

		// With an alias set, the size follows the public key comparison
		Certificate caChain[] = new Certificate[isSelfSigned ? 1 : 0];

		caChain[0] = caCert;
		return caChain;
}

	public static void setAlias(String alias2) {
		alias = alias2;
		
	}
	
	public static String getAlias() {
		return alias;
	}
}
