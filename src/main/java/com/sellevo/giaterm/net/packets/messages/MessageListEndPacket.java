/*
 * Marker frame under OPCODE_MESSAGE_LISTEND; nothing is decoded beyond the opcode check in the
 * constructor.
 */
package com.sellevo.giaterm.net.packets.messages;

import com.sellevo.giaterm.net.packets.Opcodes;
import com.sellevo.giaterm.net.packets.Packet;

public class MessageListEndPacket extends Packet
{
    public MessageListEndPacket(byte[] message, int len)
    {
        super(Opcodes.OPCODE_MESSAGE_LISTEND, message, len);
    }
}
