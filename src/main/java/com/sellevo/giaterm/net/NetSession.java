/*
 * Keeps a TCP session to a terminal server: connects, authenticates with a hashed challenge reply,
 * then exchanges little-endian framed packets until shutdown. ConnectThread opens the socket; on
 * success onConnected starts SocketReaderThread to parse incoming frames and WorkerThread to drain
 * an outgoing queue, then sends the auth request. Incoming opcodes go through the static handler
 * table into the shared G state, while the alive, challenge and result opcodes are handled inline
 * by the reader. Both threads stop when the shared volatile bye flag is set, and any failure or
 * loss calls reset, reports DISCONNECTED and reconnects after CONNECTION_RETRY ms unless shutdown
 * set connectionRetry to -1.
 */
package com.sellevo.giaterm.net;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.sellevo.giaterm.G;
import com.sellevo.giaterm.R;
import com.sellevo.giaterm.log.GiaLogger;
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
import com.sellevo.giaterm.net.packets.workers.RequestWorkerListsPacket;
import com.sellevo.giaterm.net.packets.workers.WorkerDescriptionPacket;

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

public class NetSession {
	static final GiaLogger log = GiaLogger.getLogger("NET_SESSION");
	public interface OnConnectionStateChangedListener {
		void onConnectionStateChanged(ConnectionState state);
	}
	public enum ConnectionState {
		CONNECTING,
		CONNECTED,
		AUTHENTICATED,
		DISCONNECTED,
		SHUTDOWN
	}
	private final int CONNECTION_TIMEOUT = 5000;
	private final int CONNECTION_RETRY = 3000;
	private OnConnectionStateChangedListener onConnectionStateChangedListener;
	private WorkerThread workerThread;
	private SocketReaderThread socketReaderThread;
	private ConnectThread connectThread;
	private final String serverIp;
	private final int serverPort;
	/**
	 * Shared stop flag read by the reader and writer loops; reset sets it and connect clears it
	 * before starting a new ConnectThread.
	 */
	private volatile boolean bye = false;
	/**
	 * Delay in ms before a reconnect attempt; a negative value, set only by shutdown, turns off
	 * reconnecting.
	 */
	private int connectionRetry;
	/**
	 * Indexed by opcode and shared by every session; a null slot sends the frame to the reader's
	 * inline opcode checks instead.
	 */
	private static final PacketHandler[] serverPacketHandlers = new PacketHandler[Opcodes.NUM_OPCODE_HANDLERS];

