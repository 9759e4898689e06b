/*
 * Tests the network session against GiaServer and against a raw socket. It covers the login
 * handshake and list requests, retrying after a refused login or a lost connection, reading framed
 * packets however TCP splits them, and the MD5 hex used to answer the challenge.
 */
package com.sellevo.giaterm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sellevo.giaterm.net.NetSession;
import com.sellevo.giaterm.net.packets.messages.MessagePacket;
import com.sellevo.giaterm.start.GiaServer;
import com.sellevo.giaterm.start.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    @Test
    public void logsInWithTheChallengeAnswerAndAsksForTheLists() throws Exception {
        // The printed lines follow what the server saw: the auth request, the challenge answer,
        // then both list requests.
        Terminal t = new Terminal("password test").loggedIn();
        assertTrue(t.serverPrinted("auth request: vehicle test"));
        assertTrue(t.serverPrinted("challenge answer from test: login ok"));
        assertTrue(t.serverPrinted("task list request from test"));
        assertTrue(t.serverPrinted("worker list request from test"));
        t.close();
    }

    @Test
    public void aRefusedLoginShowsTryingAndRetries() throws Exception {
        // A different password makes the server refuse the challenge answer.
        Terminal t = new Terminal("password other");
        assertTrue(t.serverPrinted("challenge answer from test: login refused"));
        // Within 6 s the terminal must try again, which gives a second auth request.
        assertTrue(t.host.runUntil(() -> t.server.printed.stream().filter(l -> l.startsWith("auth request")).count() == 2, 6000));
        assertEquals(R.drawable.icon_trying_connect, t.icon(R.id.connection_status_icon));
        t.close();
    }

    @Test
    public void aLostConnectionIsRetriedAndTheNewLoginClearsTheLists() throws Exception {
        Terminal t = new Terminal("password test").loggedIn();
        // One task arrives before the connection drops, so its clearing can be seen later.
        t.server.command("task 9|1|0|2026-12-18 09:30|Consulta|Calle Feria 12|Sevilla|Sevilla||");
        assertTrue(t.host.runUntil(() -> G.taskList.getNumServices() == 1, 5000));
        t.server.stop();
        assertTrue(t.host.runUntil(() -> t.icon(R.id.connection_status_icon) == R.drawable.icon_trying_connect, 5000));
        // A new server starts on the same port, and the terminal must reconnect on its own.
        GiaServer again = new GiaServer(Collections.singletonList("password test"), 20);
        again.start(t.port);
        t.loggedIn();
        // The fresh login clears the task list kept from the old session.
        assertTrue(t.host.runUntil(() -> G.taskList.getNumServices() == 0, 5000));
        t.host.close();
        again.stop();
    }

    @Test
    public void readsTwoFramesInOneReadAFrameSplitAcrossReadsAndOneLongerThanTheReadBuffer() throws Exception {
        ServerSocket raw = new ServerSocket(0);
        // Activity.getPreferences uses the file named after the activity, so writing ServerAddress
        // here points the app at the raw socket.
        RuntimeEnvironment.getApplication().getSharedPreferences("MainActivity", Context.MODE_PRIVATE)
                .edit().putString("ServerAddress", "localhost:" + raw.getLocalPort()).commit();
        Host host = new Host();
        host.launch();
        Socket socket = raw.accept();
        OutputStream out = socket.getOutputStream();

        byte[] first = message(1, "Información"), second = message(2, "Información");
        // Two packets are joined in one write, so a single read holds more than one frame.
        byte[] both = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, both, first.length, second.length);
        out.write(both);
        assertTrue(host.runUntil(() -> G.messageList.getNumMessages() == 2, 5000));

        byte[] split = message(3, "Información");
        // All but the last 4 bytes go first, and the message may only count once those arrive.
        out.write(split, 0, split.length - 4);
        host.run(300);
        out.write(split, split.length - 4, 4);
        assertTrue(host.runUntil(() -> G.messageList.getNumMessages() == 3, 5000));
        assertTrue(G.messageList.toJSON().contains("\"Id\":3"));

        // 3000 characters, which the test name says is longer than the read buffer.
        String longBody = "Información ".repeat(250);
        out.write(message(4, longBody));
        assertTrue(host.runUntil(() -> G.messageList.getNumMessages() == 4, 5000));
        assertTrue(G.messageList.toJSON().contains("\"body\":\"" + longBody + "\""));
        host.close();
        raw.close();
    }

    @Test
    public void answersTheChallengeWithTheHexMd5() {
        // The hash comes back as 32 lowercase hex digits.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", NetSession.md5("abc"));
        assertEquals("0cc175b9c0f1b6a831c399e269772661", NetSession.md5("a"));
    }

    /**
     * Encodes a MessagePacket to wire bytes: write fills it, size gives the length and get copies
     * the bytes out.
     */
    private static byte[] message(int id, String body) {
        MessagePacket packet = new MessagePacket();
        packet.Id = id;
        packet.From = "";
        packet.To = "test";
        packet.Subject = "Aviso " + id;
        packet.Body = body;
        packet.write();
        byte[] bytes = new byte[packet.size()];
        packet.get(bytes, 0);
        return bytes;
    }
}
