/*
 * Manages one RFCOMM connection to one device and runs queued jobs over it one at a time, in
 * order. connect() cancels any earlier threads and starts a BtConnectThread, which opens a secure
 * or insecure socket. If connecting fails, that thread tries a socket made by reflection on
 * channel 1, then hands the connected socket to onConnected, which starts an ObdWorkerThread. A
 * connect failure, or an IOException inside a job, resets the session. When a non-negative retry
 * delay was given, the session then sleeps for that delay and connects again. shutdown clears the
 * delay and enters SHUTDOWN, so no retry follows.
 */
package com.sellevo.giaterm.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.ParcelUuid;

import com.sellevo.giaterm.log.GiaLogger;
import com.sellevo.giaterm.log.ILogger;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.LinkedList;
import java.util.Queue;
import java.util.UUID;

public class BluetoothSession {
    /**
     * Named BT_SESSION; the three-argument constructor plugs an extra ILogger into it.
     */
    final GiaLogger log;
    private BluetoothDevice btDevice;
    private boolean useSecureSocket;
    /**
     * Changed only through setState after construction, and read without a lock by the connect and
     * worker threads.
     */
    ConnectionState state;
    private boolean isElm;
    private BtConnectThread btConnectThread;
    private ObdWorkerThread obdWorkerThread;
    private OnELMSuccessfulConnectionListener onELMSuccessfulConnectionListener;
    private OnConnectionStateChangeListener onConnectionStateChangeListener;

    public void setOnELMSuccesfullConnectionListener(OnELMSuccessfulConnectionListener onELMSuccessfulConnectionListener) {
        this.onELMSuccessfulConnectionListener = onELMSuccessfulConnectionListener;
    }

    public void setOnConnectionStateChangeListener(OnConnectionStateChangeListener onConnectionStateChangeListener) {
        this.onConnectionStateChangeListener = onConnectionStateChangeListener;
    }

    public ConnectionState getState() {
        return state;
    }

    /**
     * Runs on whichever thread causes the change (the caller, the connect thread or the worker),
     * and calls the listener while holding the session lock. Setting CONNECTED while already
     * CONNECTED neither logs nor notifies.
     */
    synchronized void setState(ConnectionState state) {
        if (state != this.state) {
            log.logV("setState() " + this.state + " -> " + state);
            this.state = state;
            if (onConnectionStateChangeListener != null) {
                onConnectionStateChangeListener.OnConnectionStateChange(state);
            }
        }
    }

    public BluetoothSession(BluetoothDevice btDevice, boolean useSecureSocket) {
        this.log = GiaLogger.getLogger("BT_SESSION");
        this.btDevice = btDevice;
        this.useSecureSocket = useSecureSocket;
        state = ConnectionState.DISCONNECTED;
    }

    public BluetoothSession(BluetoothDevice btDevice, boolean useSecureSocket, ILogger log) {
        this(btDevice, useSecureSocket);
        this.log.plug(log);
    }

    /**
     * Owns the connected socket and runs queued jobs on it until it is cancelled or a job throws
     * an IOException.
     */
    class ObdWorkerThread extends Thread {
        private final BluetoothSocket workingSocket;
        private final Queue<BluetoothJob> jobQueue;
        /**
         * Volatile so that cancel(), called from another thread, is seen by the loop.
         */
        private volatile boolean cancelled;

        ObdWorkerThread(BluetoothSocket socket, String socketType) {
            super("ObdWorker");
            log.logD("create BtWorkerThread: " + socketType);
            log.logD("Creating ObdWorkerThread");
            workingSocket = socket;
            jobQueue = new LinkedList<>();
        }

