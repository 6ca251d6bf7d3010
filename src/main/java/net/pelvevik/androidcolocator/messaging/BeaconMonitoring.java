/*
 * An immutable Wire protobuf message that carries a repeated list of beacon regions under tag 1.
 * Values reach it either through the public constructor or through Builder, whose build() goes
 * through the private constructor. Both paths therefore store the list the same way, and equality
 * and the cached hash depend only on that list.
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

public final class BeaconMonitoring extends Message {

    public static final List<BeaconRegion> DEFAULT_REGIONS = Collections.emptyList();

    @ProtoField(tag = 1, label = Label.REPEATED, messageType = BeaconRegion.class)
    public final List<BeaconRegion> regions;

    /**
     * setBuilder has to come after this(...), because Java requires the delegating constructor
     * call to be the first statement.
     */
    private BeaconMonitoring(Builder builder) {
        this(builder.regions);
        setBuilder(builder);
    }

    public BeaconMonitoring(List<BeaconRegion> regions) {
        this.regions = com.squareup.wire.Message.immutableCopyOf(regions);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof BeaconMonitoring)) return false;
        return equals(this.regions, ((BeaconMonitoring) other).regions);
    }

    @Override
    public int hashCode() {
        // The inherited hashCode field caches the result, and 0 means it has not been computed
        // yet. A list whose hash is 0 is therefore recomputed on every call.
        int result = hashCode;
        if (result == 0) {
            result = regions != null ? regions.hashCode() : 1;
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<BeaconMonitoring> {

        public List<BeaconRegion> regions;

        public Builder() {
        }

        public Builder(BeaconMonitoring message) {
            super(message);
            if (message == null) return;
            this.regions = copyOf(message.regions);
        }

        public Builder regions(List<BeaconRegion> regions) {
            this.regions = checkForNulls(regions);
            return this;
        }

        @Override
        public BeaconMonitoring build() {
            return new BeaconMonitoring(this);
        }
    }
}
