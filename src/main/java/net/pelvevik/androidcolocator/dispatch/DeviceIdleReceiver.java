package net.pelvevik.androidcolocator.dispatch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Follows Doze: on leaving idle mode, a lost connection is retried after the shortest delay instead
 * of the back-off that grew while the device slept.
 */
final class DeviceIdleReceiver extends BroadcastReceiver {

	private final ServerConnector connector;

	DeviceIdleReceiver(ServerConnector connector) {
		this.connector = connector;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!connector.isAlive()) {
			// The connector was stopped
			context.unregisterReceiver(this);
		} else if (!connector.powerManager.isDeviceIdleMode() && !connector.connected
			&& connector.reconnector != null) {
			connector.reconnector.cancel();
			connector.reconnector.retryDelay = 1000;
			connector.reconnector.scheduleReconnect();
		}
	}
}
