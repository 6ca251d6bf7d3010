package net.pelvevik.androidcolocator.dispatch;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

/**
 * Reconnects the server connector with a doubling delay. It runs on its own thread, because connect
 * blocks.
 */
public final class ReconnectHandler {

	private static final long MAX_RETRY_DELAY = 5 * 60 * 1000L;

	private final ServerConnector connector;
	private final Handler handler;

	/** True from the first scheduled retry until a connection is made. */
	boolean active = false;
	long retryDelay = 1000;
	Runnable pendingRetry;
	boolean retrying = false;

	ReconnectHandler(ServerConnector connector, Context context) {
		this.connector = connector;
		HandlerThread thread = new HandlerThread("Colocator_Reconnect");
		thread.start();
		handler = new Handler(thread.getLooper());
	}

	/**
	 * Posts a connect after the current delay, then doubles the delay. Does nothing while a retry
	 * is pending.
	 */
	synchronized void scheduleReconnect() {
		if (pendingRetry != null) {
			return;
		}
		active = true;
		pendingRetry = new Runnable() {
			@Override
			public void run() {
				synchronized (ReconnectHandler.this) {
					pendingRetry = null;
					retrying = true;
				}
				connector.connect();
			}
		};
		handler.postDelayed(pendingRetry, retryDelay);
		retryDelay = Math.min(retryDelay * 2, MAX_RETRY_DELAY);
	}

	public synchronized void cancel() {
		if (pendingRetry != null) {
			handler.removeCallbacks(pendingRetry);
		}
		pendingRetry = null;
		active = false;
	}
}
