/*
 * Keeps a TCP session with the terminal server: it connects with retries, authenticates, sends
 * queued packets and dispatches incoming frames by opcode. The thread's run loop calls connect(),
 * which waits until nextTryConnect, opens the socket and starts a SocketReader on it.
 * processQueue() then sends packets from outQueue until the state stops being connected, and the
 * loop reconnects. The reader parses length-prefixed little-endian frames and routes them to the
 * static serverPacketHandlers table or to the built-in alive and auth cases; on errors it moves
 * the state to DISCONNECTED with a 3000 ms retry delay. A second path, connect(InetSocketAddress),
 * uses ConnectThread and WorkerThread instead.
 */
package com.sellevo.giaterm.net;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.sellevo.giaterm.G;
import com.sellevo.giaterm.R;
import com.sellevo.giaterm.net.packets.AlivePacket;
import com.sellevo.giaterm.net.packets.Opcodes;
import com.sellevo.giaterm.net.packets.Packet;
import com.sellevo.giaterm.net.packets.auth.AuthChallengePacket;
import com.sellevo.giaterm.net.packets.auth.AuthRequestPacket;
import com.sellevo.giaterm.net.packets.auth.AuthResultPacket;
import com.sellevo.giaterm.net.packets.messages.MessageListEndPacket;
import com.sellevo.giaterm.net.packets.messages.MessagePacket;
import com.sellevo.giaterm.net.packets.tasks.RequestTasksPacket;
import com.sellevo.giaterm.net.packets.tasks.TaskAsignPacket;
import com.sellevo.giaterm.net.packets.tasks.TaskListEndPacket;
import com.sellevo.giaterm.net.packets.tasks.TaskPacket;
import com.sellevo.giaterm.net.packets.tasks.UpdateServiceStatusPacket;
import com.sellevo.giaterm.net.packets.workers.LogDataPacket;
import com.sellevo.giaterm.net.packets.workers.LoginPacket;
import com.sellevo.giaterm.net.packets.workers.LogoutPacket;
import com.sellevo.giaterm.net.packets.workers.RequestWorkerListsPacket;
import com.sellevo.giaterm.net.packets.workers.WorkerDescriptionPacket;
import com.sellevo.giaterm.utils.Array;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.Queue;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Runs as its own thread: start() enters the connect-and-send loop in run(), and shutdown() ends
 * it by setting bye through reset().
 */
public class NetSessionOLD extends Thread {

    final static Logger log = Logger.getLogger("NET_SESSION");

    /**
     * Indexed by the 16-bit opcode read from each frame header, and the reader skips opcodes
     * outside 0..16382. An opcode with no entry falls through to the alive, auth or unknown cases
     * in the reader. The array is raw because each slot holds a handler for a different packet
     * class.
     */
    private static PacketHandler[] serverPacketHandlers = new PacketHandler[16383];

