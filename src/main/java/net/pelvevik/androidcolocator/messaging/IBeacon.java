/*
 * Holds one iBeacon reading as a Wire protobuf message: the uuid bytes, major and minor numbers,
 * signal strength, proximity, accuracy, a timestamp, and an averaging window with the count of
 * samples averaged. A Builder collects values through chained setters or by copying an existing
 * message, and build() hands them to the private constructor, which forwards to the public one.
 * Every field is stored unchanged and without validation, and null stays null. equals compares all
 * nine fields, and hashCode folds them together with a multiplier of 37 and caches the result.
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import okio.ByteString;

public final class IBeacon extends Message {

  /**
   * Defaults for readers of this message. The constructor does not apply them to null fields.
   */
  public static final ByteString DEFAULT_UUID = ByteString.EMPTY;
  public static final Integer DEFAULT_MAJOR = 0;
  public static final Integer DEFAULT_MINOR = 0;
  public static final Integer DEFAULT_RSSI = 0;
  public static final Integer DEFAULT_PROXIMITY = 0;
  public static final Double DEFAULT_ACCURACY = 0.0;
  public static final Long DEFAULT_TIMESTAMP = 0L;
  public static final Long DEFAULT_AVERAGINGWINDOW = 0L;
  public static final Integer DEFAULT_AMOUNTAVERAGED = 0;
  @ProtoField(
      tag = 1,
      type = Message.Datatype.BYTES
  )
  public final ByteString uuid;
  /**
   * Protobuf uint32 is carried in a signed Integer, so values above Integer.MAX_VALUE read as
   * negative; for example, 4294967295 reads as -1. minor, proximity and amountAveraged behave the
   * same way.
   */
  @ProtoField(
      tag = 2,
      type = Message.Datatype.UINT32
  )
  public final Integer major;
  @ProtoField(
      tag = 3,
      type = Message.Datatype.UINT32
  )
  public final Integer minor;
  /**
   * sint32 uses zigzag encoding, so small negative values stay short on the wire: -1 encodes as 1,
   * -2 as 3 and 2 as 4. A plain int32 negative would take ten bytes.
   */
  @ProtoField(
      tag = 4,
      type = Message.Datatype.SINT32
  )
  public final Integer rssi;
  @ProtoField(
      tag = 5,
      type = Message.Datatype.UINT32
  )
  public final Integer proximity;
  /**
   * The boxed Double hashes through its bit pattern, so 0.0 and -0.0 add different amounts to
   * hashCode.
   */
  @ProtoField(
      tag = 6,
      type = Message.Datatype.DOUBLE
  )
  public final Double accuracy;
  /**
   * An unsigned 64-bit value in a Long, as with averagingWindow below. This code fixes no unit for
   * either field.
   */
  @ProtoField(
      tag = 7,
      type = Message.Datatype.UINT64
  )
  public final Long timestamp;
  @ProtoField(
      tag = 8,
      type = Message.Datatype.UINT64
  )
  public final Long averagingWindow;
  @ProtoField(
      tag = 9,
      type = Message.Datatype.UINT32
  )
  public final Integer amountAveraged;

  /**
   * Used only by build(). It forwards the nine builder fields in the public constructor's order,
   * and then setBuilder passes the builder to the Wire base class.
   */
  private IBeacon(IBeacon.Builder builder) {
    this(builder.uuid, builder.major, builder.minor, builder.rssi, builder.proximity,
            builder.accuracy, builder.timestamp, builder.averagingWindow, builder.amountAveraged);
    this.setBuilder(builder);
  }

  public IBeacon(ByteString uuid, Integer major, Integer minor, Integer rssi, Integer proximity,
                 Double accuracy, Long timestamp, Long averagingWindow, Integer amountAveraged) {
    this.uuid = uuid;
    this.major = major;
    this.minor = minor;
    this.rssi = rssi;
    this.proximity = proximity;
    this.accuracy = accuracy;
    this.timestamp = timestamp;
    this.averagingWindow = averagingWindow;
    this.amountAveraged = amountAveraged;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof IBeacon)) return false;
    IBeacon o = (IBeacon) other;
    return equals(uuid, o.uuid)
        && equals(major, o.major)
        && equals(minor, o.minor)
        && equals(rssi, o.rssi)
        && equals(proximity, o.proximity)
        && equals(accuracy, o.accuracy)
        && equals(timestamp, o.timestamp)
        && equals(averagingWindow, o.averagingWindow)
        && equals(amountAveraged, o.amountAveraged);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      // Int arithmetic wraps on overflow, and the repeated multiplication by 37 overflows quickly,
      // since 37^6 already exceeds Integer.MAX_VALUE. A result that lands on 0 is never cached and
      // is recomputed on each call.
      result = uuid != null ? uuid.hashCode() : 0;
      result = 37 * result + (major != null ? major.hashCode() : 0);
      result = 37 * result + (minor != null ? minor.hashCode() : 0);
      result = 37 * result + (rssi != null ? rssi.hashCode() : 0);
      result = 37 * result + (proximity != null ? proximity.hashCode() : 0);
      result = 37 * result + (accuracy != null ? accuracy.hashCode() : 0);
      result = 37 * result + (timestamp != null ? timestamp.hashCode() : 0);
      result = 37 * result + (averagingWindow != null ? averagingWindow.hashCode() : 0);
      result = 37 * result + (amountAveraged != null ? amountAveraged.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<IBeacon> {
    public ByteString uuid;
    public Integer major;
    public Integer minor;
    public Integer rssi;
    public Integer proximity;
    public Double accuracy;
    public Long timestamp;
    public Long averagingWindow;
    public Integer amountAveraged;

    public Builder() {
    }

    /**
     * A null message gives an empty builder. Otherwise all nine fields share references with the
     * source message.
     */
    public Builder(IBeacon message) {
      super(message);
      if (message == null) return;
      this.uuid = message.uuid;
      this.major = message.major;
      this.minor = message.minor;
      this.rssi = message.rssi;
      this.proximity = message.proximity;
      this.accuracy = message.accuracy;
      this.timestamp = message.timestamp;
      this.averagingWindow = message.averagingWindow;
      this.amountAveraged = message.amountAveraged;
    }

    public final IBeacon.Builder uuid(ByteString uuid) {
      this.uuid = uuid;
      return this;
    }

    public final IBeacon.Builder major(Integer major) {
      this.major = major;
      return this;
    }

    public final IBeacon.Builder minor(Integer minor) {
      this.minor = minor;
      return this;
    }

    public final IBeacon.Builder rssi(Integer rssi) {
      this.rssi = rssi;
      return this;
    }

    public final IBeacon.Builder proximity(Integer proximity) {
      this.proximity = proximity;
      return this;
    }

    public final IBeacon.Builder accuracy(Double accuracy) {
      this.accuracy = accuracy;
      return this;
    }

    public final IBeacon.Builder timestamp(Long timestamp) {
      this.timestamp = timestamp;
      return this;
    }

    public final IBeacon.Builder averagingWindow(Long averagingWindow) {
      this.averagingWindow = averagingWindow;
      return this;
    }

    public final IBeacon.Builder amountAveraged(Integer amountAveraged) {
      this.amountAveraged = amountAveraged;
      return this;
    }

    /**
     * Each call builds a new immutable message, so one builder can produce several readings.
     */
    @Override
    public final IBeacon build() {
      return new IBeacon(this);
    }
  }
}
