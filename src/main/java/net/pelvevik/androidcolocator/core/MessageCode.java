package net.pelvevik.androidcolocator.core;

/**
 * The what codes of the Handler messages between the server connector and the parts it drives.
 */
public enum MessageCode {

	ONLINE_MESSAGE(1),
	OFFLINE_MESSAGE(2),
	GEO_SETTINGS_MESSAGE(3),
	BT_SETTINGS_MESSAGE(4),
	WIFI_SETTINGS_MESSAGE(5),
	STOP_GEO(6),
	STOP_BT(7),
	STOP_WIFI(8),
	STOP_ALL(9),
	BT_TRIGGER_ON(10),
	BT_TRIGGER_OFF(11),
	WIFI_TRIGGER(12);

	public final int value;

	MessageCode(int value) {
		this.value = value;
	}
}