        /**
         * The queue lock is held while a job runs and during each 16 ms idle sleep, so addJob and
         * doJob wait until the current job or sleep ends. A job is peeked, run and only then
         * removed, so it stays at the head while it executes.
         */
        public void run() {
            log.logI("BEGIN obdWorkerThread");
            while (!cancelled) {
                synchronized (jobQueue) {
                    if (!jobQueue.isEmpty()) {
                        log.logD("Entering job queue");
                        BluetoothJob job = jobQueue.peek();
                        if (job != null) {
                            try {
                                job.run(workingSocket);
                                job.setState(BluetoothJob.JobState.FINISHED);
                            } catch (IOException e) {
                                log.logD("IO exception " + e.getMessage());
                                // Only an IOException whose message contains "Broken pipe" is
                                // marked BROKEN_PIPE; one with a null or different message becomes
                                // EXECUTION_ERROR.
                                if (e.getMessage() != null && e.getMessage().contains("Broken pipe")) {
                                    job.setState(BluetoothJob.JobState.BROKEN_PIPE);
                                } else {
                                    job.setState(BluetoothJob.JobState.EXECUTION_ERROR);
                                }
                                // An IOException ends the loop. The failed job is left in the
                                // queue, and the connection counts as lost. Any other exception
                                // marks the job failed and moves on to the next one.
                                break;
                            } catch (Exception e) {
                                log.logD("exception " + e.getMessage());
                                job.setState(BluetoothJob.JobState.EXECUTION_ERROR);
                            }

                        } else {
                            log.logW("Invalid Job");
                        }
                        // Reached after a finished job or a non-IO exception, so the next job
                        // becomes the head.
                        jobQueue.remove();
                    } else {
                        try {
                            // Polling interval used while the queue is empty.
                            Thread.sleep(16);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            // Reached through the IOException break, or after cancel(), which needs no retry.
            // Skipped after shutdown, so no retry starts.
            if (state != ConnectionState.SHUTDOWN && !cancelled) {
                onConnectionLost();
            }
        }

        /**
         * The flag is set before the socket is closed. A job blocked on the socket then fails with
         * an IOException, the loop breaks, and the cancelled check stops onConnectionLost from
         * starting a retry.
         */
        void cancel() {
            cancelled = true;
            try {
                log.logI("Force close BT socket");
                workingSocket.close();
            } catch (IOException e) {
                log.logE(e.getMessage());
            }
        }

        /**
         * Queues the job only while the session is CONNECTED; otherwise it is silently dropped and
         * stays NEW. RUNNING is set when the job is queued, not when it starts.
         */
        void addJob(BluetoothJob command) {
            synchronized (jobQueue) {
                if (state == ConnectionState.CONNECTED) {
                    jobQueue.add(command);
                    command.setState(BluetoothJob.JobState.RUNNING);
                }
            }
        }
    }

    /**
     * Locked on the session so the worker reference cannot change under it. Without a worker, the
     * job is only logged as an error and never queued.
     */
    synchronized public void doJob(BluetoothJob bluetoothJob) {
        if (obdWorkerThread != null) {
            obdWorkerThread.addJob(bluetoothJob);
        } else {
            log.logE("Called run command with no worker.");
        }
    }

    /**
     * Cancels the connect thread before the worker and drops both references. It leaves the state
     * alone, so every caller sets the state afterwards.
     */
    private void reset() {
        log.logD("RESET SESSION " + this);

        if (btConnectThread != null) {
            btConnectThread.cancel();
            btConnectThread = null;
        }

        if (obdWorkerThread != null) {
            obdWorkerThread.cancel();
            obdWorkerThread = null;
        }
    }

    public enum ConnectionState {
        DISCONNECTED,
        CONNECTING,
        CONNECTED,
        SHUTDOWN
    }

    /**
     * Create connection with connect thread
     */
    private class BtConnectThread extends Thread {
        private BluetoothSocket socket;
        private final BluetoothDevice device;
        private final String socketType;

        /**
         * Creates the socket on the thread calling connect(). If creation fails,
         * onConnectionFailed runs on that thread too, including any retry sleep. The thread then
         * exits at once when started, because socket is null.
         */
        BtConnectThread(BluetoothDevice device, boolean isSecure) {
            super("BtConnect");
            log.logV("Creating BtConnectThread");
            this.device = device;
            String descriptionStr = isSecure ? "Secure" : "Insecure";
            socketType = descriptionStr;
            BluetoothSocket tmp;
            // The same fixed service UUID is used for secure and insecure sockets.
            UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
            try {
                if (isSecure) {
                    tmp = device.createRfcommSocketToServiceRecord(SPP_UUID);
                } else {
                    tmp = device.createInsecureRfcommSocketToServiceRecord(SPP_UUID);
                }
            } catch (IOException e) {
                log.logE("Socket Type: " + descriptionStr + "create() failed");
                // No failure is reported after shutdown, so no reconnect is attempted.
                if (BluetoothSession.this.state != ConnectionState.SHUTDOWN) {
                    onConnectionFailed();
                }
                return;
            }
            socket = tmp;
            logSocketUuids(tmp, "BT socket");
        }

        /**
         * Lists the UUIDs the system has for the remote device, or NONE when getUuids returns
         * null.
         */
        private void logSocketUuids(BluetoothSocket socket, String label) {
            StringBuilder uuidLog = new StringBuilder(label);
            uuidLog.append(" - UUIDs:");
            ParcelUuid[] uuids = socket.getRemoteDevice().getUuids();
            if (uuids != null) {
                for (ParcelUuid uuid : uuids) {
                    uuidLog.append(uuid.getUuid().toString()).append(",");
                }
            } else {
                uuidLog.append("NONE (Invalid BT implementation)");
            }
            log.logI(uuidLog.toString());
        }

        /**
         * Runs on its own thread and enters CONNECTING before the blocking connect call.
         */
        public void run() {
            // The constructor has already reported a socket that could not be created.
            if (socket == null)
                return;
            log.logI("BEGIN mBtConnectThread SocketType:" + socketType);
            setState(ConnectionState.CONNECTING);

            try {
                log.logD("Connect BT socket");
                socket.connect();
            } catch (IOException connectException) {
                log.logD(connectException.getMessage());
                try {
                    log.logI("Closing BT socket");
                    socket.close();
                } catch (IOException closeException) {
                    log.logE(closeException.getMessage());
                }

                //create fallback socket
                log.logI("Fallback attempt to create RfComm socket");
                // The method is looked up by reflection, so a missing method, a failed invoke and
                // a failed fallback connect all reach the same catch.
                Class<?> clazz = socket.getRemoteDevice().getClass();
                Class<?>[] paramTypes = new Class<?>[]{int.class};
                try {
                    Method m = clazz.getMethod("createRfcommSocket", paramTypes);
                    // Boxed channel number 1, passed to invoke as the method's single int
                    // argument.
                    Object[] params = new Object[]{Integer.valueOf(1)};
                    BluetoothSocket sockFallback = (BluetoothSocket) m.invoke(socket.getRemoteDevice(), params);
                    socket = sockFallback;
                    logSocketUuids(sockFallback, "Fallback socket");
                    //connect fallback socket
                    socket.connect();
                } catch (Exception s) {
                    log.logE(s.getMessage());

                    if (BluetoothSession.this.state != ConnectionState.SHUTDOWN) {
                        onConnectionFailed();
                    }
                    return;
                }
            }
            // If shutdown happened during the blocking connect, the socket is closed instead of
            // being handed to a worker.
            if (BluetoothSession.this.state != ConnectionState.SHUTDOWN) {
                //connected
                onConnected(socket, device, socketType);
            } else {
                cancel();
            }
        }

        void cancel() {
            if (socket == null)
                return;
            try {
                log.logI("Closing BT socket");
                socket.close();
            } catch (IOException e) {
                log.logE(e.getMessage());
            }
        }
    }

    /**
     * Returns at once; the work happens on the new connect thread. A negative delay means no
     * retry. For example, connect(2000) waits 2 s after each failure or lost connection and then
     * calls connect(2000) again.
     */
    public synchronized void connect(int retryTimeMillis) {
        log.logI("connect to: " + btDevice.getAddress());
        log.logD("called connect()");
        this.retryMillis = retryTimeMillis;
        isElm = false;
        reset();
        btConnectThread = new BtConnectThread(btDevice, useSecureSocket);
        btConnectThread.start();
    }

    /**
     * Uses -1, so a failure or lost connection is not retried.
     */
    public synchronized void connect() {
        connect(-1);
    }

    /**
     * The delay is cleared first, so failures triggered by reset() closing the sockets cannot
     * start a reconnect. SHUTDOWN is set last.
     */
    public void shutdown() {
        log.logV("Session shutdown.");
        retryMillis = -1;
        reset();
        setState(ConnectionState.SHUTDOWN);
    }

    /**
     * Retry delay in milliseconds; any negative value turns retries off.
     */
    private int retryMillis;

    /**
     * Runs on the connect thread. The thread reference is cleared so that a later reset() closes
     * this socket only through the worker. CONNECTED is set after the worker starts, and addJob
     * rejects jobs until then.
     */
    private synchronized void onConnected(BluetoothSocket socket, BluetoothDevice
            device, final String socketType) {
        log.logD("called onConnected()");
        log.logD("connected, Socket Type:" + socketType);
        btConnectThread = null;
        if (obdWorkerThread != null) {
            obdWorkerThread.cancel();
            obdWorkerThread = null;
        }
        obdWorkerThread = new ObdWorkerThread(socket, socketType);
        obdWorkerThread.start();

        setState(ConnectionState.CONNECTED);
    }

    /**
     * Runs on the thread that hit the failure, which sleeps and then calls connect(). That call
     * starts a fresh connect thread, so each failed thread ends after starting the next one.
     */
    private void onConnectionFailed() {
        log.logD("called onConnectionFailed()");
        reset();
        setState(ConnectionState.DISCONNECTED);
        if (retryMillis >= 0) {
            try {
                Thread.sleep(retryMillis);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            connect(retryMillis);
        }
    }

    /**
     * Runs on the worker thread, so reset() cancels this same worker before a reconnect is
     * scheduled.
     */
    private void onConnectionLost() {
        log.logD("called onConnectionLost()");
        reset();
        setState(ConnectionState.DISCONNECTED);
        if (retryMillis >= 0) {
            try {
                Thread.sleep(retryMillis);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            connect(retryMillis);
        }
    }

    public interface OnELMSuccessfulConnectionListener {
        public void OnELMSuccessfulConnection();
    }

    /**
     * Called from setState on the thread that changed the state, with the new state.
     */
    public interface OnConnectionStateChangeListener {
        public void OnConnectionStateChange(ConnectionState state);
    }

}
