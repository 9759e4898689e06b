/*
 * Outgoing status change under OPCODE_TASK_STATUS: the payload is an int TaskId then a short
 * Status, six bytes, giving a twelve-byte frame, while UpdateServiceStatusPacket reads TaskId as a
 * string.
 */
package com.sellevo.giaterm.net.packets.tasks;

import com.sellevo.giaterm.net.packets.Opcodes;
import com.sellevo.giaterm.net.packets.Packet;

import java.nio.ByteBuffer;

public class RequestUpdateServiceStatusPacket extends Packet
{
    public int TaskId;
    public short Status;

    public RequestUpdateServiceStatusPacket()
    {
        super(Opcodes.OPCODE_TASK_STATUS);
    }

    @Override
    public ByteBuffer write()
    {
        super.write();

        buffer.putInt(TaskId);
        buffer.putShort(Status);

        super.writeDone();
        return buffer;
    }
}
