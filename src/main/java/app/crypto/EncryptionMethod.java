package app.crypto;

import java.security.MessageDigest;

/**
 * Stretches a seed by digesting it repeatedly.
 */
public class EncryptionMethod {
    private final MessageDigest digest;

    public EncryptionMethod(MessageDigest digest) {
        this.digest = digest;
    }

    /**
     * Digest the seed, then each result again, iterations times in all.
     * @param seed the bytes to stretch
     * @param iterations how many digests are taken
     * @return the last digest
     */
    public byte[] digest(byte[] seed, int iterations) {
        byte[] result = seed;
        for (int i = 0; i < iterations; i++) {
            result = digest.digest(result);
        }
        return result;
    }
}
