/*
 * Turns a byte array into lowercase hex text, two digits per byte.
 */
package com.zalsavo.link.util;

/**
 * Hex text of byte arrays.
 */
public final class HexUtil {
    private HexUtil() {}

    public static String bytArrayToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // The mask passes the byte as an int from 0 to 255, so -1 becomes ff.
            sb.append(String.format("%02x", b & 0xFF));
        }
        return sb.toString();
    }
}
