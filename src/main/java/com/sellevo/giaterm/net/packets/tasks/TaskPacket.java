/*
 * Decodes one task sent under OPCODE_TASK_TERM into the Task held in task, then its address
 * fields. read must follow the exact wire order, because strings and fixed-size values are
 * interleaved and one misplaced read shifts every later field.
 */
package com.sellevo.giaterm.net.packets.tasks;

import com.sellevo.giaterm.data.Task;
import com.sellevo.giaterm.net.packets.Opcodes;
import com.sellevo.giaterm.net.packets.Packet;
import com.sellevo.giaterm.utils.ByteBufferUtils;

public class TaskPacket extends Packet
{
    public Task task = new Task();

    public TaskPacket(byte[] message, int len)
    {
        super(Opcodes.OPCODE_TASK_TERM, message, len);
    }

    @Override
    public void read()
    {
        super.read();

        // Fixed values in this run are the Type, Status, Modifiers and AddressId shorts, the Time
        // long and the CustomerId int, 20 bytes besides the strings.
        task.Id = ByteBufferUtils.getUTF8String(buffer);
        task.Type = buffer.getShort();
        task.Status = buffer.getShort();
        task.Time = buffer.getLong();
        task.VehicleId = ByteBufferUtils.getUTF8String(buffer);
        task.Order = ByteBufferUtils.getUTF8String(buffer);
        task.Comments = ByteBufferUtils.getUTF8String(buffer);
        task.Modifiers = buffer.getShort();
        task.TypeString = ByteBufferUtils.getUTF8String(buffer);
        task.CustomerId = buffer.getInt();
        task.AddressId = buffer.getShort();

        task.Description = ByteBufferUtils.getUTF8String(buffer);
        task.Address.Address = ByteBufferUtils.getUTF8String(buffer);
        task.Address.City = ByteBufferUtils.getUTF8String(buffer);
        task.Address.Province = ByteBufferUtils.getUTF8String(buffer);
        task.Address.Description = ByteBufferUtils.getUTF8String(buffer);
    }
}
