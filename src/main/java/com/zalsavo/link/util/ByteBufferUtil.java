package com.zalsavo.link.util;

import java.nio.ByteBuffer;

/**
 * Unsigned reads from a ByteBuffer, in the buffer's byte order.
 */
public final class ByteBufferUtil {
    private ByteBufferUtil() {}

    public static long readUnsignedInt(ByteBuffer buffer) {
        return buffer.getInt() & 0xFFFFFFFFL;
    }

    public static int readUnsignedByte(ByteBuffer buffer) {
        return buffer.get() & 0xFF;
    }
}
