/*
 * Manages one keystore file of the JVM's default keystore type. Each operation loads the whole
 * store from keyStoreFile, or starts an empty one if the file is absent, changes it in memory and
 * writes it all back. The single password derived in setPassword guards both the file and every
 * private key entry. Key pairs are generated and self-signed through CertificateUtils, trusted
 * certificates are imported, and a key's chain can be rebuilt from a CA certificate. Error
 * messages and system property names come from STRINGS, which the static initializer fills before
 * any instance exists.
 */
package keystore;

import app.crypto.PasswordCrypto;
import app.config.ConfigParseException;

import certs.CertificateUtils;
import certs.exception.CertificateGenerationException;

import keystore.exception.KeyManagerException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

/**
 * Handles storing, loading, and deleting keys from key stores.
 */
public class CertificateKeyStore {

    private final String typeName;
    private final String providerName;
    private final String algorithmName;
    private final String certificateProperty;
    private final String passwordProperty;
    /**
     * Cap on the number of characters kept from the encrypted password.
     */
    private final int maxPasswordLength;

    private File keyStoreFile;
    /**
     * The same array goes to KeyStore.load, KeyStore.store and PasswordProtection, so the file and
     * all key entries written here share one password.
     */
    private char[] password;

    /**
     * Constructor and methods read fixed indexes from this table, so its order must match the
     * order the static block decodes entries in.
     */
    private static final String[] STRINGS;

