/*
 * A Wire message with four scalar fields: a uint32 distance, two uint64 values and a Priority
 * enum, with tags 1 to 4. Builder gathers the values and build() routes them through the private
 * constructor. The nested Priority enum gives each constant an explicit protobuf number through
 * getValue. equals and hashCode cover all four fields.
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoEnum;
import com.squareup.wire.ProtoField;

public final class AndroidGeoSettings extends Message {

	/**
	 * These DEFAULT_ constants are not applied by any constructor or builder here; a field left
	 * unset stays null.
	 */
	public static final Integer DEFAULT_MINDISTANCE = 0;
	public static final Long DEFAULT_MINTIME = 0L;
	public static final Priority DEFAULT_PRIORITY = Priority.HIGH_ACCURACY;
	public static final Long DEFAULT_BATCHTIME = 0L;

	/**
	 * A Java Integer holds the uint32 bits, so wire values at or above 2^31 show up as negative
	 * Integers.
	 */
	@ProtoField(tag = 1, type = Datatype.UINT32)
	public final Integer minDistance;
	/**
	 * The same applies to uint64 in a Long: values at or above 2^63 appear negative.
	 */
	@ProtoField(tag = 2, type = Datatype.UINT64)
	public final Long minTime;
	@ProtoField(tag = 3, type = Datatype.ENUM)
	public final Priority priority;
	@ProtoField(tag = 4, type = Datatype.UINT64)
	public final Long batchTime;

	public AndroidGeoSettings(Integer minDistance, Long minTime, Priority priority,
			Long batchTime) {
		this.minDistance = minDistance;
		this.minTime = minTime;
		this.priority = priority;
		this.batchTime = batchTime;
	}

	private AndroidGeoSettings(Builder builder) {
		this(builder.minDistance, builder.minTime, builder.priority, builder.batchTime);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this)
			return true;
		if (!(other instanceof AndroidGeoSettings))
			return false;
		AndroidGeoSettings o = (AndroidGeoSettings) other;
		return equals(minDistance, o.minDistance) && equals(minTime, o.minTime)
				&& equals(priority, o.priority) && equals(batchTime, o.batchTime);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			// For minDistance 5 with all other fields null, the steps give 5, 185, 6845 and
			// finally 253265.
			result = minDistance != null ? minDistance.hashCode() : 0;
			result = result * 37 + (minTime != null ? minTime.hashCode() : 0);
			// Enum.hashCode is the identity hash, so a message with a non-null priority can hash
			// differently from one JVM run to the next.
			result = result * 37 + (priority != null ? priority.hashCode() : 0);
			result = result * 37 + (batchTime != null ? batchTime.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<AndroidGeoSettings> {

		public Integer minDistance;
		public Long minTime;
		public Priority priority;
		public Long batchTime;

		public Builder() {
		}

		public Builder(AndroidGeoSettings message) {
			super(message);
			if (message == null)
				return;
			this.minDistance = message.minDistance;
			this.minTime = message.minTime;
			this.priority = message.priority;
			this.batchTime = message.batchTime;
		}

		public Builder minDistance(Integer minDistance) {
			this.minDistance = minDistance;
			return this;
		}

		public Builder minTime(Long minTime) {
			this.minTime = minTime;
			return this;
		}

		public Builder priority(Priority priority) {
			this.priority = priority;
			return this;
		}

		public Builder batchTime(Long batchTime) {
			this.batchTime = batchTime;
			return this;
		}

		@Override
		public AndroidGeoSettings build() {
			return new AndroidGeoSettings(this);
		}
	}

	/**
	 * The wire numbers are given explicitly and do not depend on declaration order. Reordering the
	 * constants leaves the encoding unchanged, but changing a number changes what is written and
	 * read.
	 */
	public enum Priority implements ProtoEnum {

		HIGH_ACCURACY(0),
		BALANCED_POWER_ACCURACY(1),
		LOW_POWER(2),
		NO_POWER(3);

		private final int value;

		private Priority(int value) {
			this.value = value;
		}

		@Override
		public int getValue() {
			return value;
		}
	}

}
