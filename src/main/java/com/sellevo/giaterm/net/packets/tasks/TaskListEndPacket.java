/*
 * Header-only marker for OPCODE_TASK_LIST_END; the constructor only checks the opcode and nothing
 * is decoded.
 */
package com.sellevo.giaterm.net.packets.tasks;

import com.sellevo.giaterm.net.packets.Opcodes;
import com.sellevo.giaterm.net.packets.Packet;

public class TaskListEndPacket extends Packet
{
    public TaskListEndPacket(byte[] message, int len)
    {
        super(Opcodes.OPCODE_TASK_LIST_END, message, len);
    }
}