	static {
		/*
		 * Read GiaTermServer packets.
		 */
		serverPacketHandlers[Opcodes.OPCODE_MESSAGE] = new PacketHandler<MessagePacket>(){
			@Override
			public void handle(MessagePacket pkt) {
				log.logV("Body received: " + pkt.Body);
			}
		};
		serverPacketHandlers[Opcodes.OPCODE_MESSAGE] = new PacketHandler<MessagePacket>(){
			@Override
			public void handle(MessagePacket pkt) {
				G.messageList.newMessage(pkt);
			}
		};
		// Runs on the reader thread, so the button and the save are posted to the UI thread.
		serverPacketHandlers[Opcodes.OPCODE_MESSAGE_LISTEND] = new PacketHandler<MessageListEndPacket>(){
			@Override
			public void handle(MessageListEndPacket pkt) {
				G.talk("Tienes mensajes sin leer");
				G.notificationMgr.doMessageNotification("GiaTerm Mensaje", "Tienes nuevos mensajes en el terminal.");
				G.activity.runOnUiThread(() -> {
					FloatingActionButton fab = G.activity.findViewById(R.id.fab_messages);
					fab.show();
					// Saved on the UI thread, after the messages posted there before it.
					G.saveMessages();
				});
			}
		};
		serverPacketHandlers[Opcodes.OPCODE_TASK_TERM] = new PacketHandler<TaskPacket>(){
			@Override
			public void handle(TaskPacket pkt) {
				// The spoken notice is given only when updateTask reports a change.
				if(G.taskList.updateTask(pkt)) {
					G.talk("Se ha actualizado la lista de tareas");
				}
			}
		};
		// Task list end
		serverPacketHandlers[Opcodes.OPCODE_TASK_LIST_END] = new PacketHandler<TaskListEndPacket>(){
			@Override
			public void handle(TaskListEndPacket pkt) {

			}
		};
		// Service status update
		serverPacketHandlers[Opcodes.OPCODE_TASK_STATUS] = new PacketHandler<UpdateServiceStatusPacket>(){
			@Override
			public void handle(UpdateServiceStatusPacket pkt) {
				// Status values below G.MAX_STATUS update the task in place; any higher value
				// removes it.
				if(pkt.NewStatus < G.MAX_STATUS) {
					G.taskList.updateTaskStatus(pkt.TaskId, pkt.NewStatus);
				}
				else {
					G.taskList.removeTask(pkt.TaskId);
				}
			}
		};
		// Task assignment
		serverPacketHandlers[Opcodes.OPCODE_TASK_ASSIGN] = new PacketHandler<TaskAsignPacket>(){
			@Override
			public void handle(TaskAsignPacket pkt) {
				// A task moved to another vehicle is dropped here, and the notice is given only
				// when the list hash differs from the stored G.servicesHash, which is then
				// refreshed so the notice fires once per change.
				if(!pkt.newVehicle.equals(G.terminalSetup.getVehicleId())) {
					G.taskList.removeTask(pkt.taskId);
					if(G.servicesHash != G.taskList.hashCode()) {
						G.talk("Se ha eliminado un servicio");
						G.servicesHash = G.taskList.hashCode();
					}
				}
			}
		};
		//LogWorkerDescription
		serverPacketHandlers[Opcodes.OPCODE_WORKER_DESCRP] = new PacketHandler<WorkerDescriptionPacket>(){
			@Override
			public void handle(WorkerDescriptionPacket pkt) {
				G.loginManager.fetchWorkerDescription(pkt);
			}
		};
		//LogWorkerDataPacket
		serverPacketHandlers[Opcodes.OPCODE_WORKER_LOGDATA] = new PacketHandler<LogDataPacket>(){
			@Override
			public void handle(LogDataPacket pkt) {
				G.loginManager.fetchLogData(pkt);
			}
		};
	}

	/*
	 * High level interface.
	 */

	/**
	 * @param serverIp Server Ip address.
	 * @param serverPort Server network port.
	 */
	public NetSession(String serverIp, int serverPort) {
		// A new session starts DISCONNECTED with reconnecting on; nothing connects until connect()
		// is called.
		this.serverIp = serverIp;
		this.serverPort = serverPort;
		this.state = ConnectionState.DISCONNECTED;
		this.connectionRetry = CONNECTION_RETRY;
	}

	public void setOnConnectionStateChangedListener(OnConnectionStateChangedListener onConnectionStateChangedListener) {
		this.onConnectionStateChangedListener = onConnectionStateChangedListener;
	}

	/**
	 * @param pkt a {@link Packet}
	 */
	public void writePacket(Packet pkt) {
		// Packets written before onConnected creates the writer are dropped, since workerThread is
		// still null.
		if(workerThread != null)
			workerThread.writePacket(pkt);
	}

	private ConnectionState state = ConnectionState.DISCONNECTED;
	/**
	 * Synchronized, and a call with the current state does nothing, so the listener sees only real
	 * transitions; it runs on the calling thread, which may be any of the session's background
	 * threads.
	 */
	private synchronized void setState(ConnectionState state) {
		if(state == this.state) return;
		log.logV("setState() " + this.state + " -> " + state);
		this.state = state;
		if(onConnectionStateChangedListener != null)
			onConnectionStateChangedListener.onConnectionStateChanged(state);
	}

	public boolean isConnected() {
		return state == ConnectionState.CONNECTED || state == ConnectionState.AUTHENTICATED;
	}

	/**
	 * Sets bye first so both loops stop, then closes the connect and reader sockets, which ends a
	 * blocking connect or read with an exception.
	 */
	private void reset() {
		bye = true;
		if(connectThread != null)
		{
			connectThread.cancel();
			connectThread = null;
		}
		if(socketReaderThread != null)
		{
			socketReaderThread.cancel();
			socketReaderThread = null;
		}
	}

	/**
	 * Always starts from reset, so a second call replaces any pending attempt instead of running
	 * two.
	 */
	public synchronized void connect() {
		reset();
		bye = false;
		connectThread = new ConnectThread();
		connectThread.start();
	}

