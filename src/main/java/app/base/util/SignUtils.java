/*
 * Turns text into a fixed-length lowercase hex MD5 digest, and generateName reuses it as a file
 * name, so the same seed always gives the same name.
 */
package app.base.util;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Signatures of the app's requests.
 */
public class SignUtils {

    /**
     * The MD5 digest of the text as 32 lowercase hex digits.
     */
    public static String digest(String text) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            // Signum 1 keeps the number positive and %032x pads with leading zeros, so a digest
            // whose first byte is zero still gives 32 digits.
            return String.format("%032x", new BigInteger(1, md5));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A file name made from the seed: its digest.
     */
    public static String generateName(String seed) {
        return digest(seed);
    }
}
