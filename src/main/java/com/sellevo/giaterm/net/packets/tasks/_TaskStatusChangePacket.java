/*
 * Sends a task's new status with position under OPCODE_TASK_STATUS: Id string, NewStatus as a
 * 4-byte int, Time, Longitude before Latitide, then the vehicle id.
 */
package com.sellevo.giaterm.net.packets.tasks;

import com.sellevo.giaterm.G;
import com.sellevo.giaterm.net.packets.Opcodes;
import com.sellevo.giaterm.net.packets.Packet;
import com.sellevo.giaterm.utils.ByteBufferUtils;

import java.nio.ByteBuffer;

/*

  Envia al server el estado actual de la tarea

 */
public class _TaskStatusChangePacket extends Packet
{
    public String Id;
    public long Time;

    public float Longitude;
    public float Latitide;
    public String Sender;
    public int NewStatus;

    public _TaskStatusChangePacket()
    {
        super(Opcodes.OPCODE_TASK_STATUS);
    }

    public ByteBuffer write()
    {
        super.write();

        ByteBufferUtils.putUTF8String(buffer, Id);
        buffer.putInt(NewStatus);
        buffer.putLong(Time);

        buffer.putFloat(Longitude);
        buffer.putFloat(Latitide);

        // Read from G.terminalSetup at write time, so that field must be non-null before write is
        // called, or a NullPointerException is thrown.
        ByteBufferUtils.putUTF8String(buffer, G.terminalSetup.getVehicleId());

        super.writeDone();
        return buffer;
    }
}
