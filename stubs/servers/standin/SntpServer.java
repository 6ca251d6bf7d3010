// Stand-in for the NTP server that the colocation library asks for the time: see README.md,
// "Stand-ins". An SNTP responder (RFC 4330) on port 123 of this machine, answering from its own clock.
package standin;

import java.io.IOException;
import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

public final class SntpServer implements Runnable {

	/** Seconds from 1900, where NTP time starts, to 1970. */
	private static final long SECONDS_1900_TO_1970 = 2208988800L;
	private static SntpServer running;

	private final DatagramSocket socket;
	/** The number of requests answered. */
	public final AtomicInteger answered = new AtomicInteger();

	private SntpServer(DatagramSocket socket) {
		this.socket = socket;
	}

	/**
	 * Starts the responder once per process.
	 */
	public static synchronized SntpServer startOnce() throws IOException, InterruptedException {
		if (running == null) {
			DatagramSocket socket = null;
			for (int attempt = 1; socket == null; attempt++) {
				try {
					socket = new DatagramSocket(new InetSocketAddress("localhost", 123));
				} catch (BindException e) {
					// Another test run on this machine holds the port for a while
					if (attempt == 300) {
						throw e;
					}
					Thread.sleep(1000);
				}
			}
			running = new SntpServer(socket);
			Thread thread = new Thread(running, "SNTP stand-in");
			thread.setDaemon(true);
			thread.start();
		}
		return running;
	}

	@Override
	public void run() {
		while (true) {
			byte[] buffer = new byte[48];
			DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
			try {
				socket.receive(packet);
				long receivedAt = System.currentTimeMillis();
				// Only client requests (mode 3) are answered
				if (packet.getLength() < 48 || (buffer[0] & 0x07) != 3) {
					continue;
				}
				byte[] answer = new byte[48];
				// Leap indicator 0, the client's version, mode 4 (server)
				answer[0] = (byte) ((buffer[0] & 0x38) | 4);
				// Stratum 1, the client's poll interval, precision 2^-20 s
				answer[1] = 1;
				answer[2] = buffer[2];
				answer[3] = -20;
				System.arraycopy("LOCL".getBytes("US-ASCII"), 0, answer, 12, 4);
				// The reference time is the receive time, and root delay and dispersion stay zero,
				// so each answer claims a clock set this instant without error; a real server
				// gives the time it last set its clock and its own error bounds.
				writeTimestamp(answer, 16, receivedAt);
				// Originate: the client's transmit time, as sent
				System.arraycopy(buffer, 40, answer, 24, 8);
				writeTimestamp(answer, 32, receivedAt);
				writeTimestamp(answer, 40, System.currentTimeMillis());
				socket.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
				answered.incrementAndGet();
			} catch (IOException e) {
				return;
			}
		}
	}

	private static void writeTimestamp(byte[] buffer, int offset, long millis) {
		long seconds = millis / 1000 + SECONDS_1900_TO_1970;
		long fraction = (millis % 1000) * 0x100000000L / 1000;
		for (int i = 0; i < 4; i++) {
			buffer[offset + i] = (byte) (seconds >>> (24 - 8 * i));
			buffer[offset + 4 + i] = (byte) (fraction >>> (24 - 8 * i));
		}
	}
}
