/*
 * Holds one settings message in the Wire protobuf model: three nested settings blocks, plus a
 * client key, a device id and a send timestamp, with every field final once built. Instances come
 * either from the public constructor or from Builder, whose build() copies the builder's mutable
 * public fields into a new message. equals compares all six fields, and hashCode caches its value
 * in the base class, so both depend on the fields never changing after construction.
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import okio.ByteString;

public final class ServerMessage extends Message {
    /**
     * Defaults for fields that are absent on the wire; neither constructor applies them, so an
     * unset field stays null on the instance.
     */
    public static final String DEFAULT_CLIENTKEY = "";
    
    /**
     * Assigned in the static block below rather than inline.
     */
    public static final ByteString DEFAULT_DEVICEID;
    
    public static final Long DEFAULT_SENTTIMESTAMP = 0L;
    
    /**
     * Global settings which apply to both iOS and Android clients
     */
    @ProtoField(tag = 1)
    public final GlobalSettings globalSettings;
    
    /**
     * iOS specific settings
     */
    @ProtoField(tag = 2)
    public final IosSettings iosSettings;
    
    /**
     * Android specific settings
     */
    @ProtoField(tag = 3)
    public final AndroidSettings androidSettings;
    /**
     * Tag numbers, not field names, identify values in the encoded bytes; changing a tag breaks
     * reading data encoded with the old one.
     */
    @ProtoField(tag = 4, type = Message.Datatype.STRING)
    public final String clientKey;
    @ProtoField(tag = 5, type = Message.Datatype.BYTES)
    public final ByteString deviceId;
    /**
     * Java has no unsigned long, so uint64 values of 2^63 and above read back as negative Longs.
     */
    @ProtoField(tag = 6, type = Message.Datatype.UINT64)
    public final Long sentTimestamp;
    
    static {
        DEFAULT_DEVICEID = ByteString.EMPTY;
    }
    
    /**
     * Stores each argument exactly as given, nulls included; no defaults or checks are applied.
     */
    public ServerMessage(final GlobalSettings globalSettings, final IosSettings iosSettings,
                         final AndroidSettings androidSettings, final String clientKey,
                         final ByteString deviceId, final Long sentTimestamp) {
        this.globalSettings = globalSettings;
        this.iosSettings = iosSettings;
        this.androidSettings = androidSettings;
        this.clientKey = clientKey;
        this.deviceId = deviceId;
        this.sentTimestamp = sentTimestamp;
    }
    
    /**
     * Called only from Builder.build(). The fields are final, so the copy must go through
     * this(...) first; setBuilder then hands the builder to the Message base class.
     */
    private ServerMessage(final Builder builder) {
        this(builder.globalSettings, builder.iosSettings,
                builder.androidSettings, builder.clientKey,
                builder.deviceId, builder.sentTimestamp);
        this.setBuilder(builder);
    }
    
    /**
     * Two messages are equal when all six fields match through the base class's two-argument
     * equals helper, checked in declaration order and stopping at the first mismatch; any field
     * added here must also go into hashCode.
     */
    @Override
    public final boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        else if (!(o instanceof ServerMessage)) {
            return false;
        }
        final ServerMessage serverMessage = (ServerMessage)o;
        return this.equals(this.globalSettings, serverMessage.globalSettings) && this.equals(this.iosSettings, serverMessage.iosSettings) && this.equals(this.androidSettings, serverMessage.androidSettings) && this.equals(this.clientKey, serverMessage.clientKey) && this.equals(this.deviceId, serverMessage.deviceId) && this.equals(this.sentTimestamp, serverMessage.sentTimestamp);
    }
    
    @Override
    public final int hashCode() {
        // The hash is cached in the inherited hashCode field, where 0 means not yet computed. A
        // message whose fields combine to 0, such as one with every field null, recomputes on each
        // call.
        // Fields fold in declaration order as h = h * 37 + field, with null counted as 0 and
        // int overflow wrapping. For example, only sentTimestamp = 5 gives 5. Reordering the
        // fields changes every hash.
        int result = this.hashCode;
        if (result == 0) {
            result = this.globalSettings != null ? this.globalSettings.hashCode() : 0;
            result = result * 37 + (this.iosSettings != null ? this.iosSettings.hashCode() : 0);
            result = result * 37 + (this.androidSettings != null ? this.androidSettings.hashCode() : 0);
            result = result * 37 + (this.clientKey != null ? this.clientKey.hashCode() : 0);
            result = result * 37 + (this.deviceId != null ? this.deviceId.hashCode() : 0);
            result = result * 37 + (this.sentTimestamp != null ? this.sentTimestamp.hashCode() : 0);
            this.hashCode = result;
        }
        return result;
    }
    
    /**
     * Mutable staging area whose fields are public and can be set directly or through the chained
     * setters, each of which returns this. build() can be called more than once, and each call
     * yields a new message that shares the same field references.
     */
    public static final class Builder extends Message.Builder<ServerMessage> {
        /**
         * Global settings which apply to both iOS and Android clients
         */
        public GlobalSettings globalSettings;
        
        /**
         * iOS specific settings
         */
        public IosSettings iosSettings;
        
        /**
         * Android specific settings
         */
        public AndroidSettings androidSettings;
        public String clientKey;
        public ByteString deviceId;
        public Long sentTimestamp;
        
        public Builder() {
        }
        
        /**
         * Copies every field from an existing message to serve as the start of an edited copy; a
         * null message is still passed to the base constructor and leaves all fields null.
         */
        public Builder(final ServerMessage serverMessage) {
            super(serverMessage);
            if (serverMessage != null) {
                this.globalSettings = serverMessage.globalSettings;
                this.iosSettings = serverMessage.iosSettings;
                this.androidSettings = serverMessage.androidSettings;
                this.clientKey = serverMessage.clientKey;
                this.deviceId = serverMessage.deviceId;
                this.sentTimestamp = serverMessage.sentTimestamp;
            }
        }
        
        public final Builder androidSettings(final AndroidSettings androidSettings) {
            this.androidSettings = androidSettings;
            return this;
        }
        
        @Override
        public final ServerMessage build() {
            // No validation is done: whatever is set, null included, goes into the message.
            return new ServerMessage(this);
        }
        
        public final Builder clientKey(final String clientKey) {
            this.clientKey = clientKey;
            return this;
        }
        
        public final Builder deviceId(final ByteString deviceId) {
            this.deviceId = deviceId;
            return this;
        }
        
        public final Builder globalSettings(final GlobalSettings globalSettings) {
            this.globalSettings = globalSettings;
            return this;
        }
        
        public final Builder iosSettings(final IosSettings iosSettings) {
            this.iosSettings = iosSettings;
            return this;
        }
        
        public final Builder sentTimestamp(final Long sentTimestamp) {
            this.sentTimestamp = sentTimestamp;
            return this;
        }
    }
}
