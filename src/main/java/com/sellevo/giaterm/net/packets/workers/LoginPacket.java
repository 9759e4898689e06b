/*
 * Builds an outgoing login request. write() lets Packet.write() start the buffer, appends the
 * login name and then the password as UTF-8 strings, calls writeDone() and returns that same
 * buffer.
 */
package com.sellevo.giaterm.net.packets.workers;

import com.sellevo.giaterm.net.packets.Opcodes;
import com.sellevo.giaterm.net.packets.Packet;
import com.sellevo.giaterm.utils.ByteBufferUtils;

import java.nio.ByteBuffer;

public class LoginPacket extends Packet {
    public String LoginName;
    public String LoginPassword;

    public LoginPacket() {
        super(Opcodes.OPCODE_LOGIN_REQUEST);
    }

    @Override
    public ByteBuffer write() {
        super.write();
        ByteBufferUtils.putUTF8String(this.buffer, this.LoginName);
        ByteBufferUtils.putUTF8String(this.buffer, this.LoginPassword);
        super.writeDone();
        return this.buffer;
    }
}
