/*
 * Reads and writes strings in a ByteBuffer as an int byte count followed by that many UTF-8 bytes,
 * so each read consumes exactly what one write produced.
 */
package com.sellevo.giaterm.utils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

public class ByteBufferUtils {

    private static final Charset UTF8_CHARSET = Charset.forName("UTF-8");

	private static String decodeUTF8(byte[] bytes) {
		return new String(bytes, UTF8_CHARSET);
	}

	private static byte[] encodeUTF8(String string) {
		return string.getBytes(UTF8_CHARSET);
	}

	public static String getUTF8String(ByteBuffer byteBuffer) {
		// The int prefix is read in the buffer's own byte order, which must match the order the
		// string was written in.
		int length = byteBuffer.getInt();

        int pos = byteBuffer.position();
        int limit = pos + length;
        // Copies straight from the backing array starting at the current position, so the buffer
        // must be array-backed.
        byte[] buffer = byteBuffer.array();
        byte[] bytes = new byte[length];
        int j = 0;
		for(int i = pos; i < limit; i++, j++)
            bytes[j] = buffer[i];

		String s = decodeUTF8(bytes);
        ((Buffer) byteBuffer).position(limit);
        return s;
	}

	/**
	 * Writes an int prefix of the UTF-8 byte count, followed by the UTF-8 bytes. An empty string
	 * writes only the prefix.
	 */
	public static void putUTF8String(ByteBuffer byteBuffer, String s) {
        final byte[] bytes = encodeUTF8(s);
		byteBuffer.putInt(bytes.length);
        if(s.length() > 0) {
            byteBuffer.put(bytes);
        }
	}
}
