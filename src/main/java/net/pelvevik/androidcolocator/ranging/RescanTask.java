package net.pelvevik.androidcolocator.ranging;

import android.os.Message;

import net.pelvevik.androidcolocator.core.MessageCode;

/**
 * Starts the next scan cycle after the off time. The settings go through the observer's handler
 * again, so that the filter window, cleared when the cycle stopped, restarts with the scan.
 */
final class RescanTask implements Runnable {

	private final BluetoothObserver observer;

	RescanTask(BluetoothObserver observer) {
		this.observer = observer;
	}

	@Override
	public void run() {
		observer.handler.sendMessage(Message.obtain(observer.handler,
			MessageCode.BT_SETTINGS_MESSAGE.value, observer.settings));
	}
}
