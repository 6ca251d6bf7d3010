/*
 * Bundles geo settings, beacon settings and a background extension value into one top-level Wire
 * message for iOS. A sender fills the Builder, possibly starting from an existing message, and
 * calls build. Equality and hashing cover all three fields and recurse into the nested messages,
 * so two settings messages are equal only when their whole nested trees match.
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class IosSettings extends Message {
	
	/**
	 * This is only a fallback for readers. An unset backgroundExtension stays null in both the
	 * builder and the message.
	 */
	public static final Long DEFAULT_BACKGROUNDEXTENSION = 0L;
	
	@ProtoField(
			tag = 1
	)
	public final IosGeoSettings geoSettings;
	
	@ProtoField(
			tag = 2
	)
	public final IosBeaconSettings beaconSettings;
	
	/**
	 * UINT64 is held in a signed Java Long, so encoded values at or above 2^63 read back as
	 * negative numbers. Arithmetic on this field has to treat it as unsigned.
	 */
	@ProtoField(
			tag = 3,
			type = Message.Datatype.UINT64
	)
	public final Long backgroundExtension;
	
	public IosSettings(IosGeoSettings geoSettings, IosBeaconSettings beaconSettings, Long backgroundExtension) {
		this.geoSettings = geoSettings;
		this.beaconSettings = beaconSettings;
		this.backgroundExtension = backgroundExtension;
	}
	
	private IosSettings(net.pelvevik.androidcolocator.messaging.IosSettings.Builder builder) {
		this(builder.geoSettings, builder.beaconSettings, builder.backgroundExtension);
		this.setBuilder(builder);
	}
	
	@Override
	public final boolean equals(Object other) {
		boolean result;
		if(other == this) {
			result = true;
		} else if(!(other instanceof IosSettings)) {
			result = false;
		} else {
			net.pelvevik.androidcolocator.messaging.IosSettings settings = (net.pelvevik.androidcolocator.messaging.IosSettings)other;
			// A null geoSettings or beaconSettings equals only another null, not a nested message
			// whose fields are all unset, because null and an empty nested message are distinct
			// values here.
			if(!this.equals(this.geoSettings, settings.geoSettings) || !this.equals(this.beaconSettings, settings.beaconSettings) || !this.equals(this.backgroundExtension, settings.backgroundExtension)) {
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
			int result = this.geoSettings != null?this.geoSettings.hashCode():0;
			result = result * 37 + (this.beaconSettings != null?this.beaconSettings.hashCode():0);
			// Long.hashCode folds the high 32 bits into the low ones. For example,
			// backgroundExtension = 10 with both nested fields null gives (0 * 37 + 0) * 37 + 10 =
			// 10.
			result = result * 37 + (this.backgroundExtension != null?this.backgroundExtension.hashCode():0);
			this.hashCode = result;
			hashCode = result;
		}
		
		return hashCode;
	}
	
	public static final class Builder extends Message.Builder<net.pelvevik.androidcolocator.messaging.IosSettings> {
		public IosGeoSettings geoSettings;
		public IosBeaconSettings beaconSettings;
		public Long backgroundExtension;
		
		public Builder() {
		}
		
		/**
		 * Copies the references of the nested messages rather than rebuilding them. Passing null
		 * leaves every field null.
		 */
		public Builder(net.pelvevik.androidcolocator.messaging.IosSettings settings) {
			super(settings);
			if(settings != null) {
				this.geoSettings = settings.geoSettings;
				this.beaconSettings = settings.beaconSettings;
				this.backgroundExtension = settings.backgroundExtension;
			}
			
		}
		
		public final net.pelvevik.androidcolocator.messaging.IosSettings.Builder backgroundExtension(Long backgroundExtension) {
			this.backgroundExtension = backgroundExtension;
			return this;
		}
		
		public final net.pelvevik.androidcolocator.messaging.IosSettings.Builder beaconSettings(IosBeaconSettings beaconSettings) {
			this.beaconSettings = beaconSettings;
			return this;
		}

		@Override
		public final net.pelvevik.androidcolocator.messaging.IosSettings build() {
			return new net.pelvevik.androidcolocator.messaging.IosSettings(this);
		}
		
		public final net.pelvevik.androidcolocator.messaging.IosSettings.Builder geoSettings(IosGeoSettings geoSettings) {
			this.geoSettings = geoSettings;
			return this;
		}
	}
}
