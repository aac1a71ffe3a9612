package app2;

import app.config.ConfigParseException;
import app.crypto.PasswordCrypto;

import java.security.SecureRandom;
import java.util.Arrays;

/**
 * <p>Represents a memory-protected secret.</p>
 * 
 * <p/>
 *
 */
public class ProtectedSecret {
    
    private byte[] salt = new byte[32];
    
    private byte[] secret;

    /**
     * 
     * <p>Constructor with input value, which is the secret. Sets
     * up a salt and encrypts the secret.</p>
     * 
     * @param source
     * @throws ConfigParseException 
     */
    public ProtectedSecret(byte[] source) throws ConfigParseException {
        /* Acquire the salt. */
        fillSalt();
        
        /* Encrypt. */
        this.secret = PasswordCrypto.encryptRaw(source, salt);
    }
    
    /**
     * 
     * <p>Reveals the secret, i.e. provides the secret as a char-array, in
     * unencrypted plaintext form.</p>
     * 
     * @return
     * @throws ConfigParseException 
     */
    public char[] reveal() throws ConfigParseException {
        return PasswordCrypto.decryptToChars(secret, salt);
    }
    
    /**
     * 
     * <p>Wipes the secret.</p>
     * 
     */
    public void wipe() {
        /* Wipe salt. */
        Arrays.fill(salt, (byte) 0);
        
        /* Wipe secret. */
        Arrays.fill(secret, (byte) 0);
    }
    
    /**
     * 
     * <p>Initializes <code>salt</code> for later use.</p>
     * 
     */
    private void fillSalt() {
        SecureRandom sr = new SecureRandom();
        sr.nextBytes(salt);
    }
}
