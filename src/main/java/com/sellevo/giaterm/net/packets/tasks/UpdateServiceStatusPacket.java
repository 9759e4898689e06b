/*
 * Incoming counterpart for OPCODE_TASK_STATUS: read decodes TaskId as a string followed by a
 * two-byte NewStatus. The no-argument constructor only sets the opcode, and the class adds no
 * write of its own.
 */
package com.sellevo.giaterm.net.packets.tasks;

import com.sellevo.giaterm.net.packets.Opcodes;
import com.sellevo.giaterm.net.packets.Packet;
import com.sellevo.giaterm.utils.ByteBufferUtils;

public class UpdateServiceStatusPacket extends Packet
{
    public String TaskId;
    public short NewStatus;

    public UpdateServiceStatusPacket(byte[] message, int len)
    {
        super(Opcodes.OPCODE_TASK_STATUS, message, len);
    }

    public UpdateServiceStatusPacket()
    {
        super(Opcodes.OPCODE_TASK_STATUS);
    }

    @Override
    public void read()
    {
        super.read();

        TaskId = ByteBufferUtils.getUTF8String(buffer);
        NewStatus = buffer.getShort();
    }



}
