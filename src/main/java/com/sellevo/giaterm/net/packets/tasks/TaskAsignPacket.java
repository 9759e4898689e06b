/*
 * Decodes a task reassignment: after the opcode check, read skips the header and pulls taskId then
 * newVehicle as consecutive strings.
 */
package com.sellevo.giaterm.net.packets.tasks;

import com.sellevo.giaterm.net.packets.Opcodes;
import com.sellevo.giaterm.net.packets.Packet;
import com.sellevo.giaterm.utils.ByteBufferUtils;

public class TaskAsignPacket extends Packet
{
    public String taskId;
    public String newVehicle;

    /**
     * Accepts only bytes whose header carries OPCODE_TASK_ASSIGN; any other opcode throws
     * AssertionError.
     */
    public TaskAsignPacket(byte[] message, int len)
    {
        super(Opcodes.OPCODE_TASK_ASSIGN, message, len);
    }

    /**
     * Only sets the opcode; the class has no write of its own, so serializing goes through
     * Packet.write, which emits the header alone.
     */
    public TaskAsignPacket()
    {
        super(Opcodes.OPCODE_TASK_ASSIGN);
    }

    @Override
    public void read()
    {
        super.read();

        taskId = ByteBufferUtils.getUTF8String(buffer);
        newVehicle = ByteBufferUtils.getUTF8String(buffer);
    }
}
