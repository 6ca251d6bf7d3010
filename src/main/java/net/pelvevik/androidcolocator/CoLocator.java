package net.pelvevik.androidcolocator;

import android.content.Context;
import android.content.Intent;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.pelvevik.androidcolocator.core.LogTag;
import net.pelvevik.androidcolocator.dispatch.ServerConnector;
import net.pelvevik.androidcolocator.service.CoLocatorService;

/**
 * The library's entry point: starts and stops the colocation service and hands on aliases.
 */
public final class CoLocator {

	private static boolean debugging = false;
	private static final Map<String, String> aliases = new HashMap<>();

	public static boolean isDebugging() {
		return debugging;
	}

	/**
	 * While debugging, the connector broadcasts its connection state and the count of messages sent.
	 */
	public static void setDebugging(boolean debugging) {
		CoLocator.debugging = debugging;
	}

	/**
	 * Starts the service that connects to the colocation server.
	 *
	 * @param serverUri           the server's address, such as wss://host:port/path
	 * @param notificationText    the text of the notification shown in foreground mode, or null
	 * @param notificationIcon    the icon of that notification, or -1
	 * @param notificationChannel the notification channel id, or null
	 */
	public static void start(Context context, String serverUri, String notificationText,
		int notificationIcon, String notificationChannel) {
		context.getSharedPreferences(LogTag.PREFERENCE_FILE.toString(), 0).edit()
			.putString(LogTag.URI.toString(), serverUri)
			.putString(LogTag.NOTIFICATION_TEXT.toString(), notificationText)
			.putInt(LogTag.NOTIFICATION_ICON.toString(), notificationIcon)
			.putString(LogTag.NOTIFICATION_CHANNEL_ID.toString(), notificationChannel)
			.apply();
		context.startService(new Intent(context, CoLocatorService.class));
	}

	public static void stop(Context context) {
		context.stopService(new Intent(context, CoLocatorService.class));
	}

	/**
	 * Sets an alias, a key and value sent to the server now and on each connect.
	 */
	public static void setAlias(String key, String value) {
		synchronized (aliases) {
			aliases.put(key, value);
		}
		ServerConnector connector = CoLocatorService.connector;
		if (connector != null) {
			connector.aliases.put(key, value);
			connector.sendAliases(Collections.singletonMap(key, value));
		}
	}

	/**
	 * @return a copy of the aliases set so far
	 */
	public static Map<String, String> getAliases() {
		synchronized (aliases) {
			return new HashMap<>(aliases);
		}
	}
}
