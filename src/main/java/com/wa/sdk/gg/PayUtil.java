/*
 * Turns the WA user id into the obfuscated account id given to Google Play billing and back.
 * The value is xor-ed with the key bytes and written as lower-case hex, so it stays short,
 * ASCII and reversible.
 */
package com.wa.sdk.gg;

import java.nio.charset.StandardCharsets;

public final class PayUtil {

    private PayUtil() {
    }

    /**
     * @return the obfuscated form of value (null for null)
     */
    public static String hash(String key, String value) {
        if (value == null) {
            return null;
        }
        byte[] data = xor(key, value.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }

    /**
     * Reverses {@link #hash(String, String)}: the user id behind an obfuscated account id.
     */
    public static String encryptUserId(String key, String value) {
        if (value == null) {
            return null;
        }
        byte[] data = new byte[value.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(value.substring(i * 2, i * 2 + 2), 16);
        }
        return new String(xor(key, data), StandardCharsets.UTF_8);
    }

    private static byte[] xor(String key, byte[] data) {
        byte[] k = key.getBytes(StandardCharsets.UTF_8);
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            out[i] = (byte) (data[i] ^ k[i % k.length]);
        }
        return out;
    }
}
