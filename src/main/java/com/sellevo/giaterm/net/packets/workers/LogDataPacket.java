/*
 * Decodes a received worker log-data message. The constructor tags the raw bytes and their length
 * with the worker log-data opcode. After Packet.read(), read() takes the fields in wire order:
 * worker id string, login and logout as 8-byte longs, then vehicle id string.
 */
package com.sellevo.giaterm.net.packets.workers;

import com.sellevo.giaterm.net.packets.Opcodes;
import com.sellevo.giaterm.net.packets.Packet;
import com.sellevo.giaterm.utils.ByteBufferUtils;

public class LogDataPacket extends Packet {
    public String WorkerId;
    public long Login;
    public long Logout;
    public String VehicleId;

    public LogDataPacket(byte[] data, int data_length) {
        super(Opcodes.OPCODE_WORKER_LOGDATA, data, data_length);
    }

    @Override
    public void read() {
        super.read();
        this.WorkerId = ByteBufferUtils.getUTF8String(this.buffer);
        this.Login = this.buffer.getLong();
        this.Logout = this.buffer.getLong();
        this.VehicleId = ByteBufferUtils.getUTF8String(this.buffer);
    }
}
