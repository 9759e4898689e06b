/*
 * Header-only packet for any opcode; the constructors are protected, so a subclass picks the
 * opcode, and write emits just the six-byte header with length 0.
 */
package com.sellevo.giaterm.net.packets;

import java.nio.ByteBuffer;

public class OpcodePacket extends Packet
{
    protected OpcodePacket(short opcode)
    {
        super(opcode);
    }

    protected OpcodePacket(short opcode, byte[] buffer, int length)
    {
        super(opcode, buffer, length);
    }

    public ByteBuffer write()
    {
        super.write();
        writeDone();
        return buffer;
    }
}
