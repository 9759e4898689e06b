/*
 * Carries a worker's description. The byte-array constructor wraps a received message for read(),
 * which runs after Packet.read() and takes five UTF-8 strings in fixed order: id, name, last name,
 * Dni and phone. The no-argument constructor only sets the opcode and leaves every field null.
 */
package com.sellevo.giaterm.net.packets.workers;

import com.sellevo.giaterm.net.packets.Opcodes;
import com.sellevo.giaterm.net.packets.Packet;
import com.sellevo.giaterm.utils.ByteBufferUtils;

public class WorkerDescriptionPacket extends Packet {
    public String Id;
    public String Name;
    public String LastName;
    public String Dni;
    public String Phone;

    public WorkerDescriptionPacket(byte[] data, int data_length) {
        super(Opcodes.OPCODE_WORKER_DESCRP, data, data_length);
    }

    public WorkerDescriptionPacket() {
        super(Opcodes.OPCODE_WORKER_DESCRP);
    }

    @Override
    public void read() {
        super.read();
        this.Id = ByteBufferUtils.getUTF8String(this.buffer);
        this.Name = ByteBufferUtils.getUTF8String(this.buffer);
        this.LastName = ByteBufferUtils.getUTF8String(this.buffer);
        this.Dni = ByteBufferUtils.getUTF8String(this.buffer);
        this.Phone = ByteBufferUtils.getUTF8String(this.buffer);
    }
}
