package net.pelvevik.androidcolocator.location;

import android.Manifest;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import net.pelvevik.androidcolocator.scanner.HandlerOwner;
import net.pelvevik.androidcolocator.core.ColocatorAction;
import net.pelvevik.androidcolocator.core.DebugLog;
import net.pelvevik.androidcolocator.core.LogLevel;
import net.pelvevik.androidcolocator.core.LogTag;
import net.pelvevik.androidcolocator.core.MessageCode;
import net.pelvevik.androidcolocator.core.NetworkTime;
import net.pelvevik.androidcolocator.core.SourceType;
import net.pelvevik.androidcolocator.dispatch.ServerConnector;
import net.pelvevik.androidcolocator.messaging.AndroidGeoSettings;
import net.pelvevik.androidcolocator.messaging.LocationMessage;

/**
 * This class requests location updates and distributes them to a server connector for dispatch
 */
public final class LocationTracker implements Handler.Callback, HandlerOwner {

	private final Context context;
	private final ServerConnector messageBus;
	private final FusedLocationProviderClient locationClient;
	private final Handler handler = new Handler(this);

	private PendingIntent pendingIntent;
	private LocationReceiver receiver;
	private AndroidGeoSettings geoSettings;


	/**
	 * Create a location tracker
	 *
	 * @param context    - The application context
	 * @param messageBus - an instance of the server connector
	 */
	public LocationTracker(final Context context, final ServerConnector messageBus) {
		// Maintain a context and server connector for the duration of the tracker
		this.context = context;
		this.messageBus = messageBus;
		// Registering here routes settings and stop messages from the connector to handleMessage
		// on this tracker's handler.
		messageBus.addListener(this);

		// Create a location client
		locationClient = new FusedLocationProviderClient(context);

		// Create a pending intent to receive broadcast updates
		pendingIntent = PendingIntent
			.getBroadcast(context, 0, new Intent(ColocatorAction.GEO.toString()),
				PendingIntent.FLAG_UPDATE_CURRENT);

		// And a receiver to pass on response updates
		receiver = new LocationReceiver();

		startUpdates();
	}


