/*
 * Forwards each result to whatever Receiver is attached when it arrives. setReceiver and
 * clearReceiver swap that target while the ResultReceiver itself stays with the sender.
 */
package com.allevan.android.goevent.gcframework.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

/**
 * A ResultReceiver whose target can be detached, e.g. while its activity is recreated; results
 * that arrive meanwhile are dropped.
 */
public class GCDetachableResultReceiver extends ResultReceiver {

	public interface Receiver {
		void onResultReceived(int resultCode, Bundle resultData);
	}

	private Receiver receiver;

	public GCDetachableResultReceiver(Handler handler) {
		super(handler);
	}

	public void setReceiver(Receiver receiver) {
		this.receiver = receiver;
	}

	public void clearReceiver() {
		receiver = null;
	}

	@Override
	protected void onReceiveResult(int resultCode, Bundle resultData) {
		// The receiver is checked at delivery, so a result that arrives after clearReceiver is
		// lost, not queued.
		if (receiver != null) {
			receiver.onResultReceived(resultCode, resultData);
		}
	}
}
