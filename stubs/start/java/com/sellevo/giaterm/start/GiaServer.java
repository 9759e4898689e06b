package com.sellevo.giaterm.start;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Stand-in for the dispatch server (not app code). It speaks NetSession's protocol over TCP: frames
 * of an int payload length, a short opcode and the payload, little-endian, strings as an int byte
 * count and UTF-8 bytes. It logs the terminal in with a challenge answered by md5(challenge +
 * password), sends its tasks, workers and messages, and prints every packet that the terminal
 * sends, decoded, with the bytes of a frame that its fields left unread.
 *
 * Run: java stubs/start/java/com/sellevo/giaterm/start/GiaServer.java PORT FILE
 *
 * FILE holds one entry a line ('#' starts a comment); lines typed on standard input take the same
 * form and are sent at once to every terminal logged in:
 *   password TEXT
 *   task ID|TYPE|STATUS|yyyy-MM-dd HH:mm|TYPE TEXT|ADDRESS|CITY|PROVINCE|ADDRESS DESCRIPTION|DESCRIPTION
 *   message ID|SUBJECT|BODY
 *   worker ID|NAME|LAST NAME|LOGIN yyyy-MM-dd HH:mm|LOGOUT yyyy-MM-dd HH:mm or empty
 *   status TASK ID|NEW STATUS
 *   assign TASK ID|VEHICLE ID
 */
public class GiaServer {
    /** Delay before each frame, as a mobile network's; it also keeps frames apart. */
    private final int latencyMillis;
    private String password = "";
    private final LinkedHashMap<String, String[]> tasks = new LinkedHashMap<>();
    private final LinkedHashMap<String, String[]> workers = new LinkedHashMap<>();
    private final List<String[]> messages = new ArrayList<>();
    private final List<Terminal> terminals = Collections.synchronizedList(new ArrayList<>());
    /** Every line printed, in order. */
    public final List<String> printed = Collections.synchronizedList(new ArrayList<>());
    private ServerSocket serverSocket;

