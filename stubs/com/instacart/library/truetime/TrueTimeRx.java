// Stand-in for TrueTime's RxJava client (no registry serves it): see README.md, "Stand-ins". A small
// SNTP client (RFC 4330): one request over UDP to the given host gives the offset between the
// server's clock and this one, and now() is this clock corrected by that offset.
package com.instacart.library.truetime;

import android.content.Context;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.Callable;

import io.reactivex.Flowable;

public final class TrueTimeRx {

	private static final int NTP_PORT = 123;
	private static final int TIMEOUT_MILLIS = 5000;
	/** Seconds from 1900, where NTP time starts, to 1970. */
	private static final long SECONDS_1900_TO_1970 = 2208988800L;

	private static volatile boolean initialized = false;
	private static volatile long offsetMillis;

	/**
	 * @throws IllegalStateException until a request has succeeded
	 */
	public static Date now() {
		if (!initialized) {
			throw new IllegalStateException("TrueTime was not initialized successfully yet");
		}
		// Follows this clock, so changing the device clock after the request shifts the result;
		// TrueTime counts from the device's uptime since the request instead.
		return new Date(System.currentTimeMillis() + offsetMillis);
	}

	public static TrueTimeRx build() {
		return new TrueTimeRx();
	}

	/** The result is kept in memory only, for as long as the process runs. */
	public TrueTimeRx withSharedPreferences(Context context) {
		return this;
	}

	/**
	 * @return on subscription, asks the host once and gives the corrected time, or the error
	 */
	public Flowable<Date> initializeRx(final String ntpHost) {
		return Flowable.fromCallable(new Callable<Date>() {
			@Override
			public Date call() throws IOException {
				offsetMillis = requestOffset(ntpHost);
				initialized = true;
				return now();
			}
		});
	}

	private static long requestOffset(String host) throws IOException {
		byte[] request = new byte[48];
		// Leap indicator 0, version 3, mode 3 (client)
		request[0] = 0x1B;
		try (DatagramSocket socket = new DatagramSocket()) {
			socket.setSoTimeout(TIMEOUT_MILLIS);
			long sent = System.currentTimeMillis();
			writeTimestamp(request, 40, sent);
			socket.send(new DatagramPacket(request, request.length, InetAddress.getByName(host), NTP_PORT));
			byte[] answer = new byte[48];
			socket.receive(new DatagramPacket(answer, answer.length));
			long received = System.currentTimeMillis();
			// A server answers in mode 4, synchronized (leap indicator not 3), with a stratum, and
			// echoes our transmit time as its originate time.
			if ((answer[0] & 0x07) != 4 || (answer[0] & 0xC0) == 0xC0 || answer[1] == 0
				|| !Arrays.equals(Arrays.copyOfRange(answer, 24, 32), Arrays.copyOfRange(request, 40, 48))) {
				throw new IOException("Invalid NTP answer from " + host);
			}
			long serverReceived = readTimestamp(answer, 32);
			long serverSent = readTimestamp(answer, 40);
			return ((serverReceived - sent) + (serverSent - received)) / 2;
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

	private static long readTimestamp(byte[] buffer, int offset) {
		long seconds = 0;
		long fraction = 0;
		for (int i = 0; i < 4; i++) {
			seconds = (seconds << 8) | (buffer[offset + i] & 0xFF);
			fraction = (fraction << 8) | (buffer[offset + 4 + i] & 0xFF);
		}
		return (seconds - SECONDS_1900_TO_1970) * 1000 + fraction * 1000 / 0x100000000L;
	}
}
