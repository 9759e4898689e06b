/*
 * Outgoing auth request carrying two strings under OPCODE_AUTH_REQUEST; write frames the header,
 * appends them and lets writeDone set the payload length.
 */
package com.sellevo.giaterm.net.packets.auth;

import com.sellevo.giaterm.net.packets.Opcodes;
import com.sellevo.giaterm.net.packets.Packet;
import com.sellevo.giaterm.utils.ByteBufferUtils;

import java.nio.ByteBuffer;

public class AuthRequestPacket extends Packet
{
    public String Identifier;
    public String DataBase;

    public AuthRequestPacket(String database, String identifier)
    {
        super(Opcodes.OPCODE_AUTH_REQUEST);

        Identifier = identifier;
        DataBase = database;
    }

    public ByteBuffer write()
    {
        super.write();

        // Identifier precedes DataBase on the wire, the reverse of the constructor's argument
        // order.
        ByteBufferUtils.putUTF8String(buffer, Identifier);
        ByteBufferUtils.putUTF8String(buffer, DataBase);

        super.writeDone();
        return buffer;
    }
}
