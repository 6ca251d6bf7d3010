/*
 * Holds one protobuf message, handled through the Wire runtime, that bundles a client's location,
 * Bluetooth, iBeacon and Wi-Fi readings with marker, alias, capability, battery, key, device id
 * and timing fields. Callers fill a Builder, either through chained setters or by copying an
 * existing message, and build() passes the builder to the private constructor, which forwards to
 * the public one. The public constructor copies the five repeated fields with immutableCopyOf and
 * keeps the caller's references for the eight single fields. equals compares all thirteen fields,
 * and hashCode caches its result in the inherited hashCode field.
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

import okio.ByteString;

public final class ClientMessage extends Message {

  /**
   * Empty-list and zero defaults for each field. The constructor never substitutes them, so an
   * unset field stays null, and readers choose whether to fall back to these constants.
   */
  public static final List<LocationMessage> DEFAULT_LOCATIONMESSAGE = Collections.emptyList();
  public static final List<Bluetooth> DEFAULT_BLUETOOTHMESSAGE = Collections.emptyList();
  public static final List<IBeacon> DEFAULT_IBEACONMESSAGE = Collections.emptyList();
  public static final List<WifiMessage> DEFAULT_WIFIMESSAGE = Collections.emptyList();
  public static final List<AliasMessage> DEFAULT_ALIAS = Collections.emptyList();
  public static final String DEFAULT_CLIENTKEY = "";
  public static final ByteString DEFAULT_DEVICEID = ByteString.EMPTY;
  public static final Long DEFAULT_RECEIVEDTIMESTAMP = 0L;
  public static final Long DEFAULT_SENTTIME = 0L;
  /**
   * Tags 1 to 13 are the protobuf field numbers written on the wire, and renumbering one breaks
   * decoding for any peer that uses the old numbers. A REPEATED field decodes to a list with one
   * element per occurrence.
   */
  @ProtoField(
      tag = 1,
      label = Message.Label.REPEATED,
      messageType = LocationMessage.class
  )
  public final List<LocationMessage> locationMessage;
  @ProtoField(
      tag = 2,
      label = Message.Label.REPEATED,
      messageType = Bluetooth.class
  )
  public final List<Bluetooth> bluetoothMessage;
  @ProtoField(
      tag = 3,
      label = Message.Label.REPEATED,
      messageType = IBeacon.class
  )
  public final List<IBeacon> ibeaconMessage;
  @ProtoField(
      tag = 4,
      label = Message.Label.REPEATED,
      messageType = WifiMessage.class
  )
  public final List<WifiMessage> wifiMessage;
  @ProtoField(tag = 5)
  public final MarkerMessage marker;
  @ProtoField(
      tag = 6,
      label = Message.Label.REPEATED,
      messageType = AliasMessage.class
  )
  public final List<AliasMessage> alias;
  @ProtoField(tag = 7)
  public final Capability capability;
  @ProtoField(tag = 8)
  public final Battery battery;
  @ProtoField(
      tag = 9,
      type = Message.Datatype.STRING
  )
  public final String clientKey;
  /**
   * Raw bytes with no text encoding, unlike clientKey above, which protobuf carries as UTF-8.
   */
  @ProtoField(
      tag = 10,
      type = Message.Datatype.BYTES
  )
  public final ByteString deviceId;
  /**
   * Protobuf uint64 is held in a signed Long, so values above Long.MAX_VALUE come back negative;
   * for example, 2^64 - 1 reads as -1. sentTime below behaves the same way.
   */
  @ProtoField(
      tag = 11,
      type = Message.Datatype.UINT64
  )
  public final Long receivedTimestamp;
  @ProtoField(
      tag = 12,
      type = Message.Datatype.UINT64
  )
  public final Long sentTime;
  @ProtoField(tag = 13)
  public final IosCapability iosCapability;

  /**
   * Called only from build(). It runs the public constructor first, so the list copying happens
   * there, and then it hands the builder to the Wire base class through setBuilder.
   */
  private ClientMessage(ClientMessage.Builder builder) {
    this(builder.locationMessage, builder.bluetoothMessage, builder.ibeaconMessage,
        builder.wifiMessage, builder.marker, builder.alias, builder.capability, builder.battery,
        builder.clientKey, builder.deviceId, builder.receivedTimestamp, builder.sentTime,
        builder.iosCapability);
    this.setBuilder(builder);
  }

  public ClientMessage(List<LocationMessage> locationMessage, List<Bluetooth> bluetoothMessage,
      List<IBeacon> ibeaconMessage, List<WifiMessage> wifiMessage, MarkerMessage marker,
      List<AliasMessage> alias, Capability capability, Battery battery, String clientKey,
      ByteString deviceId, Long receivedTimestamp, Long sentTime, IosCapability iosCapability) {
    // The repeated fields go through immutableCopyOf, so later edits to the caller's or the
    // builder's list don't reach this message. marker, capability and the other single fields
    // below are stored by reference.
    this.locationMessage = immutableCopyOf(locationMessage);
    this.bluetoothMessage = immutableCopyOf(bluetoothMessage);
    this.ibeaconMessage = immutableCopyOf(ibeaconMessage);
    this.wifiMessage = immutableCopyOf(wifiMessage);
    this.marker = marker;
    this.alias = immutableCopyOf(alias);
    this.capability = capability;
    this.battery = battery;
    this.clientKey = clientKey;
    this.deviceId = deviceId;
    this.receivedTimestamp = receivedTimestamp;
    this.sentTime = sentTime;
    this.iosCapability = iosCapability;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof ClientMessage)) return false;
    ClientMessage o = (ClientMessage) other;
    // Compares the thirteen fields in declaration order and stops at the first mismatch.
    return equals(locationMessage, o.locationMessage)
        && equals(bluetoothMessage, o.bluetoothMessage)
        && equals(ibeaconMessage, o.ibeaconMessage)
        && equals(wifiMessage, o.wifiMessage)
        && equals(marker, o.marker)
        && equals(alias, o.alias)
        && equals(capability, o.capability)
        && equals(battery, o.battery)
        && equals(clientKey, o.clientKey)
        && equals(deviceId, o.deviceId)
        && equals(receivedTimestamp, o.receivedTimestamp)
        && equals(sentTime, o.sentTime)
        && equals(iosCapability, o.iosCapability);
  }

  @Override
  public int hashCode() {
    // hashCode is the base class's cache field, and 0 means not yet computed. A message whose
    // fields happen to combine to 0 therefore recomputes on every call. The fields are final, so a
    // cached value never goes stale.
    int result = hashCode;
    if (result == 0) {
      // A null repeated field contributes 1 and a null single field contributes 0, and each step
      // multiplies the running value by 37. An empty list also hashes to 1, so an empty
      // locationMessage and a null one both start at 1. With a null bluetoothMessage that gives 37
      // * 1 + 1 = 38, even though equals tells the two cases apart.
      result = locationMessage != null ? locationMessage.hashCode() : 1;
      result = 37 * result + (bluetoothMessage != null ? bluetoothMessage.hashCode() : 1);
      result = 37 * result + (ibeaconMessage != null ? ibeaconMessage.hashCode() : 1);
      result = 37 * result + (wifiMessage != null ? wifiMessage.hashCode() : 1);
      result = 37 * result + (marker != null ? marker.hashCode() : 0);
      result = 37 * result + (alias != null ? alias.hashCode() : 1);
      result = 37 * result + (capability != null ? capability.hashCode() : 0);
      result = 37 * result + (battery != null ? battery.hashCode() : 0);
      result = 37 * result + (clientKey != null ? clientKey.hashCode() : 0);
      result = 37 * result + (deviceId != null ? deviceId.hashCode() : 0);
      result = 37 * result + (receivedTimestamp != null ? receivedTimestamp.hashCode() : 0);
      result = 37 * result + (sentTime != null ? sentTime.hashCode() : 0);
      result = 37 * result + (iosCapability != null ? iosCapability.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  /**
   * A mutable builder whose public fields can also be assigned directly, which skips the
   * checkForNulls call made by the list setters.
   */
  public static final class Builder extends Message.Builder<ClientMessage> {
    public List<LocationMessage> locationMessage;
    public List<Bluetooth> bluetoothMessage;
    public List<IBeacon> ibeaconMessage;
    public List<WifiMessage> wifiMessage;
    public MarkerMessage marker;
    public List<AliasMessage> alias;
    public Capability capability;
    public Battery battery;
    public String clientKey;
    public ByteString deviceId;
    public Long receivedTimestamp;
    public Long sentTime;
    public IosCapability iosCapability;

    public Builder() {
    }

    /**
     * A null message gives an empty builder. The lists are copied with copyOf, so edits through
     * the builder leave the source message untouched, while nested messages, strings, bytes and
     * numbers are shared.
     */
    public Builder(ClientMessage message) {
      super(message);
      if (message == null) return;
      this.locationMessage = copyOf(message.locationMessage);
      this.bluetoothMessage = copyOf(message.bluetoothMessage);
      this.ibeaconMessage = copyOf(message.ibeaconMessage);
      this.wifiMessage = copyOf(message.wifiMessage);
      this.marker = message.marker;
      this.alias = copyOf(message.alias);
      this.capability = message.capability;
      this.battery = message.battery;
      this.clientKey = message.clientKey;
      this.deviceId = message.deviceId;
      this.receivedTimestamp = message.receivedTimestamp;
      this.sentTime = message.sentTime;
      this.iosCapability = message.iosCapability;
    }

    /**
     * Each list setter runs its argument through checkForNulls, while the single-value setters
     * below store their argument as given.
     */
    public final ClientMessage.Builder locationMessage(List<LocationMessage> locationMessage) {
      this.locationMessage = checkForNulls(locationMessage);
      return this;
    }

    public final ClientMessage.Builder bluetoothMessage(List<Bluetooth> bluetoothMessage) {
      this.bluetoothMessage = checkForNulls(bluetoothMessage);
      return this;
    }

    public final ClientMessage.Builder ibeaconMessage(List<IBeacon> ibeaconMessage) {
      this.ibeaconMessage = checkForNulls(ibeaconMessage);
      return this;
    }

    public final ClientMessage.Builder wifiMessage(List<WifiMessage> wifiMessage) {
      this.wifiMessage = checkForNulls(wifiMessage);
      return this;
    }

    public final ClientMessage.Builder marker(MarkerMessage marker) {
      this.marker = marker;
      return this;
    }

    public final ClientMessage.Builder alias(List<AliasMessage> alias) {
      this.alias = checkForNulls(alias);
      return this;
    }

    public final ClientMessage.Builder capability(Capability capability) {
      this.capability = capability;
      return this;
    }

    public final ClientMessage.Builder battery(Battery battery) {
      this.battery = battery;
      return this;
    }

    public final ClientMessage.Builder clientKey(String clientKey) {
      this.clientKey = clientKey;
      return this;
    }

    public final ClientMessage.Builder deviceId(ByteString deviceId) {
      this.deviceId = deviceId;
      return this;
    }

    public final ClientMessage.Builder receivedTimestamp(Long receivedTimestamp) {
      this.receivedTimestamp = receivedTimestamp;
      return this;
    }

    public final ClientMessage.Builder sentTime(Long sentTime) {
      this.sentTime = sentTime;
      return this;
    }

    public final ClientMessage.Builder iosCapability(IosCapability iosCapability) {
      this.iosCapability = iosCapability;
      return this;
    }

    /**
     * Each call builds a new message from the builder's current fields, so the builder can be
     * changed and built again.
     */
    @Override
    public final ClientMessage build() {
      return new ClientMessage(this);
    }
  }
}
