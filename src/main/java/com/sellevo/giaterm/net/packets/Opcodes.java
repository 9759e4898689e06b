/*
 * Constants for the 16-bit opcode in each frame header; related messages sit in numeric blocks,
 * such as tasks at 512–528, vehicles at 768–800, messages at 816–832, workers at 1024–1056 and
 * auth and login at 8192–8209.
 */
package com.sellevo.giaterm.net.packets;

public class Opcodes
{
    /**
     * Negative, so it lies outside 0..MAX_OPCODE and matches none of the opcodes below.
     */
    public static final short NULL_OPCODE = -17699; //Invalid Opcode

    public static final short MAX_OPCODE = 16383;

    /**
     * Equals MAX_OPCODE + 1, the count of opcodes 0 through 16383.
     */
    public static final short NUM_OPCODE_HANDLERS = 16384;


    public static final short OPCODE_ALIVE =  16382;

    public static final short OPCODE_AUTH_REQUEST = 8192;
    public static final short OPCODE_AUTH_CHALLENGE = 8193;
    public static final short OPCODE_AUTH_RESULT = 8195;

    public static final short OPCODE_LOGIN_REQUEST = 8208;
    public static final short OPCODE_LOGOUT_REQUEST = 8209;

    public static final short OPCODE_VEHICLE_GPS = 768;
    public static final short OPCODE_VEHICLE_STATUS = 769;
    public static final short OPCODE_VEHICLE_DESCRP = 770;
    public static final short OPCODE_VEHICLE_REQUEST_LIST = 784;
    public static final short OPCODE_VEHICLE_CREATE = 800;

    public static final short OPCODE_TASK = 512;
    public static final short OPCODE_TASK_LIST_END = 513;
    /**
     * Shared by the outgoing status packets and UpdateServiceStatusPacket, each with its own
     * payload layout.
     */
    public static final short OPCODE_TASK_STATUS = 514;
    public static final short OPCODE_TASK_ASSIGN = 515;
    public static final short OPCODE_TASK_TERM = 517;
    public static final short OPCODE_TASK_REQUEST_LIST = 528;

    public static final short OPCODE_MESSAGE = 816;
    public static final short OPCODE_MESSAGE_LISTEND = 817;
    public static final short OPCODE_MESSAGE_REQUEST_LIST = 832;

    public static final short OPCODE_WORKER_DESCRP = 1024;
    public static final short OPCODE_WORKER_LOGDATA = 1025;
    public static final short OPCODE_WORKER_REQUEST_LIST = 1040;
    public static final short OPCODE_WORKER_CREATE = 1056;

}
