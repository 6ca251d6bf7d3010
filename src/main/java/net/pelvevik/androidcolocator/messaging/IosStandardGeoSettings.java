/*
 * Holds one set of iOS standard location-update parameters as a Wire message: run time, off time,
 * accuracy, distance filter, pause behaviour and activity type. IosGeoSettings uses two of these,
 * for foreground and background. Values enter through the Builder or the public constructor and
 * are read straight from the public final fields. equals and hashCode cover all six fields, and
 * the hash is cached after its first computation.
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoEnum;
import com.squareup.wire.ProtoField;

public final class IosStandardGeoSettings extends Message {
	
	/**
	 * None of these defaults is written into instances. Absent fields stay null and readers fall
	 * back on these constants, so maxRunTime, minOffTime, desiredAccuracy and distanceFilter read
	 * as 0, pausesUpdates as false, and activityType as OTHER.
	 */
	public static final Long DEFAULT_MAXRUNTIME = 0L;
	public static final Long DEFAULT_MINOFFTIME = 0L;
	public static final Integer DEFAULT_DESIREDACCURACY = 0;
	public static final Integer DEFAULT_DISTANCEFILTER = 0;
	public static final Boolean DEFAULT_PAUSESUPDATES = false;
	public static final Activity DEFAULT_ACTIVITYTYPE = Activity.OTHER;
	
	/**
	 * Both time fields are UINT64 held in signed Longs, so values at or above 2^63 come back
	 * negative.
	 */
	@ProtoField(
			tag = 1,
			type = Message.Datatype.UINT64
	)
	public final Long maxRunTime;
	
	@ProtoField(
			tag = 2,
			type = Message.Datatype.UINT64
	)
	public final Long minOffTime;
	
	/**
	 * SINT32 uses zigzag encoding, which keeps small negative numbers short on the wire. For
	 * example, -1 encodes as 1 and 1 encodes as 2, so negative values cost no more than positive
	 * ones.
	 */
	@ProtoField(
			tag = 3,
			type = Message.Datatype.SINT32
	)
	public final Integer desiredAccuracy;
	
	@ProtoField(
			tag = 4,
			type = Message.Datatype.SINT32
	)
	public final Integer distanceFilter;
	
	@ProtoField(
			tag = 5,
			type = Message.Datatype.BOOL
	)
	public final Boolean pausesUpdates;
	
	@ProtoField(
			tag = 6,
			type = Message.Datatype.ENUM
	)
	public final Activity activityType;
	
	/**
	 * Arguments are stored as given, nulls included, with no range checks. A negative
	 * distanceFilter, for example, is kept unchanged.
	 */
	public IosStandardGeoSettings(Long maxRunTime, Long minOffTime, Integer desiredAccuracy, Integer distanceFilter, Boolean pausesUpdates, Activity activityType) {
		this.maxRunTime = maxRunTime;
		this.minOffTime = minOffTime;
		this.desiredAccuracy = desiredAccuracy;
		this.distanceFilter = distanceFilter;
		this.pausesUpdates = pausesUpdates;
		this.activityType = activityType;
	}
	
	private IosStandardGeoSettings(net.pelvevik.androidcolocator.messaging.IosStandardGeoSettings.Builder builder) {
		this(builder.maxRunTime, builder.minOffTime, builder.desiredAccuracy, builder.distanceFilter, builder.pausesUpdates, builder.activityType);
		this.setBuilder(builder);
	}
	
	@Override
	public final boolean equals(Object other) {
		boolean result;
		if(other == this) {
			result = true;
		} else if(!(other instanceof IosStandardGeoSettings)) {
			result = false;
		} else {
			net.pelvevik.androidcolocator.messaging.IosStandardGeoSettings settings = (net.pelvevik.androidcolocator.messaging.IosStandardGeoSettings)other;
			if(!this.equals(this.maxRunTime, settings.maxRunTime) || !this.equals(this.minOffTime, settings.minOffTime) || !this.equals(this.desiredAccuracy, settings.desiredAccuracy) || !this.equals(this.distanceFilter, settings.distanceFilter) || !this.equals(this.pausesUpdates, settings.pausesUpdates) || !this.equals(this.activityType, settings.activityType)) {
				result = false;
				return result;
			}
			
			result = true;
		}
		
		return result;
	}
	
	@Override
	public final int hashCode() {
		int hashCode = this.hashCode;
		if(hashCode == 0) {
			// Worked example: maxRunTime = 3 with the other five fields null is multiplied by 37
			// five times, giving 3 * 69343957 = 208031871, which still fits in an int.
			int result = this.maxRunTime != null?this.maxRunTime.hashCode():0;
			result = result * 37 + (this.minOffTime != null?this.minOffTime.hashCode():0);
			result = result * 37 + (this.desiredAccuracy != null?this.desiredAccuracy.hashCode():0);
			result = result * 37 + (this.distanceFilter != null?this.distanceFilter.hashCode():0);
			result = result * 37 + (this.pausesUpdates != null?this.pausesUpdates.hashCode():0);
			result = result * 37 + (this.activityType != null?this.activityType.hashCode():0);
			this.hashCode = result;
			hashCode = result;
		}
		
		return hashCode;
	}
	
	/**
	 * Unlike the enums in IosCapability, numbering here starts at 0, so OTHER is both the first
	 * constant and DEFAULT_ACTIVITYTYPE. Value and ordinal happen to coincide, but encoding still
	 * goes through getValue.
	 */
	public static enum Activity implements ProtoEnum {
		OTHER(0),
		AUTO(1),
		FITNESS(2),
		NAVIGATION(3);
		
		private final int value;
		
		private Activity(int value) {
			this.value = value;
		}
		
		@Override
		public final int getValue() {
			return this.value;
		}
	}
	
	/**
	 * Each setter returns the same builder for chaining, and nothing is validated. build may be
	 * called before any setter and then produces a message with all six fields null.
	 */
	public static final class Builder extends Message.Builder<net.pelvevik.androidcolocator.messaging.IosStandardGeoSettings> {
		public Long maxRunTime;
		public Long minOffTime;
		public Integer desiredAccuracy;
		public Integer distanceFilter;
		public Boolean pausesUpdates;
		public Activity activityType;
		
		public Builder() {
		}
		
		public Builder(net.pelvevik.androidcolocator.messaging.IosStandardGeoSettings settings) {
			super(settings);
			if(settings != null) {
				this.maxRunTime = settings.maxRunTime;
				this.minOffTime = settings.minOffTime;
				this.desiredAccuracy = settings.desiredAccuracy;
				this.distanceFilter = settings.distanceFilter;
				this.pausesUpdates = settings.pausesUpdates;
				this.activityType = settings.activityType;
			}
			
		}
		
		public final net.pelvevik.androidcolocator.messaging.IosStandardGeoSettings.Builder activityType(Activity activityType) {
			this.activityType = activityType;
			return this;
		}

		@Override
		public final net.pelvevik.androidcolocator.messaging.IosStandardGeoSettings build() {
			return new net.pelvevik.androidcolocator.messaging.IosStandardGeoSettings(this);
		}
		
		public final net.pelvevik.androidcolocator.messaging.IosStandardGeoSettings.Builder desiredAccuracy(Integer desiredAccuracy) {
			this.desiredAccuracy = desiredAccuracy;
			return this;
		}
		
		public final net.pelvevik.androidcolocator.messaging.IosStandardGeoSettings.Builder distanceFilter(Integer distanceFilter) {
			this.distanceFilter = distanceFilter;
			return this;
		}
		
		public final net.pelvevik.androidcolocator.messaging.IosStandardGeoSettings.Builder maxRunTime(Long maxRunTime) {
			this.maxRunTime = maxRunTime;
			return this;
		}
		
		public final net.pelvevik.androidcolocator.messaging.IosStandardGeoSettings.Builder minOffTime(Long minOffTime) {
			this.minOffTime = minOffTime;
			return this;
		}
		
		public final net.pelvevik.androidcolocator.messaging.IosStandardGeoSettings.Builder pausesUpdates(Boolean pausesUpdates) {
			this.pausesUpdates = pausesUpdates;
			return this;
		}
	}
}
