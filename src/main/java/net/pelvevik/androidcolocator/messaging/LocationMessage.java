/*
 * Carries one location fix (coordinates, altitude, accuracies, course, speed and a timestamp) as a
 * Wire message with final fields. Data comes in through the Builder or the eight-argument
 * constructor and is read from the public fields. equals compares all eight fields, and hashCode
 * combines them in declaration order and caches the result in the base class.
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class LocationMessage extends Message {
	
	/**
	 * (double)0.0F is exactly 0.0. None of these defaults is applied automatically, so an unset
	 * field stays null. A reader falling back to them cannot tell a missing position from a real
	 * fix at latitude 0, longitude 0.
	 */
	public static final Double DEFAULT_LATITUDE = (double)0.0F;
	public static final Double DEFAULT_LONGITUDE = (double)0.0F;
	public static final Double DEFAULT_ALTITUDE = (double)0.0F;
	public static final Double DEFAULT_HORIZONTALACCURACY = (double)0.0F;
	public static final Double DEFAULT_VERTICALACCURACY = (double)0.0F;
	public static final Double DEFAULT_COURSE = (double)0.0F;
	public static final Double DEFAULT_SPEED = (double)0.0F;
	public static final Long DEFAULT_TIMESTAMP = 0L;
	
	@ProtoField(
			tag = 1,
			type = Message.Datatype.DOUBLE
	)
	public final Double latitude;
	
	@ProtoField(
			tag = 2,
			type = Message.Datatype.DOUBLE
	)
	public final Double longitude;
	
	/**
	 * Tags are not in declaration order: altitude is 5, while horizontalAccuracy is 3 and
	 * timestamp is 4. Encoding and decoding go by tag, so reordering these declarations changes
	 * nothing on the wire, but renumbering a tag breaks interchange.
	 */
	@ProtoField(
			tag = 5,
			type = Message.Datatype.DOUBLE
	)
	public final Double altitude;
	
	@ProtoField(
			tag = 3,
			type = Message.Datatype.DOUBLE
	)
	public final Double horizontalAccuracy;
	
	@ProtoField(
			tag = 6,
			type = Message.Datatype.DOUBLE
	)
	public final Double verticalAccuracy;
	
	@ProtoField(
			tag = 7,
			type = Message.Datatype.DOUBLE
	)
	public final Double course;
	
	@ProtoField(
			tag = 8,
			type = Message.Datatype.DOUBLE
	)
	public final Double speed;
	
	/**
	 * UINT64 held in a signed Long, so values at or above 2^63 read back as negative.
	 */
	@ProtoField(
			tag = 4,
			type = Message.Datatype.UINT64
	)
	public final Long timestamp;
	
	/**
	 * Parameter order follows the field declarations, not the tags: altitude comes third although
	 * its tag is 5. Positional callers must follow this signature exactly.
	 */
	public LocationMessage(Double latitude, Double longitude, Double altitude, Double horizontalAccuracy, Double verticalAccuracy, Double course, Double speed, Long timestamp) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.altitude = altitude;
		this.horizontalAccuracy = horizontalAccuracy;
		this.verticalAccuracy = verticalAccuracy;
		this.course = course;
		this.speed = speed;
		this.timestamp = timestamp;
	}
	
	private LocationMessage(net.pelvevik.androidcolocator.messaging.LocationMessage.Builder builder) {
		this(builder.latitude, builder.longitude, builder.altitude, builder.horizontalAccuracy, builder.verticalAccuracy, builder.course, builder.speed, builder.timestamp);
		this.setBuilder(builder);
	}
	
	@Override
	public final boolean equals(Object other) {
		boolean result;
		if(other == this) {
			result = true;
		} else if(!(other instanceof LocationMessage)) {
			result = false;
		} else {
			net.pelvevik.androidcolocator.messaging.LocationMessage message = (net.pelvevik.androidcolocator.messaging.LocationMessage)other;
			// Double.equals is used for the numeric fields, so NaN equals NaN while 0.0 and -0.0
			// differ. Two fixes that differ only in the sign of a zero speed therefore compare
			// unequal.
			if(!this.equals(this.latitude, message.latitude) || !this.equals(this.longitude, message.longitude) || !this.equals(this.altitude, message.altitude) || !this.equals(this.horizontalAccuracy, message.horizontalAccuracy) || !this.equals(this.verticalAccuracy, message.verticalAccuracy) || !this.equals(this.course, message.course) || !this.equals(this.speed, message.speed) || !this.equals(this.timestamp, message.timestamp)) {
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
			// Double.hashCode mixes both halves of the bit pattern. Each step multiplies by 37,
			// and int overflow simply wraps; the result only has to agree with equals.
			int result = this.latitude != null?this.latitude.hashCode():0;
			result = result * 37 + (this.longitude != null?this.longitude.hashCode():0);
			result = result * 37 + (this.altitude != null?this.altitude.hashCode():0);
			result = result * 37 + (this.horizontalAccuracy != null?this.horizontalAccuracy.hashCode():0);
			result = result * 37 + (this.verticalAccuracy != null?this.verticalAccuracy.hashCode():0);
			result = result * 37 + (this.course != null?this.course.hashCode():0);
			result = result * 37 + (this.speed != null?this.speed.hashCode():0);
			result = result * 37 + (this.timestamp != null?this.timestamp.hashCode():0);
			this.hashCode = result;
			hashCode = result;
		}
		
		return hashCode;
	}
	
	/**
	 * Setters appear alphabetically rather than in tag order, and each returns the builder for
	 * chaining. build copies the current values into a new message, so one builder can be reused
	 * for successive fixes.
	 */
	public static final class Builder extends Message.Builder<net.pelvevik.androidcolocator.messaging.LocationMessage> {
		public Double latitude;
		public Double longitude;
		public Double altitude;
		public Double horizontalAccuracy;
		public Double verticalAccuracy;
		public Double course;
		public Double speed;
		public Long timestamp;
		
		public Builder() {
		}
		
		/**
		 * Starting from an existing fix lets a caller change, say, only timestamp and rebuild.
		 * Passing null leaves all eight fields null.
		 */
		public Builder(net.pelvevik.androidcolocator.messaging.LocationMessage message) {
			super(message);
			if(message != null) {
				this.latitude = message.latitude;
				this.longitude = message.longitude;
				this.altitude = message.altitude;
				this.horizontalAccuracy = message.horizontalAccuracy;
				this.verticalAccuracy = message.verticalAccuracy;
				this.course = message.course;
				this.speed = message.speed;
				this.timestamp = message.timestamp;
			}
			
		}
		
		public final net.pelvevik.androidcolocator.messaging.LocationMessage.Builder altitude(Double altitude) {
			this.altitude = altitude;
			return this;
		}

		@Override
		public final net.pelvevik.androidcolocator.messaging.LocationMessage build() {
			return new net.pelvevik.androidcolocator.messaging.LocationMessage(this);
		}
		
		public final net.pelvevik.androidcolocator.messaging.LocationMessage.Builder course(Double course) {
			this.course = course;
			return this;
		}
		
		public final net.pelvevik.androidcolocator.messaging.LocationMessage.Builder horizontalAccuracy(Double horizontalAccuracy) {
			this.horizontalAccuracy = horizontalAccuracy;
			return this;
		}
		
		public final net.pelvevik.androidcolocator.messaging.LocationMessage.Builder latitude(Double latitude) {
			this.latitude = latitude;
			return this;
		}
		
		public final net.pelvevik.androidcolocator.messaging.LocationMessage.Builder longitude(Double longitude) {
			this.longitude = longitude;
			return this;
		}
		
		public final net.pelvevik.androidcolocator.messaging.LocationMessage.Builder speed(Double speed) {
			this.speed = speed;
			return this;
		}
		
		public final net.pelvevik.androidcolocator.messaging.LocationMessage.Builder timestamp(Long timestamp) {
			this.timestamp = timestamp;
			return this;
		}
		
		public final net.pelvevik.androidcolocator.messaging.LocationMessage.Builder verticalAccuracy(Double verticalAccuracy) {
			this.verticalAccuracy = verticalAccuracy;
			return this;
		}
	}
}
