/*
 * Turns text into an MD5 digest of its UTF-8 bytes, written as upper-case hexadecimal. The hex
 * step is shared with the file digest.
 */
package com.fenlanor.openui.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of text, as upper-case hex.
 */
public class HashUtils {

    public static String hash(String text) {
        try {
            return toHex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            // Java platforms are required to provide MD5, so the checked exception is rethrown
            // unchecked instead of being passed to callers.
            throw new IllegalStateException(e);
        }
    }

    static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Each byte gives two digits. Formatter adds 256 to a negative Byte, so -1 becomes
            // "FF", and 10 becomes "0A".
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }
}
