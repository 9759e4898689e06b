/*
 * Reads primitive values, fixed-length strings and lines from a byte source that subclasses
 * provide through read and available. Each fixed-size read fills a scratch buffer and decodes it
 * little-endian with ByteUtils, so it must match data written by DataWriter.
 */
package com.sellevo.giaterm.utils;

import java.io.IOException;

import static com.sellevo.giaterm.utils.ByteUtils.*;

///////////////////////////////////////////////////////////////////////////////////////////////////

public abstract class DataReader
{
    /**
     * Scratch buffer sized for the largest primitive (8 bytes) and reused by every fixed-size
     * read.
     */
    private final byte[] bs = new byte[MAX_TYPE_SIZE];
    ///////////////////////////////////////////////////////////////////////////////////////////////
    public boolean readBoolean() throws IOException
    {
        read(bs, 0, 1);
        return (bs[0] != 0);
    }
    public byte readByte() throws IOException
    {
        read(bs, 0, 1);
        return bs[0];
    }
    public short readShort() throws IOException
    {
        // Only the first SHORT_SIZE bytes of bs are filled, and only those are decoded.
        read(bs, 0, SHORT_SIZE);
        return byteArrayToShort(bs);
    }
    public int readInt() throws IOException
    {
        read(bs, 0, INT_SIZE);
        return byteArrayToInt(bs);
    }
    public long readLong() throws IOException
    {
        read(bs, 0, LONG_SIZE);
        return byteArrayToLong(bs);
    }
    public float readFloat() throws IOException
    {
        read(bs, 0, FLOAT_SIZE);
        return byteArrayToFloat(bs);
    }
    public double readDouble() throws IOException
    {
        read(bs, 0, DOUBLE_SIZE);
        return byteArrayToDouble(bs);
    }
    public String readString(int length) throws IOException
    {
        final byte[] bytes = new byte[length];
        read(bytes, 0, length);
        // Decoded as US-ASCII, one char per byte read.
        return byteArrayToString(bytes);
    }
    public String readLine() throws IOException
    {
        StringBuilder sb = new StringBuilder();
        int count;
        // The loop stops at end of input (read returning anything but 1), at '\n' or at '\r'.
        while((count = read(bs, 0, 1)) == 1 && bs[0] != '\n' && bs[0] != '\r')
        {
            // Maps each signed byte to a char from 0 to 255, e.g. -23 becomes 233, so high bytes
            // are not sign-extended.
            sb.append((char)(bs[0] < 0 ? bs[0] + 0x100 : bs[0]));
        }
        // Skip the byte following a '\r', assuming a '\r\n' pair.
        if(bs[0] == '\r')
            read(bs, 0, 1);
        // Only the end of input with nothing read returns null; an empty line returns "".
        if(count != 1 && sb.length() == 0)
            return null;
        return(sb.toString());
    }
    ///////////////////////////////////////////////////////////////////////////////////////////////
    public abstract int  read(byte[] bytes, int offset, int count) throws IOException;
    public abstract int  available() throws IOException;
}
