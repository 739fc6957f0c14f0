/*
 * Small string helpers: a random UUID string used as a unique id, and the lowercase hex MD5 digest
 * of a string.
 */
package com.elvivik.visioboxplayer.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class Utils {

    public static String uniqId() {
        return UUID.randomUUID().toString();
    }

    /**
     * Lowercase hex MD5 of the UTF-8 bytes of the string.
     */
    public static String md5(String value) throws NoSuchAlgorithmException {
        byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes(StandardCharsets.UTF_8));
        return toHex(digest);
    }

    static String toHex(byte[] bytes) {
        // Each byte takes two hex characters, so a 16-byte MD5 digest gives a 32-character string.
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // b & 0xff widens the byte to an int in 0..255, so every byte prints as exactly two
            // digits; for example, -1 becomes ff and 10 becomes 0a.
            builder.append(String.format("%02x", b & 0xff));
        }
        return builder.toString();
    }
}
