package com.sellevo.giaterm.net.packets.tasks;

import com.sellevo.giaterm.G;
import com.sellevo.giaterm.net.packets.Opcodes;
import com.sellevo.giaterm.net.packets.Packet;
import com.sellevo.giaterm.utils.ByteBufferUtils;

import java.nio.ByteBuffer;

/*

  Envia al server la ubicacion actual del vehiculo sumado a la informacion sobre el estado de la tarea de interes

 */
public class TaskStatusPacket extends Packet
{
    public String TaskId; // El id de la tarea
    public long Time;

    public float Latitude;
    public float Longitude;
    public short Status;

    public TaskStatusPacket()
    {
        super(Opcodes.OPCODE_TASK_STATUS);
    }

    @Override
    public ByteBuffer write()
    {
        // The wire order is TaskId, Status, Time, Latitude, Longitude; Time goes after Status even
        // though it is declared first.
        super.write();

        ByteBufferUtils.putUTF8String(buffer, TaskId);
        buffer.putShort(Status);
        buffer.putLong(Time);

        buffer.putFloat(Latitude);
        buffer.putFloat(Longitude);

        // The vehicle id is fetched at write time rather than stored in the packet.
        ByteBufferUtils.putUTF8String(buffer, G.terminalSetup.getVehicleId());
        super.writeDone();
        return buffer;
    }
}
