/*
 * Builds a request for worker lists. write() starts the buffer through Packet.write(), appends
 * FromLogin as one 8-byte long and finishes with writeDone().
 */
package com.sellevo.giaterm.net.packets.workers;

import com.sellevo.giaterm.net.packets.Opcodes;
import com.sellevo.giaterm.net.packets.Packet;

import java.nio.ByteBuffer;

public class RequestWorkerListsPacket extends Packet {
    /**
     * Package-private and set to 0 by the constructor, so only code in this package can send
     * another starting value.
     */
    long FromLogin;

    public RequestWorkerListsPacket() {
        super(Opcodes.OPCODE_WORKER_REQUEST_LIST);
        this.FromLogin = 0;
    }

    @Override
    public ByteBuffer write() {
        super.write();
        this.buffer.putLong(this.FromLogin);
        super.writeDone();
        return this.buffer;
    }
}
