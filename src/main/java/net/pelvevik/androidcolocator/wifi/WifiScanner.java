/*
 * Runs periodic Wi-Fi scans on its own looper thread and forwards recent results to the
 * dispatcher. run() must execute on a dedicated thread: it creates the handler and calls the
 * dispatcher's addListener, after which settings, trigger and stop messages reach handleMessage.
 * Once enabled by settings, scan() starts a platform scan and posts a runnable, tokened with this
 * scanner, that after the interval sends WIFI_TRIGGER back to scan(). Results arrive through
 * onReceive, where each result seen in the last 10 seconds becomes a WifiMessage stamped with
 * network time and is handed to the dispatcher's handler.
 */
package net.pelvevik.androidcolocator.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import java.util.List;

import net.pelvevik.androidcolocator.dispatch.ServerConnector;
import net.pelvevik.androidcolocator.scanner.HandlerOwner;
import net.pelvevik.androidcolocator.core.SourceType;
import net.pelvevik.androidcolocator.core.LogLevel;
import net.pelvevik.androidcolocator.core.LogTag;
import net.pelvevik.androidcolocator.core.NetworkTime;
import net.pelvevik.androidcolocator.core.DebugLog;
import net.pelvevik.androidcolocator.core.MessageCode;
import net.pelvevik.androidcolocator.messaging.AndroidWifiSettings;
import net.pelvevik.androidcolocator.messaging.WifiMessage;

public final class WifiScanner extends BroadcastReceiver implements Runnable, HandlerOwner {


	// Private Members
	private final Context context;

	private final ServerConnector dispatcher;
	private final android.net.wifi.WifiManager wifiManager;
    /**
     * Set only by messages; false until the first settings message, so earlier triggers neither
     * scan nor reschedule.
     */
    private boolean enabled;
    /**
     * Set just before startScan and cleared on the next results broadcast, so results of scans
     * this scanner did not start are ignored; volatile because onReceive runs on the main thread,
     * not the Wi-Fi looper.
     */
    private volatile boolean scanRequested;

    /**
     * Created in run(); null until that thread has started.
     */
    public volatile Handler handler;
	/**
	 * Delay in milliseconds from one scan() to the trigger for the next.
	 */
	private long scanIntervalMillis = 30000L;
	/**
	 * Cleared only by the runnable posted in scan(); a trigger arriving before then reschedules
	 * without starting another platform scan.
	 */
	boolean scanInProgress = false;

