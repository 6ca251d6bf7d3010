package net.pelvevik.androidcolocator.dispatch;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Readings waiting to be sent and acknowledged, keyed by an increasing number. The sensors, the
 * connector and the socket threads all use it, so every member is synchronized.
 */
final class MessageQueue {

	private final Handler handler;
	private final Map<Integer, Message> messages = new LinkedHashMap<>();
	private int nextKey = 0;

	MessageQueue(Context context, Handler handler) {
		this.handler = handler;
	}

	/**
	 * Keeps a copy of the message: the one handed in goes back to the pool after its dispatch.
	 */
	synchronized void add(Message message) {
		messages.put(nextKey++, Message.obtain(handler, message.what, message.obj));
	}

	/**
	 * @return a copy of the queue, oldest first
	 */
	synchronized Map<Integer, Message> getAll() {
		return new LinkedHashMap<>(messages);
	}

	synchronized void remove(List<Integer> keys) {
		for (Integer key : keys) {
			messages.remove(key);
		}
	}
}
