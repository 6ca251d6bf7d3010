package net.pelvevik.androidcolocator.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import net.pelvevik.androidcolocator.CoLocator;
import net.pelvevik.androidcolocator.core.MessageCode;
import net.pelvevik.androidcolocator.dispatch.ServerConnector;
import net.pelvevik.androidcolocator.scanner.HandlerOwner;

/**
 * Runs the server connector, which connects to the colocation server and drives the sensor parts.
 */
public final class CoLocatorService extends Service {

	/** The running connector, null while the service is not created. */
	public static volatile ServerConnector connector;

	@Override
	public void onCreate() {
		super.onCreate();
		ServerConnector started = new ServerConnector(getApplicationContext(), this);
		started.aliases.putAll(CoLocator.getAliases());
		started.start();
		connector = started;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Stops the parts, the Wi-Fi looper and receivers, the reconnects, the socket and the connector
	 * thread.
	 */
	@Override
	public void onDestroy() {
		ServerConnector stopping = connector;
		connector = null;
		if (stopping != null && stopping.getLooper() != null) {
			for (HandlerOwner part : new HandlerOwner[] {stopping.locationTracker,
				stopping.beaconAdvertiser, stopping.bluetoothObserver, stopping.wifiScanner}) {
				if (part != null && part.getHandler() != null) {
					part.getHandler().sendEmptyMessage(MessageCode.STOP_ALL.value);
				}
			}
			if (stopping.wifiScanner != null) {
				getApplicationContext().unregisterReceiver(stopping.wifiScanner);
				if (stopping.wifiScanner.handler != null) {
					stopping.wifiScanner.handler.getLooper().quitSafely();
				}
			}
			if (stopping.idleReceiver != null) {
				getApplicationContext().unregisterReceiver(stopping.idleReceiver);
			}
			if (stopping.reconnector != null) {
				stopping.reconnector.cancel();
			}
			if (stopping.socket != null) {
				stopping.socket.clearListeners();
				stopping.socket.disconnect();
			}
			stopping.quitSafely();
		}
		super.onDestroy();
	}
}
