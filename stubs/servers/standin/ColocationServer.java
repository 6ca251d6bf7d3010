// Stand-in for the colocation server (a server that commands the devices, not rebuilt): see README.md,
// "Stand-ins". A secure websocket server on this machine, with the certificate made for the stand-in
// servers (system property standin.keystore). It registers each device that connects with its query
// parameters, hands a new device a 16-byte id, decodes the ClientMessage frames, answers each frame,
// keeps what it received, and sends the ServerMessages that it is given.
package standin;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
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
import org.java_websocket.server.DefaultSSLWebSocketServerFactory;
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

	private ColocationServer() {
		super(new InetSocketAddress("localhost", 0));
	}

	/**
	 * Starts the server once per process, on a free port.
	 */
	public static synchronized ColocationServer startOnce() throws Exception {
		if (running == null) {
			// The TLS channel's assert statements fail on handshakes that otherwise go well (test runs
			// enable assertions), and they end the server's selector thread.
			ColocationServer.class.getClassLoader().setPackageAssertionStatus("org.java_websocket", false);
			KeyStore keyStore = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(System.getProperty("standin.keystore"))) {
				keyStore.load(in, PASSWORD);
			}
			KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keys.init(keyStore, PASSWORD);
			SSLContext sslContext = SSLContext.getInstance("TLS");
			sslContext.init(keys.getKeyManagers(), null, null);
			ColocationServer server = new ColocationServer();
			server.setWebSocketFactory(new DefaultSSLWebSocketServerFactory(sslContext));
			server.setReuseAddr(true);
			server.setDaemon(true);
			server.start();
			server.started.await();
			running = server;
		}
		return running;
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