    static {
        serverPacketHandlers[Opcodes.OPCODE_MESSAGE] = new PacketHandler<MessagePacket>() {
            public void handle(MessagePacket packet) {
                G.log("Body received: " + packet.Body);
            }
        };
        // Same slot as the handler above; this assignment replaces it, so incoming messages go to
        // G.messageList.
        serverPacketHandlers[Opcodes.OPCODE_MESSAGE] = new PacketHandler<MessagePacket>() {
            public void handle(MessagePacket packet) {
                G.messageList.newMessage(packet);
            }
        };
        // Arrives after a message list; the user is alerted by speech and by notification, then
        // the messages button is shown.
        serverPacketHandlers[Opcodes.OPCODE_MESSAGE_LISTEND] = new PacketHandler<MessageListEndPacket>() {
            public void handle(MessageListEndPacket packet) {
                G.talk("Tienes mensajes sin leer");
                G.notificationMgr.doMessageNotification("GiaTerm Mensaje", "Tienes nuevos mensajes en el terminal.");
                G.activity.runOnUiThread(()-> {
                    FloatingActionButton fab = G.activity.findViewById(R.id.fab_messages);
                    fab.show();
                    // Saved on the UI thread, after the messages posted there before it.
                    G.saveMessages();
                });
            }
        };
        serverPacketHandlers[Opcodes.OPCODE_TASK] = new PacketHandler<TaskPacket>() {
            public void handle(TaskPacket packet) {
                if (G.taskList.updateTask(packet))
                    G.talk("Se ha actualizado la lista de tareas");
            }
        };
        serverPacketHandlers[Opcodes.OPCODE_TASK_LIST_END] = new PacketHandler<TaskListEndPacket>() {
            public void handle(TaskListEndPacket packet) {
                /* NOTA: NO HACER NADA POR AHORA VA!! */
            }
        };
/// NOTA: SE PROCESA ACA MISMO LA ACTUALIZACION DEL ESTADO DEL SERVICIO
        serverPacketHandlers[Opcodes.OPCODE_TASK_STATUS] = new PacketHandler<UpdateServiceStatusPacket>() {
            public void handle(UpdateServiceStatusPacket packet) {
                // Statuses below G.MAX_STATUS update the task in place; G.MAX_STATUS or higher
                // removes the task from the list.
                if (packet.NewStatus < G.MAX_STATUS)
                    G.taskList.updateTaskStatus(packet.TaskId, packet.NewStatus);
                else
                    G.taskList.removeTask(packet.TaskId);
            }
        };
/// NOTA: SE PROCESA ACA MISMO LA ASIGNACION DEL SERVICIO
        serverPacketHandlers[Opcodes.OPCODE_TASK_ASSIGN] = new PacketHandler<TaskAsignPacket>() {
            @Override
            public void handle(TaskAsignPacket packet) {
                // Only a reassignment to another vehicle acts here: the task is removed from this
                // terminal's list. The spoken notice is given only when the list's hash no longer
                // matches G.servicesHash, which is then updated so the same list is not announced
                // twice.
                if (!packet.newVehicle.equals(G.terminalSetup.getVehicleId())) {
                    G.taskList.removeTask(packet.taskId);
                    if (G.servicesHash != G.taskList.hashCode()) {
                        G.talk("Se ha eliminado un servicio");
                        G.servicesHash = G.taskList.hashCode();
                    }
                }
            }
        };
        serverPacketHandlers[Opcodes.OPCODE_WORKER_DESCRP] = new PacketHandler<WorkerDescriptionPacket>() {
            public void handle(WorkerDescriptionPacket packet) {
            }
        };
        serverPacketHandlers[Opcodes.OPCODE_WORKER_LOGDATA] = new PacketHandler<LogDataPacket>() {
            public void handle(LogDataPacket packet) {

            }
        };
    }

    /**
     * Called from setState on whichever thread changes the state: the connect, reader or session
     * thread.
     */
    public interface OnConnectionStateChangedListener {
        void onConnectionStateChanged(ConnectionState state);
    }

    /**
     * Connects on a separate thread with a timeout, so the caller does not block. On success it
     * hands the socket to onConnected(Socket), which starts both the reader and the writer
     * threads.
     */
    private class ConnectThread extends Thread {
        private InetSocketAddress address;
        private Socket connectSocket;
        private int timeOut;

        ConnectThread(InetSocketAddress address, int timeout) {
            this.address = address;
            timeOut = timeout;
            connectSocket = new Socket();
        }

        @Override
        public void run() {

            setState(ConnectionState.CONNECTING);
            try {
                G.log("Intentando conectar al servidor...");
                connectSocket.connect(address, timeOut);
                if (connectSocket.isConnected())
                    onConnected(connectSocket); // Start Reader and Worker threads.
                else
                    onConnectionFailed();
            } catch (IOException ignored) {
                // Timeouts and refused connections land here too, so each failure schedules the
                // next retry through onConnectionFailed.
                onConnectionFailed();
            }
        }

        /**
         * Closing the socket makes a pending connect() in run() throw, which routes it to
         * onConnectionFailed.
         */
        private void cancel() {
            if (connectSocket != null) {
                try {
                    connectSocket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                connectSocket = null;
            }
        }
    }

    /**
     * Blocks on the socket input stream and splits it into frames. Each frame is a 6-byte header,
     * holding a 4-byte little-endian payload length and a 2-byte opcode, followed by the payload.
     */
    private class SocketReader extends Thread {
        /**
         * Value InputStream.read returns at end of stream, once the server has closed its side.
         */
        private static final int SERVER_DISCONNECT = -1;
        private Socket socket;
        /**
         * Receives raw reads and holds any leftover partial frame at its start; it is grown when a
         * frame is larger than it.
         */
        private byte[] buffer = new byte[1024];
        private ByteBuffer headerBuffer = ByteBuffer.allocate(SizeOfPacketHeader).order(ByteOrder.LITTLE_ENDIAN);
        /**
         * Holds one whole frame, header included, starting at index 0, so packet classes can be
         * built from its backing array and limit.
         */
        private ByteBuffer dataBuffer = ByteBuffer.allocate(4096).order(ByteOrder.LITTLE_ENDIAN);

