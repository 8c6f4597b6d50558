package com.zalsavo.link.util;

/**
 * Base64 for the JSON byte arrays of the link protocol.
 */
public final class Base64 {
    private Base64() {}

    public static byte[] decode(String s) {
        return java.util.Base64.getMimeDecoder().decode(s);
    }

    /**
     * @param lineSep true to break the output into 76-character lines.
     */
    public static String encodeToString(byte[] bytes, boolean lineSep) {
        return (lineSep ? java.util.Base64.getMimeEncoder() : java.util.Base64.getEncoder()).encodeToString(bytes);
    }
}
