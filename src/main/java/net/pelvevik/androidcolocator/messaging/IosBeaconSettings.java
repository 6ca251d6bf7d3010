/*
 * Holds a Wire protobuf message that groups three nested messages: one BeaconMonitoring and two
 * BeaconRanging values, which only their tags, 2 and 3, tell apart. Instances come from the public
 * constructor or from Builder.build(), which goes through the private constructor and then
 * setBuilder. Fields are stored by reference, equals compares all three, and hashCode combines
 * them with a multiplier of 37 and caches the result in the inherited field.
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class IosBeaconSettings extends Message {

  @ProtoField(tag = 1)
  public final BeaconMonitoring monitoring;
  /**
   * foregroundRanging and backgroundRanging share a type, so passing them to the constructor in
   * swapped order still compiles. The positional order is monitoring, then foreground, then
   * background.
   */
  @ProtoField(tag = 2)
  public final BeaconRanging foregroundRanging;
  @ProtoField(tag = 3)
  public final BeaconRanging backgroundRanging;

  public IosBeaconSettings(BeaconMonitoring monitoring, BeaconRanging foregroundRanging,
      BeaconRanging backgroundRanging) {
    this.monitoring = monitoring;
    this.foregroundRanging = foregroundRanging;
    this.backgroundRanging = backgroundRanging;
  }

  private IosBeaconSettings(IosBeaconSettings.Builder builder) {
    this(builder.monitoring, builder.foregroundRanging, builder.backgroundRanging);
    this.setBuilder(builder);
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof IosBeaconSettings)) return false;
    IosBeaconSettings o = (IosBeaconSettings) other;
    return equals(monitoring, o.monitoring)
        && equals(foregroundRanging, o.foregroundRanging)
        && equals(backgroundRanging, o.backgroundRanging);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      // If all three fields are null, the result stays 0, which is never cached, so every call
      // recomputes it. With three fields the cost is small.
      result = monitoring != null ? monitoring.hashCode() : 0;
      result = 37 * result + (foregroundRanging != null ? foregroundRanging.hashCode() : 0);
      result = 37 * result + (backgroundRanging != null ? backgroundRanging.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<IosBeaconSettings> {
    public BeaconMonitoring monitoring;
    public BeaconRanging foregroundRanging;
    public BeaconRanging backgroundRanging;

    public Builder() {
    }

    /**
     * A null message gives an empty builder. Otherwise the three nested messages are shared with
     * the source message, not copied.
     */
    public Builder(IosBeaconSettings message) {
      super(message);
      if (message == null) return;
      this.monitoring = message.monitoring;
      this.foregroundRanging = message.foregroundRanging;
      this.backgroundRanging = message.backgroundRanging;
    }

    public final IosBeaconSettings.Builder monitoring(BeaconMonitoring monitoring) {
      this.monitoring = monitoring;
      return this;
    }

    public final IosBeaconSettings.Builder foregroundRanging(BeaconRanging foregroundRanging) {
      this.foregroundRanging = foregroundRanging;
      return this;
    }

    public final IosBeaconSettings.Builder backgroundRanging(BeaconRanging backgroundRanging) {
      this.backgroundRanging = backgroundRanging;
      return this;
    }

    @Override
    public final IosBeaconSettings build() {
      return new IosBeaconSettings(this);
    }
  }
}
