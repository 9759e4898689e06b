/*
 * One message in both directions: read and write share one field order, a 14-byte fixed block of
 * Id, Tipo and Time followed by From, To, Subject and Body as strings, so the two methods must
 * change together.
 */
package com.sellevo.giaterm.net.packets.messages;

import com.sellevo.giaterm.net.packets.Opcodes;
import com.sellevo.giaterm.net.packets.Packet;
import com.sellevo.giaterm.utils.ByteBufferUtils;

import java.nio.ByteBuffer;

public class MessagePacket extends Packet
{
    public int Id;
    public String From;
    public String To;
    public short Tipo;
    public long Time;
    public String Subject;
    public String Body;

    public MessagePacket(byte[] message, int len)
    {
        super(Opcodes.OPCODE_MESSAGE, message, len);
    }

    public MessagePacket()
    {
        // Payload capacity of 4096, so the four strings share the 4082 bytes left after the 14
        // fixed ones.
        super(Opcodes.OPCODE_MESSAGE, 4096);
    }

    public void read()
    {
        super.read();

        // Fixed-size fields come first, so their offsets are constant: Id at 6, Tipo at 10, Time
        // at 12.
        Id = buffer.getInt();
        Tipo = buffer.getShort();
        Time = buffer.getLong();

        From = ByteBufferUtils.getUTF8String(buffer);
        To = ByteBufferUtils.getUTF8String(buffer);
        Subject = ByteBufferUtils.getUTF8String(buffer);
        Body = ByteBufferUtils.getUTF8String(buffer);
    }

    @Override
    public ByteBuffer write()
    {
        super.write();

        buffer.putInt(Id);
        buffer.putShort(Tipo);
        buffer.putLong(Time);

        ByteBufferUtils.putUTF8String(buffer, From);
        ByteBufferUtils.putUTF8String(buffer, To);
        ByteBufferUtils.putUTF8String(buffer, Subject);
        ByteBufferUtils.putUTF8String(buffer, Body);

        super.writeDone();

        return buffer;
    }
}
