/*
 * Carries a challenge string both ways: the String constructor sets Challenge for write, while the
 * byte constructor checks the opcode and leaves Challenge null until read decodes it.
 */
package com.sellevo.giaterm.net.packets.auth;

import com.sellevo.giaterm.net.packets.Opcodes;
import com.sellevo.giaterm.net.packets.Packet;
import com.sellevo.giaterm.utils.ByteBufferUtils;

import java.nio.ByteBuffer;

public class AuthChallengePacket extends Packet
{
    public String Challenge;

    public AuthChallengePacket(String ch)
    {
        super(Opcodes.OPCODE_AUTH_CHALLENGE);

        Challenge = ch;
    }

    public AuthChallengePacket(byte[] message, int length)
    {
        super(Opcodes.OPCODE_AUTH_CHALLENGE, message, length);
    }

    public ByteBuffer write()
    {
        super.write();

        ByteBufferUtils.putUTF8String(buffer, Challenge);

        super.writeDone();
        return buffer;
    }

    public void read()
    {
        super.read();
        // Decoded directly after the six header bytes, matching the single string write puts
        // there.
        Challenge = ByteBufferUtils.getUTF8String(buffer);
    }
}
