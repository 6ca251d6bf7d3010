package net.pelvevik.androidcolocator.core;

import android.content.Context;

import com.instacart.library.truetime.TrueTimeRx;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Date;

public final class NetworkTime {

	private static long lastSyncMillis = 0;
	private static boolean synced = false;

	/**
	 * Loops until TrueTime yields a time, starting another sync and retrying after 10 ms on each
	 * failure, so callers block while no sync has succeeded. Returns -1 if a sync succeeded but
	 * reading still fails, or if the waiting thread is interrupted.
	 */
	public static long now(Context context) {
		while(true) {
			try {
				long currentTime = TrueTimeRx.now().getTime();
				// Resyncs at most hourly. Stamping before the asynchronous sync stops calls within
				// the hour from starting more; the initial 0 makes the first call sync.
				if(lastSyncMillis + 3600000L < currentTime) {
					lastSyncMillis = currentTime;
					sync(context);
				}
				return currentTime;

			} catch (IllegalStateException e) {
				// Taken before the sync below, which may succeed during the sleep: the time is then
				// read again, not given up as -1.
				boolean syncedBefore = synced;
				DebugLog.log(LogLevel.DEBUG, LogTag.TIMER);
				sync(context);
				try {
					Thread.sleep(10);
				} catch (InterruptedException e1) {
					DebugLog.error(LogLevel.ERROR, LogTag.TIMER);
					// The interrupt is kept for the caller, and the wait ends
					Thread.currentThread().interrupt();
					return -1;
				}

				if(!syncedBefore) {
					continue;
				} else {
					DebugLog.log(LogLevel.DEBUG, LogTag.TIMER);
					return -1;
				}
			}
		}
	}

	/**
	 * Returns at once; the request runs on the io scheduler and success sets synced and the sync
	 * time.
	 */
	private static void sync(Context context) {
		TrueTimeRx.build().withSharedPreferences(context).initializeRx("time.google.com").subscribeOn(Schedulers.io())
				.subscribe(new Consumer<Date>() {
					@Override
					public void accept(@NonNull Date date) {
						DebugLog.log(LogLevel.DEBUG, LogTag.TIMER, "TrueTime was initialized and we have a time: " + date);
						synced = true;
						lastSyncMillis = date.getTime();
					}
				}, new Consumer<Throwable>() {
					@Override
					public void accept(@NonNull Throwable throwable) {
						DebugLog.log(LogLevel.DEBUG, LogTag.TIMER);
					}
				});
	}

}
