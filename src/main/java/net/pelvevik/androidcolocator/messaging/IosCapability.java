/*
 * Describes an iOS device's capability state (location services switch, location authorization,
 * Bluetooth hardware state, battery state and low power mode) as a Wire protobuf message with five
 * optional fields. Instances have only final fields. They are made either by the public
 * constructor or by filling a Builder and calling build, which routes through the private
 * constructor. equals compares field by field, and hashCode combines the same fields and caches
 * the result in the inherited hashCode field. The three nested enums carry the protobuf numbers
 * that getValue reports for the enum fields.
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoEnum;
import com.squareup.wire.ProtoField;

public final class IosCapability extends Message {
	
	/**
	 * No constructor applies these DEFAULT_ constants. A field left unset stays null, so readers
	 * must substitute these values themselves when a field is absent.
	 */
	public static final Boolean DEFAULT_LOCATIONSERVICES = false;
	public static final LocationAuthStatus DEFAULT_LOCATIONAUTHSTATUS = LocationAuthStatus.NOT_DETERMINED;
	public static final BluetoothHardware DEFAULT_BLUETOOTHHARDWARE = BluetoothHardware.OFF;
	public static final BatteryState DEFAULT_BATTERYSTATE = BatteryState.NOT_DEFINED;
	public static final Boolean DEFAULT_LOWPOWERMODE = false;
	
	/**
	 * Tags 1 to 5 identify the fields in the encoded bytes. Changing a tag number breaks
	 * interchange with peers that still use the old one.
	 */
	@ProtoField(
			tag = 1,
			type = Message.Datatype.BOOL
	)
	public final Boolean locationServices;
	
	@ProtoField(
			tag = 2,
			type = Message.Datatype.ENUM
	)
	public final LocationAuthStatus locationAuthStatus;
	
	@ProtoField(
			tag = 3,
			type = Message.Datatype.ENUM
	)
	public final BluetoothHardware bluetoothHardware;
	
	@ProtoField(
			tag = 4,
			type = Message.Datatype.ENUM
	)
	public final BatteryState batteryState;
	
	@ProtoField(
			tag = 5,
			type = Message.Datatype.BOOL
	)
	public final Boolean lowPowerMode;
	
	public IosCapability(Boolean locationServices, LocationAuthStatus locationAuthStatus, BluetoothHardware bluetoothHardware, BatteryState batteryState, Boolean lowPowerMode) {
		this.locationServices = locationServices;
		this.locationAuthStatus = locationAuthStatus;
		this.bluetoothHardware = bluetoothHardware;
		this.batteryState = batteryState;
		this.lowPowerMode = lowPowerMode;
	}
	
	/**
	 * After the builder's five fields are copied, setBuilder hands the builder to the Message base
	 * class so it can carry over whatever state it keeps there. Leaving this call out would drop
	 * that state from the built message.
	 */
	private IosCapability(net.pelvevik.androidcolocator.messaging.IosCapability.Builder builder) {
		this(builder.locationServices, builder.locationAuthStatus, builder.bluetoothHardware, builder.batteryState, builder.lowPowerMode);
		this.setBuilder(builder);
	}
	
	@Override
	public final boolean equals(Object other) {
		boolean result;
		if(other == this) {
			result = true;
		} else if(!(other instanceof IosCapability)) {
			result = false;
		} else {
			net.pelvevik.androidcolocator.messaging.IosCapability capability = (net.pelvevik.androidcolocator.messaging.IosCapability)other;
			// Each comparison goes through the base class's two-argument equals, so two messages
			// that both leave a field null compare equal on it. The first mismatching field ends
			// the check with false.
			if(!this.equals(this.locationServices, capability.locationServices) || !this.equals(this.locationAuthStatus, capability.locationAuthStatus) || !this.equals(this.bluetoothHardware, capability.bluetoothHardware) || !this.equals(this.batteryState, capability.batteryState) || !this.equals(this.lowPowerMode, capability.lowPowerMode)) {
				result = false;
				return result;
			}
			
			result = true;
		}
		
		return result;
	}
	
	@Override
	public final int hashCode() {
		// Zero in the inherited cache means "not computed yet". A message whose fields are all
		// null also hashes to 0, so it is recomputed on every call, with the same result each
		// time.
		int hashCode = this.hashCode;
		if(hashCode == 0) {
			int result = this.locationServices != null?this.locationServices.hashCode():0;
			// Enum hashCode is identity-based in Java, so hashes of messages with enum fields can
			// differ between runs of the program. These hashes are not stable values to store or
			// send. Example: with only lowPowerMode = true, the null fields contribute 0 at each
			// step and the result is Boolean.TRUE's 1231.
			result = result * 37 + (this.locationAuthStatus != null?this.locationAuthStatus.hashCode():0);
			result = result * 37 + (this.bluetoothHardware != null?this.bluetoothHardware.hashCode():0);
			result = result * 37 + (this.batteryState != null?this.batteryState.hashCode():0);
			result = result * 37 + (this.lowPowerMode != null?this.lowPowerMode.hashCode():0);
			this.hashCode = result;
			hashCode = result;
		}
		
		return hashCode;
	}
	
	/**
	 * The builder fields are public and mutable. build can be called repeatedly, and each call
	 * makes a new message from the current values, so later setter calls leave messages already
	 * built unchanged.
	 */
	public static final class Builder extends Message.Builder<net.pelvevik.androidcolocator.messaging.IosCapability> {
		public Boolean locationServices;
		public LocationAuthStatus locationAuthStatus;
		public BluetoothHardware bluetoothHardware;
		public BatteryState batteryState;
		public Boolean lowPowerMode;
		
		public Builder() {
		}
		
		/**
		 * Starts from a copy of an existing message's fields so a caller can change a few and
		 * rebuild. Passing null leaves all five fields null.
		 */
		public Builder(net.pelvevik.androidcolocator.messaging.IosCapability capability) {
			super(capability);
			if(capability != null) {
				this.locationServices = capability.locationServices;
				this.locationAuthStatus = capability.locationAuthStatus;
				this.bluetoothHardware = capability.bluetoothHardware;
				this.batteryState = capability.batteryState;
				this.lowPowerMode = capability.lowPowerMode;
			}
			
		}
		
		public final net.pelvevik.androidcolocator.messaging.IosCapability.Builder batteryState(BatteryState batteryState) {
			this.batteryState = batteryState;
			return this;
		}
		
		public final net.pelvevik.androidcolocator.messaging.IosCapability.Builder bluetoothHardware(BluetoothHardware bluetoothHardware) {
			this.bluetoothHardware = bluetoothHardware;
			return this;
		}

		@Override
		public final net.pelvevik.androidcolocator.messaging.IosCapability build() {
			return new net.pelvevik.androidcolocator.messaging.IosCapability(this);
		}
		
		public final net.pelvevik.androidcolocator.messaging.IosCapability.Builder locationAuthStatus(LocationAuthStatus locationAuthStatus) {
			this.locationAuthStatus = locationAuthStatus;
			return this;
		}
		
		public final net.pelvevik.androidcolocator.messaging.IosCapability.Builder locationServices(Boolean locationServices) {
			this.locationServices = locationServices;
			return this;
		}
		
		public final net.pelvevik.androidcolocator.messaging.IosCapability.Builder lowPowerMode(Boolean lowPowerMode) {
			this.lowPowerMode = lowPowerMode;
			return this;
		}
	}
	
	/**
	 * The number passed to each constant, not its declaration position, is what getValue reports.
	 * Here NOT_DEFINED has ordinal 0 but value 1, so ordinal() cannot stand in for getValue.
	 */
	public static enum BatteryState implements ProtoEnum {
		NOT_DEFINED(1),
		UNPLUGGED(2),
		CHARGING(3),
		FULL(4);
		
		private final int value;
		
		private BatteryState(int value) {
			this.value = value;
		}
		
		@Override
		public final int getValue() {
			return this.value;
		}
	}
	
	/**
	 * Values run 1 to 6 in declaration order. Adding a constant must leave the existing numbers
	 * unchanged, because peers match enum values by number.
	 */
	public static enum BluetoothHardware implements ProtoEnum {
		OFF(1),
		ON(2),
		RESETTING(3),
		UNAUTHORIZED(4),
		UNKNOWN(5),
		UNSUPPORTED(6);
		
		private final int value;
		
		private BluetoothHardware(int value) {
			this.value = value;
		}
		
		@Override
		public final int getValue() {
			return this.value;
		}
	}
	
	public static enum LocationAuthStatus implements ProtoEnum {
		NOT_DETERMINED(1),
		RESTRICTED(2),
		DENIED(3),
		ALWAYS(4),
		IN_USE(5);
		
		private final int value;
		
		private LocationAuthStatus(int value) {
			this.value = value;
		}
		
		@Override
		public final int getValue() {
			return this.value;
		}
	}
}
