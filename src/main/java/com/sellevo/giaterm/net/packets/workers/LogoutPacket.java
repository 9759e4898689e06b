/*
 * Builds an outgoing logout request that carries only the login name. write() starts the buffer
 * through Packet.write(), appends the name as a UTF-8 string, then calls writeDone() and returns
 * the buffer.
 */
package com.sellevo.giaterm.net.packets.workers;

import com.sellevo.giaterm.net.packets.Opcodes;
import com.sellevo.giaterm.net.packets.Packet;
import com.sellevo.giaterm.utils.ByteBufferUtils;

import java.nio.ByteBuffer;

public class LogoutPacket extends Packet {
    public String LoginName;

    public LogoutPacket() {
        super(Opcodes.OPCODE_LOGOUT_REQUEST);
    }

    @Override
    public ByteBuffer write() {
        super.write();
        ByteBufferUtils.putUTF8String(this.buffer, this.LoginName);
        super.writeDone();
        return this.buffer;
    }
}
