package app.crypto;

import app.config.ConfigParseException;
import app.crypto.error.KeyException;
import app.crypto.messages.ErrorMessages;
import encoding.Base64Encoder;
import codec.Base64;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.MessageFormat;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class PasswordCrypto {
    static final int HASH_LENGTH = 20;
    static final int IV_LENGTH = 16;
    static final int KEY_LENGTH = 16;
    static final int BLOCK_SIZE = 16;
    public static final int ITERATIONS = 32;
    static byte[] zeroIv;
    private static String providerName;
    private static final String[] constants;

    static {
        String[] decoded = new String[8];
        int count = 0;
        setStrings(new String[4]);
        // Two encoded blocks of length-prefixed chunks; the first chunk length of each block is given here
        String source = "";
        int sourceLength = "".length();
        int chunkLength = 5;
        int mask = 85;
        boolean lastBlock = false;
        int position = -1;
        while (true) {
            position++;
            char[] chars = source.substring(position, position + chunkLength).toCharArray();
            int offset = 0;
            do {
                int shift;
                switch (offset % 7) {
                    case 0:
                        shift = 49;
                        break;
                    case 1:
                        shift = 27;
                        break;
                    case 2:
                        shift = 104;
                        break;
                    case 3:
                        shift = 120;
                        break;
                    case 4:
                        shift = 47;
                        break;
                    case 5:
                        shift = 4;
                        break;
                    default:
                        shift = 11;
                        break;
                }
                chars[offset] = (char) (chars[offset] ^ (mask ^ shift));
                offset++;
            } while (offset < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) < sourceLength) {
                // the next chunk's length is stored in front of it
                chunkLength = source.charAt(position);
                continue;
            }
            if (lastBlock) {
                break;
            }
            source = "";
            sourceLength = "".length();
            chunkLength = 6;
            mask = 100;
            position = -1;
            lastBlock = true;
        }
        constants = decoded;
        zeroIv = new byte[IV_LENGTH];
        providerName = "";
    }

    /**
     * Encrypt a string with a key derived from a password string.
     * @param plainText clear text as a string
     * @param password password string
     * @return obfuscated Base64-encoded string
     * @throws ConfigParseException if the encryption fails
     */
    public static String encrypt(String plainText, String password) throws ConfigParseException {
        byte[] clearBytes = null;
        try {
            clearBytes = plainText.getBytes(constants[0]);
            return encryptToBase64(clearBytes, password);
        } catch (UnsupportedEncodingException ex) {
            throw new ConfigParseException(
                    constants[1],
                    MessageFormat.format(ErrorMessages.ENCRYPT_FAILED, ex.getMessage()), -1, -1);
        } finally {
            if (clearBytes != null) Arrays.fill(clearBytes, (byte) 0);
        }
    }

    /**
     * Encrypt bytes with a key derived from a password string.
     * @param clearBytes clear text as bytes
     * @param password password string
     * @return obfuscated Base64-encoded string
     * @throws ConfigParseException if the encryption fails
     */
    public static String encryptToBase64(byte[] clearBytes, String password) throws ConfigParseException {
        byte[] keyBytes = null;
        byte[] cipherBytes = null;
        try {
            keyBytes = password.getBytes(constants[4]);
            Key key = makeKey(keyBytes);
            cipherBytes = encryptChecked(clearBytes, key);
            return Base64.encode(cipherBytes);
        } catch (Exception ex) {
            throw new ConfigParseException(
                    constants[1],
                    MessageFormat.format(ErrorMessages.ENCRYPT_FAILED, ex.getMessage()), -1, -1);
        } finally {
            if (keyBytes != null) Arrays.fill(keyBytes, (byte) 0);
            if (clearBytes != null) Arrays.fill(clearBytes, (byte) 0);
            if (cipherBytes != null) Arrays.fill(cipherBytes, (byte) 0);
        }
    }

    /**
     * Encrypt an array of bytes with a key derived from another array of bytes.
     * @param plainText clear text
     * @param keyBytes key
     * @return ciphertext as an array of bytes
     * @throws ConfigParseException if the encryption fails
     */
    public static byte[] encryptRaw(byte[] plainText, byte[] keyBytes) throws ConfigParseException {
        try {
            Key key = makeKey(keyBytes);
            return encryptChecked(plainText, key);
        } catch (Exception ex) {
            throw new ConfigParseException(
                    constants[1],
                    MessageFormat.format(ErrorMessages.ENCRYPT_FAILED, ex.getMessage()), -1, -1);
        }
    }

    /*
     * Append the digest of the clear bytes, encrypt both and prefix the cipher's IV.
     */
    private static byte[] encryptChecked(byte[] plainBytes, Key key) throws ConfigParseException {
        ByteBuffer input = null;
        ByteBuffer output = null;
        byte[] iv = null;
        try {
            byte[] hash = digest(plainBytes);
            Cipher cipher = newCipher();
            cipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] clearBytes = new byte[plainBytes.length + hash.length];
            System.arraycopy(plainBytes, 0, clearBytes, 0, plainBytes.length);
            System.arraycopy(hash, 0, clearBytes, plainBytes.length, hash.length);
            iv = cipher.getIV();
            input = ByteBuffer.wrap(clearBytes);
            output = ByteBuffer.allocate(cipher.getOutputSize(clearBytes.length));
            cipher.doFinal(input, output);
            byte[] result = new byte[iv.length + output.position()];
            // Prefix a clear-text IV to the ciphertext
            System.arraycopy(iv, 0, result, 0, iv.length);
            System.arraycopy(output.array(), 0, result, iv.length, output.position());
            return result;
        } catch (Exception ex) {
            throw new ConfigParseException(
                    constants[1],
                    MessageFormat.format(ErrorMessages.ENCRYPT_FAILED, ex.getMessage()), -1, -1);
        } finally {
            if (input != null) Arrays.fill(input.array(), (byte) 0);
            if (output != null) Arrays.fill(output.array(), (byte) 0);
        }
    }

    /**
     * Decrypt ciphertext string with a key derived from a password string.
     * @param cypherString Base64-encoded obfuscated string
     * @param password password string
     * @return resulting clear text string
     * @throws ConfigParseException if decryption fails
     */
    public static String decrypt(String cypherString, String password) throws ConfigParseException {
        byte[] clearBytes = null;
        try {
            clearBytes = decryptBytes(cypherString, password);
            return Base64Encoder.encodeToString(clearBytes);
        } catch (UnsupportedEncodingException ex) {
            throw new ConfigParseException(
                    constants[6],
                    MessageFormat.format(ErrorMessages.ENCRYPT_FAILED, ex.getMessage()), -1, -1);
        } finally {
            if (clearBytes != null) Arrays.fill(clearBytes, (byte) 0);
        }
    }

    /**
     * Decrypt ciphertext with a key derived from key bytes.
     * @param cipherBytes obfuscated bytes
     * @param keyBytes key bytes
     * @return resulting clear text as characters
     * @throws ConfigParseException if decryption fails
     */
    public static char[] decryptToChars(byte[] cipherBytes, byte[] keyBytes) throws ConfigParseException {
        byte[] clearBytes = null;
        try {
            clearBytes = decryptChecked(cipherBytes, keyBytes);
            return Base64Encoder.encodeToChars(clearBytes);
        } finally {
            if (clearBytes != null) Arrays.fill(clearBytes, (byte) 0);
        }
    }

    /**
     * Decrypt ciphertext string with a key derived from a password string.
     * @param cypherString Base64-encoded obfuscated string
     * @param password password string
     * @return resulting clear text bytes
     * @throws ConfigParseException if decryption fails
     */
    public static byte[] decryptBytes(String cypherString, String password) throws ConfigParseException {
        byte[] cipherBytes = null;
        byte[] keyBytes = null;
        try {
            cipherBytes = Base64.decode(cypherString);
            keyBytes = password.getBytes(constants[4]);
            return decryptChecked(cipherBytes, keyBytes);
        } catch (UnsupportedEncodingException ex) {
            throw new ConfigParseException(
                    constants[1],
                    MessageFormat.format(ErrorMessages.ENCRYPT_FAILED, ex.getMessage()), -1, -1);
        } finally {
            if (cipherBytes != null) Arrays.fill(cipherBytes, (byte) 0);
            if (keyBytes != null) Arrays.fill(keyBytes, (byte) 0);
        }
    }

    /**
     * Decrypt IV-prefixed ciphertext with a key derived from key bytes and verify the appended digest.
     * @param cipherBytes ciphertext
     * @param keyBytes key
     * @return resulting clear text bytes
     * @throws ConfigParseException if decryption or the digest check fails
     */
    private static byte[] decryptChecked(byte[] cipherBytes, byte[] keyBytes) throws ConfigParseException {
        byte[] iv = new byte[IV_LENGTH];
        byte[] inBytes = new byte[cipherBytes.length - iv.length];
        ByteBuffer outBuffer = null;
        byte[] outBytes = null;
        byte[] hash = new byte[HASH_LENGTH];
        byte[] clearBytes = null;
        try {
            System.arraycopy(cipherBytes, 0, iv, 0, iv.length);
            System.arraycopy(cipherBytes, iv.length, inBytes, 0, inBytes.length);
            Cipher cipher = newCipher();
            IvParameterSpec ivParams = new IvParameterSpec(iv);
            cipher.init(Cipher.DECRYPT_MODE, makeKey(keyBytes), ivParams);
            ByteBuffer inBuffer = ByteBuffer.wrap(inBytes);
            outBuffer = ByteBuffer.allocate(cipher.getOutputSize(inBytes.length));
            cipher.doFinal(inBuffer, outBuffer);
            clearBytes = new byte[outBuffer.position() - HASH_LENGTH];
            System.arraycopy(outBuffer.array(), 0, clearBytes, 0, clearBytes.length);
            outBytes = outBuffer.array();
            System.arraycopy(outBytes, clearBytes.length, hash, 0, hash.length);
        } catch (Exception ex) {
            throw new ConfigParseException(
                    constants[1],
                    MessageFormat.format(ErrorMessages.DECRYPT_FAILED, ex.getMessage()), -1, -1);
        } finally {
            if (outBuffer != null && outBuffer.array() != null) {
                Arrays.fill(outBuffer.array(), (byte) 0);
            }
            if (iv != null) Arrays.fill(iv, (byte) 0);
            if (inBytes != null) Arrays.fill(inBytes, (byte) 0);
        }
        String decodedHash = Base64.encode(hash);
        byte[] messageHash = digest(clearBytes);
        String calculatedHash = Base64.encode(messageHash);
        if (calculatedHash.compareTo(decodedHash) != 0) {
            throw new ConfigParseException(constants[1], ErrorMessages.HASH_MISMATCH, -1, -1);
        }
        Arrays.fill(hash, (byte) 0);
        return clearBytes;
    }

    /**
     * Derive a 128-bit key from a String
     * @param password password to use as a "seed" for the key
     * @return key
     * @throws KeyException is there is an error encoding the password
     */
    private static Key deriveKey(String password) throws KeyException {
        try {
            byte[] keyBytes = password.getBytes(constants[4]);
            return makeKey(keyBytes);
        } catch (UnsupportedEncodingException ex) {
            throw new KeyException(
                    constants[1],
                    MessageFormat.format(ErrorMessages.KEY_FAILED, ex.getMessage()), -1, -1);
        }
    }

    private static Key makeKey(byte[] keyBytes) throws KeyException {
        byte[] aesKey;
        Key key = null;
        if (keyBytes.length == 0) {
            aesKey = defaultKeyBytes();
            key = new SecretKeySpec(aesKey, constants[3]);
        } else {
            aesKey = stretchKey(keyBytes);
            key = new SecretKeySpec(aesKey, constants[7]);
        }

        return key;
    }

    /*
     * Get a default key from the first bytes of the digest of an empty array
     */
    private static byte[] defaultKeyBytes() {
        byte[] hash = digest(new byte[]{});
        byte[] aesKey = new byte[KEY_LENGTH];
        System.arraycopy(hash, 0, aesKey, 0, aesKey.length);
        return aesKey;
    }

    /**
     * Hash a byte array using a MessageDigest.
     * @param bytes a byte array.
     * @return the digest bytes.
     */
    public static byte[] digest(byte[] bytes) {
        MessageDigest digest = null;
        try {
            digest = newDigest();
        } catch (NoSuchAlgorithmException ignore) {}
        digest.update(bytes);
        return digest.digest();
    }

    /*
     * Derive key bytes from a password string.
     */
    private static byte[] deriveKeyBytes(String password) throws KeyException {
        try {
            byte[] keyBytes = password.getBytes(constants[4]);
            return stretchKey(keyBytes);
        } catch (Exception ex) {
            throw new KeyException(
                    constants[1],
                    MessageFormat.format(ErrorMessages.KEY_FAILED, ex.getMessage()), -1, -1);
        }
    }

    /*
     * Derive a key from a seed value run through an EncryptionMethod.
     */
    private static byte[] stretchKey(byte[] keyBytes) throws KeyException {
        byte[] aesKey = new byte[KEY_LENGTH];
        MessageDigest digest = null;
        try {
            digest = newDigest();
            EncryptionMethod hash = new EncryptionMethod(digest);
            byte[] stretchedKey = hash.digest(keyBytes, ITERATIONS);
            System.arraycopy(stretchedKey, 0, aesKey, 0, aesKey.length);
            return aesKey;
        } catch (Exception ex) {
            throw new KeyException(
                    constants[1],
                    MessageFormat.format(ErrorMessages.KEY_FAILED, ex.getMessage()), -1, -1);
        }
    }

    /**
     * Encrypt a plain text string using the default key.
     * @param plainText a plain-text string
     * @return obfuscated Base64-encoded string
     * @throws ConfigParseException if the encryption fails
     */
    public static String encryptDefault(String plainText) throws ConfigParseException {
        byte[] plainBytes = null;
        byte[] cipherBytes = null;
        try {
            plainBytes = plainText.getBytes(constants[4]);
            Key key = deriveKey("");
            Cipher cipher = newCipher();
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(zeroIv));
            cipherBytes = cipher.doFinal(plainBytes);
        } catch (Exception ex) {
            throw new ConfigParseException(
                    constants[1],
                    MessageFormat.format(ErrorMessages.ENCRYPT_FAILED, ex.getMessage()), -1, -1);
        }
        return Base64.encode(cipherBytes);
    }

    /*
     * Decrypt a obfuscated Base64-encoded string using the supplied key.
     */
    private static String decryptWithKey(String cypherString, String password) throws ConfigParseException {
        String outDat = null;
        byte[] inDat = null;
        try {
            inDat = Base64.decode(cypherString);
            Key key = deriveKey(password);
            Cipher cipher = newCipher();
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(zeroIv));
            outDat = new String(cipher.doFinal(inDat), constants[4]);
        } catch (UnsupportedEncodingException ex) {
            throw new ConfigParseException(
                    constants[1],
                    MessageFormat.format(ErrorMessages.DECRYPT_FAILED, ex.getMessage()), -1, -1);
        } catch (Exception ex) {
            throw new ConfigParseException(
                    constants[1],
                    MessageFormat.format(ErrorMessages.DECRYPT_FAILED, ex.getMessage()), -1, -1);
        }
        return outDat;
    }

    /*
     * Encrypt a plain text string with the specified password.
     */
    private static String encryptWithKey(String plainText, String password) throws ConfigParseException {
        byte[] plainBytes = null;
        byte[] cipherBytes = null;
        try {
            plainBytes = plainText.getBytes(constants[4]);
            Key key = deriveKey(password);
            Cipher cipher = newCipher();
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(zeroIv));
            cipherBytes = cipher.doFinal(plainBytes);
        } catch (Exception ex) {
            throw new ConfigParseException(
                    constants[1],
                    MessageFormat.format(ErrorMessages.ENCRYPT_FAILED, ex.getMessage()), -1, -1);
        }
        return Base64.encode(cipherBytes);
    }

    /* Create a new MessageDigest instance and remember the provider on first use.
     */
    private static MessageDigest newDigest() throws NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance(constants[2]);
        if (providerName.equals("")) {
            providerName = digest.getProvider().toString();
        }
        return digest;
    }

    /* Create a cipher and remember the provider on first use.
     * Note: Throws NoSuchAlgorithm and NoSuchPadding exceptions if these are not
     * supported by the security provider.
     */
    private static Cipher newCipher() throws NoSuchPaddingException, NoSuchAlgorithmException {
        Cipher cipher = Cipher.getInstance(constants[5]);
        if (providerName.equals("")) {
            providerName = cipher.getProvider().toString();
        }
        return cipher;
    }

    public static String getProvider() {
        return providerName;
    }

    public static void setStrings(String[] strings) {
        stringTable = strings;
    }

    public static String[] getStrings() {
        return stringTable;
    }
    private static String[] stringTable;
}