	/**
	 * Try and start location updates.  This will only be successful if the user has permitted
	 * location tracking
	 */
	private void startUpdates() {
		if (hasLocationPermission()) {
			// Nothing is requested until a settings message has supplied a priority, so the
			// constructor's call only checks permission. A null settings object, or one with no
			// priority, also leaves any running request untouched.
			if (geoSettings != null && geoSettings.priority != null) {
				try {
					// Each settings message replaces the previous request. Stopping first removes
					// the old request on the shared pending intent and unregisters the receiver,
					// so the receiver is registered only once below.
					stopUpdates();
					// Update request here from settings. Only senders holding this app's signature
					// permission reach the receiver: the location client's pending intent does, as it
					// is sent as this app, and other apps do not.
					IntentFilter intentFilter = new IntentFilter(ColocatorAction.GEO.toString());
					context.registerReceiver(receiver, intentFilter,
						context.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
					DebugLog.debug(LogLevel.DEBUG, LogTag.GPS_TAG);
					LocationRequest request = new LocationRequest();
					if (geoSettings.minDistance != null) {
						request.setSmallestDisplacement(geoSettings.minDistance);
					}
					if (geoSettings.minTime != null) {
						request.setInterval(geoSettings.minTime);
					} else {
						// With no minimum time the interval is 0, asking for updates as often as
						// the provider can supply them.
						request.setInterval(0);
					}
					if (geoSettings.batchTime != null) {
						// A max wait time lets the client deliver several locations in one batch,
						// which is why the receiver loops over every location in a result.
						request.setMaxWaitTime(geoSettings.batchTime);
					}
					switch (geoSettings.priority) {
						case HIGH_ACCURACY:
							request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
							break;
						case BALANCED_POWER_ACCURACY:
							request.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
							break;
						case LOW_POWER:
							request.setPriority(LocationRequest.PRIORITY_LOW_POWER);
							break;
						case NO_POWER:
							request.setPriority(LocationRequest.PRIORITY_NO_POWER);
							break;
					}

					locationClient.requestLocationUpdates(request, pendingIntent)
						.addOnCompleteListener(new OnCompleteListener<Void>() {
							@Override
							public void onComplete(@NonNull Task<Void> task) {
								DebugLog.debug(LogLevel.DEBUG, LogTag.GPS_TAG);
							}
						})
						.addOnFailureListener(new OnFailureListener() {
							@Override
							public void onFailure(@NonNull Exception e) {
								DebugLog.error(LogLevel.DEBUG, LogTag.GPS_TAG);
							}
						})
						.addOnSuccessListener(new OnSuccessListener() {
							@Override
							public void onSuccess(Object o) {
								DebugLog.debug(LogLevel.DEBUG, LogTag.GPS_TAG);
							}
						});
				} catch (SecurityException ex) {
					// Permission can be withdrawn between the check above and the request, which
					// then throws SecurityException. The failure is only logged, and no updates
					// arrive.
					DebugLog.debug(LogLevel.ERROR, LogTag.GPS_TAG);
				}
			} else {
				DebugLog.debug(LogLevel.DEBUG, LogTag.GPS_TAG);
			}
		}
	}


	/**
	 * Checks that the user has allowed the application access to coarse and fine location updates
	 *
	 * @return true if the location requests can be made
	 */
	private boolean hasLocationPermission() {
		// Both fine and coarse permission are required. With either one missing, startUpdates
		// requests nothing and stopUpdates skips removing the request.
		return ContextCompat.checkSelfPermission(context,
			Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
			&& ContextCompat.checkSelfPermission(context,
			Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
	}


	@Override
	public Handler getHandler() {
		return handler;
	}


	public void onStop() {
		stopUpdates();
	}


	/**
	 * Internally stop location updates
	 */
	public void stopUpdates() {
		// Removal needs location permission. The receiver below is unregistered whether or not
		// permission is still held.
		if(pendingIntent != null && hasLocationPermission()) {
			DebugLog.debug(LogLevel.DEBUG, LogTag.GPS_TAG);
			locationClient.removeLocationUpdates(pendingIntent);
		}

		if (receiver != null) {
			try {
				context.unregisterReceiver(receiver);
			} catch (Exception e) {
				// Ignore a receiver that is not registered
			}
		}
	}


	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == MessageCode.GEO_SETTINGS_MESSAGE.value) {
			DebugLog.debug(LogLevel.DEBUG, LogTag.GPS_TAG);
			// There is no comparison with the current settings, so every settings message restarts
			// updates from scratch.
			geoSettings = (AndroidGeoSettings) msg.obj;
			startUpdates();
		} else if (msg.what == MessageCode.STOP_GEO.value || msg.what == MessageCode.STOP_ALL.value) {
			stopUpdates();
		}
		// Every message is reported as handled, including unrecognised codes.
		return true;
	}


	/**
	 * Receiver of updates from the location client
	 */
	private final class LocationReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, final Intent intent) {

			// Work moves onto this tracker's handler, so location messages are built on the same
			// thread that handles settings and stop messages.
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (intent == null) {
						DebugLog.debug(LogLevel.DEBUG, LogTag.GPS_TAG);
						return;
					}
					// Broadcasts that carry no location result are ignored.
					if (LocationResult.hasResult(intent)) {
						LocationResult result = LocationResult.extractResult(intent);
						if (result == null) {
							return;
						}
						for (Location loc : result.getLocations()) {
							// Locations are dropped while the connector has no handler.
							// dispatchMessage runs the connector's handling immediately on this
							// thread rather than queuing it.
							if (messageBus.handler != null && loc != null) {
								// Calculate the time delay between when the update was created and now
								long then;
								// then is the fix's age in ms. It is subtracted from network time
								// so the timestamp marks when the fix was taken. From API 17 the
								// monotonic boot clock is used, which wall-clock changes do not
								// affect: 5,000,000,000 ns now minus 3,500,000,000 ns at the fix
								// gives 1500 ms.
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
									then = (SystemClock.elapsedRealtimeNanos()
										- loc.getElapsedRealtimeNanos()) / 1000000;
								} else {
									// Older releases fall back to the wall clock, so a clock
									// change between the fix and its receipt skews the age.
									then = System.currentTimeMillis() - loc.getTime();
								}

								// Assemble a message
								LocationMessage msg = new LocationMessage.Builder()
									.latitude(loc.getLatitude())
									.longitude(loc.getLongitude())
									.altitude(loc.getAltitude())
									.horizontalAccuracy((double) loc.getAccuracy())
									.speed((double) loc.getSpeed())
									.timestamp(NetworkTime.now(LocationTracker.this.context) - then)
									.course((double) loc.getBearing()).build();

								// And dispatch
								messageBus.handler.dispatchMessage(Message.obtain(messageBus.handler,
									SourceType.LOCATION.value, msg));
							}
						}
					}
				}
			});
		}
	}

}