    public static void main(String[] args) throws Exception {
        GiaServer server = new GiaServer(Files.readAllLines(Paths.get(args[1]), StandardCharsets.UTF_8), 400);
        server.start(Integer.parseInt(args[0]));
        BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = stdin.readLine()) != null; ) {
            server.command(line);
        }
        // Standard input closed: keeps serving.
        Thread.sleep(Long.MAX_VALUE);
    }

    public GiaServer(List<String> lines, int latencyMillis) {
        this.latencyMillis = latencyMillis;
        for (String line : lines) {
            apply(line);
        }
    }

    /** Listens on port (0 picks a free one) and returns the port. */
    public int start(int port) throws IOException {
        serverSocket = new ServerSocket(port);
        print("GiaServer listening on port " + serverSocket.getLocalPort());
        Thread acceptor = new Thread(() -> {
            try {
                while (true) {
                    new Terminal(serverSocket.accept()).start();
                }
            } catch (IOException e) {
                print("GiaServer stopped");
            }
        }, "GiaServer");
        acceptor.setDaemon(true);
        acceptor.start();
        return serverSocket.getLocalPort();
    }

    public void stop() throws IOException {
        serverSocket.close();
        synchronized (terminals) {
            for (Terminal terminal : terminals) {
                terminal.socket.close();
            }
        }
    }

    /** Applies one line as the file does, then sends what it changed to every terminal logged in. */
    public void command(String line) {
        String[] f = apply(line);
        if (f == null) {
            return;
        }
        synchronized (terminals) {
            for (Terminal terminal : terminals) {
                try {
                    switch (line.trim().split(" ", 2)[0]) {
                        case "task": terminal.sendTask(f); break;
                        case "message": terminal.sendMessage(f); terminal.send(817, new Frame()); break;
                        case "worker": terminal.sendWorker(f); break;
                        case "status": terminal.send(514, new Frame().str(f[0]).putShort(Short.parseShort(f[1]))); break;
                        case "assign": terminal.send(515, new Frame().str(f[0]).str(f[1])); break;
                    }
                } catch (IOException e) {
                    print("send failed: " + e.getMessage());
                }
            }
        }
    }

    private synchronized String[] apply(String line) {
        line = line.trim();
        if (line.isEmpty() || line.startsWith("#")) {
            return null;
        }
        String[] kv = line.split(" ", 2);
        String[] f = (kv.length > 1 ? kv[1] : "").split("\\|", -1);
        switch (kv[0]) {
            case "password": password = kv.length > 1 ? kv[1] : ""; return null;
            case "task": tasks.put(f[0], f); return f;
            case "message": messages.add(f); return f;
            case "worker": workers.put(f[0], f); return f;
            case "status":
                if (Short.parseShort(f[1]) >= 4) tasks.remove(f[0]);
                else if (tasks.containsKey(f[0])) tasks.get(f[0])[2] = f[1];
                return f;
            case "assign": tasks.remove(f[0]); return f;
            default: print("unknown line: " + line); return null;
        }
    }

    private void print(String text) {
        printed.add(text);
        System.out.println(text);
    }

    private static long time(String text) {
        try {
            return text.isEmpty() ? 0 : new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(text).getTime();
        } catch (ParseException e) {
            throw new IllegalArgumentException("bad date: " + text);
        }
    }

    static String md5(String s) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /** A frame's payload being written. */
    private static class Frame {
        final ByteBuffer buffer = ByteBuffer.allocate(4096).order(ByteOrder.LITTLE_ENDIAN);

        Frame str(String s) {
            byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
            buffer.putInt(bytes.length).put(bytes);
            return this;
        }

        Frame putShort(int value) {
            buffer.putShort((short) value);
            return this;
        }

        Frame putInt(int value) {
            buffer.putInt(value);
            return this;
        }

        Frame putLong(long value) {
            buffer.putLong(value);
            return this;
        }
    }

    /** One connected terminal. */
    private class Terminal extends Thread {
        final Socket socket;
        String vehicleId = "", challenge;

        Terminal(Socket socket) {
            super("GiaServer terminal");
            setDaemon(true);
            this.socket = socket;
        }

        @Override
        public void run() {
            print("terminal connected from " + socket.getRemoteSocketAddress());
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                while (true) {
                    byte[] header = new byte[6];
                    in.readFully(header);
                    ByteBuffer h = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
                    int length = h.getInt();
                    short opcode = h.getShort();
                    byte[] payload = new byte[length];
                    in.readFully(payload);
                    ByteBuffer b = ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN);
                    receive(opcode, b);
                    if (b.hasRemaining()) {
                        print("packet " + opcode + " from " + vehicleId + ": " + b.remaining() + " bytes not read");
                    }
                }
            } catch (Exception e) {
                print("terminal " + vehicleId + " disconnected");
            } finally {
                terminals.remove(this);
            }
        }

        private String str(ByteBuffer b) {
            byte[] bytes = new byte[b.getInt()];
            b.get(bytes);
            return new String(bytes, StandardCharsets.UTF_8);
        }

        private void receive(short opcode, ByteBuffer b) throws Exception {
            switch (opcode) {
                case 8192:
                    vehicleId = str(b);
                    print("auth request: vehicle " + vehicleId + ", database " + str(b));
                    challenge = Long.toHexString(new SecureRandom().nextLong());
                    send(8193, new Frame().str(challenge));
                    break;
                case 8193: {
                    boolean ok = str(b).equals(md5(challenge + password));
                    print("challenge answer from " + vehicleId + ": " + (ok ? "login ok" : "login refused"));
                    send(8195, new Frame().putShort(ok ? 0 : 1));
                    if (ok) {
                        terminals.add(this);
                        synchronized (GiaServer.this) {
                            for (String[] m : messages) sendMessage(m);
                        }
                        send(817, new Frame());
                    }
                    break;
                }
                case 528:
                    print("task list request from " + vehicleId);
                    synchronized (GiaServer.this) {
                        for (String[] t : tasks.values()) sendTask(t);
                    }
                    send(513, new Frame());
                    break;
                case 1040:
                    print("worker list request from " + vehicleId + " since " + b.getLong());
                    synchronized (GiaServer.this) {
                        for (String[] w : workers.values()) sendWorker(w);
                    }
                    break;
                case 768:
                    print(String.format("gps: id '%s' lat %.6f lon %.6f alt %.1f speed %.1f km/h dir %.1f time %d",
                            str(b), b.getFloat(), b.getFloat(), b.getFloat(), b.getFloat(), b.getFloat(), b.getLong()));
                    break;
                case 514:
                    print(String.format("task status: task %s status %d time %d lat %.6f lon %.6f vehicle %s",
                            str(b), b.getShort(), b.getLong(), b.getFloat(), b.getFloat(), str(b)));
                    break;
                case 816:
                    print(String.format("message: id %d type %d time %d from '%s' to '%s' subject '%s' body '%s'",
                            b.getInt(), b.getShort(), b.getLong(), str(b), str(b), str(b), str(b)));
                    break;
                default:
                    print("packet " + opcode + " of " + b.limit() + " bytes from " + vehicleId);
                    b.position(b.limit());
            }
        }

        void sendTask(String[] t) throws IOException {
            send(517, new Frame().str(t[0]).putShort(Short.parseShort(t[1])).putShort(Short.parseShort(t[2]))
                    .putLong(time(t[3])).str(vehicleId).str("").str("").putShort(0).str(t[4]).putInt(0).putShort(0)
                    .str(t[9]).str(t[5]).str(t[6]).str(t[7]).str(t[8]));
        }

        void sendMessage(String[] m) throws IOException {
            send(816, new Frame().putInt(Integer.parseInt(m[0])).putShort(0).putLong(System.currentTimeMillis())
                    .str("").str(vehicleId).str(m[1]).str(m[2]));
        }

        void sendWorker(String[] w) throws IOException {
            send(1024, new Frame().str(w[0]).str(w[1]).str(w[2]).str("").str(""));
            send(1025, new Frame().str(w[0]).putLong(time(w[3]) / 1000).putLong(w.length > 4 ? time(w[4]) / 1000 : 0)
                    .str(vehicleId));
        }

        /** Sends one frame in one write, after the network's latency. */
        synchronized void send(int opcode, Frame payload) throws IOException {
            try {
                Thread.sleep(latencyMillis);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            ByteBuffer p = payload.buffer;
            p.flip();
            ByteBuffer frame = ByteBuffer.allocate(6 + p.remaining()).order(ByteOrder.LITTLE_ENDIAN);
            frame.putInt(p.remaining()).putShort((short) opcode).put(p);
            OutputStream out = socket.getOutputStream();
            out.write(frame.array());
            out.flush();
        }
    }
}
