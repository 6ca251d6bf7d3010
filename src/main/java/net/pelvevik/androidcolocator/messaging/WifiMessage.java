/*
 * Describes one Wi-Fi access point observation as a Wire protobuf message: BSSID, SSID, signal
 * strength, frequency and a timestamp. Fields are final, and a Builder's build() copies its public
 * fields into a new instance. equals compares field by field, and hashCode is computed lazily and
 * cached in the base class.
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class WifiMessage extends Message {
    /**
     * Defaults for fields missing on the wire; the constructors leave unset fields null rather
     * than using these.
     */
    public static final String DEFAULT_BSSID = "";
    
    public static final String DEFAULT_SSID = "";
    
    public static final Integer DEFAULT_RSSI = 0;
    
    public static final Integer DEFAULT_FREQUENCY = 0;
    
    public static final Long DEFAULT_TIMESTAMP = 0L;
    
    @ProtoField(tag = 1, type = Message.Datatype.STRING)
    public final String bssid;
    @ProtoField(tag = 2, type = Message.Datatype.STRING)
    public final String ssid;
    /**
     * SINT32 uses zigzag encoding, so a negative reading such as -60 becomes 119 and fits in one
     * byte instead of the ten bytes a negative plain int32 takes.
     */
    @ProtoField(tag = 3, type = Message.Datatype.SINT32)
    public final Integer rssi;
    /**
     * Stored in a Java Integer, so unsigned values above 2^31 - 1 read back as negative.
     */
    @ProtoField(tag = 4, type = Message.Datatype.UINT32)
    public final Integer frequency;
    /**
     * Stored in a Java Long, so unsigned values of 2^63 and above read back as negative.
     */
    @ProtoField(tag = 5, type = Message.Datatype.UINT64)
    public final Long timestamp;
    
    /**
     * Keeps the arguments as given, nulls included.
     */
    public WifiMessage(final String bssid, final String ssid, final Integer rssi, final Integer frequency, final Long timestamp) {
        this.bssid = bssid;
        this.ssid = ssid;
        this.rssi = rssi;
        this.frequency = frequency;
        this.timestamp = timestamp;
    }
    
    /**
     * The fields are final, so they are copied first through this(...); the builder is then
     * registered with the base class.
     */
    private WifiMessage(final Builder builder) {
        this(builder.bssid, builder.ssid, builder.rssi, builder.frequency, builder.timestamp);
        this.setBuilder(builder);
    }
    
    /**
     * Matches only another WifiMessage whose five fields all match in declaration order; any field
     * added here must also go into hashCode, or hash-based collections will misbehave.
     */
    @Override
    public final boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        else if (!(o instanceof WifiMessage)) {
            return false;
        }
        final WifiMessage wifiMessage = (WifiMessage)o;
        return this.equals(this.bssid, wifiMessage.bssid) && this.equals(this.ssid, wifiMessage.ssid) && this.equals(this.rssi, wifiMessage.rssi) && this.equals(this.frequency, wifiMessage.frequency) && this.equals(this.timestamp, wifiMessage.timestamp);
    }
    
    @Override
    public final int hashCode() {
        // Cached in the inherited field, with 0 meaning not computed. An all-null message hashes
        // to 0 and recomputes on every call.
        // Fields fold in order as h = h * 37 + field, with null as 0 and overflow wrapping.
        // For example, only rssi = -60 gives -60 * 37 * 37 = -82140.
        int result = this.hashCode;
        if (result == 0) {
            result = this.bssid != null ? this.bssid.hashCode() : 0;
            result = result * 37 + (this.ssid != null ? this.ssid.hashCode() : 0);
            result = result * 37 + (this.rssi != null ? this.rssi.hashCode() : 0);
            result = result * 37 + (this.frequency != null ? this.frequency.hashCode() : 0);
            result = result * 37 + (this.timestamp != null ? this.timestamp.hashCode() : 0);
            this.hashCode = result;
        }
        return result;
    }
    
    /**
     * Public mutable fields plus chaining setters that return this; build() checks nothing and can
     * be called repeatedly.
     */
    public static final class Builder extends Message.Builder<WifiMessage> {
        public String bssid;
        public String ssid;
        public Integer rssi;
        public Integer frequency;
        public Long timestamp;
        
        public Builder() {
        }
        
        /**
         * A null message yields an empty builder with every field null.
         */
        public Builder(final WifiMessage wifiMessage) {
            super(wifiMessage);
            if (wifiMessage != null) {
                this.bssid = wifiMessage.bssid;
                this.ssid = wifiMessage.ssid;
                this.rssi = wifiMessage.rssi;
                this.frequency = wifiMessage.frequency;
                this.timestamp = wifiMessage.timestamp;
            }
        }
        
        public final Builder bssid(final String bssid) {
            this.bssid = bssid;
            return this;
        }
        
        @Override
        public final WifiMessage build() {
            return new WifiMessage(this);
        }
        
        public final Builder frequency(final Integer frequency) {
            this.frequency = frequency;
            return this;
        }
        
        public final Builder rssi(final Integer rssi) {
            this.rssi = rssi;
            return this;
        }
        
        public final Builder ssid(final String ssid) {
            this.ssid = ssid;
            return this;
        }
        
        public final Builder timestamp(final Long timestamp) {
            this.timestamp = timestamp;
            return this;
        }
    }
}