    // Decodes the packed string table holding messages and property names.
    static {
        // Has 31 slots; the highest index read elsewhere is 30.
        String[] decoded = new String[31];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        // The first chunk length is the character code of this literal; later lengths are read
        // from the packed text itself.
        int chunkLength = '1';
        int position = -1;
        // Combined with a per-position mask to form the XOR value for each character.
        int key = 68;
        boolean lastPart = false;
        while (true) {
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                // The mask repeats every seven characters, chosen by the character's index within
                // the current chunk.
                switch (index % 7) {
                    case 0:
                        mask = 64;
                        break;
                    case 1:
                        mask = 66;
                        break;
                    case 2:
                        mask = 121;
                        break;
                    case 3:
                        mask = 56;
                        break;
                    case 4:
                        mask = 69;
                        break;
                    case 5:
                        mask = 44;
                        break;
                    default:
                        mask = 122;
                        break;
                }
                // XOR with key ^ mask; applying the same value again gives back the original
                // character.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            // Each decoded chunk takes the next slot in order.
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            // The character right after a chunk gives the length of the next chunk.
            if (position < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            // After the first packed text runs out, one second pass runs with key 32, then the
            // loop ends.
            if (lastPart) {
                break;
            }
            packed = "";
            packedLength = "".length();
            chunkLength = ' ';
            position = -1;
            key = 32;
            lastPart = true;
        }
        STRINGS = decoded;
    }

    /**
     * Constructs a keystore with the given filepath and password
     * 
     * @param filePath The path to the keystore file
     * @param password The password to protect the keystore
     * @throws KeyManagerException if the password cannot be encrypted
     */
    public CertificateKeyStore(final String filePath, final String password) throws KeyManagerException {
        // setPassword must run before any keystore access, because load, store and key protection
        // all read the password field.
        typeName = STRINGS[20];
        providerName = STRINGS[25];
        algorithmName = STRINGS[24];
        certificateProperty = STRINGS[7];
        passwordProperty = STRINGS[13];
        maxPasswordLength = 20;
        setPassword(password);
        keyStoreFile = new File(filePath);
    }

    /**
     * Sets and encrypts the password
     * 
     * @param password the password to use
     * @throws KeyManagerException if the password cannot be encrypted
     */
    protected void setPassword(String password) throws KeyManagerException {
        // Cleared first so an early return or exception leaves no earlier password behind.
        this.password = null;
        try {
            String s = PasswordCrypto.encryptDefault(password);
            // A null result leaves password null.
            if (s == null) {
                return;
            }
            // Only a result longer than the cap is kept, cut to its first 20 characters; for
            // example, a 32-character result keeps characters 0 to 19.
            if (s.length() > maxPasswordLength) {
                this.password = s.substring(0, maxPasswordLength).toCharArray();
            }
        } catch (final ConfigParseException e) {
            // Wraps the parse failure, putting its message into the STRINGS[15] format.
            throw new KeyManagerException(e, String.format(STRINGS[15], e.getMessage()), -1, -99);
        }
    }

    /**
     * Points two properties at the keystore path and two at the password; password must be set,
     * since new String on a null array throws NullPointerException.
     */
    public void applySystemProperties() {
        System.setProperty(STRINGS[1], keyStoreFile.getPath());
        System.setProperty(STRINGS[14], new String(password));
        System.setProperty(STRINGS[8], keyStoreFile.getPath());
        System.setProperty(STRINGS[29], new String(password));
    }

    /**
     * The alias is the STRINGS[12] prefix plus the certificate's hashCode, so two certificates
     * with equal hash codes map to the same alias and the later one replaces the earlier.
     */
    public void importCertificate(final String filePath) throws KeyManagerException, CertificateGenerationException {
        final Certificate cert = CertificateUtils.loadCertificate(filePath);
        storeCertificateEntry(STRINGS[12] + cert.hashCode(), cert);
    }

    /**
     * Trusted certificate entries carry no key, so no protection parameter is passed.
     */
    private void storeCertificateEntry(String alias, Certificate cert) throws KeyManagerException {
        try {
            final KeyStore ks = loadKeyStore();
            final KeyStore.TrustedCertificateEntry certEntry = new KeyStore.TrustedCertificateEntry(cert);
            ks.setEntry(alias, certEntry, null);
            saveKeyStore(ks);
        } catch (final KeyStoreException e) {
            throw new KeyManagerException(e, STRINGS[22], -1, -1);
        }
    }

    /**
     * Replaces any entry already under alias, then rewrites the whole file.
     */
    private void storeKeyEntry(String alias, Certificate[] keyChain, PrivateKey key) throws KeyManagerException {
        try {
            final KeyStore ks = loadKeyStore();
            final KeyStore.PrivateKeyEntry pke = new KeyStore.PrivateKeyEntry(key, keyChain);
            KeyStore.ProtectionParameter protectionParameter = new KeyStore.PasswordProtection(password);
            ks.setEntry(alias, pke, protectionParameter);
            saveKeyStore(ks);
        } catch (final KeyStoreException e) {
            throw new KeyManagerException(e, STRINGS[22], -1, -2);
        }
    }

    /**
     * Returns null when the alias is absent or holds something other than a private key entry;
     * otherwise recovers the key with the shared password.
     */
    private PrivateKey getPrivateKey(String alias) throws KeyManagerException {
        try {
            final KeyStore ks = loadKeyStore();

            if (ks.containsAlias(alias) && ks.entryInstanceOf(alias, KeyStore.PrivateKeyEntry.class)) {
                return (PrivateKey) ks.getKey(alias, password);
            }

            return null;

        } catch (final KeyStoreException e) {
            // The last constructor argument tells call sites apart; here -3 marks a store error
            // during key lookup.
            throw new KeyManagerException(e, STRINGS[22], -1, -3);
        } catch (final UnrecoverableKeyException e) {
            throw new KeyManagerException(e, STRINGS[4], -1, -1);
        } catch (final NoSuchAlgorithmException e) {
            throw new KeyManagerException(e, STRINGS[22], -1, -9);
        }
    }

    /**
     * KeyStore.getCertificate returns null for an unknown alias, and for a private key entry it
     * returns the first certificate of the chain.
     */
    private Certificate getCertificate(String alias) throws KeyManagerException {
        try {
            final KeyStore ks = loadKeyStore();
            return ks.getCertificate(alias);
        } catch (final KeyStoreException e) {
            throw new KeyManagerException(e, STRINGS[22], -1, -4);
        }
    }

    /**
     * A fresh KeyStore is built on every call, so no in-memory state outlives a single operation.
     */
    private KeyStore loadKeyStore() throws KeyManagerException {
        try {
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());

            if (keyStoreFile.exists()) {
                final FileInputStream in = new FileInputStream(keyStoreFile);
                keyStore.load(in, password);
                in.close();
            } else {
                // load(null, ...) initializes an empty store; it is written to disk only when
                // saveKeyStore runs.
                keyStore.load(null, password);
            }

            return keyStore;
        } catch (final KeyStoreException e) {
            throw new KeyManagerException(e, STRINGS[22], -1, -5);
        } catch (final FileNotFoundException e) {
            throw new KeyManagerException(e, STRINGS[9], -1, -1);
        } catch (final NoSuchAlgorithmException e) {
            throw new KeyManagerException(e, STRINGS[3], -1, -1);
        } catch (final CertificateException e) {
            throw new KeyManagerException(e, STRINGS[16], -1, -1);
        } catch (final IOException e) {
            throw new KeyManagerException(e, STRINGS[11], -1, -2);
        }
    }

    /**
     * Truncates and overwrites the file, so the KeyStore passed in must hold every entry that
     * should survive.
     */
    private void saveKeyStore(KeyStore keyStore) throws KeyManagerException {
        try {
            final FileOutputStream out = new FileOutputStream(keyStoreFile);
            keyStore.store(out, password);
            out.close();
        } catch (final FileNotFoundException e) {
            throw new KeyManagerException(e, STRINGS[10], -1, -2);
        } catch (final KeyStoreException e) {
            throw new KeyManagerException(e, STRINGS[22], -1, -6);
        } catch (final NoSuchAlgorithmException e) {
            throw new KeyManagerException(e, STRINGS[30], -1, -1);
        } catch (final CertificateException e) {
            throw new KeyManagerException(e, STRINGS[27], -1, -1);
        } catch (final IOException e) {
            throw new KeyManagerException(e, STRINGS[18], -1, -1);
        }
    }