	/**
	 * Turning off reconnecting before reset means the failure and loss paths, triggered by the
	 * closed sockets, report DISCONNECTED but do not reconnect.
	 */
	public void shutdown() {
		connectionRetry = -1;
		reset();
		setState(ConnectionState.SHUTDOWN);
	}

	/**
	 * Reader and writer share the one socket; the auth request queued last is the first packet the
	 * writer sends.
	 */
	private void onConnected(Socket connectSocket) {
		setState(ConnectionState.CONNECTED);
		socketReaderThread = new SocketReaderThread(connectSocket);
		socketReaderThread.start();
		workerThread = new WorkerThread(connectSocket);
		workerThread.start();

		AuthRequestPacket authPkt = new AuthRequestPacket(G.terminalSetup.getDBUser(), G.terminalSetup.getVehicleId());
		writePacket(authPkt);
	}

	private void onConnectionFailed() {
		log.logV("onConnectionFailed()");
		reset();
		setState(ConnectionState.DISCONNECTED);
		// Sleeps on the thread that failed, usually ConnectThread or the reader, then reconnects
		// from that same thread.
		if(connectionRetry >= 0) {
			try {
				Thread.sleep(connectionRetry);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			connect();
		}
	}

	/**
	 * Same steps as onConnectionFailed; kept apart so the two causes log differently.
	 */
	private void onConnectionLost() {
		log.logV("onConnectionLost()");
		reset();
		setState(ConnectionState.DISCONNECTED);
		if(connectionRetry >= 0) {
			try {
				Thread.sleep(connectionRetry);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			connect();
		}
	}

	/**
	 * Only after a zero auth result does the session ask for tasks and worker lists.
	 */
	private void onAuthenticated() {
		setState(ConnectionState.AUTHENTICATED);
		RequestTasksPacket rtp = new RequestTasksPacket();
		writePacket(rtp);

		RequestWorkerListsPacket wpkt = new RequestWorkerListsPacket();
		writePacket(wpkt);
	}

	private void onAuthenticationFailed() {
		// Closing the socket ends the reader through onConnectionLost, which retries.
		socketReaderThread.cancel();
	}

	/**
	 * Worker Thread: This thread writes to the socket.
	 */
	private class WorkerThread extends Thread {
		private final AlivePacket alivePacket;
		/**
		 * Guarded by its own lock; writePacket adds from any thread and run takes from the writer
		 * thread.
		 */
		private final Queue<Packet> outQueue;
		private Socket workingSocket;
		WorkerThread(Socket s) {
			this.workingSocket = s;
			outQueue = new LinkedList<>();
			alivePacket = new AlivePacket();
			alivePacket.write();
		}

		@Override
		public void run() {
			// Polls the queue; when empty it sleeps 16 ms between checks instead of waiting on a
			// signal.
			while(!bye) {
				synchronized (outQueue) {
					if(outQueue.size() > 0) {
						// The head is only peeked, so a packet whose send throws stays queued and
						// is removed only after a full send.
						Packet packet = outQueue.peek();
						try {
							packet.write();
							byte[] arr = new byte[packet.size()];
							packet.get(arr, 0);
							sendBytes(arr);
							outQueue.remove();
						} catch (IOException e) {
							// A write failure ends this writer and starts the lost-connection
							// path, which retries unless shut down.
							onConnectionLost();
							break;
						}
					}
					else {
						try {
							Thread.sleep(16);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}

		private void cancel() {
			if(workingSocket != null) {
				try {
					workingSocket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				workingSocket = null;
			}
		}

		private void sendBytes(byte[] bytes) throws IOException {
			sendBytes(bytes, 0, bytes.length);
		}

		private void sendBytes(byte[] bytes, int offset, int count)
				throws IOException {
			// A zero count is accepted and writes nothing; a negative count or an offset outside
			// the array throws unchecked exceptions that run's IOException catch does not handle.
			if (count < 0) {
				throw new IllegalArgumentException("Negative length not allowed");
			}
			if (offset < 0 || offset >= bytes.length) {
				throw new IndexOutOfBoundsException("Out of bounds: " + offset);
			}
			if (count > 0) {
				OutputStream outputStream = workingSocket.getOutputStream();
				outputStream.write(bytes, offset, count);
			}
		}

		public void writePacket(Packet pkt)
		{
			synchronized (outQueue) {
				outQueue.add(pkt);
			}
		}
	}

	/**
	 * Connect Thread: This thread tries to connect to the server.
	 */
	private class ConnectThread extends Thread{
		private InetSocketAddress address;
		/**
		 * Created with the thread, so cancel can close it even before connect has been called.
		 */
		private Socket connectSocket = new Socket();

		@Override
		public void run() {
			setState(ConnectionState.CONNECTING);
			try {
				log.logV("Intentando conectar al servidor...");
				InetSocketAddress address = new InetSocketAddress(serverIp, serverPort);
				// An unresolved host is treated as a failed connection, so it is retried after the
				// delay, with a toast each time.
				if(address.isUnresolved()) {
					G.toast("No se puede resolver la dirección del servidor.");
					onConnectionFailed();
				} else {
					G.log("Server ip is: " + address.getAddress());
					// Blocks for up to CONNECTION_TIMEOUT ms; a timeout or refusal throws and goes
					// to onConnectionFailed.
					connectSocket.connect(address, CONNECTION_TIMEOUT);
					if (connectSocket.isConnected()) {
						onConnected(connectSocket);
					} else {
						onConnectionFailed();
					}
				}
			} catch (IOException e) {
				onConnectionFailed();
			}
		}

		private void cancel() {
			if(connectSocket != null) {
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
	 * Socket reader thread. This thread reads data from the socket.
	 */
	private class SocketReaderThread extends Thread {
		/**
		 * InputStream.read returns -1 at end of stream, meaning the server closed the connection.
		 */
		private static final int SERVER_DISCONNECT = -1;
		/**
		 * Six bytes: a four-byte int payload length followed by a two-byte short opcode, both
		 * little-endian.
		 */
		private final int SizeOfPacketHeader =3 * Short.BYTES;
		/**
		 * Start size only; it grows to the size of any frame larger than it, and never shrinks.
		 */
		private byte[] buffer = new byte[1024];
		private ByteBuffer headerBuffer = ByteBuffer.allocate(SizeOfPacketHeader).order(ByteOrder.LITTLE_ENDIAN);
		/**
		 * Holds one whole frame, header included, for the handler; also grown to fit large frames.
		 */
		private ByteBuffer dataBuffer = ByteBuffer.allocate(4096).order(ByteOrder.LITTLE_ENDIAN);
		private Socket socket;

		SocketReaderThread(Socket socket)
		{
			this.socket = socket;
		}

		@Override
		public void run()
		{
			log.logV("SocketListener @" + Integer.toHexString(this.hashCode()) + " arrancado." );
			try {
				InputStream inStream = socket.getInputStream();
				int len = -1;
				// Bytes of a frame not yet whole, kept at the start of the buffer; the next read
				// goes after them.
				int kept = 0;
				// Each read appends after the kept partial frame, so a frame split across reads is
				// joined before parsing.
				while (!bye && (len = inStream.read(buffer, kept, buffer.length - kept)) != SERVER_DISCONNECT) {
					// Bytes in the buffer not yet parsed; rpos is where the next frame starts.
					int bytesRemaining = kept + len;
					int rpos = 0;
					while(bytesRemaining > 0) {
						int packetSize;
						short opcode;
						// A partial header is kept and completed by the next read.
						if(bytesRemaining < SizeOfPacketHeader) {
							log.logV("Incomplete packet header: " + bytesRemaining + " bytes");
							break;
						}
						// Header: int payload length followed by short opcode.
						headerBuffer.clear();
						headerBuffer.put(buffer, rpos, SizeOfPacketHeader);
						headerBuffer.flip();
						int payloadLength = headerBuffer.getInt();
						// A negative length cannot be a frame, so everything buffered is dropped
						// and parsing restarts with the next read.
						if(payloadLength < 0) {
							log.logV("Invalid packet length: " + payloadLength);
							bytesRemaining = 0;
							break;
						}
						packetSize = payloadLength + SizeOfPacketHeader;
						// Example: payload length 5000 gives packetSize 5006; if fewer bytes are
						// here, buffer and dataBuffer are both grown to 5006 so the next reads can
						// complete the frame.
						if(payloadLength > bytesRemaining - SizeOfPacketHeader) {
							// The rest comes in the next reads, into buffers that hold the whole frame.
							log.logV("Incomplete packet: " + bytesRemaining + " of " + packetSize + " bytes");
							if(packetSize > buffer.length)
								buffer = Arrays.copyOf(buffer, packetSize);
							if(packetSize > dataBuffer.capacity())
								dataBuffer = ByteBuffer.allocate(packetSize).order(ByteOrder.LITTLE_ENDIAN);
							break;
						}
						opcode = headerBuffer.getShort();
						dataBuffer.clear();
						// The handler receives the whole frame including its six-byte header,
						// copied out so the buffer can be compacted afterwards.
						dataBuffer.put(buffer, rpos, packetSize);
						dataBuffer.flip();
						rpos += packetSize;
						bytesRemaining -= packetSize;
						// Opcodes outside 0..MAX_OPCODE are skipped silently; the frame is still
						// consumed.
						if(opcode >= 0 && opcode <= Opcodes.MAX_OPCODE) {
							PacketHandler<?> handler = serverPacketHandlers[opcode];
							if(handler != null) {
								handler.processRaw(dataBuffer);
							}
							else {
								if(opcode == Opcodes.OPCODE_ALIVE) {
									log.logV("Received alive packet.");
								}
								else if(opcode == Opcodes.OPCODE_AUTH_CHALLENGE) {
									AuthChallengePacket chal = new AuthChallengePacket(dataBuffer.array(), dataBuffer.limit());
									chal.read();
									// The reply carries the MD5 hex of the challenge text followed
									// by the configured auth password.
									chal = new AuthChallengePacket(md5(chal.Challenge + G.terminalSetup.getAuthPass()));
									writePacket(chal);
								}
								else if(opcode == Opcodes.OPCODE_AUTH_RESULT) {
									AuthResultPacket arp = new AuthResultPacket(dataBuffer.array(), dataBuffer.limit());
									arp.read();
									// Zero means success; any other result closes the reader
									// socket and the session then retries.
									if(arp.Result != 0) {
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
						}
					}
					// Moves the unparsed tail to the start; example: 10 bytes left at rpos 1014
					// are copied to 0 and kept becomes 10.
					System.arraycopy(buffer, rpos, buffer, 0, bytesRemaining);
					kept = bytesRemaining;
					for(int i = kept; i < len; i++) {
						buffer[i] = 0;
					}
				}

				// A loop ended by bye leaves len non-negative, so only a server-side close reports
				// a lost connection here.
				if(len == SERVER_DISCONNECT) {
					log.logV("Conexión cerrada por host remoto." );
					onConnectionLost();
				}
			}catch(SocketException ex) {
				log.logV( "Reader @" + Integer.toHexString(hashCode()) + " stopped by Socket exception: " + ex.getMessage());
				onConnectionLost();
			}catch(SocketTimeoutException ex) {
				log.logV( "Reader @" + Integer.toHexString(hashCode()) + " timed out");
				// A read timeout goes through onConnectionFailed; the steps taken are the same as
				// for a lost connection.
				onConnectionFailed();
			}catch(IOException ex) {
				log.logV( "Unknown IO Exception: " + ex.getMessage());
				onConnectionLost();
			}
		}

		/**
		 * Closing the socket makes the blocked read throw, which ends run through one of its catch
		 * blocks.
		 */
		public void cancel() {
			if(socket != null) {
				try {
					socket.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				socket = null;
			}
		}
	}

	/**
	 * Returns the lowercase hex MD5 digest of s, always 32 characters when MD5 is available.
	 */
	public static String md5(final String s) {
		final String MD5 = "MD5";
		try {
			MessageDigest digest = MessageDigest
					.getInstance(MD5);
			// getBytes uses the platform default charset, so non-ASCII input hashes according to
			// that charset.
			digest.update(s.getBytes());
			byte[] messageDigest = digest.digest();

			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < messageDigest.length; i++) {
				// Masking with 0xFF makes the byte unsigned; example: byte 0x0A gives "a", padded
				// below to "0a".
				String h = Integer.toHexString(0xFF & messageDigest[i]);
				while (h.length() < 2)
					h = "0" + h;
				hexString.append(h);
			}
			return hexString.toString();

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		// Reached only when MD5 is unavailable; callers then get an empty string instead of an
		// exception.
		return "";
	}
}
