/*
 * Derives a fixed-length key from address text, so equal text always gives the same key.
 */
package com.app.encode;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Keys that stand for addresses.
 */
public class UrlKeyUtils {

    /** The key of url: the hex MD5 of its text. */
    public static String buildKey(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8));
            // Signum 1 keeps the number positive and %032x restores the leading zeros BigInteger
            // drops, so the key is always 32 hex digits.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
