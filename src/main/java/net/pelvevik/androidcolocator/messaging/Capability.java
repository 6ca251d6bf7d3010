/*
 * An immutable Wire protobuf message made of six optional booleans that describe the device's
 * Bluetooth and location state, tagged 1 to 6 in declaration order. Builder setters collect the
 * flags, and build() routes them through the private constructor to the public one. equals and the
 * cached hashCode both cover all six flags.
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class Capability extends Message {

    public static final Boolean DEFAULT_HASBLE = false;
    public static final Boolean DEFAULT_CANADVERTISE = false;
    public static final Boolean DEFAULT_ISBTON = false;
    public static final Boolean DEFAULT_HASLOCATIONPERMISSION = false;
    public static final Boolean DEFAULT_ISGPSON = false;
    public static final Boolean DEFAULT_FOREGROUNDSERVICE = false;

    /**
     * Each flag is tri-state: null means it was never set, which is distinct from false, even
     * though every DEFAULT_ value is false.
     */
    @ProtoField(tag = 1, type = Datatype.BOOL)
    public final Boolean hasBle;

    @ProtoField(tag = 2, type = Datatype.BOOL)
    public final Boolean canAdvertise;

    @ProtoField(tag = 3, type = Datatype.BOOL)
    public final Boolean isBTOn;

    @ProtoField(tag = 4, type = Datatype.BOOL)
    public final Boolean hasLocationPermission;

    @ProtoField(tag = 5, type = Datatype.BOOL)
    public final Boolean isGPSOn;

    @ProtoField(tag = 6, type = Datatype.BOOL)
    public final Boolean foregroundService;

    private Capability(Builder builder) {
        this(builder.hasBle, builder.canAdvertise, builder.isBTOn, builder.hasLocationPermission, builder.isGPSOn, builder.foregroundService);
        setBuilder(builder);
    }

    public Capability(Boolean hasBle, Boolean canAdvertise, Boolean isBTOn, Boolean hasLocationPermission, Boolean isGPSOn, Boolean foregroundService) {
        this.hasBle = hasBle;
        this.canAdvertise = canAdvertise;
        this.isBTOn = isBTOn;
        this.hasLocationPermission = hasLocationPermission;
        this.isGPSOn = isGPSOn;
        this.foregroundService = foregroundService;
    }

    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof Capability)) {
            return false;
        }
        Capability o = (Capability) other;
        // The two-argument equals helper compares values, so null and false are unequal. Two
        // messages that differ only in "unset" versus "false" are not equal.
        if (!equals(this.hasBle, o.hasBle) || !equals(this.canAdvertise, o.canAdvertise) || !equals(this.isBTOn, o.isBTOn) || !equals(this.hasLocationPermission, o.hasLocationPermission) || !equals(this.isGPSOn, o.isGPSOn) || !equals(this.foregroundService, o.foregroundService)) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        // A Boolean hashes to 1231 for true and 1237 for false, and null adds 0. Example: with
        // only foregroundService = true the result is 1231, because the leading zeros stay zero.
        // With only isGPSOn = false the result is 1237 * 37 = 45769.
        int result = this.hashCode;
        if (result == 0) {
            result = hasBle != null ? hasBle.hashCode() : 0;
            result = result * 37 + (canAdvertise != null ? canAdvertise.hashCode() : 0);
            result = result * 37 + (isBTOn != null ? isBTOn.hashCode() : 0);
            result = result * 37 + (hasLocationPermission != null ? hasLocationPermission.hashCode() : 0);
            result = result * 37 + (isGPSOn != null ? isGPSOn.hashCode() : 0);
            result = result * 37 + (foregroundService != null ? foregroundService.hashCode() : 0);
            this.hashCode = result;
        }
        return result;
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<Capability> {

        public Boolean hasBle;

        public Boolean canAdvertise;

        public Boolean isBTOn;

        public Boolean hasLocationPermission;

        public Boolean isGPSOn;

        public Boolean foregroundService;

        public Builder() {
        }

        /**
         * Copies all six flags and keeps any nulls as they are. A null message returns an empty
         * builder, and any new flag must also be copied here.
         */
        public Builder(Capability message) {
            super(message);
            if (message == null) return;
            this.hasBle = message.hasBle;
            this.canAdvertise = message.canAdvertise;
            this.isBTOn = message.isBTOn;
            this.hasLocationPermission = message.hasLocationPermission;
            this.isGPSOn = message.isGPSOn;
            this.foregroundService = message.foregroundService;
        }

        public Builder hasBle(Boolean hasBle) {
            this.hasBle = hasBle;
            return this;
        }

        public Builder canAdvertise(Boolean canAdvertise) {
            this.canAdvertise = canAdvertise;
            return this;
        }

        public Builder isBTOn(Boolean isBTOn) {
            this.isBTOn = isBTOn;
            return this;
        }

        public Builder hasLocationPermission(Boolean hasLocationPermission) {
            this.hasLocationPermission = hasLocationPermission;
            return this;
        }

        public Builder isGPSOn(Boolean isGPSOn) {
            this.isGPSOn = isGPSOn;
            return this;
        }

        public Builder foregroundService(Boolean foregroundService) {
            this.foregroundService = foregroundService;
            return this;
        }

        /**
         * Any combination of null flags is accepted, because no field is required.
         */
        @Override
        public Capability build() {
            return new Capability(this);
        }
    }
}