    // Constructor
	public WifiScanner(Context context, ServerConnector dispatcher) {
		this.dispatcher = dispatcher;
		this.wifiManager = (android.net.wifi.WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		this.context = context;

		// Configure Broadcast Receivers
		context.registerReceiver(this, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		// Registered on the given context for both actions, so onReceive sees scan results and
		// Wi-Fi on/off changes.
		context.registerReceiver(this, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));

	}


    /**
     * Needs handler to exist, so it is only reached after run() has begun.
     */
    private void scan() {
		if (!scanInProgress && enabled) {
			if (wifiManager != null) {
				try {
					DebugLog.log(LogLevel.DEBUG, LogTag.WIFI_TAG);
					scanInProgress = true;
					scanRequested = true;
					// Results come back later as a SCAN_RESULTS_AVAILABLE_ACTION broadcast to
					// onReceive.
					wifiManager.startScan();
				} catch (Exception e) {
					DebugLog.log(LogLevel.ERROR, LogTag.WIFI_TAG);
				}
			}
		}

		if (enabled) {
			// The token this lets cancelScheduledScan remove the runnable; with a 30000 ms
			// interval at uptime 100000, it runs at uptime 130000.
			handler.postAtTime(new Runnable() {
				@Override
				public void run() {
					// Allow the next scan and trigger it on the worker thread
					scanInProgress = false;
					handler.sendEmptyMessage(MessageCode.WIFI_TRIGGER.value);
				}
			}, this, SystemClock.uptimeMillis() + scanIntervalMillis);
		}
	}

	@Override
	public Handler getHandler() {
		return handler;
	}

    public void stop() {
        DebugLog.log(LogLevel.DEBUG, LogTag.WIFI_TAG);
        cancelScheduledScan();
	}

	/**
	 * Removes queued trigger messages and the runnable posted by scan() with this scanner as its
	 * token, so that a new loop does not run beside the old one.
	 */
	public void cancelScheduledScan() {
        DebugLog.log(LogLevel.DEBUG, LogTag.WIFI_TAG);
		if (handler != null) {
			try {
				handler.removeMessages(MessageCode.WIFI_TRIGGER.value);
				handler.removeCallbacksAndMessages(this);
			} catch (Exception e) {} // But don't care...
		}
	}

    /**
     * Runs on the Wi-Fi looper thread; every message is reported as handled.
     */
    @Override
    public boolean handleMessage(Message msg) {

        if (msg.what == MessageCode.OFFLINE_MESSAGE.value) {
            DebugLog.log(LogLevel.DEBUG, LogTag.WIFI_TAG);
        } else if (msg.what == MessageCode.ONLINE_MESSAGE.value) {
            DebugLog.log(LogLevel.DEBUG, LogTag.WIFI_TAG);
        } else if (msg.what == MessageCode.WIFI_SETTINGS_MESSAGE.value) {
            AndroidWifiSettings wSettings = (AndroidWifiSettings) msg.obj;
            DebugLog.log(LogLevel.DEBUG, LogTag.WIFI_TAG);

            // Always cancel current scan
            cancelScheduledScan();

            // If enabled option is not present act as it is disabled
            enabled = wSettings.enabled == null ? false : wSettings.enabled;

            // Choose interval given by new settings or use default, but disable WiFi manager because of bad settings
            if (wSettings.interval == null) {
                // Example: enabled true with interval null ends with enabled false and the default
                // 30000, so no scan starts.
                scanIntervalMillis = 30000L;
                enabled = false;
            } else {
                scanIntervalMillis = wSettings.interval;
            }

            // Scanning starts at once only if the device's Wi-Fi is on; otherwise a later Wi-Fi-on
            // broadcast sends the trigger.
            if (wifiManager != null && wifiManager.isWifiEnabled() && enabled) {
				scan();
			}

        } else if (msg.what == MessageCode.WIFI_TRIGGER.value) {

            // Comes from the delayed runnable or a Wi-Fi-on broadcast; scan() checks enabled and
            // scanInProgress itself.
            scan();

        } else if (msg.what == MessageCode.STOP_WIFI.value
                || msg.what == MessageCode.STOP_ALL.value) {
            stop();
            // stop() has removed the pending runnable, so no further trigger comes.
            enabled = false;
        }

        return true;
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        try {

            // A null action throws here and ends in the catch below, which logs it.
            switch (intent.getAction()) {

                case WifiManager.SCAN_RESULTS_AVAILABLE_ACTION:

						if (scanRequested) {
								scanRequested = false;
								List<ScanResult> scanResults = wifiManager.getScanResults();
								DebugLog.log(LogLevel.DEBUG, LogTag.WIFI_TAG);


								if (scanResults != null && !scanResults.isEmpty()) {

									for (ScanResult result : scanResults) {

										// Without timestamps (before API 17) every result counts as fresh
										long age = (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) ?
												(SystemClock.elapsedRealtime() - (result.timestamp / 1000)) : 0;

										// ScanResult.timestamp is microseconds since boot, so
										// dividing by 1000 matches elapsedRealtime: at 50000 ms
										// with timestamp 45000000, age is 5000 and the result is
										// sent.
										if (age < 10000) {

											// NetworkTime.now loops until a network time is
											// available, so building each message can wait on this
											// thread.
											WifiMessage message = new WifiMessage.Builder()
													.bssid(result.BSSID)
													.ssid(result.SSID)
													.rssi(result.level)
													.frequency(result.frequency)
													.timestamp(NetworkTime.now(this.context))
													.build();

											// what is the WIFI source code (4); dispatchMessage
											// calls the dispatcher's handler directly on this
											// thread instead of queueing.
											Message msg = Message.obtain(dispatcher.handler, SourceType.WIFI.value, message);
											if (dispatcher.handler != null && msg != null) {
												dispatcher.handler.dispatchMessage(msg);
											}
										}
									}
								}
						}

					break;

                case WifiManager.WIFI_STATE_CHANGED_ACTION:
                    DebugLog.log(LogLevel.DEBUG, LogTag.WIFI_TAG);
                    // On Wi-Fi off, pending cycles are dropped; the next Wi-Fi-on broadcast
                    // restarts them.
                    if (wifiManager.isWifiEnabled()) {   
                        // The scan runs on the Wi-Fi thread, which owns the scan flags
                        handler.sendEmptyMessage(MessageCode.WIFI_TRIGGER.value);
                    } else {
                        cancelScheduledScan();
                    }
            }
        } catch (Exception e) {
            DebugLog.log(LogLevel.ERROR, LogTag.WIFI_TAG);
        }
    }

    @Override
    public void run() {
        DebugLog.log(LogLevel.DEBUG, LogTag.WIFI_TAG);
        // Attaches a message queue to this thread, which must not already have a looper;
        // Handler(this) then routes its messages to handleMessage.
        Looper.prepare();

        handler = new Handler(this);
		// Registered only after the handler exists, so messages from the dispatcher have a target.
		dispatcher.addListener(this);

        // Blocks here, processing messages until the looper quits.
        Looper.loop();
    }

}
