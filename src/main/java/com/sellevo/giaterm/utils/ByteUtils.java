/*
 * Converts between primitive values and byte arrays in little-endian order, and turns bytes into
 * strings. Every primitive conversion goes through one small shared direct ByteBuffer: it sets the
 * limit to the type's size, rewinds, writes, then rewinds again to read back. Each of these steps
 * runs inside a lock on that buffer, so calls from several threads cannot overwrite each other's
 * bytes. The string helpers decode with a given charset, with US-ASCII, or with the platform
 * default, and a hex dump renders chars as hex and printable text.
 */
package com.sellevo.giaterm.utils;

import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;

public class ByteUtils
{
    /**
     * Sizes in bytes, from the bit sizes of the wrapper types, e.g. Integer.SIZE 32 / 8 = 4.
     */
    public static int CHAR_SIZE = Character.SIZE/8;
    public static int SHORT_SIZE = Short.SIZE/8;
    public static int FLOAT_SIZE = Float.SIZE/8;
    public static int INT_SIZE = Integer.SIZE/8;
    public static int DOUBLE_SIZE = Double.SIZE/8;
    public static int LONG_SIZE = Long.SIZE/8;
    public static int MAX_TYPE_SIZE = LONG_SIZE;
    /**
     * Sized for the largest type, 8 bytes, and shared by all conversions; little-endian, so
     * {1,0,0,0} reads as the int 1.
     */
    private static ByteBuffer buffer = ByteBuffer.allocateDirect(MAX_TYPE_SIZE).order(ByteOrder.LITTLE_ENDIAN);
    ///////////////////////////////////////////////////////////////////////////////////////////////////
    // byte[] conversion
    ///////////////////////////////////////////////////////////////////////////////////////////////////
    public static int unsignedByteToInt(byte b)
    {
        // Masking drops the sign extension: (byte)0xF0 is -16 as an int, and & 0xFF gives 240.
        return ((int) b) & 0xFF;
    }
    // Extracts 'count' bits of 'number' starting at the 1-based bit position 'pos'.
    public static int bitExtracted(int number, int pos, int count)
    {
        // Example: number 22 (10110), pos 2, count 3 gives 22 >> 1 = 11 (1011), then & 7 = 3
        // (011); Java masks shift distances to 5 bits, so count must stay below 32.
        return ((number >> (pos - 1)) & ((1 << count) - 1));
    }
    /**
     * Autoboxes each byte into a Byte of the same index.
     */
    public static Byte[] byteArrayToByteObjectArray(byte[] src)
    {
        int index = 0;
        Byte[] dst = new Byte[src.length];
        for(byte b : src)
            dst[index++] = b;
        return dst;
    }
    public static byte[] byteObjectArrayToByteArray(Byte[] src)
    {
        int index = 0;
        byte[] dst = new byte[src.length];
        // Unboxing each element throws NullPointerException if any entry is null.
        for(byte b : src)
            dst[index++] = b;
        return dst;
    }
    public static char byteArrayToChar(byte[] value)
    {
        // The lock keeps the limit, put, flip and get steps of one call from interleaving with
        // another thread's use of the shared buffer.
        synchronized(buffer)
        {
            ((Buffer) buffer).limit(CHAR_SIZE);
            ((Buffer) buffer).position(0);
            // Only the first CHAR_SIZE bytes of value are used; a shorter array makes put throw.
            buffer.put(value, 0, CHAR_SIZE);
            ((Buffer) buffer).flip();
            // Flip set the position back to 0 with the limit at 2, so getChar reads exactly the
            // two bytes just copied in.
            return buffer.getChar();
        }
    }
    public static short byteArrayToShort(byte[] value)
    {
        synchronized(buffer)
        {
            ((Buffer) buffer).limit(SHORT_SIZE);
            ((Buffer) buffer).position(0);
            buffer.put(value, 0, SHORT_SIZE);
            ((Buffer) buffer).flip();
            return buffer.getShort();
        }
    }
    public static int byteArrayToInt(byte[] value)
    {
        synchronized(buffer)
        {
            ((Buffer) buffer).limit(INT_SIZE);
            ((Buffer) buffer).position(0);
            buffer.put(value, 0, INT_SIZE);
            ((Buffer) buffer).flip();
            return buffer.getInt();
        }
    }
    public static long byteArrayToLong(byte[] value)
    {
        synchronized(buffer)
        {
            ((Buffer) buffer).limit(LONG_SIZE);
            ((Buffer) buffer).position(0);
            buffer.put(value, 0, LONG_SIZE);
            ((Buffer) buffer).flip();
            return buffer.getLong();
        }
    }
    public static float byteArrayToFloat(byte[] value)
    {
        synchronized(buffer)
        {
            ((Buffer) buffer).limit(FLOAT_SIZE);
            ((Buffer) buffer).position(0);
            buffer.put(value, 0, FLOAT_SIZE);
            ((Buffer) buffer).flip();
            return buffer.getFloat();
        }
    }
    public static double byteArrayToDouble(byte[] value)
    {
        synchronized(buffer)
        {
            ((Buffer) buffer).limit(DOUBLE_SIZE);
            ((Buffer) buffer).position(0);
            buffer.put(value, 0, DOUBLE_SIZE);
            ((Buffer) buffer).flip();
            return buffer.getDouble();
        }
    }
    public static String byteArrayToString(byte[] value)
    {
        try
        {
            // US-ASCII is a charset every Java platform must support, so the catch below is not
            // expected to run.
            return new String(value, "US-ASCII");
        }
        catch(UnsupportedEncodingException e)
        {
            return null;
        }
    }
    public static String byteArrayToString(byte[] value, Charset charset)
    {
        return new String(value, charset);
    }
    public static String byteArrayToString(byte[] value, int offset, int count)
    {
        // Decodes with the platform default charset, so results can differ between devices.
        return new String(value, offset, count);
    }
    public static String byteArrayToString(byte[] value, int offset, int count, Charset charset)
    {
        return new String(value, offset, count, charset);
    }
    public static void charToByteArray(char value, byte[] result, int offset)
    {
        synchronized(buffer)
        {
            ((Buffer) buffer).limit(CHAR_SIZE);
            ((Buffer) buffer).position(0);
            // Writes the value's bytes low byte first, which is the reverse of Java's default
            // big-endian buffer order.
            buffer.putChar(value);
            ((Buffer) buffer).flip();
            // Copies the two bytes into result at offset; result needs at least offset + 2 bytes.
            buffer.get(result, offset, CHAR_SIZE);
        }
    }
    public static void shortToByteArray(short value, byte[] result, int offset)
    {
        synchronized(buffer)
        {
            ((Buffer) buffer).limit(SHORT_SIZE);
            ((Buffer) buffer).position(0);
            buffer.putShort(value);
            ((Buffer) buffer).flip();
            buffer.get(result, offset, SHORT_SIZE);
        }
    }
    public static void intToByteArray(int value, byte[] result, int offset)
    {
        synchronized(buffer)
        {
            ((Buffer) buffer).limit(INT_SIZE);
            ((Buffer) buffer).position(0);
            buffer.putInt(value);
            ((Buffer) buffer).flip();
            buffer.get(result, offset, INT_SIZE);
        }
    }
    public static void longToByteArray(long value, byte[] result, int offset)
    {
        synchronized(buffer)
        {
            ((Buffer) buffer).limit(LONG_SIZE);
            ((Buffer) buffer).position(0);
            buffer.putLong(value);
            ((Buffer) buffer).position(0);
            buffer.get(result, offset, LONG_SIZE);
        }
    }
    public static void floatToByteArray(float value, byte[] result, int offset)
    {
        synchronized(buffer)
        {
            ((Buffer) buffer).limit(FLOAT_SIZE);
            ((Buffer) buffer).position(0);
            buffer.putFloat(value);
            ((Buffer) buffer).position(0);
            buffer.get(result, offset, FLOAT_SIZE);
        }
    }
    public static void doubleToByteArray(double value, byte[] result, int offset)
    {
        synchronized(buffer)
        {
            ((Buffer) buffer).limit(DOUBLE_SIZE);
            ((Buffer) buffer).position(0);
            buffer.putDouble(value);
            ((Buffer) buffer).position(0);
            buffer.get(result, offset, DOUBLE_SIZE);
        }
    }
    public static void stringToByteArray(String value, byte[] result, int offset)
    {
        // Uses the platform default charset and writes no terminator or length; result must have
        // room for every encoded byte from offset.
        byte[] b = value.getBytes();
        System.arraycopy(b, 0, result, offset, b.length);
    }

    /**
     * Builds two columns in one pass: each char as two hex digits, and the same char or '.' when
     * it is outside the printable range.
     */
    public static String hexDumpBuffer(char[] buffer)
    {
        // Locals, so calls from several threads do not mix their dumps.
        String hexFmt = "";
        String asciiFmt = "";

        for (int i = 0; i < buffer.length; i++)
        {
            // The byte cast keeps only the low 8 bits of each char, so 'A' prints as 41.
            hexFmt = hexFmt + String.format("%02X ", (byte) buffer[i]);
            // Chars below a space become '.' so control codes do not break the line of text.
            asciiFmt = asciiFmt + String.format("%1s", ((buffer[i] >= ' ') && (buffer[i] <= '\u007f')) ? buffer[i]: '.');
        }
        return hexFmt + " : " + asciiFmt;
    }

}
