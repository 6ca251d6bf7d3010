/*
 * A Wire message with a single uint32 field (tag 1) stored in a Java Integer, plus the usual
 * Builder. A uint32 value at or above 2^31 appears negative in Java.
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class Battery extends Message {

	public static final Integer DEFAULT_BATTERY = 0;

	@ProtoField(tag = 1, type = Datatype.UINT32)
	public final Integer battery;

	public Battery(Integer battery) {
		this.battery = battery;
	}

	private Battery(Builder builder) {
		this(builder.battery);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this)
			return true;
		if (!(other instanceof Battery))
			return false;
		Battery o = (Battery) other;
		return equals(battery, o.battery);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			// A null battery and a battery of 0 both hash to 0, which is also the "not computed"
			// marker, so such messages recompute the hash on every call. equals still tells the
			// two apart.
			result = battery != null ? battery.hashCode() : 0;
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<Battery> {

		public Integer battery;

		public Builder() {
		}

		public Builder(Battery message) {
			super(message);
			if (message == null)
				return;
			this.battery = message.battery;
		}

		public Builder battery(Integer battery) {
			this.battery = battery;
			return this;
		}

		@Override
		public Battery build() {
			return new Battery(this);
		}
	}

}
