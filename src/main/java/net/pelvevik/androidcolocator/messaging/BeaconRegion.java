/*
 * An immutable Wire protobuf message that identifies a beacon region by a UUID string and unsigned
 * 32-bit major and minor numbers. Builder setters fill public fields, and build() hands them to
 * the private constructor, which delegates to the public one and then attaches the builder. equals
 * and the cached hashCode both use all three fields.
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class BeaconRegion extends Message {
    public static final String DEFAULT_UUID = "";
    public static final Integer DEFAULT_MAJOR = 0;
    public static final Integer DEFAULT_MINOR = 0;
    @ProtoField(tag = 1, type = Datatype.STRING)
    public final String UUID;
    /**
     * The value is UINT32 on the wire but a signed Integer in Java, so values above
     * Integer.MAX_VALUE show up negative here.
     */
    @ProtoField(tag = 2, type = Datatype.UINT32)
    public final Integer major;
    @ProtoField(tag = 3, type = Datatype.UINT32)
    public final Integer minor;

    private BeaconRegion(Builder builder) {
        this(builder.UUID, builder.major, builder.minor);
        setBuilder(builder);
    }

    public BeaconRegion(String UUID, Integer major, Integer minor) {
        this.UUID = UUID;
        this.major = major;
        this.minor = minor;
    }

    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof BeaconRegion)) {
            return false;
        }
        BeaconRegion o = (BeaconRegion) other;
        if (!equals(this.UUID, o.UUID) || !equals(this.major, o.major) || !equals(this.minor, o.minor)) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        int result = this.hashCode;
        // A zero in the cached field means the hash has not been computed yet. Example: UUID null,
        // major 1 and minor 2 give 0, then 0 * 37 + 1 = 1, then 1 * 37 + 2 = 39.
        if (result == 0) {
            result = UUID != null ? UUID.hashCode() : 0;
            result = result * 37 + (major != null ? major.hashCode() : 0);
            result = result * 37 + (minor != null ? minor.hashCode() : 0);
            this.hashCode = result;
        }
        return result;
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<BeaconRegion> {
        public String UUID;
        public Integer major;
        public Integer minor;

        public Builder UUID(String UUID) {
            this.UUID = UUID;
            return this;
        }

        public Builder major(Integer major) {
            this.major = major;
            return this;
        }

        public Builder minor(Integer minor) {
            this.minor = minor;
            return this;
        }

        public Builder() {
        }

        /**
         * A null message leaves all three fields null, the same as the no-argument constructor.
         */
        public Builder(BeaconRegion message) {
            super(message);
            if (message != null) {
                this.UUID = message.UUID;
                this.major = message.major;
                this.minor = message.minor;
            }
        }

        public BeaconRegion build() {
            return new BeaconRegion(this);
        }
    }
}