    public void deleteEntry(final String alias) throws KeyManagerException {

        try {
            final KeyStore ks = loadKeyStore();
            ks.deleteEntry(alias);
            saveKeyStore(ks);
        } catch (final KeyStoreException e) {
            throw new KeyManagerException(e, STRINGS[22], -1, -7);
        }

    }

    /**
     * loadKeyStore sits outside the try because it already throws KeyManagerException.
     */
    public void exportCertificate(String alias, String filePath) throws KeyManagerException {
        final KeyStore ks = loadKeyStore();
        Certificate cert = null;
        try {
            cert = ks.getCertificate(alias);
        } catch (final KeyStoreException e) {
            throw new KeyManagerException(STRINGS[21], -1, -10);
        }
        // An unknown alias yields null rather than an exception, so it is reported here.
        if (cert == null) {
            throw new KeyManagerException(STRINGS[26], -1, -1);
        }

        final FileOutputStream fout;
        try {
            fout = new FileOutputStream(filePath);
            // Writes the certificate's binary encoding from getEncoded, not text.
            fout.write(cert.getEncoded());
            fout.close();
        } catch (final Exception e) {
            throw new KeyManagerException(e, STRINGS[28], -1, -1);
        }

    }

    /**
     * The algorithm name goes to KeyPairGenerator with default parameters; the private key is
     * stored under alias with a one-certificate chain holding the new self-signed certificate.
     */
    public void generateSelfSignedCertificate(String alias, String subjectName, int numberOfDays, String algorithm) throws KeyManagerException, CertificateGenerationException {
        try {
            final KeyPairGenerator keyGen = KeyPairGenerator.getInstance(algorithm);
            final KeyPair keyPair = keyGen.genKeyPair();
            final X509Certificate cert = CertificateUtils.createCertificate(subjectName, keyPair, numberOfDays);
            Certificate[] keyChain = {cert};
            storeKeyEntry(alias, keyChain, keyPair.getPrivate());
        } catch (final NoSuchAlgorithmException e) {
            throw new KeyManagerException(e, STRINGS[0], -1, -1);
        }

    }

    /**
     * Like generateSelfSignedCertificate, but also writes a certificate request for the same key
     * pair to filePath.
     */
    public void generateAndExportCertificate(String alias, String subjectName, int numberOfDays, String filePath, String algorithm) throws KeyManagerException, CertificateGenerationException {
        final String certReq;

        try {
            final KeyPairGenerator keyGen = KeyPairGenerator.getInstance(algorithm);
            final KeyPair keyPair = keyGen.genKeyPair();
            final X509Certificate cert = CertificateUtils.createCertificate(subjectName, keyPair, numberOfDays);
            Certificate[] keyChain = {cert};
            // The key entry is saved before the request file is written, so a later file error
            // leaves the new entry in the keystore.
            storeKeyEntry(alias, keyChain, keyPair.getPrivate());
            certReq = CertificateUtils.createCertificateRequest(subjectName, keyPair, numberOfDays);
            final FileOutputStream fout = new FileOutputStream(filePath);
            // getBytes uses the platform default charset.
            fout.write(certReq.getBytes());
            fout.close();
        } catch (final NoSuchAlgorithmException e) {
            throw new KeyManagerException(e, STRINGS[23], -1, -2);
        } catch (final FileNotFoundException e) {
            throw new KeyManagerException(e, STRINGS[5], -1, -1);
        } catch (final IOException e) {
            throw new KeyManagerException(e, STRINGS[17], -1, -2);
        }

    }

    /**
     * Requires a non-null filePath and an alias that already has both a private key and a
     * certificate; the CA file must hold exactly one certificate.
     */
    public void storeKeyChain(String alias, String filePath) throws KeyManagerException, CertificateGenerationException {

        if (filePath == null) {
            throw new KeyManagerException(STRINGS[19], -1, -1);
        }
        final PrivateKey key = getPrivateKey(alias);
        if (key == null) {
            throw new KeyManagerException(STRINGS[6], -1, -1);
        }
        final Certificate originalCert = getCertificate(alias);
        if (originalCert == null) {
            throw new KeyManagerException(STRINGS[2], -1, -1);
        }
        final Certificate[] fromFile = CertificateUtils.loadCertificates(filePath);
        Certificate[] chain = null;
        // A null result, zero certificates or several certificates all take the else branch.
        if (fromFile != null && fromFile.length == 1) {
            chain = CertificateUtils.buildChain(originalCert, fromFile[0]);
        } else {
            throw new KeyManagerException("no single CA certificate in " + filePath, -1, -1);
        }

        // When buildChain returns null nothing is stored and the existing entry is left unchanged.
        if (chain != null) {
            // Stores the same private key under the same alias, replacing the old chain with the
            // built one.
            storeKeyEntry(alias, chain, key);
        }

    }

}
