/*
 * A Wire message holding a repeated list of BeaconAdvertisement messages (tag 1) and one nested
 * BeaconRanging message (tag 3); no field uses tag 2. Builder collects the values, and build()
 * passes them through the private constructor into the public one. The public constructor runs the
 * list through the base class's immutableCopyOf before storing it. equals and hashCode combine
 * both fields.
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

public final class AndroidBeaconSettings extends Message {

	public static final List<BeaconAdvertisement> DEFAULT_ADVERTISEMENTS = Collections.emptyList();

	@ProtoField(tag = 1, label = Label.REPEATED, messageType = BeaconAdvertisement.class)
	public final List<BeaconAdvertisement> advertisements;
	@ProtoField(tag = 3)
	public final BeaconRanging ranging;

	public AndroidBeaconSettings(List<BeaconAdvertisement> advertisements,
			BeaconRanging ranging) {
		// Every construction path, direct or through Builder, reaches this line, so this is the
		// one place where the stored list is set.
		this.advertisements = immutableCopyOf(advertisements);
		this.ranging = ranging;
	}

	private AndroidBeaconSettings(Builder builder) {
		this(builder.advertisements, builder.ranging);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this)
			return true;
		if (!(other instanceof AndroidBeaconSettings))
			return false;
		AndroidBeaconSettings o = (AndroidBeaconSettings) other;
		// The list comparison uses List.equals, so two messages with the same advertisements in a
		// different order are not equal.
		return equals(advertisements, o.advertisements)
				&& equals(ranging, o.ranging);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			// A null list contributes 1 rather than 0, and an empty list also hashes to 1 under
			// the List contract. With an empty list and null ranging the result is 1*37+0 = 37.
			result = advertisements != null ? advertisements.hashCode() : 1;
			result = result * 37 + (ranging != null ? ranging.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<AndroidBeaconSettings> {

		public List<BeaconAdvertisement> advertisements;
		public BeaconRanging ranging;

		public Builder() {
		}

		public Builder(AndroidBeaconSettings message) {
			super(message);
			if (message == null)
				return;
			this.advertisements = copyOf(message.advertisements);
			this.ranging = message.ranging;
		}

		public Builder advertisements(List<BeaconAdvertisement> advertisements) {
			this.advertisements = checkForNulls(advertisements);
			return this;
		}

		public Builder ranging(BeaconRanging ranging) {
			this.ranging = ranging;
			return this;
		}

		@Override
		public AndroidBeaconSettings build() {
			return new AndroidBeaconSettings(this);
		}
	}

}
