/*
 * Base for every framed message: a little-endian buffer holding a 4-byte payload length, a 2-byte
 * opcode, then the payload. Senders call write, append fields and call writeDone; receivers are
 * built from raw bytes, then read skips the header.
 */
package com.sellevo.giaterm.net.packets;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public abstract class Packet
{

    public static final int opcodeSize = 2;
    public static final int lengthSize = 4;
    static final int short_size = 2;
    static final int int_size = 4;
    static final int long_size = 8;
    static final int float_size = 4;

    private static int DEFAULT_SIZE = 4 * 1024; //Tamaño por defecto para el buffer

    protected ByteBuffer buffer;
    short opcode;


    protected Packet(short opcode)
    {
        this(opcode, DEFAULT_SIZE);
    }

    /**
     * Adds the 6 header bytes: 0 gives a 6-byte buffer, 4096 gives 4102.
     */
    protected Packet(short opcode, int payload_max_length)
    {
        payload_max_length += opcodeSize + lengthSize;//opcode size + length size

        this.opcode = opcode;

        buffer = ByteBuffer.allocate(payload_max_length).order(ByteOrder.LITTLE_ENDIAN);
    }

    /**
     * Reads the header to learn the opcode, then rewinds to 0 so read and get start at the frame's
     * beginning.
     */
    private Packet(byte[] message, int length)
    {
        buffer = ByteBuffer.allocate(length).order(ByteOrder.LITTLE_ENDIAN);
        buffer.put(message, 0, length);
        ((Buffer) buffer).flip();

        buffer.getInt(); //messageLength for counting purposes
        opcode = buffer.getShort();
        ((Buffer) buffer).rewind(); //Importante resetearlo

    }

    protected Packet(short opcode, byte[] message, int length)
    {
        this(message, length);

        if (this.opcode != opcode)
            throw new AssertionError();
    }

    public short getOpcode()
    {
        return opcode;
    }

    public int size()
    {
        return buffer.limit();
    }

    public void get(byte[] message, int offset)
    {
        // Copies size() bytes from the current position, which is the whole frame right after
        // writeDone.
        buffer.get(message, offset, size()); //get(byte[] dst, int offset, int length)
    }

    public ByteBuffer write()
    {
        ((Buffer) buffer).clear(); //clear saves us from resetting the whole byteBuffer
        buffer.putInt(0); //Save space for length, it is written later...
        buffer.putShort(opcode);

        return buffer;
    }

    protected void writeDone()
    {
        ((Buffer) buffer).flip();
        // After flip the limit marks the end of the data; for example 10 bytes written gives 4,
        // stored over the placeholder at offset 0.
        buffer.putInt(size() - lengthSize - opcodeSize);
        ((Buffer) buffer).rewind();
    }

    public void read()
    {
        ((Buffer) buffer).position(opcodeSize + lengthSize);
    }
}
