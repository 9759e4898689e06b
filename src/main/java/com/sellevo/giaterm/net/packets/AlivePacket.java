/*
 * Header-only keep-alive frame: with zero payload the buffer is six bytes and the length field
 * writes 0.
 */
package com.sellevo.giaterm.net.packets;

import java.nio.ByteBuffer;

public class AlivePacket extends Packet
{
    public AlivePacket()
    {
        super(Opcodes.OPCODE_ALIVE, 0);
    }

    public ByteBuffer write()
    {
        super.write();
        writeDone();
        return buffer;
    }
}
