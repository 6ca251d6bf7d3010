/*
 * A Wire message with a uint64 window size, a uint32 count and a repeated list of BeaconRegion
 * messages, tags 1 to 3. The public constructor stores the two scalars as given and runs the list
 * through the base class's immutableCopyOf. Builder gathers the values, and build() goes through
 * the private constructor. equals and hashCode cover all three fields, with the list compared and
 * hashed in order.
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

public final class BeaconFilter extends Message {

	public static final Long DEFAULT_WINDOWSIZE = 0L;
	public static final Integer DEFAULT_MAXOBSERVATIONS = 0;
	/**
	 * Collections.emptyList() is a shared list that cannot be modified; it is not used by the
	 * constructors here.
	 */
	public static final List<BeaconRegion> DEFAULT_EXCLUDEREGIONS =
			Collections.emptyList();

	/**
	 * The uint64 and uint32 wire types sit in a signed Long and Integer, so very large unsigned
	 * values appear negative.
	 */
	@ProtoField(tag = 1, type = Datatype.UINT64)
	public final Long windowSize;
	@ProtoField(tag = 2, type = Datatype.UINT32)
	public final Integer maxObservations;
	@ProtoField(tag = 3, label = Label.REPEATED, messageType = BeaconRegion.class)
	public final List<BeaconRegion> excludeRegions;

	public BeaconFilter(Long windowSize, Integer maxObservations,
			List<BeaconRegion> excludeRegions) {
		this.windowSize = windowSize;
		this.maxObservations = maxObservations;
		this.excludeRegions = immutableCopyOf(excludeRegions);
	}

	private BeaconFilter(Builder builder) {
		this(builder.windowSize, builder.maxObservations, builder.excludeRegions);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this)
			return true;
		if (!(other instanceof BeaconFilter))
			return false;
		BeaconFilter o = (BeaconFilter) other;
		return equals(windowSize, o.windowSize) && equals(maxObservations, o.maxObservations)
				&& equals(excludeRegions, o.excludeRegions);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			result = windowSize != null ? windowSize.hashCode() : 0;
			result = result * 37 + (maxObservations != null ? maxObservations.hashCode() : 0);
			// A null list contributes 1, and so does an empty list under the List contract. With
			// windowSize 10L, a null maxObservations and no regions, the steps give 10, 370 and
			// 370*37+1 = 13691.
			result = result * 37 + (excludeRegions != null ? excludeRegions.hashCode() : 1);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<BeaconFilter> {

		public Long windowSize;
		public Integer maxObservations;
		public List<BeaconRegion> excludeRegions;

		public Builder() {
		}

		/**
		 * A null message leaves all three fields null after super(message) has run.
		 */
		public Builder(BeaconFilter message) {
			super(message);
			if (message == null)
				return;
			this.windowSize = message.windowSize;
			this.maxObservations = message.maxObservations;
			this.excludeRegions = copyOf(message.excludeRegions);
		}

		public Builder windowSize(Long windowSize) {
			this.windowSize = windowSize;
			return this;
		}

		public Builder maxObservations(Integer maxObservations) {
			this.maxObservations = maxObservations;
			return this;
		}

		public Builder excludeRegions(List<BeaconRegion> excludeRegions) {
			this.excludeRegions = checkForNulls(excludeRegions);
			return this;
		}

		@Override
		public BeaconFilter build() {
			return new BeaconFilter(this);
		}
	}

}
