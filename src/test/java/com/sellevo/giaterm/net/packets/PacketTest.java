/*
 * Checks the wire form of packets: a little-endian int payload length, a short opcode, then the
 * payload, with strings as an int byte count followed by UTF-8 bytes; packets read back what they
 * wrote and refuse a frame of another opcode.
 */
package com.sellevo.giaterm.net.packets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.sellevo.giaterm.net.packets.messages.MessagePacket;
import com.sellevo.giaterm.net.packets.tasks.TaskAsignPacket;
import com.sellevo.giaterm.net.packets.tasks.TaskPacket;

import org.junit.Test;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

public class PacketTest {
    private static byte[] bytes(Packet packet) {
        packet.write();
        byte[] bytes = new byte[packet.size()];
        packet.get(bytes, 0);
        return bytes;
    }

    @Test
    public void aFrameCarriesItsPayloadLengthOpcodeAndStringsByUtf8ByteCount() {
        MessagePacket sent = new MessagePacket();
        sent.Id = 12;
        sent.Tipo = 1;
        sent.Time = 1797500000000L;
        sent.From = "Información";
        sent.To = "Sí";
        sent.Subject = "Año";
        sent.Body = "";
        byte[] frame = bytes(sent);
        ByteBuffer b = ByteBuffer.wrap(frame).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(frame.length - 6, b.getInt());
        assertEquals(816, b.getShort());
        // Skips the 6-byte header and the message's int id, short type and long time (4 + 2 + 8 =
        // 14) to reach the sender string's length.
        b.position(6 + 14);
        // The sender has 11 characters but 12 UTF-8 bytes, because the accented letter takes two
        // bytes; the count is of bytes.
        assertEquals("Información".getBytes(StandardCharsets.UTF_8).length, b.getInt());

        MessagePacket received = new MessagePacket(frame, frame.length);
        received.read();
        assertEquals(12, received.Id);
        assertEquals(1797500000000L, received.Time);
        assertEquals("Información", received.From);
        assertEquals("Sí", received.To);
        assertEquals("Año", received.Subject);
        assertEquals("", received.Body);

        GpsPacket gps = new GpsPacket();
        gps.Id = "AMB-0042";
        // 6 header bytes, a 4-byte count plus the 8 ASCII bytes of the id, five 4-byte floats and
        // an 8-byte long: 46 bytes.
        assertEquals(6 + 4 + 8 + 5 * 4 + 8, bytes(gps).length);

        byte[] alive = bytes(new AlivePacket());
        assertEquals("[0, 0, 0, 0, -2, 63]", java.util.Arrays.toString(alive));
    }

    @Test
    public void aPacketRefusesAFrameOfAnotherOpcode() {
        try {
            new TaskPacket(bytes(new MessagePacket() {{ From = To = Subject = Body = ""; }}), 26);
            fail();
        } catch (AssertionError expected) {
        }
        // The payload is 10 bytes: the task id as a count of 1 plus '9', then the vehicle as a
        // count of 1 plus 'B'. With the 6-byte header, that makes 16.
        byte[] assign = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN)
                .putInt(10).putShort(Opcodes.OPCODE_TASK_ASSIGN).putInt(1).put((byte) '9').putInt(1).put((byte) 'B').array();
        TaskAsignPacket packet = new TaskAsignPacket(assign, assign.length);
        packet.read();
        assertEquals("9", packet.taskId);
        assertEquals("B", packet.newVehicle);
    }
}
