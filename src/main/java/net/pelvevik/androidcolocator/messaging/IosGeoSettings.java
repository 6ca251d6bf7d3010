/*
 * Groups iOS location-update settings into one Wire message: the significantUpates flag plus two
 * nested IosStandardGeoSettings messages, held as foregroundGeo and backgroundGeo. The Builder
 * collects the values, and build passes them through the private constructor. equals and hashCode
 * cover the three fields and descend into the nested messages' own equals and hashCode, so
 * equality means the whole nested content matches.
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class IosGeoSettings extends Message {
	
	public static final Boolean DEFAULT_SIGNIFICANTUPATES = false;
	
	@ProtoField(
			tag = 1,
			type = Message.Datatype.BOOL
	)
	public final Boolean significantUpates;
	
	/**
	 * With no type attribute, the field's Java message type makes it an embedded message. A null
	 * here means the nested settings are absent, which is not the same as a message holding
	 * default values.
	 */
	@ProtoField(
			tag = 2
	)
	public final IosStandardGeoSettings foregroundGeo;
	
	@ProtoField(
			tag = 3
	)
	public final IosStandardGeoSettings backgroundGeo;
	
	public IosGeoSettings(Boolean significantUpates, IosStandardGeoSettings foregroundGeo, IosStandardGeoSettings backgroundGeo) {
		this.significantUpates = significantUpates;
		this.foregroundGeo = foregroundGeo;
		this.backgroundGeo = backgroundGeo;
	}
	
	private IosGeoSettings(net.pelvevik.androidcolocator.messaging.IosGeoSettings.Builder builder) {
		this(builder.significantUpates, builder.foregroundGeo, builder.backgroundGeo);
		// The builder is handed to the base class after the three fields are copied, so anything
		// it keeps from the builder reaches the new message.
		this.setBuilder(builder);
	}
	
	@Override
	public final boolean equals(Object other) {
		boolean result;
		if(other == this) {
			result = true;
		} else if(!(other instanceof IosGeoSettings)) {
			result = false;
		} else {
			net.pelvevik.androidcolocator.messaging.IosGeoSettings settings = (net.pelvevik.androidcolocator.messaging.IosGeoSettings)other;
			if(!this.equals(this.significantUpates, settings.significantUpates) || !this.equals(this.foregroundGeo, settings.foregroundGeo) || !this.equals(this.backgroundGeo, settings.backgroundGeo)) {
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
			// Worked example: significantUpates = true with both nested fields null gives 1231,
			// then 1231 * 37 = 45547, then 45547 * 37 = 1685239, and that value is cached.
			int result = this.significantUpates != null?this.significantUpates.hashCode():0;
			result = result * 37 + (this.foregroundGeo != null?this.foregroundGeo.hashCode():0);
			result = result * 37 + (this.backgroundGeo != null?this.backgroundGeo.hashCode():0);
			this.hashCode = result;
			hashCode = result;
		}
		
		return hashCode;
	}
	
	/**
	 * The nested settings objects are stored by reference, so one IosStandardGeoSettings instance
	 * can be shared between the builder and every message built from it. Its fields are final, so
	 * sharing it does not let one message change another.
	 */
	public static final class Builder extends Message.Builder<net.pelvevik.androidcolocator.messaging.IosGeoSettings> {
		public Boolean significantUpates;
		public IosStandardGeoSettings foregroundGeo;
		public IosStandardGeoSettings backgroundGeo;
		
		public Builder() {
		}
		
		public Builder(net.pelvevik.androidcolocator.messaging.IosGeoSettings settings) {
			super(settings);
			if(settings != null) {
				this.significantUpates = settings.significantUpates;
				this.foregroundGeo = settings.foregroundGeo;
				this.backgroundGeo = settings.backgroundGeo;
			}
			
		}
		
		public final net.pelvevik.androidcolocator.messaging.IosGeoSettings.Builder backgroundGeo(IosStandardGeoSettings backgroundGeo) {
			this.backgroundGeo = backgroundGeo;
			return this;
		}

		@Override
		public final net.pelvevik.androidcolocator.messaging.IosGeoSettings build() {
			return new net.pelvevik.androidcolocator.messaging.IosGeoSettings(this);
		}
		
		public final net.pelvevik.androidcolocator.messaging.IosGeoSettings.Builder foregroundGeo(IosStandardGeoSettings foregroundGeo) {
			this.foregroundGeo = foregroundGeo;
			return this;
		}
		
		public final net.pelvevik.androidcolocator.messaging.IosGeoSettings.Builder significantUpates(Boolean significantUpates) {
			this.significantUpates = significantUpates;
			return this;
		}
	}
}
