/*
 * Requests the task list with an empty payload; the buffer is sized for the six-byte header alone
 * and the length field is 0.
 */
package com.sellevo.giaterm.net.packets.tasks;

import com.sellevo.giaterm.net.packets.Opcodes;
import com.sellevo.giaterm.net.packets.Packet;

import java.nio.ByteBuffer;

public class RequestTasksPacket extends Packet
{
    public RequestTasksPacket()
    {
        super(Opcodes.OPCODE_TASK_REQUEST_LIST, 0);
    }

    @Override
    public ByteBuffer write()
    {
        super.write();

        super.writeDone();
        return buffer;
    }
}
