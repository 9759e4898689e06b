/*
 * Sends OPCODE_MESSAGE_REQUEST_LIST with only MinId as payload; the frame is the header plus 4
 * bytes, so its length field reads 4.
 */
package com.sellevo.giaterm.net.packets.messages;

import com.sellevo.giaterm.net.packets.Opcodes;
import com.sellevo.giaterm.net.packets.Packet;

import java.nio.ByteBuffer;

public class RequestMessagesPacket extends Packet
{
    public int MinId;

    public RequestMessagesPacket()
    {
        super(Opcodes.OPCODE_MESSAGE_REQUEST_LIST);
    }

    @Override
    public ByteBuffer write()
    {
        super.write();

        buffer.putInt(MinId);

        super.writeDone();

        return buffer;
    }
}
