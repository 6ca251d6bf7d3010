/*
 * Pairs a text payload with a time value in a small Wire message with final fields, built through
 * its Builder or the two-argument constructor. equals compares both fields, and hashCode combines
 * them and caches the result.
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class MarkerMessage extends Message {
	
	/**
	 * Neither default is applied by the constructors, so unset data or time stays null.
	 */
	public static final String DEFAULT_DATA = "";
	public static final Long DEFAULT_TIME = 0L;
	
	@ProtoField(
			tag = 1,
			type = Message.Datatype.STRING
	)
	public final String data;
	
	/**
	 * Held in a signed Long although encoded as UINT64, so values at or above 2^63 read back as
	 * negative.
	 */
	@ProtoField(
			tag = 2,
			type = Message.Datatype.UINT64
	)
	public final Long time;
	
	public MarkerMessage(String data, Long time) {
		this.data = data;
		this.time = time;
	}
	
	private MarkerMessage(net.pelvevik.androidcolocator.messaging.MarkerMessage.Builder builder) {
		this(builder.data, builder.time);
		this.setBuilder(builder);
	}
	
	@Override
	public final boolean equals(Object other) {
		boolean result;
		if(other == this) {
			result = true;
		} else if(!(other instanceof MarkerMessage)) {
			result = false;
		} else {
			net.pelvevik.androidcolocator.messaging.MarkerMessage message = (net.pelvevik.androidcolocator.messaging.MarkerMessage)other;
			// Comparison is null-aware through the base helper: two markers with null data and
			// equal time are equal, but null data never equals a non-null string.
			if(!this.equals(this.data, message.data) || !this.equals(this.time, message.time)) {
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
			// Example: data null and time 5 give 0 * 37 + 5 = 5. A marker with both fields null
			// hashes to 0 and is therefore recomputed on every call.
			int result = this.data != null?this.data.hashCode():0;
			result = result * 37 + (this.time != null?this.time.hashCode():0);
			this.hashCode = result;
			hashCode = result;
		}
		
		return hashCode;
	}
	
	public static final class Builder extends Message.Builder<net.pelvevik.androidcolocator.messaging.MarkerMessage> {
		public String data;
		public Long time;
		
		public Builder() {
		}
		
		/**
		 * Copies both fields from an existing marker so one can be changed before rebuilding.
		 * Passing null leaves both null.
		 */
		public Builder(net.pelvevik.androidcolocator.messaging.MarkerMessage message) {
			super(message);
			if(message != null) {
				this.data = message.data;
				this.time = message.time;
			}
			
		}

		@Override
		public final net.pelvevik.androidcolocator.messaging.MarkerMessage build() {
			return new net.pelvevik.androidcolocator.messaging.MarkerMessage(this);
		}
		
		public final net.pelvevik.androidcolocator.messaging.MarkerMessage.Builder data(String data) {
			this.data = data;
			return this;
		}
		
		public final net.pelvevik.androidcolocator.messaging.MarkerMessage.Builder time(Long time) {
			this.time = time;
			return this;
		}
	}
}