        SocketReader(Socket socket) {
            this.socket = socket;
        }

        public void run() {
            int count = -1;
            G.log("SocketListener @" + Integer.toHexString(hashCode()) + " arrancado.");
            try {
                InputStream instream = socket.getInputStream();

                // Bytes of a frame not yet whole, kept at the start of the buffer; the next read goes
                // after them.
                int kept = 0;
                // Each read appends after the kept bytes. The loop ends on end of stream or when
                // bye is set, and bye is only seen after a read returns.
                for (; !bye && (count = instream.read(buffer, kept, buffer.length - kept)) != SERVER_DISCONNECT; ) {
                    int rpos = 0; // Posicion de lectura en buffer.
                    // Example: 4 kept bytes plus 20 newly read bytes gives 24 bytes to parse from
                    // rpos 0.
                    int remaining = kept + count;
                    for (; remaining > 0; ) {
                        // Fewer than 6 bytes cannot hold a header, so they are kept for the next
                        // read.
                        if (remaining < SizeOfPacketHeader) {
                            G.logString("Incomplete packet header: " + remaining + " bytes");
                            break;
                        }
                        // Prepare headerBuffer for reading the header of the packet.
                        headerBuffer.clear();
                        headerBuffer.put(buffer, rpos, SizeOfPacketHeader);
                        headerBuffer.flip(); //Prepara bb para extraccion de the datos.
                        // Extract the data.
                        int dataLen = headerBuffer.getInt() + SizeOfPacketHeader;
                        short opcode = headerBuffer.getShort();

                        // A negative length field, or one that overflows when 6 is added, lands
                        // here, and everything left in this read is discarded instead of parsed.
                        if (dataLen < SizeOfPacketHeader) {
                            G.logString("Invalid packet length: " + dataLen);
                            remaining = 0;
                            break;
                        }
                        // Example: with 10 bytes on hand for a 16-byte frame, the loop stops and
                        // those 10 bytes are moved to the buffer start below. A 3000-byte frame
                        // grows the 1024-byte buffer to 3000 and copies across what it already
                        // holds.
                        if (dataLen > remaining) {
                            // The rest comes in the next reads, into buffers that hold the whole frame.
                            if (dataLen > buffer.length)
                                buffer = Arrays.copyOf(buffer, dataLen);
                            if (dataLen > dataBuffer.capacity())
                                dataBuffer = ByteBuffer.allocate(dataLen).order(ByteOrder.LITTLE_ENDIAN);
                            break;
                        }

                        // Read the complete packet.
                        dataBuffer.clear();
                        // Copies the whole frame, header included, so packet parsers can use the
                        // backing array from index 0 up to the limit.
                        dataBuffer.put(buffer, rpos, dataLen);
                        dataBuffer.flip();

                        // Step past the frame; the next frame, if any, starts right after it in
                        // the same read.
                        rpos += dataLen;
                        remaining -= dataLen;

                        // The frame has already been consumed, so skipping an out-of-range opcode
                        // keeps the parser aligned with the next frame.
                        if (opcode < 0 || opcode >= 16383) {
                            continue;
                        }
                        PacketHandler ph = serverPacketHandlers[opcode];

                        // Table handlers take precedence; the alive and auth opcodes are handled
                        // inline only while their table slot is empty.
                        if (ph != null) {
                            ph.processRaw(dataBuffer);
                        } else if (opcode == Opcodes.OPCODE_ALIVE) {
                            G.log("Received alive packet.");
                        } else if (opcode == Opcodes.OPCODE_AUTH_CHALLENGE) {
                            AuthChallengePacket authChallengePacket = new AuthChallengePacket( dataBuffer.array(), dataBuffer.limit() );
                            authChallengePacket.read();
                            // Answers the challenge with the hex MD5 of the challenge text
                            // followed by the configured auth password, sent back as a new
                            // AuthChallengePacket.
                            AuthChallengePacket authChallengeRetPacket = new AuthChallengePacket(md5(authChallengePacket.Challenge + G.terminalSetup.getAuthPass()));
                            // Goes through the outer session's writePacket, so the reply is
                            // dropped unless the state is CONNECTED or AUTHENTICATED.
                            writePacket(authChallengeRetPacket);
                        } else if (opcode == Opcodes.OPCODE_AUTH_RESULT) {
                            AuthResultPacket authResultPacket = new AuthResultPacket( dataBuffer.array(), dataBuffer.limit() );
                            authResultPacket.read();
                            // A result of 0 means success; any other value closes the socket.
                            if (authResultPacket.Result != 0) {
                                G.toast("Authentication Error");
                                onAuthenticationFailed();
                            } else {
                                G.toast("Authentication Ok");
                                onAuthenticated();
                            }
                        }
                        else {
                            G.logString("Unknown packet: Opcode " + opcode);
                        }
                    }

                    // Moves the unparsed tail to the buffer start. Example: with rpos 16 and 8
                    // bytes remaining, bytes 16..23 become 0..7 and the next read writes from
                    // index 8.
                    System.arraycopy(buffer, rpos, buffer, 0, remaining);
                    kept = remaining;
                    for (int i = kept; i < count; i++) buffer[i] = 0;
                }
                // Only end of stream reaches this branch; leaving the loop because bye was set
                // skips the reconnect bookkeeping.
                if (count == SERVER_DISCONNECT) {
                    G.log("Conexión cerrada por host remoto.");
                    onConnectionLost();
                }
            } catch (SocketException se) {
                // Este es el caso de que ya fui desconectado por alguien mientras leía.
                G.log("Reader @" + Integer.toHexString(hashCode()) + " stopped by Socket exception: " + se.getMessage());
                onConnectionLost();
            } catch (SocketTimeoutException ste) {
                // Raised only if a read timeout is set on the socket. This catch must come before
                // the IOException one, since SocketTimeoutException is a subclass of IOException.
                G.log("Reader @" + Integer.toHexString(hashCode()) + " timed out");
                onConnectionFailed();
            } catch (IOException ioe) {
                G.log("Unknown IO Exception: " + ioe.getMessage());
                onConnectionLost();
            }
        }

