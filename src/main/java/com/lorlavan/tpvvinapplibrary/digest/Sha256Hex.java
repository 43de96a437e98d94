/*
 * One static hashing helper with no state.
 */
package com.lorlavan.tpvvinapplibrary.digest;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-256 of a text's UTF-8 bytes, as 64 lower-case hexadecimal digits.
 */
public final class Sha256Hex {

    public static String sha256Hex(String text) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            // %02x prints a byte's unsigned value with a leading zero, so -1 gives "ff" and 10
            // gives "0a", keeping 32 bytes at 64 characters.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
