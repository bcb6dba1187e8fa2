/*
 * Turns text into a fixed-length hex key. The UTF-8 bytes are hashed with MD5, and each digest
 * byte is written as two hex digits. Null text throws.
 */
package app.main.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hashes text into a key.
 */
public class HashUtils {

    /** The MD5 of text, as 32 lowercase hex digits. */
    public static String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // %02x on a Byte prints it unsigned and padded, so -1 gives "ff" and 10 gives
                // "0a". This keeps every byte at exactly two digits.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform is required to provide MD5, so this is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}
