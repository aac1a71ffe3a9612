package app.crypto.messages;

/**
 * Message patterns of the password encryption, formatted with {@link java.text.MessageFormat}.
 */
public class ErrorMessages {
    public static final String ENCRYPT_FAILED = "Encryption failed: {0}";
    public static final String DECRYPT_FAILED = "Decryption failed: {0}";
    public static final String KEY_FAILED = "Key derivation failed: {0}";
    public static final String HASH_MISMATCH = "The digest of the decrypted data does not match";
}
