/*
 * Holds a small Wire protobuf message with a byte-string id and a uint64 radioSilence value, both
 * stored as given. Instances come from the public constructor or from Builder.build(), and equals
 * and hashCode cover both fields, with the hash cached in the inherited field.
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import okio.ByteString;

public final class GlobalSettings extends Message {

  public static final ByteString DEFAULT_ID = ByteString.EMPTY;
  public static final Long DEFAULT_RADIOSILENCE = 0L;
  @ProtoField(
      tag = 1,
      type = Message.Datatype.BYTES
  )
  public final ByteString id;
  /**
   * The tags here are 1 and 3. Tag 3 must match the number peers use for radioSilence, and as a
   * uint64 in a Long, values above Long.MAX_VALUE read as negative.
   */
  @ProtoField(
      tag = 3,
      type = Message.Datatype.UINT64
  )
  public final Long radioSilence;

  private GlobalSettings(GlobalSettings.Builder builder) {
    this(builder.id, builder.radioSilence);
    this.setBuilder(builder);
  }

  public GlobalSettings(ByteString id, Long radioSilence) {
    this.id = id;
    this.radioSilence = radioSilence;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof GlobalSettings)) return false;
    GlobalSettings o = (GlobalSettings) other;
    return equals(id, o.id)
        && equals(radioSilence, o.radioSilence);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      // For example, a null id and a radioSilence of 5 give 0 and then 37 * 0 + 5 = 5, because
      // Long.hashCode of a small non-negative value is the value itself.
      result = id != null ? id.hashCode() : 0;
      result = 37 * result + (radioSilence != null ? radioSilence.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<GlobalSettings> {
    public ByteString id;
    public Long radioSilence;

    public Builder() {
    }

    /**
     * A null message gives an empty builder. Otherwise both fields share references with the
     * source message.
     */
    public Builder(GlobalSettings message) {
      super(message);
      if (message == null) return;
      this.id = message.id;
      this.radioSilence = message.radioSilence;
    }

    public final GlobalSettings.Builder id(ByteString id) {
      this.id = id;
      return this;
    }

    public final GlobalSettings.Builder radioSilence(Long radioSilence) {
      this.radioSilence = radioSilence;
      return this;
    }

    @Override
    public final GlobalSettings build() {
      return new GlobalSettings(this);
    }
  }
}
