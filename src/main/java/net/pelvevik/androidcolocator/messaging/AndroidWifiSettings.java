/*
 * A Wire message with a bool, a uint64 interval and a string, tags 1 to 3, together with its
 * Builder. The fields are stored exactly as given, and the DEFAULT_ constants are not applied when
 * a field is null. equals and hashCode compare and hash all three fields.
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class AndroidWifiSettings extends Message {

	public static final String DEFAULT_STATE = "";
	public static final Boolean DEFAULT_ENABLED = false;
	public static final Long DEFAULT_INTERVAL = 0L;

	@ProtoField(tag = 1, type = Datatype.BOOL)
	public final Boolean enabled;
	/**
	 * A Long holds the uint64 bits, so values at or above 2^63 appear negative in Java.
	 */
	@ProtoField(tag = 2, type = Datatype.UINT64)
	public final Long interval;
	@ProtoField(tag = 3, type = Datatype.STRING)
	public final String state;

	public AndroidWifiSettings(Boolean enabled, Long interval, String state) {
		this.enabled = enabled;
		this.interval = interval;
		this.state = state;
	}

	private AndroidWifiSettings(Builder builder) {
		this(builder.enabled, builder.interval, builder.state);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this)
			return true;
		if (!(other instanceof AndroidWifiSettings))
			return false;
		AndroidWifiSettings o = (AndroidWifiSettings) other;
		// equals is null-aware through the base class helper, so an enabled value of null and one
		// of false are different messages.
		return equals(enabled, o.enabled) && equals(interval, o.interval)
				&& equals(state, o.state);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			// For enabled false (Boolean hash 1237), interval 0L (hash 0) and a null state, the
			// steps give 1237, then 45769, then 1693453.
			result = enabled != null ? enabled.hashCode() : 0;
			result = result * 37 + (interval != null ? interval.hashCode() : 0);
			result = result * 37 + (state != null ? state.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<AndroidWifiSettings> {

		public Boolean enabled;
		public Long interval;
		public String state;

		public Builder() {
		}

		/**
		 * A null message still reaches super(message) and then leaves every field null, just like
		 * the no-argument builder.
		 */
		public Builder(AndroidWifiSettings message) {
			super(message);
			if (message == null)
				return;
			this.enabled = message.enabled;
			this.interval = message.interval;
			this.state = message.state;
		}

		public Builder enabled(Boolean enabled) {
			this.enabled = enabled;
			return this;
		}

		public Builder interval(Long interval) {
			this.interval = interval;
			return this;
		}

		public Builder state(String state) {
			this.state = state;
			return this;
		}

		@Override
		public AndroidWifiSettings build() {
			return new AndroidWifiSettings(this);
		}
	}

}
