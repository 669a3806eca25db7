package com.talsanix.client;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hash utils class.
 */
public final class HashUtils {
    /**
     * Value returned when the sequences are equal.
     */
    private static int MAX_PREFIX = Integer.MAX_VALUE;

    /**
     * Find common prefix length.
     * @param first first char sequence
     * @param second second char sequence
     * @return number of common prefix characters, MAX_PREFIX if equal, 0 if one is null
     */
    private static int commonPrefixLength(final CharSequence first, final CharSequence second) {
        if (first == second) {
            return MAX_PREFIX;
        } else if (first != null && second != null) {
            int length = 0;

            while (length < first.length() && length < second.length() && first.charAt(length) == second.charAt(length)) {
                ++length;
            }

            if (length < second.length() || length < first.length()) {
                return length;
            }
            return MAX_PREFIX;
        }
        return 0;
    }

    /**
     * SHA Hash implementation.
     * @param text text to hash
     * @return hash as string
     * @throws UnsupportedEncodingException if string cannot be converted to bytes
     * @throws NoSuchAlgorithmException if there is no such hash function
     */
    public static String sha1Hex(final String text) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        // A new digest on each call keeps calls independent of one another. getInstance throws
        // NoSuchAlgorithmException if no provider offers SHA-1.
        MessageDigest md = MessageDigest.getInstance("SHA-1");
        // The hash covers the ISO-8859-1 bytes, so it only matches a peer that encodes the same
        // text the same way. A null text throws NullPointerException.
        byte[] bytes = text.getBytes("iso-8859-1");
        md.update(bytes, 0, bytes.length);
        // SHA-1 gives 20 bytes, so the result is always 40 lowercase hex characters.
        return toHex(md.digest());
    }

    /**
     * Simple implementation to convert bytes array to String hex representation.
     * @param bytes converted array of bytes
     * @return String representation (hex)
     */
    private static String toHex(final byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // value is sign-extended, but >>> 4 followed by & 15 still yields the high nibble:
            // byte 0xAB (-85) gives 10 and 11, written as "ab".
            int value = b;
            int shift = 4;
            int mask = (1 << shift) - 1;
            // Runs twice per byte, high nibble first and then low, so every byte becomes two
            // characters and leading zeros stay: 0x05 gives "05".
            for (int nibble = value >>> shift & mask, pass = 0; pass++ <= 1; nibble = value & mask) {
                sb.append((char) (0 <= nibble && nibble <= 9 ? ('0' + nibble) : ('a' + (nibble - 10))));
            }
        }
        return sb.toString();
    }
}
