/*
 * Writes primitives and strings to a byte sink that subclasses provide through write(byte[], int,
 * int). Numbers are turned into bytes little-endian via ByteUtils in a reused scratch buffer, the
 * same layout DataReader decodes. Strings are written as raw bytes with no length prefix.
 */
package com.sellevo.giaterm.utils;

import java.io.IOException;

import static com.sellevo.giaterm.utils.ByteUtils.*;

///////////////////////////////////////////////////////////////////////////////////////////////////

public abstract class DataWriter
{
    /**
     * Holds the encoded bytes of one value until the write call copies them out.
     */
    private final byte[] bs = new byte[MAX_TYPE_SIZE];

    /**
     * Taken from the system property, so lines end the way the running platform expects, e.g.
     * "\n".
     */
    public static final String lineSeparator = System.getProperty("line.separator");

    ///////////////////////////////////////////////////////////////////////////////////////////////

    public void write(boolean value) throws IOException
    {
        bs[0] = value ? (byte)1 : (byte)0;
        write(bs, 0, 1);
    }
    public void write(byte value) throws IOException
    {
        bs[0] = value;
        write(bs, 0, 1);
    }
    public void write(char value) throws IOException
    {
        charToByteArray(value, bs, 0);
        // A char is written as its two UTF-16 code unit bytes, low byte first.
        write(bs, 0, CHAR_SIZE);
    }
    public void write(int value) throws IOException
    {
        intToByteArray(value, bs, 0);
        write(bs, 0, INT_SIZE);
    }
    public void write(short value) throws IOException
    {
        shortToByteArray(value, bs, 0);
        write(bs, 0, SHORT_SIZE);
    }
    public void write(long value) throws IOException
    {
        longToByteArray(value, bs, 0);
        // The scratch buffer is exactly LONG_SIZE (8) bytes long, so all of it is written.
        write(bs, 0, bs.length);
    }
    public void write(float value) throws IOException
    {
        floatToByteArray(value, bs, 0);
        write(bs, 0, FLOAT_SIZE);
    }
    public void write(double value) throws IOException
    {
        doubleToByteArray(value, bs, 0);
        write(bs, 0, DOUBLE_SIZE);
    }
    public void write(String value) throws IOException
    {
        // Encodes in the platform default charset, so multi-byte characters give more bytes than
        // chars.
        byte[] b = value.getBytes();
        write(b, 0, b.length);
    }
    public void writeLine(String line) throws IOException
    {
        write(line);
        // The separator goes out through the same string path, so it is encoded like the line.
        write(lineSeparator);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////

    public abstract void close() throws IOException;


    protected abstract int  write(byte[] bytes, int offset, int count) throws IOException;
}
