package com.sellevo.giaterm.start;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the ELM327 OBD-II adapter (not app code): it reads the commands written on the
 * RFCOMM socket and answers as the adapter does, each reply ending in the '>' prompt: its version to
 * ATZ, OK to the AT settings, speed (010D) and rpm (010C) from the values it is given, NO DATA to
 * other PIDs and to rpm while it is given as negative (a vehicle that does not answer that PID). Echo is on after a reset until ATE0. Every command received is kept in received.
 */
public class Elm327 extends Thread {
    public final List<String> received = Collections.synchronizedList(new ArrayList<>());
    private final InputStream commands;
    private final OutputStream replies;
    private volatile int speed, rpm;
    private boolean echo = true;

    public Elm327(InputStream commands, OutputStream replies, int speed, int rpm) {
        super("ELM327");
        setDaemon(true);
        this.commands = commands;
        this.replies = replies;
        this.speed = speed;
        this.rpm = rpm;
    }

    public void setSpeed(int kmh) {
        speed = kmh;
    }

    public void setRpm(int rpm) {
        this.rpm = rpm;
    }

    @Override
    public void run() {
        StringBuilder line = new StringBuilder();
        try {
            for (int c; (c = commands.read()) != -1; ) {
                if (c == '\r') {
                    answer(line.toString());
                    line.setLength(0);
                } else if (c != '\n') {
                    line.append((char) c);
                }
            }
        } catch (IOException e) {
            // The socket was closed, or the adapter switched off.
        }
    }

    private void answer(String command) throws IOException {
        received.add(command);
        String cmd = command.replace(" ", "").toUpperCase();
        String reply = echo ? command + "\r" : "";
        if (cmd.equals("ATZ")) {
            echo = true;
            reply += "\rELM327 v1.5";
        } else if (cmd.startsWith("ATE")) {
            echo = cmd.equals("ATE1");
            reply += "OK";
        } else if (cmd.startsWith("AT")) {
            reply += "OK";
        } else if (cmd.equals("010D")) {
            reply += String.format("41 0D %02X", speed);
        } else if (cmd.equals("010C") && rpm >= 0) {
            int value = rpm * 4;
            reply += String.format("41 0C %02X %02X", value >> 8, value & 0xFF);
        } else {
            reply += "NO DATA";
        }
        replies.write((reply + "\r\r>").getBytes(StandardCharsets.US_ASCII));
        replies.flush();
    }
}
