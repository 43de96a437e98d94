/*
 * Text helpers used around uploads and HTTP: emptiness and quote stripping, hex MD5 digests
 * including a payload-plus-secret token, NO_WRAP Base64, and reading a whole stream or HTTP
 * response into UTF-8 text. Every digest entry point funnels into the private byte-array md5.
 * readInputStreamFromConnectionAndDisconnect picks the response stream and hands it to
 * getAndClose.
 */
package com.dortaro.moca.utils;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * String helpers: digests, Base64 and stream reading.
 */
public final class Strings {

    private Strings() { }

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /** Removes one pair of surrounding single or double quotes. */
    public static String unquote(String s) {
        if (s != null && s.length() >= 2) {
            char first = s.charAt(0);
            char last = s.charAt(s.length() - 1);
            // Both ends must be the same quote character: 'abc' gives abc, a mismatched pair such
            // as 'abc" is returned as is, and so is a lone quote, because the length must be at
            // least two.
            if ((first == '"' || first == '\'') && first == last) {
                return s.substring(1, s.length() - 1);
            }
        }
        return s;
    }

    public static void indent(PrintStream printStream, int indentLevel) {
        for (int i = 0; i < indentLevel; i++) {
            // Each level prints two spaces, so level 3 gives six.
            printStream.print("  ");
        }
    }

    /** Lower-case hex MD5 of the UTF-8 text. */
    public static String md5(String text) {
        return md5(text.getBytes(StandardCharsets.UTF_8));
    }

    /** MD5 of the payload followed by the secret: the token that signs an upload. */
    public static String md5WithSecret(String payload, String secret) {
        return md5WithSecret(payload.getBytes(StandardCharsets.UTF_8), secret);
    }

    public static String md5WithSecret(byte[] payload, String secret) {
        byte[] key = secret.getBytes(StandardCharsets.UTF_8);
        // The secret's bytes are appended after the payload's bytes in one buffer, so the digest
        // covers the payload and then the secret; swapping the order would give a different token.
        byte[] all = new byte[payload.length + key.length];
        System.arraycopy(payload, 0, all, 0, payload.length);
        System.arraycopy(key, 0, all, payload.length, key.length);
        return md5(all);
    }

    private static String md5(byte[] data) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // b & 0xff turns the signed byte into 0 to 255, so a byte of -1 prints as ff, and
                // %02x pads to two digits, giving 32 hex characters for the 16-byte digest.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // MD5 is a MessageDigest algorithm every Java platform must provide, so this is not
            // expected; it surfaces as an unchecked exception.
            throw new IllegalStateException(e);
        }
    }

    public static String toBase64(byte[] data) {
        // NO_WRAP leaves out line breaks, so the output stays on one line however long it is.
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static String toBase64String(String text) {
        return toBase64(text.getBytes(StandardCharsets.UTF_8));
    }

    /** Reads the whole stream as UTF-8 text and closes it. */
    public static String getAndClose(InputStream in) throws IOException {
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // Bytes are collected first and decoded once, so a multi-byte character split across
            // two reads is not broken.
            return out.toString("UTF-8");
        } finally {
            // The stream is closed even when a read throws; a null stream returns null above
            // without closing anything.
            in.close();
        }
    }

    /** The response body, or the error body on an error status; the connection is closed after. */
    public static String readInputStreamFromConnectionAndDisconnect(HttpURLConnection conn) throws IOException {
        try {
            // A status of 400 or more reads the error stream, which may be null, in which case
            // getAndClose returns null.
            InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
            return getAndClose(in);
        } finally {
            // disconnect runs after the body is read and also on failure, including when
            // getResponseCode throws.
            conn.disconnect();
        }
    }
}
