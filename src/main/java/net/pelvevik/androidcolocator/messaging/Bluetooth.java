/*
 * An immutable Wire protobuf message for one Bluetooth observation: identifier and MAC bytes,
 * signed RSSI and TX values, an unsigned 64-bit timestamp, an averaging window and count, and a
 * repeated list of raw scan-data byte strings. The order in which fields are declared differs from
 * their tag order, and only the tags decide the wire encoding. Reordering the fields leaves the
 * format unchanged, but changing a tag does not. Builder setters collect values, and build()
 * passes them through the private constructor to the public one. equals compares all eight fields,
 * and hashCode folds them in declaration order rather than tag order and caches the result.
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

import okio.ByteString;

public final class Bluetooth extends Message {

    public static final ByteString DEFAULT_IDENTIFIER = ByteString.EMPTY;
    public static final ByteString DEFAULT_MAC = ByteString.EMPTY;
    public static final Integer DEFAULT_RSSI = 0;
    public static final Integer DEFAULT_TX = 0;
    public static final Long DEFAULT_TIMESTAMP = 0L;
    public static final Integer DEFAULT_AVERAGINGWINDOW = 0;
    public static final Integer DEFAULT_AMOUNTAVERAGED = 0;
    public static final List<ByteString> DEFAULT_SCANDATA = Collections.emptyList();

    @ProtoField(tag = 1, type = Datatype.BYTES)
    public final ByteString identifier;

    /**
     * mac is tag 5 even though it is declared second. Across the eight fields, tags 1 to 8 are
     * each used exactly once.
     */
    @ProtoField(tag = 5, type = Datatype.BYTES)
    public final ByteString mac;

    /**
     * SINT32 uses zigzag encoding, so negative readings such as RSSI stay short on the wire
     * instead of taking ten bytes as a plain int32 would.
     */
    @ProtoField(tag = 2, type = Datatype.SINT32)
    public final Integer rssi;

    @ProtoField(tag = 3, type = Datatype.SINT32)
    public final Integer tx;

    @ProtoField(tag = 4, type = Datatype.UINT64)
    public final Long timestamp;

    /**
     * Tags 6, 7 and 8 do not follow declaration order, so any new field must take a tag that none
     * of the existing fields use.
     */
    @ProtoField(tag = 8, type = Datatype.UINT32)
    public final Integer averagingWindow;

    @ProtoField(tag = 6, type = Datatype.UINT32)
    public final Integer amountAveraged;

    /**
     * Because the field is repeated BYTES, each list element is written as its own tag-7 entry.
     */
    @ProtoField(tag = 7, type = Datatype.BYTES, label = Label.REPEATED)
    public final List<ByteString> scanData;

    private Bluetooth(Builder builder) {
        this(builder.identifier, builder.mac, builder.rssi, builder.tx, builder.timestamp, builder.averagingWindow, builder.amountAveraged, builder.scanData);
        setBuilder(builder);
    }

    public Bluetooth(ByteString identifier, ByteString mac, Integer rssi, Integer tx, Long timestamp, Integer averagingWindow, Integer amountAveraged, List<ByteString> scanData) {
        this.identifier = identifier;
        this.mac = mac;
        this.rssi = rssi;
        this.tx = tx;
        this.timestamp = timestamp;
        this.averagingWindow = averagingWindow;
        this.amountAveraged = amountAveraged;
        this.scanData = com.squareup.wire.Message.immutableCopyOf(scanData);
    }

    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof Bluetooth)) {
            return false;
        }
        Bluetooth o = (Bluetooth) other;
        // The check stops at the first field that differs. ByteString compares by content, so two
        // separately built messages with equal bytes are equal.
        if (!equals(this.identifier, o.identifier) || !equals(this.mac, o.mac) || !equals(this.rssi, o.rssi) || !equals(this.tx, o.tx) || !equals(this.timestamp, o.timestamp) || !equals(this.averagingWindow, o.averagingWindow) || !equals(this.amountAveraged, o.amountAveraged) || !equals(this.scanData, o.scanData)) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        // The chain is ((identifier * 37 + mac) * 37 + rssi) ... * 37 + scanData. A null scalar adds
        // 0 and a null scanData adds 1. Overflow wraps silently.
        // Example: only rssi = -60 set gives -112449660 * 37 + 1, which wraps to 134329877.
        int result = this.hashCode;
        if (result == 0) {
            result = identifier != null ? identifier.hashCode() : 0;
            result = result * 37 + (mac != null ? mac.hashCode() : 0);
            result = result * 37 + (rssi != null ? rssi.hashCode() : 0);
            result = result * 37 + (tx != null ? tx.hashCode() : 0);
            result = result * 37 + (timestamp != null ? timestamp.hashCode() : 0);
            result = result * 37 + (averagingWindow != null ? averagingWindow.hashCode() : 0);
            result = result * 37 + (amountAveraged != null ? amountAveraged.hashCode() : 0);
            result = result * 37 + (scanData != null ? scanData.hashCode() : 1);
            this.hashCode = result;
        }
        return result;
    }

    /**
     * The public mutable fields mirror the message. Each setter returns this for chaining, and
     * none of them checks ranges.
     */
    public static final class Builder extends com.squareup.wire.Message.Builder<Bluetooth> {
        public ByteString identifier;
        public ByteString mac;
        public Integer rssi;
        public Integer tx;
        public Long timestamp;
        public Integer averagingWindow;
        public Integer amountAveraged;
        public List<ByteString> scanData;

        public Builder identifier(ByteString identifier) {
            this.identifier = identifier;
            return this;
        }

        public Builder mac(ByteString mac) {
            this.mac = mac;
            return this;
        }

        public Builder rssi(Integer rssi) {
            this.rssi = rssi;
            return this;
        }

        public Builder tx(Integer tx) {
            this.tx = tx;
            return this;
        }

        public Builder timestamp(Long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        public Builder averagingWindow(Integer averagingWindow) {
            this.averagingWindow = averagingWindow;
            return this;
        }

        public Builder amountAveraged(Integer amountAveraged) {
            this.amountAveraged = amountAveraged;
            return this;
        }

        public Builder scanData(List<ByteString> scanData) {
            this.scanData = checkForNulls(scanData);
            return this;
        }

        public Builder() {
        }

        /**
         * A null message leaves every field null. Only the fields listed here are carried over, so
         * a field added to the message must also be added to this constructor.
         */
        public Builder(Bluetooth message) {
            super(message);
            if (message == null) {
                return;
            }
            this.identifier = message.identifier;
            this.mac = message.mac;
            this.rssi = message.rssi;
            this.tx = message.tx;
            this.timestamp = message.timestamp;
            this.averagingWindow = message.averagingWindow;
            this.amountAveraged = message.amountAveraged;
            this.scanData = copyOf(message.scanData);
        }

        @Override
        public Bluetooth build() {
            return new Bluetooth(this);
        }
    }
}
