/*
 * A Wire message that groups three nested settings messages (tags 1 to 3) and one bool (tag 4).
 * Its constructors store references to the nested messages as given. equals and hashCode recurse
 * into each nested message's own equals and hashCode, so the cost grows with the whole tree.
 * Builder gathers the values and build() goes through the private constructor.
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class AndroidSettings extends Message {

	/**
	 * This default is not substituted by the constructors; an unset foregroundService stays null,
	 * and equals treats null as different from false.
	 */
	public static final Boolean DEFAULT_FOREGROUNDSERVICE = false;

	@ProtoField(tag = 1)
	public final AndroidGeoSettings geoSettings;
	@ProtoField(tag = 2)
	public final AndroidBeaconSettings beaconSettings;
	@ProtoField(tag = 3)
	public final AndroidWifiSettings wifiSettings;
	@ProtoField(tag = 4, type = Datatype.BOOL)
	public final Boolean foregroundService;

	public AndroidSettings(AndroidGeoSettings geoSettings,
			AndroidBeaconSettings beaconSettings, AndroidWifiSettings wifiSettings,
			Boolean foregroundService) {
		this.geoSettings = geoSettings;
		this.beaconSettings = beaconSettings;
		this.wifiSettings = wifiSettings;
		this.foregroundService = foregroundService;
	}

	private AndroidSettings(Builder builder) {
		this(builder.geoSettings, builder.beaconSettings, builder.wifiSettings,
				builder.foregroundService);
		// This runs after the delegated constructor because this(...) must come first in Java.
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this)
			return true;
		if (!(other instanceof AndroidSettings))
			return false;
		AndroidSettings o = (AndroidSettings) other;
		return equals(geoSettings, o.geoSettings)
				&& equals(beaconSettings, o.beaconSettings)
				&& equals(wifiSettings, o.wifiSettings)
				&& equals(foregroundService, o.foregroundService);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			// The hash folds in the nested messages' own cached hashes. With every nested message
			// null and foregroundService true (Boolean hash 1231), the steps give 0, 0, 0 and then
			// 0*37+1231 = 1231.
			result = geoSettings != null ? geoSettings.hashCode() : 0;
			result = result * 37 + (beaconSettings != null ? beaconSettings.hashCode() : 0);
			result = result * 37 + (wifiSettings != null ? wifiSettings.hashCode() : 0);
			result = result * 37 + (foregroundService != null ? foregroundService.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<AndroidSettings> {

		public AndroidGeoSettings geoSettings;
		public AndroidBeaconSettings beaconSettings;
		public AndroidWifiSettings wifiSettings;
		public Boolean foregroundService;

		public Builder() {
		}

		public Builder(AndroidSettings message) {
			super(message);
			if (message == null)
				return;
			// Copying from a message assigns the same nested message objects to the builder, so
			// the built result shares them with the source.
			this.geoSettings = message.geoSettings;
			this.beaconSettings = message.beaconSettings;
			this.wifiSettings = message.wifiSettings;
			this.foregroundService = message.foregroundService;
		}

		public Builder geoSettings(AndroidGeoSettings geoSettings) {
			this.geoSettings = geoSettings;
			return this;
		}

		public Builder beaconSettings(AndroidBeaconSettings beaconSettings) {
			this.beaconSettings = beaconSettings;
			return this;
		}

		public Builder wifiSettings(AndroidWifiSettings wifiSettings) {
			this.wifiSettings = wifiSettings;
			return this;
		}

		public Builder foregroundService(Boolean foregroundService) {
			this.foregroundService = foregroundService;
			return this;
		}

		@Override
		public AndroidSettings build() {
			return new AndroidSettings(this);
		}
	}

}
