/*
 * Incoming auth reply: the constructor validates the opcode, and Result stays 0 until read pulls
 * one little-endian short following the header.
 */
package com.sellevo.giaterm.net.packets.auth;

import com.sellevo.giaterm.net.packets.Opcodes;
import com.sellevo.giaterm.net.packets.Packet;

public class AuthResultPacket extends Packet
{
    public short Result;

    public AuthResultPacket(byte[] message, int length)
    {
        super(Opcodes.OPCODE_AUTH_RESULT, message, length);
    }

    public void read()
    {
        super.read();
        Result = buffer.getShort();
    }
}
