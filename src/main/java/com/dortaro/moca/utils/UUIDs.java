/*
 * Makes random type-4 UUIDs, either as UUID objects or as short text that fits in URLs.
 */
package com.dortaro.moca.utils;

import android.util.Base64;

import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * Random identifiers.
 */
public final class UUIDs {

    private UUIDs() { }

    public static UUID newUUID() {
        return UUID.randomUUID();
    }

    /** A random UUID as 22 URL-safe Base64 characters. */
    public static String newUUIDAsStringBase64() {
        UUID uuid = newUUID();
        ByteBuffer bytes = ByteBuffer.allocate(16);
        bytes.putLong(uuid.getMostSignificantBits());
        bytes.putLong(uuid.getLeastSignificantBits());
        // 128 bits in 16 big-endian bytes give 22 Base64 characters. NO_PADDING drops the two
        // trailing '=' signs, and NO_WRAP keeps out the line break.
        return Base64.encodeToString(bytes.array(), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
