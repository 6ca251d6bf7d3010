package net.pelvevik.androidcolocator.core;

/**
 * Log tags, and the name and keys of the library's preferences.
 */
public enum LogTag {

	CONN_TAG("Colocator_Connection"),
	SOCKET_TAG("Colocator_Socket"),
	SERVICE_MANAGER("Colocator_Service"),
	BT_ADVERTISER_TAG("Colocator_BT_Advertiser"),
	BT_OBSERVER_TAG("Colocator_BT_Observer"),
	GPS_TAG("Colocator_GPS"),
	WIFI_TAG("Colocator_WIFI"),
	TIMER("Colocator_Timer"),
	PREFERENCE_FILE("net.pelvevik.androidcolocator"),
	STORED_SETTINGS("storedSettings"),
	COLOCATOR_ID("colocatorId"),
	NOTIFICATION_TEXT("notificationText"),
	NOTIFICATION_ICON("notificationIcon"),
	NOTIFICATION_CHANNEL_ID("notificationChannelId"),
	URI("uri");

	private final String text;

	LogTag(String text) {
		this.text = text;
	}

	@Override
	public String toString() {
		return text;
	}
}
