package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * All fields are final and may be null. This class never fills them from the DEFAULT_ constants.
 */
public final class WifiMessage extends Message {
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
     * SINT32 uses zigzag encoding, so negative values such as -60 stay short on the wire.
     */
    @ProtoField(tag = 3, type = Message.Datatype.SINT32)
    public final Integer rssi;
    /**
     * UINT32 is carried in a signed Integer, so a decoded value above Integer.MAX_VALUE would read
     * as negative.
     */
    @ProtoField(tag = 4, type = Message.Datatype.UINT32)
    public final Integer frequency;
    @ProtoField(tag = 5, type = Message.Datatype.UINT64)
    public final Long timestamp;
    
    /**
     * Stores the arguments as given, with no range or null checks.
     */
    public WifiMessage(final String bssid, final String ssid, final Integer rssi, final Integer frequency, final Long timestamp) {
        this.bssid = bssid;
        this.ssid = ssid;
        this.rssi = rssi;
        this.frequency = frequency;
        this.timestamp = timestamp;
    }
    
    private WifiMessage(final Builder builder) {
        this(builder.bssid, builder.ssid, builder.rssi, builder.frequency, builder.timestamp);
        // Only the builder path calls setBuilder, and only after the fields are set.
        this.setBuilder(builder);
    }
    
    @Override
    public final boolean equals(final Object o) {
        boolean b = true;
        if (o == this) {
            return b;
        }
        else if (!(o instanceof WifiMessage)) {
            return false;
        }
        else {
            final WifiMessage wifiMessage = (WifiMessage)o;
            if (this.equals(this.bssid, wifiMessage.bssid) && this.equals(this.ssid, wifiMessage.ssid) && this.equals(this.rssi, wifiMessage.rssi) && this.equals(this.frequency, wifiMessage.frequency) && this.equals(this.timestamp, wifiMessage.timestamp)) {
                return b;
            }
            else {
                b = false;
            }
            return b;
        }
    }
    
    @Override
    public final int hashCode() {
        int hashCode = this.hashCode;
        // Cached in the inherited field, with 0 meaning not computed. An all-null message hashes
        // to 0 and recomputes on every call.
        if (hashCode == 0) {
            int hashCode2;
            if (this.bssid != null) {
                hashCode2 = this.bssid.hashCode();
            }
            else {
                hashCode2 = 0;
            }
            // Fields fold in order as h = h * 37 + field, with null as 0 and overflow wrapping.
            // For example, only rssi = -60 gives -60 * 37 * 37 = -82140.
            final int n = hashCode2 * 37;
            int hashCode3;
            if (this.ssid != null) {
                hashCode3 = this.ssid.hashCode();
            }
            else {
                hashCode3 = 0;
            }
            final int n2 = (n + hashCode3) * 37;
            int hashCode4;
            if (this.rssi != null) {
                hashCode4 = this.rssi.hashCode();
            }
            else {
                hashCode4 = 0;
            }
            final int n3 = (n2 + hashCode4) * 37;
            int hashCode5;
            if (this.frequency != null) {
                hashCode5 = this.frequency.hashCode();
            }
            else {
                hashCode5 = 0;
            }
            final int n4 = (n3 + hashCode5) * 37;
            int hashCode6 = 0;
            if (this.timestamp != null) {
                hashCode6 = this.timestamp.hashCode();
            }
            this.hashCode = n4 + hashCode6;
        }
        return this.hashCode;
    }
    
    public static final class Builder extends Message.Builder<WifiMessage> {
        public String bssid;
        public String ssid;
        public Integer rssi;
        public Integer frequency;
        public Long timestamp;
        
        public Builder() {
        }
        
        /**
         * A null message gives an empty builder. Otherwise the field references are copied.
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
            // No field is required, so every field may be left null.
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
