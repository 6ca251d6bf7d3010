/*
 * An immutable Wire protobuf message that describes a beacon ranging request: two unsigned 64-bit
 * times, a repeated list of regions, a nested filter message and a flag for non-beacon scanning.
 * Builder collects the fields one setter at a time, and build() passes them through the private
 * constructor to the public one, so both ways of creating a message set the fields identically.
 * equals compares all five fields, and hashCode folds them in declaration order and caches the
 * result.
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

public final class BeaconRanging extends Message {

    public static final Long DEFAULT_MAXRUNTIME = 0L;
    public static final Long DEFAULT_MINOFFTIME = 0L;
    public static final List<BeaconRegion> DEFAULT_REGIONS = Collections.emptyList();
    public static final Boolean DEFAULT_NONBEACONSCAN = false;

    /**
     * This field is declared UINT64, so the wire treats it as unsigned while Java holds it in a
     * signed Long. A value above Long.MAX_VALUE reads back negative here.
     */
    @ProtoField(tag = 1, type = Datatype.UINT64)
    public final Long maxRunTime;

    @ProtoField(tag = 2, type = Datatype.UINT64)
    public final Long minOffTime;

    @ProtoField(tag = 3, label = Label.REPEATED, messageType = BeaconRegion.class)
    public final List<BeaconRegion> regions;

    @ProtoField(tag = 4)
    public final BeaconFilter filter;

    @ProtoField(tag = 5, type = Datatype.BOOL)
    public final Boolean nonBeaconScan;

    private BeaconRanging(Builder builder) {
        this(builder.maxRunTime, builder.minOffTime, builder.regions, builder.filter, builder.nonBeaconScan);
        setBuilder(builder);
    }

    public BeaconRanging(Long maxRunTime, Long minOffTime, List<BeaconRegion> regions, BeaconFilter filter, Boolean nonBeaconScan) {
        this.maxRunTime = maxRunTime;
        this.minOffTime = minOffTime;
        this.regions = com.squareup.wire.Message.immutableCopyOf(regions);
        this.filter = filter;
        this.nonBeaconScan = nonBeaconScan;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof BeaconRanging)) return false;
        BeaconRanging o = (BeaconRanging) other;
        return equals(this.maxRunTime, o.maxRunTime) && equals(this.minOffTime, o.minOffTime) && equals(this.regions, o.regions) && equals(this.filter, o.filter) && equals(this.nonBeaconScan, o.nonBeaconScan);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        // Each field is folded in with a factor of 37. A null list adds 1, and every other null
        // adds 0. Example: with only nonBeaconScan = true and regions an empty list, the steps
        // give 0, 0, 1 (the empty-list hash), 37, and then 37 * 37 + 1231 = 2600.
        if (result == 0) {
            result = maxRunTime != null ? maxRunTime.hashCode() : 0;
            result = result * 37 + (minOffTime != null ? minOffTime.hashCode() : 0);
            result = result * 37 + (regions != null ? regions.hashCode() : 1);
            result = result * 37 + (filter != null ? filter.hashCode() : 0);
            result = result * 37 + (nonBeaconScan != null ? nonBeaconScan.hashCode() : 0);
            this.hashCode = result;
        }
        return result;
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<BeaconRanging> {

        public Long maxRunTime;

        public Long minOffTime;

        public List<BeaconRegion> regions;

        public BeaconFilter filter;

        public Boolean nonBeaconScan;

        public Builder() {
        }

        /**
         * Copies every field from an existing message, so a caller can change a few fields and
         * build a variant. A null message leaves an empty builder.
         */
        public Builder(BeaconRanging message) {
            super(message);
            if (message == null) return;
            this.maxRunTime = message.maxRunTime;
            this.minOffTime = message.minOffTime;
            this.regions = copyOf(message.regions);
            this.filter = message.filter;
            this.nonBeaconScan = message.nonBeaconScan;
        }

        public Builder maxRunTime(Long maxRunTime) {
            this.maxRunTime = maxRunTime;
            return this;
        }

        public Builder minOffTime(Long minOffTime) {
            this.minOffTime = minOffTime;
            return this;
        }

        public Builder regions(List<BeaconRegion> regions) {
            this.regions = checkForNulls(regions);
            return this;
        }

        public Builder filter(BeaconFilter filter) {
            this.filter = filter;
            return this;
        }

        public Builder nonBeaconScan(Boolean nonBeaconScan) {
            this.nonBeaconScan = nonBeaconScan;
            return this;
        }

        @Override
        public BeaconRanging build() {
            return new BeaconRanging(this);
        }
    }
}
