/*
 * Header-only marker under OPCODE_TASK_LIST_END, the same opcode TaskListEndPacket accepts, so
 * either class validates the same bytes.
 */
package com.sellevo.giaterm.net.packets.tasks;

import com.sellevo.giaterm.net.packets.Opcodes;
import com.sellevo.giaterm.net.packets.Packet;

public class ServiceListEndPacket extends Packet
{
    public ServiceListEndPacket(byte[] message, int len)
    {
        super(Opcodes.OPCODE_TASK_LIST_END, message, len);
    }
}
