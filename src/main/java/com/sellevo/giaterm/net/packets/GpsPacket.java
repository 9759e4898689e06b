/*
 * Serializes one position report under OPCODE_VEHICLE_GPS: write frames the header, appends Id,
 * the five floats and Time, then writeDone fills in the payload length.
 */
package com.sellevo.giaterm.net.packets;

import com.sellevo.giaterm.utils.ByteBufferUtils;

import java.nio.ByteBuffer;

public class GpsPacket extends Packet
{
    public String Id = "";
    public float Latitude;
    public float Longitude;
    public float Altitude;
    public float Speed;
    public float Direction;
    public long Time;

    public GpsPacket()
    {
        // The fixed fields take 28 payload bytes; the default buffer leaves room for the encoded Id.
        super(Opcodes.OPCODE_VEHICLE_GPS);
    }

    public ByteBuffer write()
    {
        super.write();

        // Id is written first, so the offsets of every fixed field after it depend on the encoded
        // string's length.
        ByteBufferUtils.putUTF8String(buffer, Id);
        buffer.putFloat(Latitude);
        buffer.putFloat(Longitude);
        buffer.putFloat(Altitude);
        buffer.putFloat(Speed);
        buffer.putFloat(Direction);
        buffer.putLong(Time);

        writeDone();
        return buffer;
    }
}
