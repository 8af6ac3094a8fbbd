/*
 * Reads and writes a position response: a mode byte, a 4-byte timestamp, then latitude and
 * longitude as 4-byte ints. Each coordinate is encoded with its magnitude in tenths of an
 * arc-second and its sign in bit 31, and mode 3 turns both coordinates to zero in either
 * direction. The mode is read before the coordinates because decoding depends on it.
 */
package br.com.dormevex.jatprotocols.aomip;

import java.util.Date;

import unnamed.AomipPacket;
import unnamed.DataStream;

public class AomipConcisePositionResponse extends AomipPacket {
  public AomipConcisePositionResponse() {
    super(164, true);
  }

  public int positionMode = 1;

  public double latitude;
  public double longitude;
  /**
   * Defaults to the epoch (0 ms), not the current time, so an unset timestamp is written as the
   * base value of dateToSeconds.
   */
  public Date timestamp = new Date(0L);

  @Override
  public void writeHeader(DataStream s) {
    super.writeHeader(s);
    s.writeByte((byte) this.positionMode);
    s.writeInt((int) AomipPacket.dateToSeconds(this.timestamp));
    s.writeInt((int) encodeCoordinate(this.latitude, this.positionMode));
    s.writeInt((int) encodeCoordinate(this.longitude, this.positionMode));
  }

  @Override
  public void readHeader(DataStream s) {
    super.readHeader(s);
    this.positionMode = s.readUnsignedByte();
    this.timestamp = AomipPacket.secondsToDate(s.readInt());
    this.latitude = decodeCoordinate(s.readInt(), this.positionMode);
    this.longitude = decodeCoordinate(s.readInt(), this.positionMode);
  }

  // Degrees to tenths of an arc-second, sign kept in bit 31.
  public final long encodeCoordinate(double coordinate, int positionMode) {
    // In mode 3 the coordinate is ignored and 0 is written.
    if (positionMode == 3) {
      return 0L;
    }
    long flag = 0L;

    if (coordinate < 0.0D) {
      coordinate = -coordinate;
      // This long has all upper 32 bits set as well as bit 31; only bit 31 survives the (int) cast
      // in writeHeader.
      flag = -2147483648L;
    }

    // Degrees times 36000, with the fraction cut off by the cast: -23.5 becomes 846000 with bit 31
    // set; 180 degrees gives 6480000, far below bit 31.
    return (long) (coordinate * 60.0D * 60.0D * 10.0D) | flag;
  }

  public final double decodeCoordinate(int value, int positionMode) {
    if (positionMode == 3) {
      return 0.0D;
    }
    int sign = 1;

    // True exactly when bit 31 is set, that is when the int is negative.
    if ((value & 0x80000000) == Integer.MIN_VALUE) {
      value &= 2147483647;
      sign = -1;
    }

    // Reverses the encoding: 846000 / 10 / 3600 = 23.5, negated to -23.5 when the sign bit was
    // set.
    return value / 10.0D / 3600.0D * sign;
  }

  public double getLatitude() {
    return this.latitude;
  }

  public double getLongitude() {
    return this.longitude;
  }

  public Date getTimestamp() {
    return this.timestamp;
  }
}
