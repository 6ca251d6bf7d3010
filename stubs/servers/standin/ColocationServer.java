// Stand-in for the colocation server (a server that commands the devices, not rebuilt): see README.md,
// "Stand-ins". A secure websocket server on this machine, with the certificate made for the stand-in
// servers (system property standin.keystore): the JDK's TLS server socket ends TLS and hands each
// connection's bytes on to the websocket server. It registers each device that connects with its query
// parameters, hands a new device a 16-byte id, decodes the ClientMessage frames, answers each frame,
// keeps what it received, and sends the ServerMessages that it is given.
package standin;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.java_websocket.WebSocket;
import org.java_websocket.drafts.Draft;
import org.java_websocket.exceptions.InvalidDataException;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.handshake.ServerHandshakeBuilder;
import org.java_websocket.server.WebSocketServer;

import com.squareup.wire.Wire;

import net.pelvevik.androidcolocator.messaging.ClientMessage;
import net.pelvevik.androidcolocator.messaging.GlobalSettings;
import net.pelvevik.androidcolocator.messaging.ServerMessage;

import okio.ByteString;

public final class ColocationServer extends WebSocketServer {

	private static final char[] PASSWORD = "changeit".toCharArray();
	private static ColocationServer running;

	private final CountDownLatch started = new CountDownLatch(1);
	private final Set<String> deviceIds = ConcurrentHashMap.newKeySet();
	/** The path and query of each websocket asked for, accepted or refused, in order. */
	public final List<String> handshakes = new CopyOnWriteArrayList<>();
	/** Each ClientMessage frame received, as sent. */
	public final List<byte[]> received = new CopyOnWriteArrayList<>();
	/** While false, frames are kept but not answered. */
	public volatile boolean acknowledge = true;
	/** While true, every websocket is refused. */
	public volatile boolean refuse = false;
	/** Where the devices connect: TLS, ended here and passed on to the websocket server. */
	private ServerSocket tls;

	private ColocationServer() {
		super(new InetSocketAddress("localhost", 0));
	}

	/**
	 * Starts the server once per process, on a free port.
	 */
	public static synchronized ColocationServer startOnce() throws Exception {
		if (running == null) {
			KeyStore keyStore = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(System.getProperty("standin.keystore"))) {
				keyStore.load(in, PASSWORD);
			}
			KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keys.init(keyStore, PASSWORD);
			SSLContext sslContext = SSLContext.getInstance("TLS");
			sslContext.init(keys.getKeyManagers(), null, null);
			ColocationServer server = new ColocationServer();
			server.setReuseAddr(true);
			server.setDaemon(true);
			server.start();
			server.started.await();
			// The websocket library's own TLS channel now and then leaves a request that came with
			// the end of the handshake unread, so the JDK's TLS server socket ends TLS instead.
			server.tls = sslContext.getServerSocketFactory().createServerSocket(0, 50, InetAddress.getLoopbackAddress());
			Thread acceptor = new Thread(server::accept, "Colocation TLS");
			acceptor.setDaemon(true);
			acceptor.start();
			running = server;
		}
		return running;
	}

	/** The port of the secure websocket. */
	@Override
	public int getPort() {
		// Unlike WebSocketServer's own getPort, this is the TLS socket's port; the websocket
		// server's own port (super.getPort()) is reached only through the pipes that accept()
		// opens.
		return tls.getLocalPort();
	}

	/** Passes the bytes of each device's TLS connection on to the websocket server, both ways. */
	private void accept() {
		while (true) {
			try {
				Socket device = tls.accept();
				Socket plain = new Socket(InetAddress.getLoopbackAddress(), super.getPort());
				pipe(device, plain);
				pipe(plain, device);
			} catch (IOException e) {
				// A connection that fails here fails alone
			}
		}
	}

	private static void pipe(Socket from, Socket to) {
		Thread pump = new Thread(() -> {
			byte[] buffer = new byte[8192];
			try (InputStream in = from.getInputStream(); OutputStream out = to.getOutputStream()) {
				for (int read; (read = in.read(buffer)) >= 0; ) {
					out.write(buffer, 0, read);
					out.flush();
				}
			} catch (IOException e) {
				// The other side is gone
			} finally {
				try {
					from.close();
					to.close();
				} catch (IOException e) {
				}
			}
		}, "Colocation TLS pipe");
		pump.setDaemon(true);
		pump.start();
	}

	/** Forgets what was received and answers and accepts again. */
	public void reset() {
		handshakes.clear();
		received.clear();
		acknowledge = true;
		refuse = false;
	}

	/** Sends an encoded ServerMessage to every connected device. */
	public void send(byte[] serverMessage) {
		broadcast(serverMessage);
	}

	/** Closes every connection, as a server going away does. */
	public void closeAll() {
		for (WebSocket connection : getConnections()) {
			connection.close(CloseFrame.GOING_AWAY);
		}
	}

	@Override
	public ServerHandshakeBuilder onWebsocketHandshakeReceivedAsServer(WebSocket connection, Draft draft,
		ClientHandshake request) throws InvalidDataException {
		handshakes.add(request.getResourceDescriptor());
		Map<String, String> query = query(request.getResourceDescriptor());
		if (refuse || !query.containsKey("os") || !query.containsKey("androidid")) {
			throw new InvalidDataException(CloseFrame.POLICY_VALIDATION, "Refused");
		}
		return super.onWebsocketHandshakeReceivedAsServer(connection, draft, request);
	}

	@Override
	public void onOpen(WebSocket connection, ClientHandshake handshake) {
		String id = query(handshake.getResourceDescriptor()).get("id");
		if (id == null || !deviceIds.contains(id)) {
			UUID newId = UUID.randomUUID();
			deviceIds.add(newId.toString());
			ByteBuffer idBytes = ByteBuffer.allocate(16);
			idBytes.putLong(newId.getMostSignificantBits()).putLong(newId.getLeastSignificantBits());
			GlobalSettings global = new GlobalSettings.Builder().id(ByteString.of(idBytes.array())).build();
			connection.send(new ServerMessage.Builder().globalSettings(global).build().toByteArray());
		}
	}

	@Override
	public void onMessage(WebSocket connection, ByteBuffer frame) {
		byte[] bytes = new byte[frame.remaining()];
		frame.get(bytes);
		try {
			new Wire().parseFrom(bytes, ClientMessage.class);
		} catch (IOException e) {
			connection.close(CloseFrame.UNEXPECTED_CONDITION, "Not a ClientMessage");
			return;
		}
		received.add(bytes);
		if (acknowledge) {
			connection.send("ack");
		}
	}

	@Override
	public void onMessage(WebSocket connection, String message) {
	}

	@Override
	public void onClose(WebSocket connection, int code, String reason, boolean remote) {
	}

	@Override
	public void onError(WebSocket connection, Exception e) {
	}

	@Override
	public void onStart() {
		started.countDown();
	}

	private static Map<String, String> query(String resource) {
		Map<String, String> values = new HashMap<>();
		int start = resource.indexOf('?');
		if (start >= 0) {
			for (String pair : resource.substring(start + 1).split("&")) {
				int equals = pair.indexOf('=');
				if (equals > 0) {
					try {
						values.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
					} catch (IOException e) {
						throw new IllegalStateException(e);
					}
				}
			}
		}
		return values;
	}
}
