/*
 * Hashes a string with MD5 and returns 32 lowercase hex characters.
 */
package io.ixlatia.app.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {
    /**
     * Returns an MD5 checksum for the given string.
     */
    public static String md5(String tmp) {
        byte[] bytes;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // Uses the platform default charset, so non-ASCII input hashes differently under
            // another charset.
            bytes = digest.digest(tmp.getBytes());
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Huh, MD5 should be supported?", e);
        }

        StringBuilder hexString = new StringBuilder(bytes.length * 2);
        for (byte bite : bytes) {
            // Pads single-digit bytes, so 0x0a becomes "0a" and each byte stays two characters.
            if ((bite & 0xFF) < 0x10) hexString.append("0");
            hexString.append(Integer.toHexString(bite & 0xFF));
        }
        return hexString.toString();
    }
}
