/*
 * A Wire message describing one advertisement: a nested BeaconRegion (tag 1), Frequency and Power
 * enums (tags 2 and 3), three uint64 values (tags 4 to 6) and a bool (tag 7). Builder gathers the
 * values and build() calls the private constructor, which delegates to the public one. Both nested
 * enums expose explicit protobuf numbers through getValue. equals and hashCode cover all seven
 * fields.
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoEnum;
import com.squareup.wire.ProtoField;

public final class BeaconAdvertisement extends Message {

	/**
	 * None of these defaults is applied by the constructors or the builder; any field left unset
	 * stays null.
	 */
	public static final Frequency DEFAULT_FREQUENCY = Frequency.LOW_FREQUENCY;
	public static final Power DEFAULT_POWER = Power.ULTRALOW_POWER;
	public static final Long DEFAULT_ONPERIOD = 0L;
	public static final Long DEFAULT_OFFPERIOD = 0L;
	public static final Long DEFAULT_STARTTIME = 0L;
	public static final Boolean DEFAULT_REPEAT = false;

	@ProtoField(tag = 1)
	public final BeaconRegion identifier;
	@ProtoField(tag = 2, type = Datatype.ENUM)
	public final Frequency frequency;
	@ProtoField(tag = 3, type = Datatype.ENUM)
	public final Power power;
	@ProtoField(tag = 4, type = Datatype.UINT64)
	public final Long onPeriod;
	@ProtoField(tag = 5, type = Datatype.UINT64)
	public final Long offPeriod;
	@ProtoField(tag = 6, type = Datatype.UINT64)
	public final Long startTime;
	@ProtoField(tag = 7, type = Datatype.BOOL)
	public final Boolean repeat;

	/**
	 * This delegates to the public constructor first, as Java requires, and then hands the builder
	 * to the Wire base class.
	 */
	private BeaconAdvertisement(Builder builder) {
		this(builder.identifier, builder.frequency, builder.power, builder.onPeriod,
				builder.offPeriod, builder.startTime, builder.repeat);
		setBuilder(builder);
	}

	public BeaconAdvertisement(BeaconRegion identifier, Frequency frequency, Power power,
			Long onPeriod, Long offPeriod, Long startTime, Boolean repeat) {
		this.identifier = identifier;
		this.frequency = frequency;
		this.power = power;
		this.onPeriod = onPeriod;
		this.offPeriod = offPeriod;
		this.startTime = startTime;
		this.repeat = repeat;
	}

	@Override
	public boolean equals(Object other) {
		if (other == this)
			return true;
		if (!(other instanceof BeaconAdvertisement))
			return false;
		BeaconAdvertisement o = (BeaconAdvertisement) other;
		// The comparison short-circuits in field order, so two messages that differ only in repeat
		// are checked on all six earlier fields first.
		return equals(identifier, o.identifier) && equals(frequency, o.frequency)
				&& equals(power, o.power) && equals(onPeriod, o.onPeriod)
				&& equals(offPeriod, o.offPeriod) && equals(startTime, o.startTime)
				&& equals(repeat, o.repeat);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			// For onPeriod 1000L with all other fields null, the steps give 0, 0, 0, 1000, 37000,
			// 1369000 and 50653000.
			result = identifier != null ? identifier.hashCode() : 0;
			// Frequency and Power use Enum's identity hash, so this value can change between JVM
			// runs and should not be stored.
			result = result * 37 + (frequency != null ? frequency.hashCode() : 0);
			result = result * 37 + (power != null ? power.hashCode() : 0);
			result = result * 37 + (onPeriod != null ? onPeriod.hashCode() : 0);
			result = result * 37 + (offPeriod != null ? offPeriod.hashCode() : 0);
			result = result * 37 + (startTime != null ? startTime.hashCode() : 0);
			result = result * 37 + (repeat != null ? repeat.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<BeaconAdvertisement> {

		public BeaconRegion identifier;
		public Frequency frequency;
		public Power power;
		public Long onPeriod;
		public Long offPeriod;
		public Long startTime;
		public Boolean repeat;

		public Builder() {
		}

		public Builder(BeaconAdvertisement message) {
			super(message);
			if (message == null)
				return;
			// The nested identifier is assigned by reference, so the builder and the source
			// message share the same BeaconRegion.
			this.identifier = message.identifier;
			this.frequency = message.frequency;
			this.power = message.power;
			this.onPeriod = message.onPeriod;
			this.offPeriod = message.offPeriod;
			this.startTime = message.startTime;
			this.repeat = message.repeat;
		}

		public Builder identifier(BeaconRegion identifier) {
			this.identifier = identifier;
			return this;
		}

		public Builder frequency(Frequency frequency) {
			this.frequency = frequency;
			return this;
		}

		public Builder power(Power power) {
			this.power = power;
			return this;
		}

		public Builder onPeriod(Long onPeriod) {
			this.onPeriod = onPeriod;
			return this;
		}

		public Builder offPeriod(Long offPeriod) {
			this.offPeriod = offPeriod;
			return this;
		}

		public Builder startTime(Long startTime) {
			this.startTime = startTime;
			return this;
		}

		public Builder repeat(Boolean repeat) {
			this.repeat = repeat;
			return this;
		}

		@Override
		public BeaconAdvertisement build() {
			return new BeaconAdvertisement(this);
		}
	}

	/**
	 * The wire numbers 0 to 2 are fixed in the constructor arguments, not taken from ordinal().
	 * Changing a number changes the encoded value.
	 */
	public enum Frequency implements ProtoEnum {

		LOW_FREQUENCY(0),
		BALANCED_FREQUENCY(1),
		HIGH_FREQUENCY(2);

		private final int value;

		private Frequency(int value) {
			this.value = value;
		}

		@Override
		public int getValue() {
			return value;
		}
	}

	/**
	 * Power uses the same scheme, with explicit numbers 0 to 3 that are separate from Priority's
	 * LOW_POWER in AndroidGeoSettings.
	 */
	public enum Power implements ProtoEnum {

		ULTRALOW_POWER(0),
		LOW_POWER(1),
		MEDIUM_POWER(2),
		HIGH_POWER(3);

		private final int value;

		private Power(int value) {
			this.value = value;
		}

		@Override
		public int getValue() {
			return value;
		}
	}

}