        /**
         * Closing the socket unblocks a pending read, which then ends this thread through the
         * SocketException path.
         */
        public void cancel() {
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                socket = null;
            }
        }
    }

    /**
     * Sends packets from its own queue on a separate thread, one at a time in FIFO order; the
     * ConnectThread path uses it.
     */
    private class WorkerThread extends Thread {
        private final Queue<Packet> outQueue = new LinkedList<>();
        private Socket workingSocket;

        WorkerThread(Socket socket) {
            workingSocket = socket;
        }

        public void run() {
            byte[] idata;
            // The queue lock is held during the idle sleep, so writePacket callers can wait up to
            // 16 ms for it.
            while (!bye) {
                synchronized (outQueue) {
                    if (outQueue.size() > 0) {
                        // The packet is peeked rather than polled, so it leaves the queue only
                        // after its bytes are written. On an IO error it stays queued, and the
                        // thread stops after reporting the loss.
                        Packet packet = outQueue.peek();
                        try {
                            packet.write();
                            idata = new byte[packet.size()];
                            packet.get(idata, 0);
                            sendBytes(idata);
                            outQueue.remove();
                        } catch (IOException e) {
                            onConnectionLost();
                            break;
                        }
                    } else {
                        /* Aquí estoy sólo cuando no tengo mensajes que enviar. */
                        try {
                            Thread.sleep(16); // 60 FPS;
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        private void cancel() {
            if (workingSocket != null) {
                try {
                    workingSocket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                workingSocket = null;
            }
        }

        private void sendBytes(byte[] myByteArray) throws IOException {
            sendBytes(myByteArray, 0, myByteArray.length);
        }

        /**
         * An empty array fails the start check, since start 0 is not below length 0.
         */
        private void sendBytes(byte[] myByteArray, int start, int len) throws IOException {
            if (len < 0)
                throw new IllegalArgumentException(
                        "Negative length not allowed");
            if (start < 0 || start >= myByteArray.length)
                throw new IndexOutOfBoundsException("Out of bounds: " + start);
            if (len > 0) {
                OutputStream out = workingSocket.getOutputStream();
                out.write(myByteArray, start, len);
            }
        }

        /**
         * Only enqueues; run() on this thread does the writing.
         */
        public void writePacket(Packet packet) {
            synchronized (outQueue) {
                outQueue.add(packet);
            }
        }
    }

    /**
     * CONNECTED means the socket is open, and AUTHENTICATED means the server accepted the auth
     * exchange; both count as connected for sending.
     */
    public enum ConnectionState {
        CONNECTING, CONNECTED, AUTHENTICATED, DISCONNECTED;
        public boolean isConnected() {
            return (this == CONNECTED || this == AUTHENTICATED);
        }
    }

    /**
     * Tracks the worker login: tryLogin sends only from NotLogged, and onLogedIn and onLogout set
     * Logged and NotLogged.
     */
    public enum SessionState {
        NotLogged, Pending, Logged
    }

    /**
     * Socket used by the run-loop path. closeSocket() closes it and sets it to null, and other
     * threads may do that while it is in use.
     */
    private Socket socket;
    private SocketReader socketReader;   // Read in the input thread.
    private WorkerThread workerThread;  // Writes in its own thread.
    private ConnectThread connectThread;

    /**
     * 4-byte length plus 2-byte opcode.
     */
    private final int SizeOfPacketHeader = 6;
    private final int READ_TIMEOUT = 0; // Bloqueante.
    /**
     * Idle sleep in processQueue between checks of the queue.
     */
    private final int SLEEP_MILLIS = 100;
    private final int ALIVE_DELAY = 20000;
    /**
     * Wait before reconnecting, applied through nextTryConnect after a failure or a loss.
     */
    private final int RECONNECT_DELAY = 3000;
    private final int MAX_INACTIVE_SLEEPS = 200;

    private final AlivePacket aliveQuery = new AlivePacket();

    private OnConnectionStateChangedListener onConnectionStateChangedListener;
    /**
     * Set by reset() and read by the run, reader and worker loops on their own threads, hence
     * volatile.
     */
    private volatile boolean bye = false;

    /**
     * Earliest time of the next connect attempt; it starts at construction time, so the first
     * attempt does not wait.
     */
    private long nextTryConnect = System.currentTimeMillis();
    /**
     * Volatile because the reader thread changes it while the run thread polls it in processQueue.
     */
    private volatile ConnectionState state = ConnectionState.DISCONNECTED;
    private SessionState sessionState = SessionState.NotLogged;

    /**
     * Packets drained by processQueue on the run thread; access is guarded by the queue's own
     * monitor.
     */
    private final Queue<Packet> outQueue = new LinkedList<>();
    private final Array<Packet> retryQueue = new Array<>();
    private String sessionId;
    private String loggedName;

    public NetSessionOLD() {
    }

    public void setOnConnectionStateChangedListener(OnConnectionStateChangedListener listener) {
        this.onConnectionStateChangedListener = listener;
    }

    /**
     * Packets written while not connected are dropped, not buffered. Otherwise the packet goes to
     * the session queue and, when a WorkerThread exists, to that thread's queue as well.
     */
    public void writePacket(Packet packet) {
        if (!state.isConnected())
            return;
        synchronized (outQueue) {
            outQueue.add(packet);
        }
        if (workerThread != null) {
            workerThread.writePacket(packet);
        }
    }

    /**
     * The listener is called before the field changes, with the new state as its argument; setting
     * the current state again does nothing.
     */
    private synchronized void setState(ConnectionState newState) {
        if (newState != state) {
            log.log(Level.FINE, "setState() " + state + " -> " + newState);
            if (onConnectionStateChangedListener != null)
                onConnectionStateChangedListener.onConnectionStateChanged(newState);
            state = newState;
            G.log("Socket " + state.toString());
        }
    }

    private void closeSocket() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            socket = null;
        }
    }

    @Override
    public void run() {
        // Each pass connects if needed and then sends until the connection drops; processQueue
        // then returns, and the next pass reconnects.
        while (!bye) {
            if (!state.isConnected() || socket == null)
                connect();
            if (state.isConnected())
                processQueue();
        }
        closeSocket();
    }

    public synchronized void shutdown() {
        reset();
    }

    /**
     * Sets bye before closing the sockets, so loops that wake on the close see that they must
     * stop.
     */
    private void reset() {
        bye = true;
        if (connectThread != null) {
            connectThread.cancel();
            connectThread = null;
        }
        if (socketReader != null) {
            socketReader.cancel();
            socketReader = null;
        }
    }

    /**
     * Runs on the session thread and blocks, first until nextTryConnect and then for up to 5000 ms
     * while connecting. On any failure it sleeps 5000 ms more and returns with the state still
     * CONNECTING, so run() tries again. Example: a loss at time t sets nextTryConnect to t+3000,
     * so the next attempt waits about 3 s.
     */
    private void connect() {
        closeSocket();
        setState(ConnectionState.CONNECTING);
        try {
            G.log("Intentando conectar al servidor...");
            long wait = nextTryConnect - System.currentTimeMillis();
            if (wait > 0)
                Thread.sleep(wait);
            socket = new Socket();
            InetSocketAddress address = new InetSocketAddress(G.terminalSetup.getServerIp(), G.terminalSetup.getServerPort());
            // An unresolved address is only reported here. Socket.connect then throws
            // UnknownHostException, which leads to the 5000 ms sleep below.
            if (address.isUnresolved())
                G.toast("No se puede resolver la dirección del servidor.");
            else
                G.log("Server ip is: " + address.getAddress());
            socket.connect(address, 5000); /* Esta es otra forma de hacerlo. Con timeout. */
            if (socket.isConnected())
                onConnected();
        } catch (IOException | InterruptedException e) {
            try {
                Thread.sleep(5000);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Alternative start: reset() stops the current threads, then a ConnectThread connects to the
     * given address with a 5000 ms timeout.
     */
    private void connect(InetSocketAddress address) {
        reset();
        connectThread = new ConnectThread(address, 5000);
        connectThread.start();
    }

    /**
     * Sends queued packets until the state stops being connected, an IO error occurs, or bye is
     * set. A packet leaves the queue only after sendBytes returns, so on an error it stays queued
     * for the next connection.
     */
    private void processQueue() {
        int sleeps = 0;
        byte[] idata;
        while (!bye) {
            synchronized (outQueue) {
                if (outQueue.size() > 0) {
                    sleeps = 0;
                    Packet packet = outQueue.peek();
                    try {
                        packet.write();
                        idata = new byte[packet.size()];
                        packet.get(idata, 0);
                        sendBytes(idata);
                        outQueue.remove();
                    } catch (IOException e) {
                        onConnectionLost();
                        return;
                    }
                    continue; // Don't sleep, check next packet.
                }
            }
            if (state.isConnected()) {
        /* Aquí estoy sólo cuando no tengo mensajes que enviar. */
                try {
                    Thread.sleep(SLEEP_MILLIS);
                    // Counts idle sleeps; the count is reset whenever a packet is sent.
                    sleeps += 1;
                } catch (InterruptedException e) {
                    G.log("Session killed?");
                    break;
                }
            }
            // Socket might be closed by reader thread.
            if (!state.isConnected()) {
                G.log("Desconexión mientras dormía SessionThread.");
                break;
            }
        }
    }

    /**
     * Sent like any other packet, so it is dropped while not connected.
     */
    public void tryLogout(String login_name) {
        LogoutPacket pkt = new LogoutPacket();
        pkt.LoginName = login_name;
        writePacket(pkt);
    }

    public void tryLogin(String login_name, String password) {
        // A login is sent only from NotLogged, so repeated calls while Logged send nothing.
        if (sessionState == SessionState.NotLogged) {
            LoginPacket pkt = new LoginPacket();
            pkt.LoginName = login_name;
            pkt.LoginPassword = password;
            writePacket(pkt);
            ProgressBar progressBar = G.activity.findViewById(R.id.progressbar_session);
        }
    }

    /**
     * Clears the session fields, then hides the progress bar and the logged-in layout inside
     * runOnUiThread, because view changes must run on the UI thread.
     */
    private void onLogout() {
        sessionId = null;
        loggedName = null;
        sessionState = SessionState.NotLogged;
        ProgressBar progressBar = G.activity.findViewById(R.id.progressbar_session);
        LinearLayout loginLayout = G.activity.findViewById(R.id.layout_logedin);
        G.activity.runOnUiThread(new Runnable() {
            public void run() {
                progressBar.setVisibility(View.GONE);
                loginLayout.setVisibility(View.GONE);
            }
        });
    }

    private void onLogedIn(String session_id, String login_name) {
        loggedName = login_name;
        sessionId = session_id;
        sessionState = SessionState.Logged;
        ProgressBar progressBar = G.activity.findViewById(R.id.progressbar_session);
        LinearLayout loginLayout = G.activity.findViewById(R.id.layout_logedin);
        G.activity.runOnUiThread(new Runnable() {
            public void run() {
                progressBar.setVisibility(View.GONE);
                loginLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    private void sendBytes(byte[] myByteArray) throws IOException {
        sendBytes(myByteArray, 0, myByteArray.length);
    }

    private void sendBytes(byte[] myByteArray, int start, int len) throws IOException {
        if (len < 0)
            throw new IllegalArgumentException(
                    "Negative length not allowed");
        // An empty array is rejected here as well, since start 0 is not below length 0.
        if (start < 0 || start >= myByteArray.length)
            throw new IndexOutOfBoundsException("Out of bounds: " + start);

        // Read once, as the reader thread may null the field meanwhile.
        Socket current = socket;
        // With no open socket the bytes are skipped without error, and processQueue then removes
        // the packet as if it had been sent.
        if (current == null || current.isClosed()) {
            return;
        }

        OutputStream out = current.getOutputStream();
        DataOutputStream dos = new DataOutputStream(out);

        if (len > 0) {
            dos.write(myByteArray, start, len);
        }
    }

    /**
     * The state must be CONNECTED before the auth request, because writePacket drops packets while
     * not connected. The reader started here carries the rest of the auth exchange.
     */
    private void onConnected() {
        setState(NetSessionOLD.ConnectionState.CONNECTED);

        socketReader = new SocketReader(socket); // Start SocketReader thread.
        socketReader.start();
        AuthRequestPacket authRequestPacket = new AuthRequestPacket(G.terminalSetup.getDBUser(), G.terminalSetup.getVehicleId());
        writePacket(authRequestPacket);
    }

    /**
     * Same as onConnected(), but for the ConnectThread path: it also starts a WorkerThread on the
     * given socket.
     */
    private void onConnected(Socket s) {
        setState(NetSessionOLD.ConnectionState.CONNECTED);

        socketReader = new SocketReader(s); // Start SocketReader thread.
        socketReader.start();
        workerThread = new WorkerThread(s);
        workerThread.start();
        AuthRequestPacket authRequestPacket = new AuthRequestPacket(G.terminalSetup.getDBUser(), G.terminalSetup.getVehicleId());
        writePacket(authRequestPacket);
    }

    /**
     * Closing the socket ends the reader's blocking read, and the next connect() waits
     * RECONNECT_DELAY from now.
     */
    private void onConnectionFailed() {
        closeSocket();
        setState(ConnectionState.DISCONNECTED);
        nextTryConnect = System.currentTimeMillis() + RECONNECT_DELAY;
    }

    /**
     * Called by the reader on end of stream or socket errors, and by the send loops on write
     * errors.
     */
    private void onConnectionLost() {
        closeSocket();
        setState(ConnectionState.DISCONNECTED);
        nextTryConnect = System.currentTimeMillis() + RECONNECT_DELAY;
    }

    /*
    *  After a successful authentication, request the task and worker lists.
    * */
    private void onAuthenticated() {
        // Both requests are queued in order, tasks first, and go out on the send loop.
        setState(ConnectionState.AUTHENTICATED);
        RequestTasksPacket requestTasksPacket = new RequestTasksPacket();
        writePacket(requestTasksPacket);
        RequestWorkerListsPacket requestWorkersPackets = new RequestWorkerListsPacket();
        writePacket(requestWorkersPackets);
    }

    /**
     * Closing the socket makes the reader's blocking read fail, and the reader then reports the
     * connection as lost.
     */
    private void onAuthenticationFailed() {
        closeSocket();
    }

    /**
     * Returns the lowercase hex MD5 of s, 32 characters for the 16 digest bytes, or "" if MD5 is
     * unavailable. The string is encoded with the platform default charset.
     */
    public static String md5(final String s) {
        final String MD5 = "MD5";
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest
                    .getInstance(MD5);
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                // Masking with 0xFF maps the signed byte to 0..255: byte -1 becomes ff, and byte
                // 10 becomes a, which is padded to 0a below.
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }


}
